/*
 * Shows the doctor's home screen, with buttons for upcoming and past consultations and a toolbar
 * notification icon carrying an unread count. On first view creation it makes its toolbar the
 * activity's action bar and runs entry animations. It then registers with the shared
 * AppointmentsManager and, if no response is cached yet, hides the content behind a progress bar
 * and asks the manager to fetch. The change listener reveals the content again on success or
 * failure, and only success refreshes the badge. While resumed it listens for local "new_request"
 * broadcasts, and the drawer is unlocked from onResume until onStop.
 */
package com.torvarel.fragments.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.utils.Helper;

/**
 * Home fragment of the application from doctor mode. It contains buttons (previous and upcoming consults).
 */
public class DoctorHomeFragment extends DoctorBaseFragment implements View.OnClickListener {

    private static final String TAG = DoctorHomeFragment.class.getSimpleName();
    private Helper helper;
    private Toolbar toolbar;
    /**
     * Whether btnNavDrawer is shown also decides whether the notification menu item is visible in
     * onPrepareOptionsMenu.
     */
    private Button btnNavDrawer, btnUpcomingAppointments, btnYourPastConsultation;
    private AppBarLayout appBarLayout;
    private AppointmentsManager appointmentsManager;
    private TextView tvNotificationCount;
    private ImageView imgNotification;
    private View viewNotification;
    /**
     * Captured in onPrepareOptionsMenu so the fetch callbacks can make the item visible once
     * loading ends.
     */
    private MenuItem itemNotification;
    private LinearLayout llMain;
    private ProgressBar pbMain;

    public DoctorHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create new instance of this fragment.
     *
     * @return A new instance of fragment DoctorHomeFragment,
     */
    public static DoctorHomeFragment newInstance() {
        return new DoctorHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }
    
    @Override
    public FragmentId getFragmentId() {
        return FragmentId.DOCTOR_HOME_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (root == null) {
            // The view is inflated once and kept in root, so initInstances and its listener
            // registration run only once per fragment instance, even when onCreateView is called
            // again after a back-stack return.
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_doctor_home, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {

        helper = new Helper(getActivity());

        /* Find all the view by id here. */
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        btnNavDrawer = (Button) root.findViewById(R.id.btn_nav_drawer);
        btnUpcomingAppointments = (Button) root.findViewById(R.id.btn_upcoming_appointments);
        btnYourPastConsultation = (Button) root.findViewById(R.id.btn_past_consultation);
        appBarLayout = (AppBarLayout) root.findViewById(R.id.app_bar_layout);
        llMain = (LinearLayout) root.findViewById(R.id.ll_main);
        pbMain = (ProgressBar) root.findViewById(R.id.pb_main);
        ((DoctorHomeActivity) getActivity()).setSupportActionBar(toolbar);
        // Turns off the drawer toggle's indicator on the shared static toggle; the drawer is
        // opened instead through btnNavDrawer, which calls toggleNavDrawer.
        DoctorHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setTitle("");
        helper.animateView(appBarLayout, R.anim.bottom_down, 0);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the fade animation finishes, the toolbar background is switched to
                // transparent.
                toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        toolbar.startAnimation(anim);
        helper.animateView(btnUpcomingAppointments, R.anim.bottom_up, 0);
        helper.animateView(btnYourPastConsultation, R.anim.bottom_up, 0);

        appointmentsManager = AppointmentsManager.getInstance(getActivity());
        // Registered once, before any fetch, and removed in onDestroy.
        appointmentsManager.addOnDataChangedListener(appointmentsChangedListener);
        if (appointmentsManager.getAppointmentResponse() == null) { // No data fetched from server yet.
            llMain.setVisibility(View.GONE);
            btnNavDrawer.setVisibility(View.GONE);
            pbMain.setVisibility(View.VISIBLE);
            // The listener must be added before this request so that its success or failure
            // callback can undo the hidden content and progress state. When a response is already
            // cached, nothing is fetched and the badge is filled in by onCreateOptionsMenu.
            appointmentsManager.appointmentsChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onPrepareOptionsMenu are never called for
        // this fragment. Click listeners are attached here because the buttons were found in
        // onCreateView.
        setHasOptionsMenu(true);
        btnNavDrawer.setOnClickListener(this);
        btnUpcomingAppointments.setOnClickListener(this);
        btnYourPastConsultation.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the activity's static drawer; onStop locks it closed again, so the drawer can be
        // swiped open only while this screen is active.
        DoctorHomeActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Listens for local "new_request" broadcasts, handled by notificationReceiver, until
        // onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notificationReceiver, new IntentFilter("new_request"));
    }

    @Override
    public void onStop() {
        super.onStop();
        DoctorHomeActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_doctor_home, menu);
        // The badge views are looked up only on the first call; later menu creations reuse the
        // cached views.
        if (viewNotification == null) {
            viewNotification = menu.findItem(R.id.item_notification).getActionView();
            tvNotificationCount = (TextView) viewNotification.findViewById(R.id.tv_notification_count);
            imgNotification = (ImageView) viewNotification.findViewById(R.id.img_notification);
            // Taps on a custom action view do not reach onOptionsItemSelected, so the image gets
            // its own listener that opens the same notification screen.
            imgNotification.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    interactionListener.launchDoctorNotificationHomeFragment();
                }
            });
        }

        // When a response is already cached, the badge shows its unread count at once instead of
        // waiting for a fetch callback.
        if (appointmentsManager != null && appointmentsManager.getAppointmentResponse() != null) {
            updateNotificationCount(appointmentsManager.getAppointmentResponse().getUnReadCount());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.item_notification:
                interactionListener.launchDoctorNotificationHomeFragment();
                break;
            default:
                break;
        }

        // Returns the superclass result, so this method does not mark the selection as handled
        // itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Takes the menu's first item as the notification item.
        itemNotification = menu.getItem(0);
        // isShown is true only when the view and all its ancestors are visible. While the first
        // fetch runs, btnNavDrawer is GONE and the notification item stays hidden.
        if (btnNavDrawer != null && btnNavDrawer.isShown()) {
            itemNotification.setVisible(true);
        } else {
            itemNotification.setVisible(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initInstances. The appointmentsManager field is set
        // there, so this call relies on onCreateView having run.
        appointmentsManager.removeOnDataChangedListener(appointmentsChangedListener);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_upcoming_appointments:
                interactionListener.launchDoctorUpcomingAppointmentsHomeFragment();
                break;
            case R.id.btn_past_consultation:
                interactionListener.launchDoctorPastAppointmentsHomeFragment();
                break;
            case R.id.btn_nav_drawer:
                interactionListener.toggleNavDrawer();
                break;
            default:
                break;
        }
    }

    /**
     * Both callbacks end the loading state by showing the content, the drawer button and the
     * notification item, and hiding the progress bar. Only success reads the response, to refresh
     * the badge.
     */
    private AppointmentsManager.AppointmentsChangedListener appointmentsChangedListener = new AppointmentsManager.AppointmentsChangedListener() {

        @Override
        public void onAppointmentResponseFetchedSuccess() {
            if (!llMain.isShown())
                llMain.setVisibility(View.VISIBLE);
            if (!btnNavDrawer.isShown())
                btnNavDrawer.setVisibility(View.VISIBLE);
            if (itemNotification != null && !itemNotification.isVisible()) {
                itemNotification.setVisible(true);
            }
            if (pbMain.isShown()) {
                pbMain.setVisibility(View.GONE);
            }

            updateNotificationCount(appointmentsManager.getAppointmentResponse().getUnReadCount());
        }

        @Override
        public void onAppointmentResponseFetchedFailed() {
            if (!llMain.isShown())
                llMain.setVisibility(View.VISIBLE);
            if (!btnNavDrawer.isShown())
                btnNavDrawer.setVisibility(View.VISIBLE);
            if (pbMain.isShown()) {
                pbMain.setVisibility(View.GONE);
            }
            if (itemNotification != null && !itemNotification.isVisible()) {
                itemNotification.setVisible(true);
            }
        }

    };

    /**
     * Posts through runOnUiThread, which runs the update at once on the UI thread and queues it
     * otherwise, so this can be called from any thread. It does nothing before the badge exists or
     * while detached. A value of "0" hides the badge but keeps its space, any other text such as
     * "3" is shown as it is, and null leaves the badge unchanged.
     */
    public void updateNotificationCount(final String strNewCount) {
        if (tvNotificationCount != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (strNewCount != null && strNewCount.equals("0")) {
                        tvNotificationCount.setVisibility(View.INVISIBLE);
                    } else if (strNewCount != null) {
                        tvNotificationCount.setText(strNewCount);
                        tvNotificationCount.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

    }

    /**
     * Opens the notification home screen when a new consultation request message is broadcast.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a "message" extra are ignored.
            String message = intent.getStringExtra("message");

            if (message != null) {
                // This is a substring match: any message containing the consultation_request
                // string opens the notification home screen.
                if (message.contains(getString(R.string.consultation_request))) {
                    interactionListener.launchDoctorNotificationHomeFragment();
                }
            }
        }
    };
}
