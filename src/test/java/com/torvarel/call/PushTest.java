/*
 * Checks how MyFirebaseMessagingService handles the pushes the backend queues for the shared
 * TOKEN, each delivered as if the app were in the foreground. Each test first makes the server
 * queue a push, by requesting or accepting a consultation through RestClient. It then takes the
 * queued pushes for TOKEN, hands them to the service and waits on the screen or manager the push
 * should refresh. assertNotified checks the posted notification. The last two tests build
 * RemoteMessage data by hand: an incomplete call push becomes a plain notice, and data-only pushes
 * post nothing while a complete call push still opens the patient's video call.
 */
package com.torvarel.call;

import android.app.Notification;
import android.app.NotificationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.app.SplashActivity;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.managers.patient.NotificationUnReadCountManager;
import com.torvarel.notification.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.backend.BackendServer.Push;
import stub.backend.Billing;

import static android.os.Looper.getMainLooper;
import static com.torvarel.fragments.doctor.DoctorBaseFragment.FragmentId.DOCTOR_HOME_FRAGMENT;
import static com.torvarel.fragments.doctor.DoctorBaseFragment.FragmentId.DOCTOR_NOTIFICATION_HOME_FRAGMENT;
import static com.torvarel.fragments.patient.PatientBaseFragment.FragmentId.PATIENT_VIDEO_CALLING_FRAGMENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** X1: each kind of push the backend sends, handed to MyFirebaseMessagingService (app in the foreground). */
public class PushTest extends CallTestBase {

    /**
     * Finds the posted notification by the push body, since notification() matches on EXTRA_TEXT.
     * It then checks the title and that the content intent targets SplashActivity.
     */
    static void assertNotified(Push push) {
        Notification n = notification(push.body);
        assertEquals(push.title, n.extras.getString(Notification.EXTRA_TITLE));
        // shadowOf on the PendingIntent exposes the Intent it wraps, so the target component can
        // be compared by class name.
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Sends the same body as acceptedAppointment in the base class but does not check the
     * response. Each test judges the outcome by the pushes the server queues instead.
     */
    static void requestConsultation() throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("Symptoms", "Fever");
        request.addProperty("Unixtimestamp", String.valueOf(System.currentTimeMillis() / 1000));
        request.addProperty("DeviceAccessToken", device());
        request.addProperty("PatientID", "100");
        RestClient.getPatientBaseApiServiceInstance().requestConsultationWithoutAns(request).execute();
    }

    /**
     * Patient 100 must be marked paid before requesting, as in acceptedAppointment. The doctor
     * then logs in on the same device, so the request's push lands under TOKEN.
     */
    @Test
    public void newRequestRefreshesTheDoctorsAppointmentsAndOpensTheRequests() throws Exception {
        Billing.markPaid(server, "100");
        patient = logIn("patient@example.com", "patient123");
        doctor = logIn("doctor@example.com", "doctor123");
        DoctorHomeActivity doc = start(DoctorHomeActivity.class, null);
        AppointmentsManager manager = AppointmentsManager.getInstance(doc);
        // The baseline unread count of "0" is read only after the first load and the home fragment
        // are ready. That way the later "1" can only come from the handed-over push.
        waitFor(() -> manager.getAppointmentResponse() != null && resumed(doc, DOCTOR_HOME_FRAGMENT.name()));
        assertEquals("0", manager.getAppointmentResponse().getUnReadCount());

        requestConsultation();
        // One request yields exactly one queued push, and it is taken out of the queue here.
        List<Push> pushes = server.takePushes(TOKEN);
        assertEquals(1, pushes.size());
        handOver(pushes.get(0));
        // The single push has two effects waited on together: the home switches to the
        // notification fragment, and the unread count is reloaded to "1".
        waitFor(() -> resumed(doc, DOCTOR_NOTIFICATION_HOME_FRAGMENT.name()) && "1".equals(manager.getAppointmentResponse().getUnReadCount()));
        assertNotified(pushes.get(0));
        Fragment requests = fragment(doc, DOCTOR_NOTIFICATION_HOME_FRAGMENT.name());
        // The request list fills in after the fragment resumes, so the test polls until the
        // adapter exists and holds the one new row.
        waitFor(() -> {
            RecyclerView list = requests.getView().findViewById(R.id.rv_past_appointments);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void otherNoticesRefreshThePatientsUnreadCountAndAnIncompleteCallIsOnlyANotice() throws Exception {
        Billing.markPaid(server, "100");
        patient = logIn("patient@example.com", "patient123");
        requestConsultation();
        // Takes the request's own push out of the queue and drops it. Without this, the count
        // checked after the acceptance would be two, not one.
        server.takePushes(TOKEN);
        PatientHomeActivity pat = start(PatientHomeActivity.class, null);
        NotificationUnReadCountManager unread = NotificationUnReadCountManager.getInstance(pat);
        waitFor(() -> unread.getUnReadCount() != null);
        // The patient's count is already "1" from the request. The acceptance notice should lift
        // it to "2".
        assertEquals("1", unread.getUnReadCount().getNewCount());

        // The doctor accepts on the doctor's device; the patient's device gets the notice.
        doctor = logIn("doctor@example.com", "doctor123");
        JsonObject ids = new JsonObject();
        ids.addProperty("DeviceAccessToken", device());
        ids.addProperty("DoctorID", "1");
        ids.addProperty("PatientId", "100");
        // Only one request exists at this point, so get(0) is the appointment just requested.
        ids.addProperty("AppointmentId", RestClient.getDoctorBaseApiServiceInstance().getDoctorAllRequest(ids).execute().body().getAppointments().get(0).getAppointmentId());
        ids.addProperty("TimeSlots", "09:00 AM");
        RestClient.getDoctorBaseApiServiceInstance().acceptAppointmentRequest(ids).execute();
        // Switches the stored login back to the patient, because the push is handled on the
        // patient's device.
        as(patient);
        List<Push> pushes = server.takePushes(TOKEN);
        assertEquals(1, pushes.size());
        handOver(pushes.get(0));
        // The manager's count changes first and the badge text follows it, so each is waited on
        // separately.
        waitFor(() -> "2".equals(unread.getUnReadCount().getNewCount()));
        TextView badge = pat.findViewById(R.id.tv_notification_count);
        waitFor(() -> "2".equals(badge.getText().toString()));
        assertNotified(pushes.get(0));

        // A call push lacking one of its seven keys (here the token) rings nothing: it is a plain notice.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5));
        Map<String, String> partial = new HashMap<>();
        // Six keys are present and TokboxToken is left out.
        for (String key : new String[]{"callType", "DoctorName", "AppointmentID", "TokboxSession", "DoctorID", "TokboxApiKey"}) partial.put(key, "1");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(partial, "Incoming call", "Doctor is calling you"));
        waitFor(() -> true);
        // No video calling fragment appears, yet the push body is still posted as a notification.
        assertNull(fragment(pat, PATIENT_VIDEO_CALLING_FRAGMENT.name()));
        assertNotNull(notification("Doctor is calling you"));
    }

    @Test
    public void dataOnlyPushesPostNothingAndACallStillRings() throws Exception {
        patient = logIn("patient@example.com", "patient123");
        // Camera and microphone are granted up front, so the complete call push below can open the
        // call screen.
        grantCameraAndMic();
        PatientHomeActivity pat = start(PatientHomeActivity.class, null);
        waitFor(() -> true);
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("AppointmentID", "1");
        // The first push carries only AppointmentID, with no title or body.
        fcm.onMessageReceived(new RemoteMessage(data, null, null));
        // The same map gains the other six keys, so the second push carries all seven and should
        // ring.
        for (String key : new String[]{"callType", "DoctorName", "TokboxSession", "DoctorID", "TokboxApiKey", "TokboxToken"}) data.put(key, "1");
        fcm.onMessageReceived(new RemoteMessage(data, null, null));
        waitFor(() -> fragment(pat, PATIENT_VIDEO_CALLING_FRAGMENT.name()) != null);
        // Neither push had a title or body, and neither one posted a notification.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().size());
    }
}
