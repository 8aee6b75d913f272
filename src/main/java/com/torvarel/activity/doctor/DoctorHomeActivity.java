package com.torvarel.activity.doctor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.app.SignInSignUpActivity;
import com.torvarel.api.RestClient;
import com.torvarel.fragments.doctor.DoctorBaseFragment;
import com.torvarel.fragments.doctor.DoctorBaseFragment.FragmentId;
import com.torvarel.fragments.doctor.DoctorHomeFragment;
import com.torvarel.fragments.doctor.DoctorNotificationHomeFragment;
import com.torvarel.fragments.doctor.DoctorPastAppointmentsHomeFragment;
import com.torvarel.fragments.doctor.DoctorPatientDocumentFragment;
import com.torvarel.fragments.doctor.DoctorPatientHabitHistoryFragment;
import com.torvarel.fragments.doctor.DoctorPatientMedicalHistoryFragment;
import com.torvarel.fragments.doctor.DoctorPatientProfileFragment;
import com.torvarel.fragments.doctor.DoctorPrescriptionFormFragment;
import com.torvarel.fragments.doctor.DoctorSendToPharmacyFragment;
import com.torvarel.fragments.doctor.DoctorSymptomDetailFragment;
import com.torvarel.fragments.doctor.DoctorUpcomingAppointmentsHomeFragment;
import com.torvarel.fragments.doctor.DoctorVideoCallingFragment;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.model.AppointmentDetailsModelD;
import com.torvarel.model.AppointmentRequestD;
import com.torvarel.model.AppointmentResponseD;
import com.torvarel.model.Doctor;
import com.torvarel.model.DoctordetailsD;
import com.torvarel.model.HabitHistory;
import com.torvarel.model.MedicalHistory;
import com.torvarel.model.MedicineD;
import com.torvarel.model.SymptomD;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the doctor screens in R.id.container behind a navigation drawer. The layout has no
 * toolbar of its own: every doctor fragment sets its own toolbar as the support action bar.
 * Fragments ask for navigation through the FragmentInteractionListener methods implemented here.
 */
public class DoctorHomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        DoctorBaseFragment.FragmentInteractionListener {

    /**
     * Static, as the doctor fragments read them through the class. They hold the drawer and toggle
     * of the most recently created instance and are set before the first fragment is committed.
     */
    public static DrawerLayout drawerLayout;
    public static ActionBarDrawerToggle mDrawerToggle;
    private Helper helper;

    private NavigationView navigationView;
    private TextView tvDoctorNameHeader, tvDoctorEmailHeader;

    /**
     * Set in onStop and cleared in onResume. Every launch method checks it, so no fragment
     * transaction is committed between stop and the next resume.
     */
    private boolean blnOnStopState = false;
    private int backPressCount = 0;

    /**
     * NEW_TASK together with CLEAR_TASK finishes every activity already in the task, so back
     * cannot return to the screen that called this.
     */
    public static Intent startInstanceWithBackStackCleared(Context context) {
        Intent intent = new Intent(context, DoctorHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_home);

        initInstance();

        // The home screen is the root. When the activity is re-created the FragmentManager
        // restores it, and the tag guard in launchDoctorHomeFragment skips a second copy.
        launchDoctorHomeFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        blnOnStopState = false;

        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("logout"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        blnOnStopState = true;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    private void initInstance() {
        helper = new Helper(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // Without a toolbar the toggle works on whatever support action bar the current fragment
        // has set. The fragments switch its drawer indicator off.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The doctor details arrive with the appointments, possibly after onCreate.
                showCurrentDoctorDetail();
            }
        };
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        setUpNavigationView();
    }

    private void setUpNavigationView() {
        navigationView.setNavigationItemSelectedListener(this);

        View headerLayout = navigationView.getHeaderView(0);
        tvDoctorNameHeader = (TextView) headerLayout.findViewById(R.id.tv_doctor_name_header);
        tvDoctorEmailHeader = (TextView) headerLayout.findViewById(R.id.tv_doctor_email_header);

        showCurrentDoctorDetail();
    }

    /**
     * The only doctor details the app holds come with the appointment response. Until it is
     * fetched the header stays empty.
     */
    private void showCurrentDoctorDetail() {
        AppointmentResponseD appointmentResponse = AppointmentsManager.getInstance(this).getAppointmentResponse();
        if (appointmentResponse == null || appointmentResponse.getDoctordetails() == null)
            return;

        DoctordetailsD doctordetails = appointmentResponse.getDoctordetails();
        String strDoctorName = (doctordetails.getFirstName() != null ? doctordetails.getFirstName() : "") + " "
                + (doctordetails.getLastName() != null ? doctordetails.getLastName() : "");
        tvDoctorNameHeader.setText(strDoctorName.trim());

        if (doctordetails.getEmail() != null)
            tvDoctorEmailHeader.setText(doctordetails.getEmail());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(Gravity.START);

        switch (item.getItemId()) {
            case R.id.item_logout:
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(getString(R.string.message))
                        .setMessage(getString(R.string.doctor_logout_confirm))
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                logOutFromServer();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            // Exit needs two presses on the root screen within 2000 ms.
            backPressCount++;
            if (backPressCount == 1) {
                Toast.makeText(this, "Press back again to Exit!", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 2000);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void toggleNavDrawer() {
        if (drawerLayout != null) {
            if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.openDrawer(Gravity.START);
            } else
                drawerLayout.closeDrawer(Gravity.START);
        }
    }

    private void logOutFromServer() {
        helper.showLoadingDialog("", getString(R.string.please_wait));

        if (!ConnectionDetector.isConnectedToNet(this)) {
            helper.dismissLoadingDialog();
            Snackbar.make(drawerLayout, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            JsonObject logOutData = new JsonObject();

            // As on the patient side; "Type" 2 marks a doctor.
            if (LoginManager.getInstance(this).isUserLoggedIn() && LoginManager.getInstance(this).getLoginDetails().getUserType().equals(LoginManager.DOCTOR)) {
                Doctor curDoctor = LoginManager.getInstance(this).getLoginDetails().getDoctor();
                if (curDoctor != null) {
                    logOutData.addProperty("deviceAccessToken", Configurations.getInstance(this).getDeviceId());
                    logOutData.addProperty("id", curDoctor.getDoctorID());
                    logOutData.addProperty("Type", 2);
                }
            }

            Call<JsonObject> call = RestClient.getLoginApiServiceInstance().logout(logOutData);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    helper.dismissLoadingDialog();

                    // Local logout and the jump to sign-in happen only when a response body exists.
                    if (response != null && response.body() != null) {
                        LoginManager.getInstance(DoctorHomeActivity.this).logoutUser(DoctorHomeActivity.this);
                        SignInSignUpActivity.startInstanceWithBackStackCleared(DoctorHomeActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    helper.dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * The root screen: committed without a back stack entry, so popping the whole stack
     * (send-to-pharmacy does) returns here.
     */
    public void launchDoctorHomeFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment doctorHomeFragment = fm.findFragmentByTag(FragmentId.DOCTOR_HOME_FRAGMENT.name());

            if (doctorHomeFragment == null && !blnOnStopState) {
                doctorHomeFragment = DoctorHomeFragment.newInstance();

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.container, doctorHomeFragment, FragmentId.DOCTOR_HOME_FRAGMENT.name());
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when no fragment with this id is in the FragmentManager and the state is not saved.
     * A screen already there is not added again, and nothing is committed after onStop.
     */
    private boolean canLaunch(FragmentId fragmentId) {
        return getSupportFragmentManager().findFragmentByTag(fragmentId.name()) == null && !blnOnStopState;
    }

    /**
     * Replaces the container with the fragment, animated, with a back stack entry named by its
     * FragmentId. The tag is the same name, so findFragmentByTag can find it.
     */
    private void addFragment(DoctorBaseFragment fragment, Bundle bundle) {
        try {
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);
            transaction.replace(R.id.container, fragment, fragment.getFragmentId().name());
            transaction.addToBackStack(fragment.getFragmentId().name());
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchDoctorPatientHabitHistory(HabitHistory habitHistory) {
        if (canLaunch(FragmentId.DOCTOR_PATIENT_HABIT_HISTORY_FRAGMENT)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("habitHistory", habitHistory);
            addFragment(DoctorPatientHabitHistoryFragment.newInstance(), bundle);
        }
    }

    @Override
    public void launchDoctorPatientMedicalHistory(MedicalHistory medicalHistory) {
        if (canLaunch(FragmentId.DOCTOR_PATIENT_MEDICAL_HISTORY_FRAGMENT)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("medicalHistory", medicalHistory);
            addFragment(DoctorPatientMedicalHistoryFragment.newInstance(), bundle);
        }
    }

    @Override
    public void launchDoctorNotificationHomeFragment() {
        if (canLaunch(FragmentId.DOCTOR_NOTIFICATION_HOME_FRAGMENT))
            addFragment(DoctorNotificationHomeFragment.newInstance(), null);
    }

    @Override
    public void launchDoctorPastAppointmentsHomeFragment() {
        if (canLaunch(FragmentId.DOCTOR_PAST_APPOINTMENTS_HOME_FRAGMENT))
            addFragment(DoctorPastAppointmentsHomeFragment.newInstance(), null);
    }

    @Override
    public void launchDoctorUpcomingAppointmentsHomeFragment() {
        if (canLaunch(FragmentId.DOCTOR_UPCOMING_APPOINTMENTS_HOME_FRAGMENT))
            addFragment(DoctorUpcomingAppointmentsHomeFragment.newInstance(), null);
    }

    /**
     * strFrom is the caller's FragmentId name; the profile picks its buttons by it.
     */
    @Override
    public void launchDoctorPatientProfileFragment(AppointmentRequestD appointmentRequest, String strFrom) {
        if (canLaunch(FragmentId.DOCTOR_PATIENT_PROFILE_FRAGMENT)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("appointment", appointmentRequest);
            bundle.putString("from", strFrom);
            addFragment(DoctorPatientProfileFragment.newInstance(), bundle);
        }
    }

    /**
     * The second argument is the call type: "1" video, "2" audio.
     */
    @Override
    public void launchDoctorVideoCallingFragment(AppointmentRequestD appointmentRequest, String callType) {
        if (canLaunch(FragmentId.DOCTOR_VIDEO_CALLING_FRAGMENT)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("appointment_request_d", appointmentRequest);
            bundle.putString("callType", callType);
            addFragment(DoctorVideoCallingFragment.newInstance(), bundle);
        }
    }

    /**
     * The third argument travels verbatim as "from" (a FragmentId name, or null).
     */
    @Override
    public void launchDoctorSendToPharmacyFragment(AppointmentRequestD appointmentRequest, AppointmentDetailsModelD appointmentDetail, String strFrom) {
        if (canLaunch(FragmentId.DOCTOR_SEND_TO_PHARMACY_FRAGMENT)) {
            FragmentManager fm = getSupportFragmentManager();
            // The call screen dials again whenever its view is created, so it must not stay under
            // this screen: its entry is popped first, and back then leads to the patient profile.
            if (fm.findFragmentByTag(FragmentId.DOCTOR_VIDEO_CALLING_FRAGMENT.name()) != null) {
                try {
                    fm.popBackStackImmediate(FragmentId.DOCTOR_VIDEO_CALLING_FRAGMENT.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("appointment_request_d", appointmentRequest);
            bundle.putParcelable("appointment_details", appointmentDetail);
            bundle.putString("from", strFrom);
            addFragment(DoctorSendToPharmacyFragment.newInstance(), bundle);
        }
    }

    @Override
    public void launchDoctorPrescriptionFormFragment() {
        if (canLaunch(FragmentId.DOCTOR_PRESCRIPTION_FORM_FRAGMENT))
            addFragment(DoctorPrescriptionFormFragment.newInstance(), null);
    }

    /**
     * The argument is the document's path (a URL), read by the fragment as "path".
     */
    @Override
    public void launchDocumentFragment(String documentPath) {
        if (canLaunch(FragmentId.DOCTOR_PATIENT_DOCUMENT_FRAGMENT)) {
            Bundle bundle = new Bundle();
            bundle.putString("path", documentPath);
            addFragment(DoctorPatientDocumentFragment.newInstance(), bundle);
        }
    }

    @Override
    public void launchDoctorSymptomDetailFragment(SymptomD symptomD) {
        if (canLaunch(FragmentId.DOCTOR_SYMPTOM_DETAIL_FRAGMENT)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("symptom", symptomD);
            addFragment(DoctorSymptomDetailFragment.newInstance(), bundle);
        }
    }

    /**
     * Called by the prescription form before it pops itself; the send-to-pharmacy screen waits
     * under it on the back stack.
     */
    @Override
    public void onMedicineAdd(MedicineD data) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentId.DOCTOR_SEND_TO_PHARMACY_FRAGMENT.name());
        if (fragment instanceof DoctorSendToPharmacyFragment)
            ((DoctorSendToPharmacyFragment) fragment).updateMedicine(data);
    }

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Session expiry, as on the patient side: OK always goes to sign-in with the task
            // cleared.
            new AlertDialog.Builder(DoctorHomeActivity.this)
                    .setCancelable(false)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(DoctorHomeActivity.this.getString(R.string.message))
                    .setMessage(DoctorHomeActivity.this.getString(R.string.session_expire))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            SignInSignUpActivity.startInstanceWithBackStackCleared(DoctorHomeActivity.this);
                        }
                    })
                    .create()
                    .show();
        }
    };
}
