/*
 * Runs doctor-to-patient video and audio calls in one Robolectric process, switching sides with
 * as(doctor) and as(patient). doctorOnProfile accepts an appointment and opens its profile on the
 * doctor's home. dial taps a call button and collects the push queued for the patient's token, and
 * handOver delivers a push to the open activity. Tests then work both sides' call fragments and
 * check views, icons, toasts, vibration and notifications, polling with waitFor or runUntil
 * because answers and pushes arrive asynchronously. The id and appointment fields are set by
 * doctorOnProfile and read by dial and by the tests, so doctorOnProfile must run first.
 */
package com.torvarel.call;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.app.SplashActivity;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.managers.patient.NotificationUnReadCountManager;
import com.torvarel.model.AppointmentRequestD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.backend.BackendServer.Push;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.torvarel.fragments.doctor.DoctorBaseFragment.FragmentId.DOCTOR_PATIENT_PROFILE_FRAGMENT;
import static com.torvarel.fragments.doctor.DoctorBaseFragment.FragmentId.DOCTOR_SEND_TO_PHARMACY_FRAGMENT;
import static com.torvarel.fragments.doctor.DoctorBaseFragment.FragmentId.DOCTOR_UPCOMING_CONSULTATION_FRAGMENT;
import static com.torvarel.fragments.doctor.DoctorBaseFragment.FragmentId.DOCTOR_VIDEO_CALLING_FRAGMENT;
import static com.torvarel.fragments.patient.PatientBaseFragment.FragmentId.PATIENT_CONTACT_US_FRAGMENT;
import static com.torvarel.fragments.patient.PatientBaseFragment.FragmentId.PATIENT_VIDEO_CALLING_FRAGMENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D11 (doctor's video and audio call) and P16 (patient's incoming call), across both sides. */
public class CallTest extends CallTestBase {
    /**
     * Fragment tags used with fragment() and resumed(): the doctor's call screen, the doctor's
     * patient profile, and the patient's incoming-call screen.
     */
    static final String CALL = DOCTOR_VIDEO_CALLING_FRAGMENT.name(), PROFILE = DOCTOR_PATIENT_PROFILE_FRAGMENT.name(),
            INCOMING = PATIENT_VIDEO_CALLING_FRAGMENT.name();
    /**
     * The accepted appointment's ID from acceptedAppointment(), matched against the doctor's list
     * and checked in each call push.
     */
    String id;
    AppointmentRequestD appointment;

    /** The doctor's device: home, the accepted appointment's profile (as its upcoming list opens it). */
    DoctorHomeActivity doctorOnProfile() throws Exception {
        // Camera and microphone are granted before the home opens, so tapping a call button does
        // not stop at a permission request.
        id = acceptedAppointment();
        grantCameraAndMic();
        // Drains pushes already queued for the token, so dial finds only the call's push.
        server.takePushes(TOKEN);
        as(doctor);
        DoctorHomeActivity doc = start(DoctorHomeActivity.class, null);
        AppointmentsManager manager = AppointmentsManager.getInstance(doc);
        // The appointment list is loaded asynchronously, so its answer must be in before it is
        // searched.
        waitFor(() -> manager.getAppointmentResponse() != null);
        // Keeps the last entry with the accepted ID. If none matches, appointment stays null and
        // is passed on as null.
        for (AppointmentRequestD a : manager.getAppointmentResponse().getAppointments()) {
            if (id.equals(a.getAppointmentId())) appointment = a;
        }
        // Passes the upcoming-consultations tag as the origin, as opening from that list does.
        doc.launchDoctorPatientProfileFragment(appointment, DOCTOR_UPCOMING_CONSULTATION_FRAGMENT.name());
        waitFor(() -> resumed(doc, PROFILE));
        return doc;
    }

    /** The doctor taps a call button; returns the incoming-call push queued for the patient. */
    Push dial(DoctorHomeActivity doc, int button) {
        view(fragment(doc, PROFILE), button).performClick();
        waitFor(() -> resumed(doc, CALL));
        Push[] call = new Push[1];
        // Drains the queue on each poll and keeps the last push taken, until at least one has
        // arrived.
        waitFor(() -> {
            for (Push p : server.takePushes(TOKEN)) call[0] = p;
            return call[0] != null;
        });
        // The call push carries seven keys; the appointment, its session and doctor "1" are
        // checked here, and callType and DoctorName by the tests.
        assertEquals(7, call[0].data.size());
        assertEquals(id, call[0].data.get("AppointmentID"));
        assertEquals(appointment.getTokboxSessionId(), call[0].data.get("TokboxSession"));
        assertEquals("1", call[0].data.get("DoctorID"));
        return call[0];
    }

    @Test
    public void videoCallRingsIsAnsweredControlledAndEndedByTheDoctor() throws Exception {
        DoctorHomeActivity doc = doctorOnProfile();
        Push push = dial(doc, R.id.btn_video_call);
        // callType "1" marks a video call; the audio test expects "2".
        assertEquals("1", push.data.get("callType"));
        Fragment docCall = fragment(doc, CALL);
        assertEquals("Calling " + appointment.getPatientName() + "...", ((TextView) view(docCall, R.id.tv_call_to)).getText().toString());

        // The patient's device, app in the foreground: the push opens the ringing screen.
        as(patient);
        PatientHomeActivity pat = start(PatientHomeActivity.class, null);
        NotificationUnReadCountManager unread = NotificationUnReadCountManager.getInstance(pat);
        // The unread count is fetched when the patient home opens. Its "2" before answering is
        // compared with the "0" after.
        waitFor(() -> unread.getUnReadCount() != null);
        assertEquals("2", unread.getUnReadCount().getNewCount());
        // The app is in the foreground, so delivering the push opens the ringing screen directly.
        handOver(push);
        waitFor(() -> resumed(pat, INCOMING));
        Fragment patCall = fragment(pat, INCOMING);
        assertEquals("Incoming call from " + push.data.get("DoctorName") + "...", ((TextView) view(patCall, R.id.tv_call_from)).getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class)).isVibrating());
        // No tray notification is found for the push body while the ringing screen shows in the
        // foreground.
        assertNull(notification(push.body));

        // The patient answers: both sides reach the in-call panel, the unread count is reset.
        view(patCall, R.id.btn_accept_call).performClick();
        // The doctor's pre-answer End button, used as a signal: it is disabled once the patient
        // has joined.
        Button docEnd = view(docCall, R.id.btn_end_call);
        runUntil(() -> !docEnd.isEnabled() && "0".equals(unread.getUnReadCount().getNewCount()));
        assertFalse(view(patCall, R.id.btn_accept_call).isEnabled());
        assertEquals(1, ((FrameLayout) view(docCall, R.id.fl_subscriber_container)).getChildCount());
        runUntil(() -> ((FrameLayout) view(patCall, R.id.fl_subscriber_container)).getChildCount() == 1);
        // Advancing the clock 65 seconds makes the call timer read "1:05", one minute and five
        // seconds.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(65));
        runUntil(() -> "1:05".equals(((TextView) view(docCall, R.id.tv_timer)).getText().toString()));

        // Controls: speaker and mic change their icon; each side's camera switch shows on the other.
        as(doctor);
        // The first tap turns the speaker off and the second turns it back on, each changing the
        // top icon.
        view(docCall, R.id.btn_speaker).performClick();
        assertIcon(R.drawable.ic_av_volume_off_30_dp, view(docCall, R.id.btn_speaker));
        view(docCall, R.id.btn_speaker).performClick();
        assertIcon(R.drawable.ic_av_volume_on_30_dp, view(docCall, R.id.btn_speaker));
        view(docCall, R.id.btn_mic).performClick();
        assertIcon(R.drawable.ic_av_mic_off_30_dp, view(docCall, R.id.btn_mic));
        view(patCall, R.id.btn_mic).performClick();
        assertIcon(R.drawable.ic_av_mic_off_30_dp, view(patCall, R.id.btn_mic));
        // With the patient's video off, the patient's own preview hides and the doctor switches to
        // the audio layout without the camera-switch button.
        view(patCall, R.id.btn_video).performClick();
        assertIcon(R.drawable.ic_av_videocam_off_30_dp, view(patCall, R.id.btn_video));
        assertEquals(GONE, view(patCall, R.id.fl_publisher_container).getVisibility());
        runUntil(() -> view(docCall, R.id.fl_audio_call).getVisibility() == VISIBLE);
        assertEquals(GONE, view(docCall, R.id.ib_switch_camera).getVisibility());
        // Video back on restores the doctor's subscriber view and puts one preview view in the
        // patient's publisher container.
        view(patCall, R.id.btn_video).performClick();
        runUntil(() -> view(docCall, R.id.fl_subscriber_container).getVisibility() == VISIBLE);
        assertEquals(1, ((FrameLayout) view(patCall, R.id.fl_publisher_container)).getChildCount());
        // The doctor's video off shows the audio layout on the patient's side. The next tap turns
        // it on again before the camera switch.
        view(docCall, R.id.btn_video).performClick();
        runUntil(() -> view(patCall, R.id.fl_audio_call).getVisibility() == VISIBLE);
        view(docCall, R.id.btn_video).performClick();
        view(docCall, R.id.ib_switch_camera).performClick();
        runUntil(() -> view(patCall, R.id.fl_subscriber_container).getVisibility() == VISIBLE);
        assertEquals(1, ((FrameLayout) view(docCall, R.id.fl_publisher_container)).getChildCount());

        // The doctor ends the call: send-to-pharmacy opens, the patient sees the call dropped.
        view(docCall, R.id.btn_end_call_after_hook_up).performClick();
        // Waits for both effects together: the doctor's send-to-pharmacy screen and the patient's
        // closed ringing screen.
        runUntil(() -> resumed(doc, DOCTOR_SEND_TO_PHARMACY_FRAGMENT.name()) && fragment(pat, INCOMING) == null);
        waitFor(() -> true);
        assertNull(fragment(doc, CALL));
        assertEquals("Call is dropped by " + push.data.get("DoctorName"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioCallThroughTheLauncherRejectedClosesTheDoctorsScreen() throws Exception {
        DoctorHomeActivity doc = doctorOnProfile();
        Push push = dial(doc, R.id.btn_audio_call);
        // callType "2" marks an audio call, so the doctor's screen opens in the audio layout with
        // no camera switch.
        assertEquals("2", push.data.get("callType"));
        Fragment docCall = fragment(doc, CALL);
        assertEquals(VISIBLE, view(docCall, R.id.fl_audio_call).getVisibility());
        assertEquals(GONE, view(docCall, R.id.ib_switch_camera).getVisibility());

        // App in the background: the tray hands the push's keys to the launcher as extras.
        as(patient);
        // Every push key becomes an intent extra, as a tap on the tray notification hands them to
        // the launcher.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        for (String key : push.data.keySet()) tap.putExtra(key, push.data.get(key));
        SplashActivity splash = start(SplashActivity.class, tap);
        Intent[] next = new Intent[1];
        // The splash activity forwards to the patient home; its started intent is built into that
        // activity by hand.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        PatientHomeActivity pat = start(PatientHomeActivity.class, next[0]);
        waitFor(() -> resumed(pat, INCOMING));
        Fragment patCall = fragment(pat, INCOMING);
        // In an audio call the patient has no video button and sees the audio layout.
        assertEquals(GONE, view(patCall, R.id.btn_video).getVisibility());
        assertEquals(VISIBLE, view(patCall, R.id.fl_audio_call).getVisibility());

        // The patient rejects: the doctor gets the "patient rejected" push and the call screen closes.
        view(patCall, R.id.btn_reject_call).performClick();
        waitFor(() -> fragment(pat, INCOMING) == null);
        List<Push> pushes = new java.util.ArrayList<>();
        // addAll is true when the poll took pushes, and a non-empty list keeps the wait satisfied
        // once filled. The first push is the rejection.
        waitFor(() -> pushes.addAll(server.takePushes(TOKEN)) || !pushes.isEmpty());
        as(doctor);
        handOver(pushes.get(0));
        waitFor(() -> fragment(doc, CALL) == null && resumed(doc, PROFILE));
        assertEquals("Call is rejected by " + appointment.getPatientName(), ShadowToast.getTextOfLatestToast());
        // This push does produce a notification for its body, unlike the incoming call shown in
        // the foreground.
        assertNotNull(notification(pushes.get(0).body));
    }

    @Test
    public void callRefusedByTheServerShowsItsMessageAndDialsNobody() throws Exception {
        DoctorHomeActivity doc = doctorOnProfile();
        // Meanwhile the consultation was completed (notes saved): the server no longer allows the call.
        JsonObject notes = new JsonObject();
        // Sending the notes and medicines completes the consultation through the same API the
        // doctor's send-to-pharmacy step uses.
        notes.addProperty("AppointmentID", id);
        notes.addProperty("DoctorID", "1");
        notes.addProperty("PatientID", "100");
        notes.addProperty("Note", "Rest");
        notes.add("Medicines", new JsonArray());
        RestClient.getDoctorBaseApiServiceInstance().sendMedToPharmacy(notes).execute();
        // Drains whatever the completion pushed, so the later isEmpty check sees only pushes
        // caused by the refused call.
        server.takePushes(TOKEN);
        view(fragment(doc, PROFILE), R.id.btn_video_call).performClick();
        String refusal = "This appointment is already completed";
        // String.valueOf keeps a dialog without a message from failing the comparison with a null
        // pointer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && refusal.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(fragment(doc, CALL));
        assertTrue(server.takePushes(TOKEN).isEmpty());
    }

    @Test
    public void doctorHangingUpBeforeTheAnswerStopsThePatientsRinging() throws Exception {
        DoctorHomeActivity doc = doctorOnProfile();
        Push push = dial(doc, R.id.btn_video_call);
        as(patient);
        PatientHomeActivity pat = start(PatientHomeActivity.class, null);
        handOver(push);
        waitFor(() -> resumed(pat, INCOMING));
        // Waits until the patient's ringing screen shows one subscriber view, so the hang-up
        // arrives after the screen is fully set up.
        waitFor(() -> ((FrameLayout) view(fragment(pat, INCOMING), R.id.fl_subscriber_container)).getChildCount() == 1);
        as(doctor);
        view(fragment(doc, CALL), R.id.btn_end_call).performClick();
        waitFor(() -> resumed(doc, PROFILE) && fragment(pat, INCOMING) == null);
        assertEquals("Call is dropped by " + push.data.get("DoctorName"), ShadowToast.getTextOfLatestToast());
        // The hang-up also stops the vibration the ringing started.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class)).isVibrating());
    }

    static void assertIcon(int drawable, Button button) {
        // Drawable instances differ for each load, so their constant states are compared. Index 1
        // of the compound drawables is the top one.
        assertEquals(RuntimeEnvironment.getApplication().getDrawable(drawable).getConstantState(),
                button.getCompoundDrawables()[1].getConstantState());
    }

    /** Waits until the background tasks started so far have ended and their results are in. */
    private static void backgroundTasksDone() throws InterruptedException {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countDown runs only after
        // every task queued before it. Tasks run on other executors are not awaited.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Ten seconds without the latch opening fails the test rather than hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        waitFor(() -> true);
    }

    @Test
    public void callOverAPausedHomesContactScreenOpensOnceAndLeavesOneAddress() throws Exception {
        DoctorHomeActivity doc = doctorOnProfile();
        Push push = dial(doc, R.id.btn_video_call);
        as(patient);
        ActivityController<PatientHomeActivity> controller = Robolectric.buildActivity(PatientHomeActivity.class).setup();
        PatientHomeActivity pat = controller.get();
        // a dialog over the home (the share's storage permission, say) pauses it without stopping it
        controller.pause().resume();
        // With the home paused and resumed, the drawer's customer-support item opens the contact
        // screen.
        NavigationView nav = view(pat, R.id.navigation_view);
        pat.onNavigationItemSelected(nav.getMenu().findItem(R.id.item_customer_support));
        String contact = PATIENT_CONTACT_US_FRAGMENT.name();
        waitFor(() -> resumed(pat, contact));
        ListView addresses = view(fragment(pat, contact), R.id.listview_contactus_address);
        backgroundTasksDone();
        // The address list is filled by a background task, so its two rows are counted only after
        // that task has finished.
        assertEquals(2, addresses.getAdapter().getCount());

        // The call opens one ringing screen over the contact screen; rejected, it returns there.
        handOver(push);
        waitFor(() -> resumed(pat, INCOMING));
        waitFor(() -> true);
        // Two back entries: the contact screen and a single ringing screen, so the call did not
        // open a second one.
        assertEquals(2, pat.getSupportFragmentManager().getBackStackEntryCount());
        view(fragment(pat, INCOMING), R.id.btn_reject_call).performClick();
        waitFor(() -> resumed(pat, contact));
        backgroundTasksDone();
        assertEquals(2, addresses.getAdapter().getCount());
        // After the return, the list still has two rows, and its checked row is position 1.
        assertEquals(1, addresses.getCheckedItemPosition());
        // Leaves the home stopped instead of resumed at the end of the test.
        controller.pause().stop();
    }

    @Test
    public void cameraAndMicDeniedForGoodAreNotAskedForAgainAndAgain() throws Exception {
        DoctorHomeActivity doc = doctorOnProfile();
        // Two denials, one for each permission asked.
        int[] refused = new int[2];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // the doctor's device has refused both with "don't ask again" (so no rationale is due)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Fragment profile = fragment(doc, PROFILE);
        // With both permissions denied for good, the tap asks the system once; that request is
        // captured to compare later.
        view(profile, R.id.btn_video_call).performClick();
        ShadowActivity.PermissionsRequest docAsked = shadowOf(doc).getLastRequestedPermission();
        // The denials are handed to the profile fragment with request code 12.
        profile.onRequestPermissionsResult(12, docAsked.requestedPermissions, refused);
        waitFor(() -> true);
        // The same request object is still the last one, so the denial did not trigger another
        // request.
        assertSame(docAsked, shadowOf(doc).getLastRequestedPermission());

        // Granting both again lets the same doctor dial, so the patient side can be tested.
        grantCameraAndMic();
        Push push = dial(doc, R.id.btn_video_call);
        as(patient);
        // and so has the patient's
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PatientHomeActivity pat = start(PatientHomeActivity.class, null);
        handOver(push);
        waitFor(() -> resumed(pat, INCOMING));
        ShadowActivity.PermissionsRequest asked = shadowOf(pat).getLastRequestedPermission();
        // The patient's ringing screen asks for two permissions, camera and microphone, in one
        // request.
        assertEquals(2, asked.requestedPermissions.length);
        pat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        waitFor(() -> true);
        assertSame(asked, shadowOf(pat).getLastRequestedPermission());
    }

    @Test
    public void doctorTurningVideoOffBeforeTheAnswerKeepsCalling() throws Exception {
        DoctorHomeActivity doc = doctorOnProfile();
        dial(doc, R.id.btn_video_call);
        Fragment docCall = fragment(doc, CALL);
        // Turning video off before the patient answers hides the doctor's preview but keeps the
        // call screen open.
        view(docCall, R.id.btn_video).performClick();
        assertIcon(R.drawable.ic_av_videocam_off_30_dp, view(docCall, R.id.btn_video));
        assertEquals(GONE, view(docCall, R.id.fl_publisher_container).getVisibility());
        assertTrue(resumed(doc, CALL));
    }

    @Test
    public void callScreenShownAgainClosesWhenThePatientRejects() throws Exception {
        DoctorHomeActivity doc = doctorOnProfile();
        dial(doc, R.id.btn_audio_call);
        // Another screen comes over the call and goes: the call screen's view is made again and dials again.
        doc.launchDoctorNotificationHomeFragment();
        // Another screen over the call destroys the call fragment's view, but the fragment stays.
        waitFor(() -> fragment(doc, CALL).getView() == null);
        // Going back recreates the view, which dials again.
        doc.onBackPressed();
        waitFor(() -> resumed(doc, CALL));
        // Lets any held answers through before the rejection is sent.
        answered();

        JsonObject reject = new JsonObject();
        // Sends the patient's rejection directly through the API instead of through a patient
        // screen.
        reject.addProperty("PatientID", "100");
        reject.addProperty("DoctorID", "1");
        assertTrue(RestClient.getPatientBaseApiServiceInstance().patientRejectCall(reject).execute().isSuccessful());
        // Only the rejection push is delivered to the doctor; other pushes in the queue are
        // dropped.
        for (Push p : server.takePushes(TOKEN)) {
            if (p.body.contains("rejected")) handOver(p);
        }
        waitFor(() -> fragment(doc, CALL) == null && resumed(doc, PROFILE));
        assertEquals("Call is rejected by " + appointment.getPatientName(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doctorLeavingBeforeTheCallStartFailsIsNoCrash() throws Exception {
        DoctorHomeActivity doc = doctorOnProfile();
        answered();
        // The socket is closed by try-with-resources once the steps inside are done.
        try (ServerSocket silent = silentServer()) {
            doc.launchDoctorVideoCallingFragment(appointment, "2");
            waitFor(() -> resumed(doc, CALL));
            // The doctor ends the call while it is still starting and must land back on the
            // profile.
            view(fragment(doc, CALL), R.id.btn_end_call).performClick();
            waitFor(() -> fragment(doc, CALL) == null && resumed(doc, PROFILE));
        }
        answered();
        // After the late answers arrive, the profile is still resumed, so they did not reopen or
        // crash the call screen.
        assertTrue(resumed(doc, PROFILE));
    }
}
