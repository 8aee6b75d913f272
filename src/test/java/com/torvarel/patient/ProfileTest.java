package com.torvarel.patient;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvarel.AppTestBase;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.managers.patient.PaymentStatusManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the profile, health-history and wizard tests share: the patient home, its drawer, menus, dialogs. */
public abstract class ProfileTest extends AppTestBase {
    protected PatientHomeActivity home;

    /** Logs the seeded patient in and opens the home screen, as after a restart. */
    protected PatientHomeActivity openHome() throws Exception {
        logIn("patient@example.com", "patient123");
        return startHome(null);
    }

    protected PatientHomeActivity startHome(android.content.Intent intent) {
        home = (intent == null ? Robolectric.buildActivity(PatientHomeActivity.class)
                : Robolectric.buildActivity(PatientHomeActivity.class, intent)).setup().get();
        if (intent != null) {
            return home;
        }
        waitFor(() -> PaymentStatusManager.getInstance(home).getPaymentStatus() != null
                && HealthHistoryManager.getInstance(home).getHealthHistory() != null);
        return home;
    }

    /** Taps a drawer item and waits for the screen it opens. */
    protected <T extends Fragment> T drawer(int itemId, Class<T> screen) {
        NavigationView nav = home.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(itemId, 0); // the app answers false to keep its own check marks
        return screen(screen);
    }

    protected <T extends Fragment> T screen(Class<T> screen) {
        waitFor(() -> screen.isInstance(current()) && current().getView() != null);
        idle();
        return screen.cast(current());
    }

    protected Fragment current() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a visible item of the current screen's toolbar menu. */
    protected void menu(int itemId) {
        Toolbar toolbar = current().getView().findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(itemId) != null);
        MenuItem item = toolbar.getMenu().findItem(itemId);
        assertTrue("menu item hidden: " + item.getTitle(), item.isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0); // several screens answer super's false
        idle();
    }

    protected <V extends View> V view(int id) {
        return current().getView().findViewById(id);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected CharSequence error(int tilId) {
        return ((android.support.design.widget.TextInputLayout) view(tilId)).getError();
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Lifts a finger on the right-hand icon of a picker field, as the pickers' touch tests expect. */
    protected void tapIcon(int id) {
        View field = view(id);
        idle();
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 1, 5, 0);
        field.dispatchTouchEvent(up);
        idle();
    }

    /** The showing dialog other than a wait dialog; waits for one. */
    protected Dialog dialog() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowDialog.getLatestDialog();
    }

    protected String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected void dialogOk() {
        dialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** Picks a row of the list in the showing picker dialog. */
    protected void pick(int listId, int position) {
        ListView list = dialog().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Text of the latest snackbar shown in the activity. */
    protected String snackbar() {
        idle();
        return snackbarText(home);
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Does the tap and leaves the screen while the stand-in holds the answer back, then lets it arrive. */
    protected void leave(Runnable tap) throws Exception {
        synchronized (server) { // the stand-in answers no call while this is held
            tap.run();
            home.getSupportFragmentManager().popBackStackImmediate();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the exit animation ends
        }
        answered();
    }
}
