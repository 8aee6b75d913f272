/*
 * Patient home screen that inflates its layout once, puts its toolbar into the host activity,
 * animates its views in, and lets consultation and refill requests go ahead only once the payment
 * status shows a complete profile. Payment status and the unread notification count come from
 * singleton managers. initInstances starts the fetches when nothing is cached, onResume registers
 * this fragment's listeners, and those listeners update the views when the data arrives. strBtn
 * remembers which request button was tapped so that its click can be replayed after a payment
 * status fetch finishes.
 */
package com.torvarel.fragments.patient;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.managers.patient.HealthHistoryManager;
import com.torvarel.managers.patient.NotificationUnReadCountManager;
import com.torvarel.managers.patient.PaymentStatusManager;
import com.torvarel.utils.Helper;

/**
 * Use the {@link PatientHomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PatientHomeFragment extends PatientBaseFragment implements View.OnClickListener {

    public static String TAG = PatientHomeFragment.class.getSimpleName();

    private ImageView imgNotification;
    private TextView tvNotificationCount;
    private View viewNotification;


    private AppBarLayout appBarLayout;

    private PaymentStatusManager paymentStatusManager;

    private Toolbar toolbar;
    private Button btnNavDrawer, btnCloseNote;
    private Button btnRequestForConsultation;
    private Button btnRequestARefill;
    /**
     * Set in onPrepareOptionsMenu and null until then, which is why the payment listeners check it
     * for null before changing its visibility.
     */
    private MenuItem itemNotification;

    private RelativeLayout rlMain;
    private LinearLayout llMain;
    private ProgressBar pbMain;

    /**
     * Holds the key of the last tapped request button. Null means no click is pending, and an
     * empty string means checkInformation sent the user to another screen. It is read by the
     * payment success listener and reset to null in onStop.
     */
    private String strBtn;

    private CardView cvNote;
    private TextView tvNote;

    private Helper helper;

    private HealthHistoryManager healthHistoryManager;

    private NotificationUnReadCountManager notificationUnReadCountManager;

    public PatientHomeFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PatientHomeFragment.
     */
    public static PatientHomeFragment newInstance() {
        PatientHomeFragment fragment = new PatientHomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_HOME_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When root already exists, the same view is returned, so initInstances and the call-type
        // check run only on the first inflation.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_patient_home, container, false);
            initInstances();
            if (getArguments() != null) {
                Bundle bundle = getArguments();

                // A callType of "1" or "2" passes the whole bundle to the video calling screen;
                // any other value, or no value, does nothing.
                String strCallType = bundle.getString("callType");
                if (strCallType != null && strCallType.equals("1")) {
                    interactionListener.launchPatientVideoCallingFragment(bundle);
                } else if (strCallType != null && strCallType.equals("2")) {
                    interactionListener.launchPatientVideoCallingFragment(bundle);
                }
            }
        }
        return root;
    }

    /**
     * Function to initialize instances...
     */
    private void initInstances() {
        helper = new Helper(getActivity());

        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) root.findViewById(R.id.app_bar_layout);
        btnNavDrawer = (Button) root.findViewById(R.id.btn_nav_drawer);
        btnCloseNote = (Button) root.findViewById(R.id.btn_close_note);
        btnRequestForConsultation = (Button) root.findViewById(R.id.btn_request_for_consultation);
        btnRequestARefill = (Button) root.findViewById(R.id.btn_request_a_refill);

        llMain = (LinearLayout) root.findViewById(R.id.ll_main);
        rlMain = (RelativeLayout) root.findViewById(R.id.rl_main);

        pbMain = (ProgressBar) root.findViewById(R.id.pb_main);

        cvNote = (CardView) root.findViewById(R.id.cv_note);
        tvNote = (TextView) root.findViewById(R.id.tv_note);

        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);

        // The drawer indicator is switched off because this screen opens the drawer through its
        // own btnNavDrawer.
        PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);

        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("");

        helper.animateView(appBarLayout, R.anim.bottom_down, 0);

        // The toolbar fades with an alpha animation, and its background is made transparent only
        // when the animation ends.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        toolbar.startAnimation(animation);

        helper.animateView(btnRequestForConsultation, R.anim.bottom_up, 0);
        helper.animateView(btnRequestARefill, R.anim.bottom_up, 0);

        helper.animateView(cvNote, R.anim.bottom_up, 0);

        healthHistoryManager = HealthHistoryManager.getInstance(getActivity());

        // Only asks the manager to refresh; this fragment registers no health history listener and
        // does not use the result.
        healthHistoryManager.healthHistoryChanged();

        paymentStatusManager = PaymentStatusManager.getInstance(getActivity());
        // A null status means nothing is cached yet. The content and drawer button are hidden
        // behind the progress bar until paymentStatusChangedListener restores them. Hiding
        // btnNavDrawer also hides the notification menu item, because onPrepareOptionsMenu checks
        // whether the button is shown.
        if (paymentStatusManager.getPaymentStatus() == null) {
            llMain.setVisibility(View.GONE);
            btnNavDrawer.setVisibility(View.GONE);
            pbMain.setVisibility(View.VISIBLE);

            paymentStatusManager.paymentStatusChanged();
        } else {
            pbMain.setVisibility(View.GONE);
            showNote();
        }

        notificationUnReadCountManager = NotificationUnReadCountManager.getInstance(getActivity());

        // The count is fetched only when none is cached; a cached count is shown directly in
        // onCreateOptionsMenu.
        if (notificationUnReadCountManager.getUnReadCount() == null)
            notificationUnReadCountManager.notificationUnReadChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called, and the
        // notification badge never appears.
        setHasOptionsMenu(true);

        btnNavDrawer.setOnClickListener(this);
        btnRequestForConsultation.setOnClickListener(this);
        btnRequestARefill.setOnClickListener(this);
        btnCloseNote.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The drawer is unlocked only while this screen is resumed; onStop locks it closed again.
        PatientHomeActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // The managers are assigned in initInstances, so the null checks cover a resume before the
        // view was created.
        if (paymentStatusManager != null)
            paymentStatusManager.addOnDataChangedListener(paymentStatusChangedListener);

        if (notificationUnReadCountManager != null)
            notificationUnReadCountManager.addOnDataChangedListener(notificationUnReadCountChangedListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_home, menu);

        // The badge views are looked up and the click handler is attached only the first time the
        // menu is created for this fragment instance.
        if (viewNotification == null) {
            viewNotification = menu.findItem(R.id.item_notification).getActionView();
            tvNotificationCount = (TextView) viewNotification.findViewById(R.id.tv_notification_count);
            imgNotification = (ImageView) viewNotification.findViewById(R.id.img_notification);
            imgNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interactionListener.launchPatientNotificationFragment();
                }
            });
        }

        // Shows a cached count straight away, so the badge does not wait for a new fetch.
        if (notificationUnReadCountManager != null && notificationUnReadCountManager.getUnReadCount() != null)
            updateNotificationCount(notificationUnReadCountManager.getUnReadCount().getNewCount());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Takes the first menu item as the notification item. It is visible only while
        // btnNavDrawer is shown, that is, once the payment status is loaded.
        itemNotification = menu.getItem(0);

        if (btnNavDrawer != null && btnNavDrawer.isShown()) {
            itemNotification.setVisible(true);
        } else {
            itemNotification.setVisible(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the payment listener is removed here.
        paymentStatusManager.removeOnDataChangedListener(paymentStatusChangedListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // strBtn is cleared so that a fetch finishing after the screen stops does not replay a
        // button click.
        PatientHomeActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        strBtn = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_nav_drawer:
                interactionListener.toggleNavDrawer();
                break;
            case R.id.btn_request_for_consultation:
                // strBtn is set before the check. If the status is null, the fetch it starts ends
                // in the success listener, which calls performClick on this button and runs
                // checkInformation again with the loaded status.
                strBtn = "btn_request_for_consultation";
                if (checkInformation())
                    interactionListener.launchPatientSymptomFragment();
                break;
            case R.id.btn_request_a_refill:
                strBtn = "btn_request_a_refill";
                if (checkInformation())
                    interactionListener.launchPatientRequestRefillFragment();
                break;
            case R.id.btn_close_note:
                hideNote();
                break;
            default:
                break;
        }
    }

    /**
     * Function to update the notification unread count
     *
     * @param strNewCount unread count to show; "0" hides the badge
     */
    public void updateNotificationCount(final String strNewCount) {

        // Nothing happens before the menu has created the badge or while the fragment is detached.
        // The update is posted to the UI thread, so callers need not be on it.
        if (tvNotificationCount != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "0" makes the badge invisible but keeps its space; a null count leaves the
                    // badge unchanged.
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
     * Utility Method to check the Information
     *
     * @return true when profile, pharmacy and payment information are complete
     */
    private boolean checkInformation() {
        // Checks run in a fixed order (status loaded, then profile, then pharmacy, then
        // subscription), and only the first failing check acts. For example, with profile "false"
        // and pharmacy "false", only the name and address screen opens.
        boolean blnStatus = true;
        // Reads the singleton directly, so a status stored by another screen is seen even if this
        // fragment never fetched it.
        if (PaymentStatusManager.getInstance(getActivity()).getPaymentStatus() == null) {
            blnStatus = false;
            if (paymentStatusManager != null) {
                helper.showLoadingDialog("", getString(R.string.please_wait));

                paymentStatusManager.paymentStatusChanged();
            }
        } else if (PaymentStatusManager.getInstance(getActivity()).getPaymentStatus() != null
                && PaymentStatusManager.getInstance(getActivity()).getPaymentStatus().getBasicProfileStatus().equals("false")) {

            helper.showToast("First save the name and address information, before request a consultation.");

            // The empty string stops the success listener from replaying a click, but still lets
            // it refresh the note.
            strBtn = "";

            interactionListener.launchPatientNameAndAddressFragment(null, true);

            blnStatus = false;
        } else if (PaymentStatusManager.getInstance(getActivity()).getPaymentStatus() != null
                && PaymentStatusManager.getInstance(getActivity()).getPaymentStatus().getPharmacyStatus().equals("false")) {

            helper.showToast("First save the pharmacy details, before request a consultation.");

            strBtn = "";

            interactionListener.launchPatientPharmacyDetailFragment(null, true);

            blnStatus = false;
        } else if (PaymentStatusManager.getInstance(getActivity()).getPaymentStatus() != null
                && !PaymentStatusManager.getInstance(getActivity()).getPaymentStatus().getSubscriptionStatus().equals("paid")) {

            helper.showToast("First save the payment information, before request a consultation.");

            strBtn = "";

            interactionListener.launchPaymentInformationFragment(null, true);

            blnStatus = false;

            // This branch shows two toasts one after the other.
            helper.showToast(getString(R.string.your_payment_status_is_unpaid));
        }
        return blnStatus;
    }

    /**
     * Function to show note...
     */
    private void showNote() {
        // Builds a numbered list of the missing items. With the profile saved, pharmacy "false"
        // and an unpaid subscription, the text becomes "1. Pharmacy Details\n2. Payment
        // Information"; with all three missing, the items are numbered 1 to 3.
        String strNote = "";
        if (PaymentStatusManager.getInstance(getActivity()).getPaymentStatus() != null
                && PaymentStatusManager.getInstance(getActivity()).getPaymentStatus().getBasicProfileStatus().equals("false")) {
            strNote = "1. Name And Address";
        }
        if (PaymentStatusManager.getInstance(getActivity()).getPaymentStatus() != null
                && PaymentStatusManager.getInstance(getActivity()).getPaymentStatus().getPharmacyStatus().equals("false")) {
            // The number depends on whether a name and address line was already added.
            if (strNote.equals(""))
                strNote += "1. Pharmacy Details";
            else
                strNote += "\n2. Pharmacy Details";
        }
        if (PaymentStatusManager.getInstance(getActivity()).getPaymentStatus() != null
                && !PaymentStatusManager.getInstance(getActivity()).getPaymentStatus().getSubscriptionStatus().equals("paid")) {
            // The number checks for a "\n2." line: without one, the item is numbered 2 after a
            // single existing line; with one, it is numbered 3.
            if (strNote.equals(""))
                strNote += "1. Payment Information";
            else if (!strNote.equals("") && strNote.startsWith("1.") && !strNote.contains("\n2."))
                strNote += "\n2. Payment Information";
            else if (!strNote.equals("") && strNote.contains("\n2."))
                strNote += "\n3. Payment Information";
        }
        // An empty list means every requirement is met, so the card is removed from the layout
        // instead of showing blank text.
        if (!strNote.equals("")) {
            tvNote.setText(strNote);
            cvNote.setVisibility(View.VISIBLE);
        } else {
            cvNote.setVisibility(View.GONE);
        }
    }

    /**
     * Function to hide the note...
     */
    private void hideNote() {
        // The card fades out and is set to GONE only when the animation ends. It stays hidden
        // until showNote runs again, for example after a later payment status fetch.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cvNote.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        cvNote.startAnimation(animation);
    }

    /**
     * Payment status data changed listener
     */
    private PaymentStatusManager.PaymentStatusChangedListener paymentStatusChangedListener = new PaymentStatusManager.PaymentStatusChangedListener() {
        @Override
        public void onPaymentStatusFetchedSuccess() {
            // The dialog is dismissed on every success, including the first load, where the
            // progress bar was shown instead of a dialog.
            helper.dismissLoadingDialog();

            if (!llMain.isShown())
                llMain.setVisibility(View.VISIBLE);

            if (!btnNavDrawer.isShown())
                btnNavDrawer.setVisibility(View.VISIBLE);

            if (itemNotification != null && !itemNotification.isVisible())
                itemNotification.setVisible(true);

            if (pbMain.isShown())
                pbMain.setVisibility(View.GONE);

            // Replays the tapped button. Its onClick sets strBtn again, and checkInformation
            // either opens the request screen or sets strBtn to "".
            if (strBtn != null && strBtn.equals("btn_request_for_consultation"))
                btnRequestForConsultation.performClick();
            else if (strBtn != null && strBtn.equals("btn_request_a_refill"))
                btnRequestARefill.performClick();

            // The note is rebuilt only when no replayed click went through. After a redirect,
            // strBtn is "" and the note shows what is still missing.
            if (strBtn == null || strBtn.equals("")) {
                showNote();
            }
        }

        @Override
        public void onPaymentStatusFetchedFailed() {
            // A failure restores the views but neither replays a click nor shows the note, and
            // strBtn is left as it is.
            helper.dismissLoadingDialog();

            if (!llMain.isShown())
                llMain.setVisibility(View.VISIBLE);

            if (!btnNavDrawer.isShown())
                btnNavDrawer.setVisibility(View.VISIBLE);

            if (pbMain.isShown())
                pbMain.setVisibility(View.GONE);

            if (itemNotification != null && !itemNotification.isVisible())
                itemNotification.setVisible(true);
        }
    };

    /**
     * Listener for Notification Unread Count changed
     */
    private NotificationUnReadCountManager.NotificationUnReadCountChangedListener notificationUnReadCountChangedListener = new NotificationUnReadCountManager.NotificationUnReadCountChangedListener() {
        @Override
        public void onNotificationCountSuccess() {
            // Reads the count from the manager again instead of receiving it as a parameter.
            if (notificationUnReadCountManager != null && notificationUnReadCountManager.getUnReadCount() != null)
                updateNotificationCount(notificationUnReadCountManager.getUnReadCount().getNewCount());
        }

        // On failure the badge keeps whatever count it last showed.
        @Override
        public void onNotificationCountFailed() {

        }
    };
}
