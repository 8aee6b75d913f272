/*
 * Shows one past appointment passed in as the "appointment" parcelable argument. Doctor name, date
 * and status are stacked in one text view with the name in blue, the reason for the call is shown
 * below, and a web page is loaded from the appointment's details value. The scroll content stays
 * hidden behind a progress bar until the WebView reports the page finished. The toolbar's up
 * button pops this screen off the back stack.
 */
package com.torvarel.fragments.patient;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.model.Appointment;

/**
 * This class manages details of the patients past appointments
 */
public class PatientAppointmentDetailsFragment extends PatientBaseFragment {

    public static String TAG = PatientAppointmentDetailsFragment.class.getSimpleName();
    private ScrollView svMain;
    private WebView webViewDetails;
    private TextView tvAppointmentInfo, tvReasonToCall;
    private Appointment appointment;
    private ProgressBar pbMain;
    private SpannableString spannableString;
    private Toolbar toolbar;

    // Creates a new instance of this fragment
    public static PatientBaseFragment newInstance() {
        // No arguments are set here; initInstances reads the "appointment" parcelable, so the
        // caller must set arguments with that key before the view is created.
        PatientAppointmentDetailsFragment fragment = new PatientAppointmentDetailsFragment();
        return fragment;
    }

    // Returns the fragmentId for the current instance
    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_APPOINTMENT_DETAILS_FRAGMENT;
    }

    // Inflates the fragment's view once and initializes it
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated and initialised once per fragment instance; a recreated view
        // reuses root.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_appointment_details, container, false);
            initInstances();
        }
        return root;
    }

    // Initialization on screen data items
    private void initInstances() {
        // Precondition: arguments exist and hold a non-null Appointment under "appointment", since
        // its fields are read below without checks.
        appointment = getArguments().getParcelable("appointment");
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Appointment History Details");

        svMain = (ScrollView) root.findViewById(R.id.sv_main);
        pbMain = (ProgressBar) root.findViewById(R.id.pb_main);
        tvAppointmentInfo = (TextView) root.findViewById(R.id.tv_appointment_info);
        tvReasonToCall = (TextView) root.findViewById(R.id.tv_reason_to_call);
        webViewDetails = (WebView) root.findViewById(R.id.wv_details);

        // Builds three lines, name, date and status, separated by newlines, so the name always
        // starts at index 0.
        spannableString = new SpannableString(appointment.getDoctorName() + "\n"
                + appointment.getDate() + "\n" + appointment.getStatus());
        // Colours characters 0 to name length minus one; e.g. a nine-character name spans 0 to 8,
        // leaving the date and status in the default colour.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, appointment.getDoctorName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAppointmentInfo.setText(spannableString);
        tvReasonToCall.setText(appointment.getReasonToCall());

        webViewDetails.getSettings().setJavaScriptEnabled(true);
        webViewDetails.loadUrl(appointment.getAppointmentDetails());

        // The loading state is set right after loadUrl; the content appears only when
        // onPageFinished flips it.
        pbMain.setVisibility(View.VISIBLE);
        svMain.setVisibility(View.GONE);

        webViewDetails.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Shows the content and hides the spinner; running this again for later page loads
                // leaves the same state.
                svMain.setVisibility(View.VISIBLE);
                pbMain.setVisibility(View.GONE);
            }
        });
    }

    // Called when the associated activity is created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so the menu callbacks below are invoked for this fragment.
        setHasOptionsMenu(true);
    }

    // Initialize the contents of the Fragment host's standard options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the contact-us menu resource; this fragment handles only the home/up item itself.
        inflater.inflate(R.menu.menu_patient_contact_us, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // This hook is called whenever an item in your options menu is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns to the appointment history list by popping the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return isProcessed;
    }
}
