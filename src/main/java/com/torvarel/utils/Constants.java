/*
 * Holds the shared string keys and codes that screens, services and intents use to talk to each
 * other: intent extra keys, local broadcast actions, push-payload keys and permission request
 * codes.
 */
package com.torvarel.utils;

/**
 * Constants class to hold the constant values used in the project.
 */
public class Constants {
    public static final String MODE_REGISTRATION = "registration";
    public static final float BLUR_RADIUS = 7.5f;
    /**
     * The permission request codes run from 12 to 16. Each value must be unique so that a
     * permission result can be matched to the request that asked for it.
     */
    public static final int REQUEST_CODE_CAMERA_AND_MIC_PERMISSION = 12;
    public static final int REQUEST_CODE_CAMERA_AND_STORAGE_PERMISSION = 13;
    public static final int REQUEST_CODE_MIC_PERMISSION = 14;
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 15;
    public static final int REQUEST_CODE_CALL_PHONE_PERMISSION = 16;
    /**
     * These booleans are passed as strings rather than as Java booleans.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String SYMPTOM = "symptom";
    public static final String PAID = "paid";
    public static final String KEY_FROM = "from";
    public static final int REGISTER_FROM = 2;
    /**
     * Both KEY_SYMPTOM and SYMPTOM hold "symptom", so one name can be read where the other was
     * written.
     */
    public static final String KEY_SYMPTOM = "symptom";
    public static final String KEY_BUNDLE = "bundle";
    public static final String LOGOUT = "logout";
    public static final String KEY_MESSAGE = "message";
    /**
     * NOTIFICATION_RECEIVER is the broadcast action for a new consultation request.
     */
    public static final String NOTIFICATION_RECEIVER = "new_request";
    public static final String APPOINTMENT = "appointment";
    public static final String APPOINTMENT_REQUEST_D = "appointment_request_d";
    public static final String APPOINTMENT_DETAILS = "appointment_details";
    /**
     * ACCEPT_CALL is the broadcast action that carries incoming call details.
     */
    public static final String ACCEPT_CALL = "accept_call";
    public static final String VIDEO_CALL = "1";
    public static final String AUDIO_CALL = "2";
    public static final String DROP_CALL = "drop_call";

    /**
     * The seven keys below serve both as push data-payload keys and as Intent extra names. They
     * must match the payload keys exactly, including case.
     */
    public static final String CALL_TYPE = "callType";
    public static final String DOCTOR_NAME = "DoctorName";
    public static final String APPOINTMENT_ID = "AppointmentID";
    public static final String TOKBOX_SESSION = "TokboxSession";
    public static final String DOCTOR_ID = "DoctorID";
    public static final String TOKBOX_API_KEY = "TokboxApiKey";
    public static final String TOKBOX_TOKEN = "TokboxToken";
}
