package com.torvarel.call;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.torvarel.AppTestBase;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.AppointmentRequestD;
import com.torvarel.model.LoginDetails;
import com.torvarel.notification.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;
import stub.backend.Billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both sides of a call in one process: the seeded patient and doctor log in from this one device
 * (so pushes for both are queued under the one FCM token), and the test switches the stored login
 * to the side whose screen acts next, as each side's own device would have it.
 */
abstract class CallTestBase extends AppTestBase {
    static final String TOKEN = FirebaseInstanceId.getInstance().getToken();
    LoginDetails patient, doctor;

    /** The host plays no sound: the ringtones (real WAV files) are given a length to loop over. */
    @Before
    public void playableRingtones() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Starts an activity (resumed); after the test it is stopped, ending any call it still holds. */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void leaveCalls() {
        for (ActivityController<? extends Activity> controller : started) {
            try {
                controller.pause().stop();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
    }

    /** A paid patient's consultation request, accepted by doctor 1 at a time slot; returns its id. */
    String acceptedAppointment() throws Exception {
        Billing.markPaid(server, "100");
        patient = logIn("patient@example.com", "patient123");
        JsonObject request = new JsonObject();
        request.addProperty("Symptoms", "Fever");
        request.addProperty("Unixtimestamp", String.valueOf(System.currentTimeMillis() / 1000));
        request.addProperty("DeviceAccessToken", device());
        request.addProperty("PatientID", "100");
        assertTrue(RestClient.getPatientBaseApiServiceInstance().requestConsultationWithoutAns(request).execute().isSuccessful());
        doctor = logIn("doctor@example.com", "doctor123");
        JsonObject ids = new JsonObject();
        ids.addProperty("DeviceAccessToken", device());
        ids.addProperty("DoctorID", "1");
        String id = null;
        for (AppointmentRequestD a : RestClient.getDoctorBaseApiServiceInstance().getDoctorAllRequest(ids).execute().body().getAppointments()) {
            if ("100".equals(a.getPatientid())) id = a.getAppointmentId();
        }
        ids.addProperty("PatientId", "100");
        ids.addProperty("AppointmentId", id);
        ids.addProperty("TimeSlots", "09:00 AM");
        JsonObject answer = RestClient.getDoctorBaseApiServiceInstance().acceptAppointmentRequest(ids).execute().body();
        assertTrue(answer.toString(), answer.get("success").getAsBoolean());
        return id;
    }

    static String device() {
        return Configurations.getInstance(RuntimeEnvironment.getApplication()).getDeviceId();
    }

    static void grantCameraAndMic() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** The side whose device acts next. */
    static void as(LoginDetails user) {
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginDetails(user);
    }

    /** Hands a push to the app's messaging service, as FCM does with the app in the foreground. */
    static void handOver(BackendServer.Push push) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push.data, push.title, push.body));
    }

    /**
     * Runs the main looper task by task until the condition holds (30 s): the doctor's call timer
     * reposts itself with no delay, so idling the looper would never return while it runs.
     */
    static void runUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) looper.runOneTask();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The posted notification showing this text, or null (the manager keeps no posting order). */
    static Notification notification(String text) {
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }

    static Fragment fragment(AppCompatActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static boolean resumed(AppCompatActivity activity, String tag) {
        Fragment f = fragment(activity, tag);
        return f != null && f.isResumed();
    }

    static <T extends View> T view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
