/*
 * Checks the patient's notification list and the unread-count badge on home against the stub
 * backend. A consultation request sent directly through RestClient creates one notice. The badge
 * should show it, and opening the list through openNotifications should show it and bring the
 * unread count to zero, both in NotificationUnReadCountManager and on the server, as serverUnread
 * reads it back. The badge helper re-reads the top fragment's view on each call, because the top
 * fragment changes as the test navigates.
 */
package com.torvarel.patient;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.AppTestBase;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.fragments.patient.PatientHomeFragment;
import com.torvarel.fragments.patient.PatientNotificationFragment;
import com.torvarel.managers.patient.NotificationUnReadCountManager;

import org.junit.Test;

import stub.backend.Billing;

import static com.torvarel.patient.ConsultationTest.count;
import static com.torvarel.patient.ConsultationTest.openHome;
import static com.torvarel.patient.ConsultationTest.row;
import static com.torvarel.patient.ConsultationTest.top;
import static org.junit.Assert.assertEquals;

/** P15: the notifications list, the unread badge on home and its reset. */
public class NotificationsTest extends AppTestBase {

    private static TextView badge(PatientHomeActivity home) {
        return top(home).getView().findViewById(R.id.tv_notification_count);
    }

    private static View openNotifications(PatientHomeActivity home) {
        top(home).getView().findViewById(R.id.img_notification).performClick();
        // Waits until the fragment is on top and its loading spinner is gone, so the list is
        // filled before the caller counts rows.
        waitFor(() -> top(home) instanceof PatientNotificationFragment
                && top(home).getView().findViewById(R.id.pb_all_notification).getVisibility() == View.GONE);
        return top(home).getView();
    }

    private static String serverUnread() throws Exception {
        JsonObject q = new JsonObject();
        q.addProperty("PatientID", "100");
        // Asks the server directly with a new request instead of using the manager's cached value,
        // which shows the reset reached the backend.
        return RestClient.getPatientBaseApiServiceInstance().getAllPatientUnReadCount(q).execute().body().getNewCount();
    }

    @Test
    public void badgeCountsTheNewNoticeWhichIsListedAndReset() throws Exception {
        // Server-side set-up happens before the home opens, so the home loads with this account
        // already paid and one notice waiting.
        Billing.markPaid(server, "patient@example.com");
        JsonObject request = new JsonObject();
        request.addProperty("Symptoms", "Fever");
        request.addProperty("PatientID", "100");
        RestClient.getPatientBaseApiServiceInstance().requestConsultationWithoutAns(request).execute();

        PatientHomeActivity home = openHome();
        // badge() is null until the home fragment's view exists, so the poll checks for null
        // before it reads the text.
        waitFor(() -> badge(home) != null && "1".equals(badge(home).getText().toString()));
        assertEquals(View.VISIBLE, badge(home).getVisibility());

        View list = openNotifications(home);
        waitFor(() -> count(list, R.id.rv_all_notification) == 1);
        assertEquals("Your consultation request has been sent to the doctors.",
                ((TextView) row(list, R.id.rv_all_notification, 0).findViewById(R.id.tv_notification_msg)).getText().toString());
        // The local count is expected to reach zero only after the list has been opened, which is
        // the reset under test.
        waitFor(() -> "0".equals(NotificationUnReadCountManager.getInstance(home).getUnReadCount().getNewCount()));
        assertEquals("0", serverUnread());

        home.onBackPressed();
        waitFor(() -> top(home) instanceof PatientHomeFragment);
        // Back on home, a zero count hides the badge as INVISIBLE, not GONE.
        waitFor(() -> badge(home).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void noNoticesHidesTheBadgeAndShowsTheEmptyList() throws Exception {
        PatientHomeActivity home = openHome();
        // Waits for the unread count to be fetched first, so the INVISIBLE badge below reflects a
        // loaded count and not the starting state.
        waitFor(() -> NotificationUnReadCountManager.getInstance(home).getUnReadCount() != null);
        waitFor(() -> badge(home) != null && badge(home).getVisibility() == View.INVISIBLE);
        View list = openNotifications(home);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty_all_notification).getVisibility());
        // With no notices the empty-state text is shown, and count is expected to report -1 for
        // the list.
        assertEquals(-1, count(list, R.id.rv_all_notification));
    }
}
