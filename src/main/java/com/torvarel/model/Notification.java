/*
 * Holds one notification record as fifteen text fields, all mapped by Gson from the annotated JSON
 * keys. The fields cover the appointment, doctor and patient ids, the message and type, an API
 * key, a session id and a token, and several time values. Instances come from Gson or from
 * CREATOR, since there is no public constructor, and the setters can overwrite any field.
 * writeToParcel and the Parcel constructor move all fifteen strings in one fixed order, which must
 * stay identical in both.
 */
package com.torvarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Notification implements Parcelable {

	/**
	 * The key names mix capitalised and lower-camel styles, as in AppointmentID, appointmentTime
	 * and symptoms. Gson matches each key exactly, case included, so a key sent in another case
	 * leaves its field null.
	 */
	@SerializedName("AppointmentID")
	private String appointmentID;
	@SerializedName("ConsultationTime")
	private String consultationTime;
	@SerializedName("DoctorId")
	private String doctorId;
	@SerializedName("DoctorName")
	private String doctorName;
	@SerializedName("NotificationID")
	private String notificationID;
	@SerializedName("NotificationMessage")
	private String notificationMessage;
	@SerializedName("NotificationType")
	private String notificationType;
	@SerializedName("PatientID")
	private String patientID;
	/**
	 * The API key, session id and token are plain strings and are parcelled like the other fields.
	 * Nothing here checks that the three are present together.
	 */
	@SerializedName("TokboxApiKey")
	private String tokboxApiKey;
	@SerializedName("TokboxSessionId")
	private String tokboxSessionId;
	@SerializedName("TokboxToken")
	private String tokboxToken;
	/**
	 * UnixTimestamp is kept as a String with no conversion here, so an absent or non-numeric value
	 * is stored unchanged.
	 */
	@SerializedName("UnixTimestamp")
	private String unixTimestamp;
	/**
	 * appointmentTime and notificationTime come after UnixTimestamp in both parcel methods. The
	 * parcel order follows declaration order, not key style.
	 */
	@SerializedName("appointmentTime")
	private String appointmentTime;
	@SerializedName("notificationTime")
	private String notificationTime;
	@SerializedName("symptoms")
	private String symptoms;

	/**
	 * Reads fifteen strings in the order writeToParcel writes them. Inserting a field in only one
	 * of the two methods shifts every later value by one slot; for example, symptoms would then
	 * receive notificationTime's text.
	 */
	protected Notification(Parcel in) {
		appointmentID = in.readString();
		consultationTime = in.readString();
		doctorId = in.readString();
		doctorName = in.readString();
		notificationID = in.readString();
		notificationMessage = in.readString();
		notificationType = in.readString();
		patientID = in.readString();
		tokboxApiKey = in.readString();
		tokboxSessionId = in.readString();
		tokboxToken = in.readString();
		unixTimestamp = in.readString();
		appointmentTime = in.readString();
		notificationTime = in.readString();
		symptoms = in.readString();
	}

	public static final Creator<Notification> CREATOR = new Creator<Notification>() {
		@Override
		public Notification createFromParcel(Parcel in) {
			return new Notification(in);
		}

		@Override
		public Notification[] newArray(int size) {
			return new Notification[size];
		}
	};

	public String getAppointmentID() {
		return appointmentID;
	}

	public void setAppointmentID(String appointmentID) {
		this.appointmentID = appointmentID;
	}

	public String getConsultationTime() {
		return consultationTime;
	}

	public void setConsultationTime(String consultationTime) {
		this.consultationTime = consultationTime;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getNotificationID() {
		return notificationID;
	}

	public void setNotificationID(String notificationID) {
		this.notificationID = notificationID;
	}

	public String getNotificationMessage() {
		return notificationMessage;
	}

	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public String getPatientID() {
		return patientID;
	}

	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	public String getTokboxApiKey() {
		return tokboxApiKey;
	}

	public void setTokboxApiKey(String tokboxApiKey) {
		this.tokboxApiKey = tokboxApiKey;
	}

	public String getTokboxSessionId() {
		return tokboxSessionId;
	}

	public void setTokboxSessionId(String tokboxSessionId) {
		this.tokboxSessionId = tokboxSessionId;
	}

	public String getTokboxToken() {
		return tokboxToken;
	}

	public void setTokboxToken(String tokboxToken) {
		this.tokboxToken = tokboxToken;
	}

	public String getUnixTimestamp() {
		return unixTimestamp;
	}

	public void setUnixTimestamp(String unixTimestamp) {
		this.unixTimestamp = unixTimestamp;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public void setAppointmentTime(String appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	public String getNotificationTime() {
		return notificationTime;
	}

	public void setNotificationTime(String notificationTime) {
		this.notificationTime = notificationTime;
	}

	public String getSymptoms() {
		return symptoms;
	}

	public void setSymptoms(String symptoms) {
		this.symptoms = symptoms;
	}

	/**
	 * flags is unused. Null fields are written as null strings and read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appointmentID);
		dest.writeString(consultationTime);
		dest.writeString(doctorId);
		dest.writeString(doctorName);
		dest.writeString(notificationID);
		dest.writeString(notificationMessage);
		dest.writeString(notificationType);
		dest.writeString(patientID);
		dest.writeString(tokboxApiKey);
		dest.writeString(tokboxSessionId);
		dest.writeString(tokboxToken);
		dest.writeString(unixTimestamp);
		dest.writeString(appointmentTime);
		dest.writeString(notificationTime);
		dest.writeString(symptoms);
	}

	/**
	 * Returning 0 declares that the contents hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
