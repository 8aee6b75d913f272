/*
 * Collects a patient's subscription choice and card details, submits them as a payment, then
 * records the result in locally stored login details. On first view creation, initInstances binds
 * widgets, fills the subscription list from login details, builds fixed card type, month and year
 * lists, and re-checks the subscription already held. Touching the right-hand icon of the card
 * type, month or year field opens a picker dialog that fills that field. The pay button and the
 * pay menu item both call registerPayment, which validates fields in a fixed order and sends a
 * Card through the REST client.
 */
package com.torvarel.fragments.patient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.adapter.patient.CardTypeListAdapter;
import com.torvarel.adapter.patient.MonthListAdapter;
import com.torvarel.adapter.patient.PaymentTypeAdapter;
import com.torvarel.adapter.patient.YearListAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.patient.PaymentStatusManager;
import com.torvarel.model.Card;
import com.torvarel.model.CardType;
import com.torvarel.model.LoginDetails;
import com.torvarel.model.Month;
import com.torvarel.model.Patient;
import com.torvarel.model.PaymentDetail;
import com.torvarel.model.PaymentStatus;
import com.torvarel.model.PaymentType;
import com.torvarel.model.Year;
import com.torvarel.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment registers itself as the touch listener and click listener in onActivityCreated, so
 * onTouch and onClick branch on the id of the view that fired.
 */
public class PaymentInformationFragment extends PatientBaseFragment implements View.OnTouchListener, View.OnClickListener {
    public static String TAG = PaymentInformationFragment.class.getSimpleName();
    /**
     * Read from the "from" argument in onCreate. Only the exact value "registration" selects the
     * registration flow: skip item shown, no up button, and the home fragment launched after
     * paying. Null or any other value gives the normal flow, which pops the back stack instead.
     */
    private String strFrom;
    private Helper helper;
    /**
     * Assigned only inside registerPayment, and only when the logged-in user type is "Patient";
     * the request is sent only if this and its patient id are non-null.
     */
    private Patient curPatient;
    private Toolbar toolbar;
    private LinearLayout llSubscription;

    private ListView lvSubscription;
    private ProgressBar pbSubscription;

    private EditText etCardType;
    private EditText etCardNumber;
    private EditText etCardName;
    private EditText etMonth;
    private EditText etYear;
    private EditText etSecurityCode;

    private TextInputLayout tilCardType;
    private TextInputLayout tilCardNumber;
    private TextInputLayout tilCardName;
    private TextInputLayout tilMonth;
    private TextInputLayout tilYear;
    private TextInputLayout tilSecurityCode;

    private Button btnPay;

    private PaymentStatusManager paymentStatusManager;

    private int intCardId = -1;
    private int intMonthId = -1;
    private int intYearId = -1;

    /**
     * Filled once by the populate methods. The picker dialogs build their adapters on these same
     * lists, so a clicked position is also the list index.
     */
    private ArrayList<CardType> listCardType = new ArrayList<>();
    private ArrayList<Month> listMonth = new ArrayList<>();
    private ArrayList<Year> listYear = new ArrayList<>();
    /**
     * Replaced in showPaymentType by the login details' payment types, which may be null. Its
     * indices match the rows of lvSubscription, which showPaymentDetails and registerPayment rely
     * on when they convert between row position and entry.
     */
    private List<PaymentType> listPaymentType = new ArrayList<>();
    private PaymentTypeAdapter paymentTypeAdapter;

    /**
     * No arguments are set here, so strFrom stays null and the normal flow applies unless the
     * caller adds a "from" argument.
     */
    public static PaymentInformationFragment newInstance() {
        PaymentInformationFragment fragment = new PaymentInformationFragment();
        return fragment;
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PAYMENT_INFORMATION_FRAGMENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was created through newInstance with no later
        // setArguments call.
        if (getArguments() != null) {
            this.strFrom = getArguments().getString("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, so initInstances runs once per
        // fragment instance. This matters because populateCardTypeList, populateMonthList and
        // populateYearList append to their lists; running them again would duplicate every entry.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_payment_information, container, false);
            initInstances();
        }
        return root;
    }

    /**
     * Requires the host to be a PatientHomeActivity, because of the casts, and requires its static
     * mDrawerToggle to be initialised. The order of the final calls matters: showPaymentType must
     * run before showPaymentDetails, which searches listPaymentType and checks rows in an
     * lvSubscription that must already have its adapter.
     */
    private void initInstances() {
        this.helper = new Helper(getActivity());
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        // The drawer indicator is turned off in both branches. In the registration flow the
        // home/up button is also disabled, so the screen is left only by skipping or by a
        // successful payment. Otherwise the up arrow is shown, and onOptionsItemSelected handles
        // it through android.R.id.home.
        if (this.strFrom != null && this.strFrom.equals("registration")) {
            PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Payment Information");
        pbSubscription = (ProgressBar) root.findViewById(R.id.pb_subscription);
        llSubscription = (LinearLayout) root.findViewById(R.id.ll_subscription);
        lvSubscription = (ListView) root.findViewById(R.id.lv_subscription);

        etCardType = (EditText) root.findViewById(R.id.et_card_type);
        etCardNumber = (EditText) root.findViewById(R.id.et_card_number);
        etCardName = (EditText) root.findViewById(R.id.et_card_name);
        etMonth = (EditText) root.findViewById(R.id.et_month);
        etYear = (EditText) root.findViewById(R.id.et_year);
        etSecurityCode = (EditText) root.findViewById(R.id.et_security_code);

        tilCardType = (TextInputLayout) root.findViewById(R.id.til_card_type);
        tilCardNumber = (TextInputLayout) root.findViewById(R.id.til_card_number);
        tilCardName = (TextInputLayout) root.findViewById(R.id.til_card_name);
        tilMonth = (TextInputLayout) root.findViewById(R.id.til_month);
        tilYear = (TextInputLayout) root.findViewById(R.id.til_year);
        tilSecurityCode = (TextInputLayout) root.findViewById(R.id.til_security_code);

        btnPay = (Button) root.findViewById(R.id.btn_pay);

        paymentStatusManager = PaymentStatusManager.getInstance(getActivity());

        // Each populate call appends to its list, which is why this whole method must run only
        // once per instance.
        showPaymentType();
        populateCardTypeList();
        populateMonthList();
        populateYearList();
        showPaymentDetails();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this flag, onCreateOptionsMenu and onPrepareOptionsMenu are not called for the
        // fragment.
        setHasOptionsMenu(true);

        // Listeners are attached here rather than in initInstances. They are therefore set again
        // each time the activity is created, even when the cached root view is reused.
        etCardType.setOnTouchListener(this);
        etMonth.setOnTouchListener(this);
        etYear.setOnTouchListener(this);
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_payment_information, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The skip item is made visible only in the registration flow; in other flows its
        // visibility is whatever the menu resource declares.
        if (this.strFrom != null && this.strFrom.equals("registration")) {
            menu.findItem(R.id.item_pay);
            MenuItem skipItem = menu.findItem(R.id.item_skip);
            skipItem.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home consumes the event by returning true. Skip and pay break out of the switch and
        // return the superclass result after doing their work.
        switch (item.getItemId()) {
            case android.R.id.home:
                helper.hideKeyboard();
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            case R.id.item_skip:
                // interactionListener is inherited from the base fragment. Passing null launches
                // the patient home fragment without arguments.
                interactionListener.launchPatientHomeFragment(null);
                break;
            case R.id.item_pay:
                registerPayment();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                registerPayment();
                break;
            default:
                break;
        }
    }

    /**
     * A picker opens only on ACTION_UP and only when the raw x coordinate lies within the right
     * compound drawable's width of the field's right edge. For example, with getRight 1000 and a
     * 48-pixel drawable, taps at x 952 or more open the dialog. Index 2 of getCompoundDrawables is
     * the right drawable, so each of these fields must have one set. Returning false for other
     * touches leaves normal EditText handling in place.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.et_card_type:
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= (etCardType.getRight() - etCardType.getCompoundDrawables()[2].getBounds().width())) {
                        this.showCardTypeListDialog(listCardType);
                        return true;
                    }
                }
                break;
            case R.id.et_month:
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= (etMonth.getRight() - etMonth.getCompoundDrawables()[2].getBounds().width())) {
                        this.showMonthListDialog(listMonth);
                        return true;
                    }
                }
                break;

            case R.id.et_year:
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= (etYear.getRight() - etYear.getCompoundDrawables()[2].getBounds().width())) {
                        this.showYearListDialog(listYear);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The adapter is set only when the user is logged in, login details exist and the payment type
     * list is non-empty. In every other case the list view keeps no adapter, and registerPayment
     * then finds no checked row.
     */
    private void showPaymentType() {
        if (LoginManager.getInstance(getActivity()).isUserLoggedIn()) {
            if (LoginManager.getInstance(getActivity()).getLoginDetails() != null) {
                if (lvSubscription != null) {
                    listPaymentType = LoginManager.getInstance(getActivity()).getLoginDetails().getPaymentTypes();
                    if (listPaymentType != null && listPaymentType.size() > 0) {
                        paymentTypeAdapter = new PaymentTypeAdapter(getActivity(), listPaymentType);
                        lvSubscription.setAdapter(paymentTypeAdapter);
                    }
                }
            }
        }
    }

    /**
     * Compares the stored subscription type name with each entry's payment type name and checks
     * the first row that matches. For example, if the stored name equals the entry at index 1, row
     * 1 is checked and the search stops. setItemChecked has an effect only if lvSubscription has a
     * choice mode set.
     */
    private void showPaymentDetails() {
        if (LoginManager.getInstance(getActivity()).isUserLoggedIn()) {
            PaymentDetail paymentDetail = LoginManager.getInstance(getActivity()).getLoginDetails().getPaymentDetail();
            if (paymentDetail != null) {
                String strSubscriptionType = paymentDetail.getSubscriptionType();
                if (strSubscriptionType != null && listPaymentType != null) {
                    for (int i = 0; i < listPaymentType.size(); i++) {
                        PaymentType paymentType = listPaymentType.get(i);
                        if (paymentType != null) {
                            if (paymentType.getPaymentType().equals(strSubscriptionType)) {
                                lvSubscription.setItemChecked(i, true);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Card type ids are 1-based positions. The type is only shown in its field; it is not part of
     * the payment request.
     */
    private void populateCardTypeList() {
        String[] cardTypeArr = {"Visa", "MasterCard", "American Express", "Discover"};
        for (int i = 0; i < cardTypeArr.length; i++) {
            CardType cardType = new CardType(i + 1, cardTypeArr[i]);
            listCardType.add(cardType);
        }
    }

    /**
     * Ids run from 1 for January to 12 for December. The month dialog copies the id into etMonth's
     * tag, and that tag becomes the month part of the expiry string.
     */
    private void populateMonthList() {
        String[] monthArr = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        for (int i = 0; i < monthArr.length; i++) {
            Month month = new Month(i + 1, monthArr[i]);
            listMonth.add(month);
        }
    }

    /**
     * Ids are 1-based positions of the fixed year strings. The expiry sent to the server uses the
     * year text from the field, not this id.
     */
    private void populateYearList() {
        String[] yearArr = {"2016", "2017", "2018", "2019", "2020", "2021", "2022", "2023", "2024", "2025", "2026"};
        for (int i = 0; i < yearArr.length; i++) {
            Year year = new Year(i + 1, yearArr[i]);
            listYear.add(year);
        }
    }

    /**
     * A new Dialog and adapter are built on every qualifying tap. Both the adapter and the click
     * handler read the field listCardType, so the clicked position maps to the entry shown.
     */
    private void showCardTypeListDialog(ArrayList<CardType> listState) {
        final Dialog dialog = new Dialog(getActivity());
        // requestWindowFeature must be called before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_card_type_list);
        dialog.setTitle("Card Type");
        dialog.setCanceledOnTouchOutside(true);
        ListView lvCardType = (ListView) dialog.findViewById(R.id.lv_card_type);
        CardTypeListAdapter adapter = new CardTypeListAdapter(getActivity(), listCardType);
        lvCardType.setAdapter(adapter);
        lvCardType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                CardType cardType = listCardType.get(pos);
                etCardType.setText(cardType.getName());
                intMonthId = cardType.getId();
                // The selected id is written to a static field on the adapter class, so it
                // persists across dialogs and fragment instances.
                CardTypeListAdapter.intSelectedCardId = intMonthId;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showMonthListDialog(final ArrayList<Month> listMonth) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_month_list);
        dialog.setTitle("Month");
        dialog.setCanceledOnTouchOutside(true);
        ListView lvMonth = (ListView) dialog.findViewById(R.id.lv_month);
        MonthListAdapter adapter = new MonthListAdapter(getActivity(), listMonth);
        lvMonth.setAdapter(adapter);
        lvMonth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Month month = listMonth.get(pos);
                etMonth.setText(month.getName());
                // The tag holds the month's Integer id. For example, picking March stores 3, and
                // registerPayment later builds an expiry such as "3/2019" from it.
                etMonth.setTag(month.getId());
                intCardId = month.getId();
                // Like the card type, the selection is kept in a static field on MonthListAdapter,
                // shared by every adapter instance.
                MonthListAdapter.intSelectedMonthId = intCardId;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showYearListDialog(final ArrayList<Year> listYear) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_year_list);
        dialog.setTitle("Year");
        dialog.setCanceledOnTouchOutside(true);
        ListView lvYear = (ListView) dialog.findViewById(R.id.lv_year);
        YearListAdapter adapter = new YearListAdapter(getActivity(), listYear);
        lvYear.setAdapter(adapter);
        lvYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Year year = listYear.get(pos);
                // The field receives the year string itself, for example "2019", and
                // registerPayment reads that text for the expiry.
                etYear.setText(year.getYear());
                intCardId = year.getId();
                YearListAdapter.intSelectedYearId = intCardId;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The loading dialog is shown first. Every path that stops before the network call dismisses
     * it directly. Once the call is enqueued, onResponse dismisses it, and onFailure does so while
     * the fragment is still attached. Checks run in this order: subscription, card holder name,
     * card number, month, year, security code, then patient. Each failing check sets its layout
     * error and stops, and each passed check clears its own error. Only emptiness is tested, not
     * format.
     */
    private void registerPayment() {
        try {
            helper.hideKeyboard();
            helper.showLoadingDialog("", getString(R.string.please_wait));
            // Returns ListView.INVALID_POSITION when no row is checked, which also happens when
            // the list has no adapter or no choice mode.
            int intSubscriptionTypePos = lvSubscription.getCheckedItemPosition();
            final PaymentType paymentType;
            String strSubscription = "";
            String strCardNumber = etCardNumber.getText().toString().trim();
            String strCardHolderName = etCardName.getText().toString().trim();
            String strMonth = etMonth.getText().toString().trim();
            String strYear = etYear.getText().toString().trim();
            String strCardCvvNumber = etSecurityCode.getText().toString().trim();

            if (intSubscriptionTypePos == ListView.INVALID_POSITION) {
                Snackbar.make(root, R.string.please_enter_subscription, Snackbar.LENGTH_SHORT).show();
                helper.dismissLoadingDialog();
            } else {
                // The checked position indexes listPaymentType directly, which is valid because
                // the adapter was built on that same list.
                paymentType = listPaymentType.get(intSubscriptionTypePos);
                if (paymentType != null) {
                    strSubscription = Integer.toString(paymentType.getPaymentTypeId());
                } else
                    Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                // strSubscription is still empty here only when the selected entry was null.
                if (strSubscription.isEmpty()) {
                    Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                    helper.dismissLoadingDialog();
                } else if (strCardHolderName.isEmpty()) {
                    tilCardName.setError(getString(R.string.please_enter_card_holder_name));
                    helper.dismissLoadingDialog();
                } else {
                    tilCardName.setErrorEnabled(false);
                    if (strCardNumber.isEmpty()) {
                        tilCardNumber.setError(getString(R.string.please_enter_card_number));
                        helper.dismissLoadingDialog();
                    } else {
                        tilCardNumber.setErrorEnabled(false);
                        if (strMonth.isEmpty()) {
                            tilMonth.setError(getString(R.string.please_select_month));
                            helper.dismissLoadingDialog();
                        } else {
                            tilMonth.setErrorEnabled(false);
                            if (strYear.isEmpty()) {
                                tilYear.setError(getString(R.string.please_select_year));
                                helper.dismissLoadingDialog();
                            } else {
                                tilYear.setErrorEnabled(false);
                                if (strCardCvvNumber.isEmpty()) {
                                    tilSecurityCode.setError(getString(R.string.please_enter_security_code));
                                    helper.dismissLoadingDialog();
                                } else {
                                    tilSecurityCode.setErrorEnabled(false);
                                    // curPatient is refreshed only for a logged-in "Patient" user.
                                    // Otherwise it keeps its earlier value, which is null on a
                                    // fresh fragment, and the check below stops the request.
                                    if (LoginManager.getInstance(getActivity()).isUserLoggedIn()) {
                                        if (LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
                                            curPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
                                        }
                                    }
                                    if (curPatient == null || curPatient.getPatientID() == null) {
                                        helper.dismissLoadingDialog();
                                        Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                                    } else {
                                        // Constructor arguments, in order: card number, holder
                                        // name, expiry as month tag plus "/" plus year text,
                                        // security code, a false flag, patient id, and the
                                        // subscription id as a string.
                                        final Card card = new Card(strCardNumber, strCardHolderName, etMonth.getTag() + "/" + strYear, strCardCvvNumber, false, curPatient.getPatientID(), strSubscription);
                                        Call<PaymentStatus> call = RestClient.getPatientBaseApiServiceInstance().registerPayment(card);
                                        // Retrofit runs the call asynchronously and delivers these
                                        // callbacks on the Android main thread, so they can update
                                        // views directly.
                                        call.enqueue(new Callback<PaymentStatus>() {
                                            public void onResponse(Call<PaymentStatus> call, Response<PaymentStatus> response) {
                                                helper.dismissLoadingDialog();
                                                // Three outcomes are handled. A non-successful HTTP
                                                // response shows the generic error snackbar. A
                                                // successful response whose body reports failure
                                                // shows the server message in an alert. A null body
                                                // shows nothing beyond the dismissed loading dialog.
                                                if (response != null && response.isSuccessful()) {
                                                    final PaymentStatus paymentStatus = response.body();
                                                    if (paymentStatus != null && paymentStatus.isSuccess()) {
                                                        // The shared PaymentStatusManager is marked "paid"
                                                        // and notified through paymentStatusChanged, but
                                                        // only if it already holds a status object.
                                                        if (paymentStatusManager != null && paymentStatusManager.getPaymentStatus() != null) {
                                                            paymentStatusManager.getPaymentStatus().setSubscriptionStatus("paid");
                                                            paymentStatusManager.paymentStatusChanged();
                                                        }
                                                        // Saving the chosen subscription id and name into
                                                        // login details lets showPaymentDetails pre-check
                                                        // this subscription the next time the view is built.
                                                        // A PaymentDetail is created when none is stored
                                                        // yet. paymentType is the final local captured from
                                                        // the enclosing method.
                                                        LoginDetails loginDetails = LoginManager.getInstance(getActivity()).getLoginDetails();
                                                        if (loginDetails != null) {
                                                            PaymentDetail paymentDetail = loginDetails.getPaymentDetail();
                                                            if (paymentDetail != null) {
                                                                paymentDetail.setSubscription(paymentType.getPaymentTypeId());
                                                                paymentDetail.setSubscriptionType(paymentType.getPaymentType());
                                                            } else {
                                                                paymentDetail = new PaymentDetail();
                                                                paymentDetail.setSubscription(paymentType.getPaymentTypeId());
                                                                paymentDetail.setSubscriptionType(paymentType.getPaymentType());
                                                            }
                                                            loginDetails.setPaymentDetail(paymentDetail);
                                                            LoginManager.getInstance(getActivity()).saveLoginDetails(loginDetails);
                                                        }
                                                        // In the registration flow the server message
                                                        // appears as a toast and the home fragment is
                                                        // launched. Otherwise the message appears in an
                                                        // alert whose OK button pops this fragment off the
                                                        // back stack.
                                                        if (strFrom != null && strFrom.equals("registration")) {
                                                            helper.showToast(paymentStatus.getMessage());
                                                            interactionListener.launchPatientHomeFragment(null);
                                                        } else {
                                                            new AlertDialog.Builder(getActivity())
                                                                    .setTitle(getString(R.string.message))
                                                                    .setMessage(paymentStatus.getMessage())
                                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            dialog.dismiss();
                                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                                        }
                                                                    }).create().show();
                                                        }

                                                    } else if (paymentStatus != null) {
                                                        helper.showAlertDialog(getString(R.string.message), paymentStatus.getMessage());
                                                    }
                                                } else {
                                                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
                                                }
                                            }

                                            // The getActivity check skips UI work once the
                                            // fragment is detached from its activity, since helper
                                            // and root belong to it.
                                            public void onFailure(Call<PaymentStatus> call, Throwable t) {
                                                if (getActivity() != null) {
                                                    helper.dismissLoadingDialog();
                                                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so the log call
            // always receives a string. The catch also dismisses the loading dialog shown at the
            // start, so no exception thrown before enqueue leaves the dialog up.
            Log.d(TAG, String.valueOf(e.getMessage()));
            helper.dismissLoadingDialog();
            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
        }
    }
}
