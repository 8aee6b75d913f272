/*
 * Drives DoctorHomeActivity after the backend has been set up with requests, acceptances and
 * completions made through DoctorTestBase helpers. Each test starts the home, navigates by clicks
 * or broadcasts, and waits for the expected fragment on top. It then reads the first row and the
 * item count from the RecyclerView inside each tab fragment. Several tabs reuse the
 * rv_past_appointments id; only the upcoming consultations tab uses rv_upcoming_appointments. The
 * later tests check that lists reload on resume, after a broadcast, and after the manager is told
 * appointments changed.
 */
package com.torvarel.doctor;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.fragments.doctor.DoctorNotificationAcceptedRequestsFragment;
import com.torvarel.fragments.doctor.DoctorNotificationAllRequestsFragment;
import com.torvarel.fragments.doctor.DoctorNotificationHomeFragment;
import com.torvarel.fragments.doctor.DoctorPatientProfileFragment;
import com.torvarel.fragments.doctor.DoctorPastAppointmentConsultationFragment;
import com.torvarel.fragments.doctor.DoctorPastAppointmentRefillFragment;
import com.torvarel.fragments.doctor.DoctorPastAppointmentsHomeFragment;
import com.torvarel.fragments.doctor.DoctorUpcomingAppointmentConsultationFragment;
import com.torvarel.fragments.doctor.DoctorUpcomingAppointmentRefillFragment;
import com.torvarel.fragments.doctor.DoctorUpcomingAppointmentsHomeFragment;
import com.torvarel.managers.doctor.AppointmentsManager;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1-D4: the doctor's home, its badge and drawer, and the three two-tab list screens. */
public class DoctorListsTest extends DoctorTestBase {

    /**
     * Reads a text field from the first row. The id must belong to a TextView, or the cast fails.
     */
    private static String row(RecyclerView rv, int id) {
        return ((TextView) firstRow(rv).findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsUnreadBadgeAndDrawerWithTheDoctor() throws Exception {
        // Two requests are made and one of them is accepted, so one request stays unread and the
        // badge shows "1".
        request(false);
        accept(request(false));
        startHome();

        assertEquals(View.VISIBLE, view(R.id.ll_main).getVisibility());
        TextView badge = activity.findViewById(R.id.tv_notification_count);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        click(R.id.btn_nav_drawer);
        // drawerLayout is read as a static field of the activity, not looked up through the
        // activity's views.
        DrawerLayout drawer = DoctorHomeActivity.drawerLayout;
        // Allows at most 50 rounds of 20 ms of looper time, about one second, for the drawer to
        // finish opening.
        for (int i = 0; i < 50 && !drawer.isDrawerOpen(Gravity.START); i++) {
            // the drawer slides on draw passes, which Robolectric does not make by itself
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals("Alex Morgan", ((TextView) activity.findViewById(R.id.tv_doctor_name_header)).getText().toString());
    }

    @Test
    public void noUnreadRequestHidesTheBadge() throws Exception {
        startHome();
        // With no request the badge is INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_notification_count).getVisibility());
    }

    @Test
    public void bellOpensAllAndAcceptedRequests() throws Exception {
        // As in the badge test, two requests are made and one is accepted. Each tab then shows
        // exactly one row: the accepted request moves out of All into Accepted.
        request(false);
        accept(request(false));
        startHome();

        activity.findViewById(R.id.img_notification).performClick();
        waitTop(DoctorNotificationHomeFragment.class);
        DoctorNotificationAllRequestsFragment all = tab(0, DoctorNotificationAllRequestsFragment.class);
        RecyclerView rvAll = all.getView().findViewById(R.id.rv_past_appointments);
        assertEquals("Jamie Lee", row(rvAll, R.id.tv_patient_name));
        assertEquals(activity.getString(R.string.consultation), row(rvAll, R.id.tv_status));
        assertEquals(1, rvAll.getAdapter().getItemCount());

        DoctorNotificationAcceptedRequestsFragment accepted = tab(1, DoctorNotificationAcceptedRequestsFragment.class);
        RecyclerView rvAccepted = accepted.getView().findViewById(R.id.rv_past_appointments);
        // The Accepted row shows the time slot given at acceptance, not a date.
        assertEquals("09:00 AM", row(rvAccepted, R.id.tv_date_time));
        assertEquals(1, rvAccepted.getAdapter().getItemCount());
    }

    @Test
    public void upcomingSplitsConsultationsFromRefills() throws Exception {
        // One accepted consultation and one accepted refill: each upcoming tab must hold only its
        // own kind.
        accept(request(false));
        accept(requestRefill());
        startHome();

        click(R.id.btn_upcoming_appointments);
        waitTop(DoctorUpcomingAppointmentsHomeFragment.class);
        RecyclerView consultations = tab(0, DoctorUpcomingAppointmentConsultationFragment.class)
                .getView().findViewById(R.id.rv_upcoming_appointments);
        // The symptoms are joined by a bare comma with no space.
        assertEquals("Fever,Cough", row(consultations, R.id.tv_symptom));
        assertEquals(1, consultations.getAdapter().getItemCount());
        RecyclerView refills = tab(1, DoctorUpcomingAppointmentRefillFragment.class)
                .getView().findViewById(R.id.rv_past_appointments);
        // A refill row's symptom column names the medicine, so only containment is checked.
        assertTrue(row(refills, R.id.tv_symptom).contains("Metformin"));
        assertEquals(1, refills.getAdapter().getItemCount());
    }

    @Test
    public void pastSplitsConsultationsFromRefills() throws Exception {
        String consultation = request(false);
        accept(consultation);
        complete(consultation, "Drink fluids");
        String refill = requestRefill();
        accept(refill);
        complete(refill, "Refilled");
        // A third consultation is accepted but not completed. It must appear in neither past tab,
        // which keeps both counts at 1.
        accept(request(false));
        startHome();

        click(R.id.btn_past_consultation);
        waitTop(DoctorPastAppointmentsHomeFragment.class);
        RecyclerView consultations = tab(0, DoctorPastAppointmentConsultationFragment.class)
                .getView().findViewById(R.id.rv_past_appointments);
        assertEquals("Fever,Cough", row(consultations, R.id.tv_symptom));
        assertEquals(1, consultations.getAdapter().getItemCount());
        RecyclerView refills = tab(1, DoctorPastAppointmentRefillFragment.class)
                .getView().findViewById(R.id.rv_past_appointments);
        assertTrue(row(refills, R.id.tv_symptom).contains("Metformin"));
        assertEquals(1, refills.getAdapter().getItemCount());
    }

    @Test
    public void newRequestBroadcastAfterPauseAndResumeOpensTheRequestsOnce() throws Exception {
        startHome();
        // The pause and resume come before the broadcast. A back stack count of 1 afterwards shows
        // the requests screen was opened only once.
        controller.pause().resume();
        Intent intent = new Intent("new_request");
        intent.putExtra("message", activity.getString(R.string.consultation_request));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        waitTop(DoctorNotificationHomeFragment.class);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void allRequestsHidesTheEmptyMessageWhenALaterLoadHasRequests() throws Exception {
        startHome();
        activity.findViewById(R.id.img_notification).performClick();
        waitTop(DoctorNotificationHomeFragment.class);
        DoctorNotificationAllRequestsFragment all = tab(0, DoctorNotificationAllRequestsFragment.class);
        View empty = all.getView().findViewById(R.id.tv_empty_past_appointment);
        // With no requests yet, the tab shows its empty message.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        request(false);
        // The request made after the first load appears once the activity resumes, and the empty
        // message must then be GONE, not left over.
        controller.pause().resume();
        assertEquals("Jamie Lee", row(all.getView().findViewById(R.id.rv_past_appointments), R.id.tv_patient_name));
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** The tabs' views are destroyed under the profile and made again on Back: they still follow the manager. */
    @Test
    public void upcomingTabsShownAgainFollowALaterRefresh() throws Exception {
        accept(request(false));
        accept(requestRefill());
        startHome();
        click(R.id.btn_upcoming_appointments);
        waitTop(DoctorUpcomingAppointmentsHomeFragment.class);
        RecyclerView refills = tab(1, DoctorUpcomingAppointmentRefillFragment.class)
                .getView().findViewById(R.id.rv_past_appointments);
        RecyclerView consultations = tab(0, DoctorUpcomingAppointmentConsultationFragment.class)
                .getView().findViewById(R.id.rv_upcoming_appointments);
        // Opening a patient profile puts it over the tabs. Coming Back rebuilds the tab views that
        // were captured above.
        clickRow(consultations, R.id.ll_item_upcoming_appointment);
        waitTop(DoctorPatientProfileFragment.class);
        waitFor(() -> view(R.id.ll_main_layout).getVisibility() == View.VISIBLE);
        activity.getSupportFragmentManager().popBackStack();
        waitTop(DoctorUpcomingAppointmentsHomeFragment.class);

        accept(request(false));
        accept(requestRefill());
        AppointmentsManager manager = AppointmentsManager.getInstance(activity);
        // Two more acceptances bring the total to four. appointmentsChanged starts the reload, and
        // the counts must split into 2 consultations and 2 refills.
        manager.appointmentsChanged();
        waitFor(() -> manager.getAppointmentResponse().getAppointments().size() == 4);
        assertEquals(2, consultations.getAdapter().getItemCount());
        assertEquals(2, refills.getAdapter().getItemCount());
    }
}
