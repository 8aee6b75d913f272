/*
 * Hosts the patient screens in a single container view. The navigation drawer and the
 * PatientBaseFragment callbacks both route to launch methods, and each one replaces R.id.container
 * with a fragment tagged by its FragmentId name. onCreate reads the intent extras to choose the
 * first fragment: a name-and-address form after registration, the home fragment carrying
 * incoming-call data, or the plain home fragment. Most launch methods do nothing while
 * blnOnStopState is set (from onStop until the next onResume) or while a fragment with the same
 * tag already exists. Two local broadcasts open the video-call screen or force a return to
 * sign-in, and the drawer's share item saves a downloaded image and sends it through a share
 * chooser.
 */
package com.torvarel.activity.patient;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.app.SignInSignUpActivity;
import com.torvarel.api.RestClient;
import com.torvarel.fragments.app.SignInSignUpBaseFragment;
import com.torvarel.fragments.patient.PatientAddMedicationFragment;
import com.torvarel.fragments.patient.PatientAllergiesSurgicalHistoryFragment;
import com.torvarel.fragments.patient.PatientAppointmentDetailsFragment;
import com.torvarel.fragments.patient.PatientAppointmentHistoryFragment;
import com.torvarel.fragments.patient.PatientBaseFragment;
import com.torvarel.fragments.patient.PatientBaseFragment.FragmentId;
import com.torvarel.fragments.patient.PatientContactUSFragment;
import com.torvarel.fragments.patient.PatientEmailAndPwdFragment;
import com.torvarel.fragments.patient.PatientFaqFragment;
import com.torvarel.fragments.patient.PatientHomeFragment;
import com.torvarel.fragments.patient.PatientMedicalDocumentHistoryFragment;
import com.torvarel.fragments.patient.PatientMedicalHistoryFragment;
import com.torvarel.fragments.patient.PatientMedicationsFragment;
import com.torvarel.fragments.patient.PatientNameAndAddressFragment;
import com.torvarel.fragments.patient.PatientNotificationFragment;
import com.torvarel.fragments.patient.PatientPersonalHabitsFragment;
import com.torvarel.fragments.patient.PatientPharmacyDetailFragment;
import com.torvarel.fragments.patient.PatientPrimaryPhysicianDetailFragment;
import com.torvarel.fragments.patient.PatientRequestRefillFragment;
import com.torvarel.fragments.patient.PatientSymptomFragment;
import com.torvarel.fragments.patient.PatientSymptomQuestionsFragment;
import com.torvarel.fragments.patient.PatientVideoCallingFragment;
import com.torvarel.fragments.patient.PaymentInformationFragment;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.Appointment;
import com.torvarel.model.Patient;
import com.torvarel.model.Symptom;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as both the drawer's item listener and the listener that hosted patient fragments call to
 * open other screens or toggle the drawer.
 */
public class PatientHomeActivity extends PatientBaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        PatientBaseFragment.FragmentInteractionListener {

    /**
     * Log tag built from the class name; getFile uses it when createNewFile reports that no new
     * file was made.
     */
    private static final String TAG = PatientHomeActivity.class.getSimpleName();

    /**
     * Static, so any code can reach the drawer without holding this activity; each new instance
     * overwrites it in initInstance, so it points at the most recently created activity's layout.
     */
    public static DrawerLayout drawerLayout;
    /**
     * Also static and overwritten in setUpNavigationView; onPostCreate null-checks it because that
     * method's try block can exit before the toggle is built.
     */
    public static ActionBarDrawerToggle mDrawerToggle;
    private Helper helper;

    /**
     * Intent extras captured in onCreate, or null when the activity was started without extras.
     */
    private Bundle bundle;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private TextView tvPatientNameHeader, tvPatientEmailHeader;
    /**
     * The item checked by the last drawer selection made while the drawer was open; it is
     * unchecked when the next such selection replaces it.
     */
    private MenuItem activeMenuItem;

    /**
     * Logged-in patient read once in initInstance; it stays null unless the stored user type is
     * exactly "Patient", and then the drawer header is left unfilled.
     */
    private Patient curPatient;
    /**
     * Holds the downloaded share bitmap while the storage permission request is pending, so
     * onRequestPermissionsResult can save it after the user answers.
     */
    private Bitmap bmShare;

    /**
     * Id of the drawer item most recently passed to navigate.
     */
    private int mSelectedMenuItemId;

    /**
     * True from onStop until the next onResume; the launch methods skip their transaction while it
     * is set, because committing after the state is saved throws IllegalStateException.
     */
    private boolean blnOnStopState = false;
    /**
     * Counts back presses made while the fragment back stack is empty; a delayed task resets it to
     * 0 two seconds after the first press.
     */
    private int backPressCount = 0;

    /**
     * Builds and starts the intent, then returns the same intent to the caller. When the given
     * bundle has "callType", the seven call keys are copied and "from" is ignored; otherwise only
     * "from" is copied, and a null bundle copies nothing.
     */
    public static Intent startInstanceWithBackStackCleared(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PatientHomeActivity.class);
        if (bundle != null && bundle.containsKey("callType")) {
            // Each key is written even when its value is null, and a key holding null still counts
            // for containsKey, so the seven-key check in onCreate passes for any bundle that
            // carried "callType".
            intent.putExtra("callType", bundle.getString("callType"));
            intent.putExtra("DoctorName", bundle.getString("DoctorName"));
            intent.putExtra("AppointmentID", bundle.getString("AppointmentID"));
            intent.putExtra("TokboxSession", bundle.getString("TokboxSession"));
            intent.putExtra("DoctorID", bundle.getString("DoctorID"));
            intent.putExtra("TokboxApiKey", bundle.getString("TokboxApiKey"));
            intent.putExtra("TokboxToken", bundle.getString("TokboxToken"));
        } else if (bundle != null && bundle.containsKey("from")) {
            intent.putExtra("from", bundle.getString("from"));
        }

        // CLEAR_TASK removes every activity already in the task, so this screen becomes the task's
        // root and back exits the app; CLEAR_TASK has no effect without NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initInstance, because every findViewById call there
        // depends on it.
        setContentView(R.layout.activity_patient_home);

        // Can be null, which is why each branch below checks for null first.
        bundle = getIntent().getExtras();
        initInstance();

        // Registration path: the "from" extra must equal the name of the REGISTRATION_FRAGMENT
        // constant. The name-and-address form then opens as the root with no back stack entry, and
        // the home fragment is not added.
        if (bundle != null && bundle.containsKey("from") && bundle.getString("from") != null &&
                bundle.getString("from").equals(SignInSignUpBaseFragment.FragmentId.REGISTRATION_FRAGMENT.name())) {
            // This local bundle shadows the field, and the form receives only
            // "from"="registration" rather than the intent extras.
            Bundle bundle = new Bundle();
            bundle.putString("from", "registration");
            launchPatientNameAndAddressFragment(bundle, false);
        } else if (bundle != null && bundle.containsKey("callType") && bundle.containsKey("DoctorName") &&
                bundle.containsKey("AppointmentID") && bundle.containsKey("TokboxSession")
                && bundle.containsKey("DoctorID") && bundle.containsKey("TokboxApiKey")
                && bundle.containsKey("TokboxToken")) {
            // Call path: the extras are passed whole as the home fragment's arguments, but only
            // when all seven call keys are present. With no extras, or only some of these keys,
            // the else branch opens the home fragment without arguments.
            launchPatientHomeFragment(bundle);
        } else
            launchPatientHomeFragment(null);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both receivers listen only from onStart until onStop, so a pause and resume without a
        // stop does not register them twice. A call or logout broadcast sent while the activity
        // is stopped is not received here.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("accept_call"));
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("logout"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Launches are allowed again only from here; a launch requested after onStart but before
        // onResume still sees the flag set from onStop.
        blnOnStopState = false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Set before the receivers are removed, so any launch requested while the activity stops
        // is skipped.
        blnOnStopState = true;

        // Paired with the registrations in onStart; LocalBroadcastManager keeps receivers until
        // they are unregistered, so leaving these out would register a duplicate on every start.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    private void initInstance() {
        // Created first because both the logout flow and the share flow use it for dialogs and
        // toasts.
        helper = new Helper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Must come before setUpNavigationView, because the drawer toggle built there draws its
        // icon on this toolbar.
        setSupportActionBar(toolbar);

        // Assumes getLoginDetails is non-null whenever isUserLoggedIn is true, and compares the
        // user type to "Patient" case-sensitively.
        if (LoginManager.getInstance(this).isUserLoggedIn() && (LoginManager.getInstance(this).getLoginDetails().getUserType()).equals("Patient")) {
            curPatient = LoginManager.getInstance(this).getLoginDetails().getPatient();
        }

        // Runs last because it needs navigationView and toolbar from above and reads curPatient to
        // fill the header.
        setUpNavigationView();
    }

    private void setUpNavigationView() {
        try {
            // Routes drawer item taps to onNavigationItemSelected.
            navigationView.setNavigationItemSelectedListener(this);

            // Header view 0 is the first header attached to the NavigationView, and both text
            // views are looked up inside it.
            View headerLayout = navigationView.getHeaderView(0);
            tvPatientNameHeader = (TextView) headerLayout.findViewById(R.id.tv_patient_name_header);
            tvPatientEmailHeader = (TextView) headerLayout.findViewById(R.id.tv_patient_email_header);

            // Fills the header once now; the toggle below refills it each time the drawer opens.
            showCurrentPatientDetail();

            mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    // Re-reads curPatient each time the drawer opens, so the header matches the
                    // field at that moment.
                    showCurrentPatientDetail();
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            };

            // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
            mDrawerToggle.syncState();
            // Registers the toggle for drawer events; without this the icon would not animate and
            // onDrawerOpened would never run.
            drawerLayout.setDrawerListener(mDrawerToggle);

        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless the patient and both header views exist. For example, a first name "Ana"
     * and last name "Ruiz" produce "Ana Ruiz". A null email leaves whatever text the email view
     * already had.
     */
    private void showCurrentPatientDetail() {
        if (curPatient != null && tvPatientNameHeader != null && tvPatientEmailHeader != null) {
            String strPatientName = curPatient.getFirstName() + " " + curPatient.getLastName();
            String strPatientEmail = curPatient.getEmail();

            tvPatientNameHeader.setText(strPatientName);

            if (strPatientEmail != null)
                tvPatientEmailHeader.setText(strPatientEmail);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Synced again once the activity is created, so a drawer restored to the open state after
        // recreation shows the matching icon.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwards the change so the toggle can update its icon; this line calls the toggle
        // without a null check.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The previous check is cleared and activeMenuItem updated only when the drawer is open at
        // the time of the tap.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            if (activeMenuItem != null)
                activeMenuItem.setChecked(false);

            activeMenuItem = item;
        }

        // The item is checked by hand on every call, because the false returned below tells
        // NavigationView not to show it as selected itself.
        item.setChecked(true);
        mSelectedMenuItemId = item.getItemId();
        // The chosen screen opens through navigate, which also closes the drawer.
        navigate(mSelectedMenuItemId);

        return false;
    }

    /**
     * Each listed case closes the drawer first. item_calling does nothing more, and ids not listed
     * here fall through with no action.
     */
    private void navigate(int mSelectedId) {
        switch (mSelectedId) {
            // Closing the drawer is the only action for this item.
            case R.id.item_calling:
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.item_app_share:
                drawerLayout.closeDrawer(Gravity.START);
                // Starts the asynchronous image download; sharing happens later in the Glide
                // callbacks or after the permission answer.
                downloadShareImage();
                break;

            case R.id.item_logout:
                drawerLayout.closeDrawer(Gravity.START);
                // Logout asks for confirmation first; only the positive button reaches the server
                // call.
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle("Message")
                        .setMessage("Are you sure want to logout from app?")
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

            case R.id.item_name_and_address:
                drawerLayout.closeDrawer(Gravity.START);
                // Profile and history items open with no arguments and add a back stack entry, so
                // back returns to the previous screen.
                launchPatientNameAndAddressFragment(null, true);
                break;

            case R.id.item_email_and_pwd:
                drawerLayout.closeDrawer(Gravity.START);
                launchPatientEmailAndPwdFragment(null, true);
                break;

            case R.id.item_primary_physician_detail:
                drawerLayout.closeDrawer(Gravity.START);
                launchPatientPrimaryPhysicianDetailFragment(null, true);
                break;

            case R.id.item_pharmacy_details:
                drawerLayout.closeDrawer(Gravity.START);
                launchPatientPharmacyDetailFragment(null, true);
                break;

            case R.id.item_appointment_history:
                drawerLayout.closeDrawer(Gravity.START);
                // This launcher and the other argument-free launchers below add a back stack entry
                // unconditionally, with no flag.
                launchPatientAppointmentHistoryFragment();
                break;

            case R.id.item_add_medication:
                drawerLayout.closeDrawer(Gravity.START);
                launchPatientMedicationsFragment(null, true);
                break;

            case R.id.item_past_medical_history:
                drawerLayout.closeDrawer(Gravity.START);
                launchPatientMedicalHistoryFragment(null, true);
                break;

            case R.id.item_personal_habits:
                drawerLayout.closeDrawer(Gravity.START);
                launchPatientPersonalHabitsFragment(null, true);
                break;

            case R.id.item_past_surgical_history:
                drawerLayout.closeDrawer(Gravity.START);
                launchPastSurgicalHistoryFragment(null, true);
                break;

            case R.id.item_medical_history_document:
                drawerLayout.closeDrawer(Gravity.START);
                launchPatientMedicalHistoryDocumentFragment(null, true);
                break;

            case R.id.item_payment_information:
                drawerLayout.closeDrawer(Gravity.START);
                launchPaymentInformationFragment(null, true);
                break;

            case R.id.item_customer_support:
                drawerLayout.closeDrawer(Gravity.START);
                launchPatientContactUsFragment();
                break;

            case R.id.item_faq:
                drawerLayout.closeDrawer(Gravity.START);
                launchPatientFaqFragment();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and closes; nothing else runs in that case.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else {
            // Set on every back press the drawer does not consume, before any pop, and never
            // cleared in this class.
            PatientVideoCallingFragment.isBackPressed = true;
            // With an empty back stack, the first press only shows a toast. For example, presses
            // at 0 s and 1.5 s reach a count of 2 and finish the activity; presses at 0 s and 2.5
            // s find the count reset at 2 s, so the second press shows the toast again.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                backPressCount++;
                if (backPressCount == 1) {
                    Toast.makeText(this, "Press back again to Exit!", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Ends the two-second window by resetting the count.
                            backPressCount = 0;
                        }
                    }, 2000);
                } else if (backPressCount == 2) {
                    // A second press inside the window runs the default back handling, which
                    // finishes the activity.
                    super.onBackPressed();
                } else {
                    super.onBackPressed();
                }
            } else {
                // A non-empty back stack pops one fragment, leaving the counter untouched.
                super.onBackPressed();
            }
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
        // The dialog is shown before the connection check, so the offline branch must dismiss it
        // again.
        helper.showLoadingDialog("", PatientHomeActivity.this.getString(R.string.please_wait));

        // Offline: no request is sent, and the user stays signed in.
        if (!ConnectionDetector.isConnectedToNet(this)) {
            helper.dismissLoadingDialog();
            Snackbar.make(toolbar, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            JsonObject logOutData = new JsonObject();
            String strPatientId;

            // If no patient is logged in, the JSON stays an empty object and the request below is
            // still sent.
            if (LoginManager.getInstance(this).isUserLoggedIn() && LoginManager.getInstance(this).getLoginDetails().getUserType().equals("Patient")) {
                // This local reads the patient again from LoginManager and shadows the field.
                Patient curPatient = LoginManager.getInstance(this).getLoginDetails().getPatient();
                if (curPatient != null) {
                    strPatientId = curPatient.getPatientID();

                    // Sends the device id stored in Configurations together with the patient id
                    // and a Type of 1.
                    logOutData.addProperty("deviceAccessToken", Configurations.getInstance(this).getDeviceId());
                    logOutData.addProperty("id", strPatientId);
                    logOutData.addProperty("Type", 1);
                }
            }

            Call<JsonObject> call = RestClient.getLoginApiServiceInstance().logout(logOutData);
            // Runs asynchronously; on Android, Retrofit delivers these callbacks on the main
            // thread, so the UI can be touched in them.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    helper.dismissLoadingDialog();

                    // The local session is cleared only when a body arrives. Retrofit leaves the
                    // body null for non-2xx replies, so those keep the user signed in, just like a
                    // network failure.
                    if (response != null && response.body() != null) {
                        LoginManager.getInstance(PatientHomeActivity.this).logoutUser(PatientHomeActivity.this);
                        // Opens sign-in with the back stack cleared, which ends this activity's
                        // task.
                        SignInSignUpActivity.startInstanceWithBackStackCleared(PatientHomeActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // On failure the dialog is closed and nothing else happens, so the user
                    // remains logged in.
                    helper.dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    public void launchPatientHomeFragment(Bundle bundle) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // Fragments are found by their FragmentId name, the same tag used in replace below.
            // This is how the method detects that the screen already exists.
            Fragment patientHomeFragment = fm.findFragmentByTag(FragmentId.PATIENT_HOME_FRAGMENT.name());

            // Nothing happens if a home fragment with this tag already exists or the activity is
            // stopped.
            if (patientHomeFragment == null && !blnOnStopState) {
                //Fragment mount
                patientHomeFragment = PatientHomeFragment.newInstance();
                patientHomeFragment.setArguments(bundle);

                //Create Transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientHomeFragment, FragmentId.PATIENT_HOME_FRAGMENT.name());

                // commit is asynchronous, so the fragment attaches on a later main-thread pass
                // rather than before this method returns.
                transaction.commit();
            }
        } catch (Exception e) {
            // Any failure while building or committing the transaction is only printed, so the
            // screen can stay unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientNameAndAddressFragment(Bundle bundle, boolean isAddToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientNameAndAddressFragment = fm.findFragmentByTag(FragmentId.PATIENT_NAME_AND_ADDRESS_FRAGMENT.name());

            if (patientNameAndAddressFragment == null && !blnOnStopState) {
                //Fragment mount
                patientNameAndAddressFragment = PatientNameAndAddressFragment.newInstance();
                // A null bundle leaves the fragment without arguments instead of setting null.
                if (bundle != null)
                    patientNameAndAddressFragment.setArguments(bundle);

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientNameAndAddressFragment, FragmentId.PATIENT_NAME_AND_ADDRESS_FRAGMENT.name());
                if (isAddToBackStack) {
                    // The entry name comes from the fragment's own getFragmentId, which is why it
                    // is cast to PatientBaseFragment.
                    transaction.addToBackStack(((PatientBaseFragment) patientNameAndAddressFragment).getFragmentId().name());
                }

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, not part of the listener interface, and without a try/catch: it opens the form as
     * the root with no animation and no back stack entry. "from" is set to strFrom even when it is
     * null.
     */
    public void launchPatientNameAndAddressFragmentWithoutStack(String strFrom) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment patientNameAndAddressFragment = fm.findFragmentByTag(FragmentId.PATIENT_NAME_AND_ADDRESS_FRAGMENT.name());

        if (patientNameAndAddressFragment == null && !blnOnStopState) {
            //Fragment mount
            patientNameAndAddressFragment = PatientNameAndAddressFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("from", strFrom);
            patientNameAndAddressFragment.setArguments(bundle);

            //Create transaction
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            //Begin Fragment Transaction
            transaction.replace(R.id.container, patientNameAndAddressFragment, FragmentId.PATIENT_NAME_AND_ADDRESS_FRAGMENT.name());
            transaction.commit();
        }
    }

    @Override
    public void launchPatientEmailAndPwdFragment(Bundle bundle, boolean isAddToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientEmailAndPwdFragment = fm.findFragmentByTag(FragmentId.PATIENT_EMAIL_AND_PWD_FRAGMENT.name());

            if (patientEmailAndPwdFragment == null && !blnOnStopState) {
                //Fragment mount
                patientEmailAndPwdFragment = PatientEmailAndPwdFragment.newInstance();
                if (bundle != null)
                    patientEmailAndPwdFragment.setArguments(bundle);

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientEmailAndPwdFragment, FragmentId.PATIENT_EMAIL_AND_PWD_FRAGMENT.name());
                if (isAddToBackStack) {
                    transaction.addToBackStack(((PatientBaseFragment) patientEmailAndPwdFragment).getFragmentId().name());
                }

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientPrimaryPhysicianDetailFragment(Bundle bundle, boolean isAddToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientPrimaryPhysicianDetailFragment = fm.findFragmentByTag(FragmentId.PATIENT_PRIMARY_PHYSICIAN_DETAIL_FRAGMENT.name());

            if (patientPrimaryPhysicianDetailFragment == null && !blnOnStopState) {
                //Fragment mount
                patientPrimaryPhysicianDetailFragment = PatientPrimaryPhysicianDetailFragment.newInstance();
                if (bundle != null)
                    patientPrimaryPhysicianDetailFragment.setArguments(bundle);

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientPrimaryPhysicianDetailFragment, FragmentId.PATIENT_PRIMARY_PHYSICIAN_DETAIL_FRAGMENT.name());
                if (isAddToBackStack) {
                    transaction.addToBackStack(((PatientBaseFragment) patientPrimaryPhysicianDetailFragment).getFragmentId().name());
                }

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientPharmacyDetailFragment(Bundle bundle, boolean isAddToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientPharmacyDetailFragment = fm.findFragmentByTag(FragmentId.PATIENT_PHARMACY_DETAIL_FRAGMENT.name());

            if (patientPharmacyDetailFragment == null && !blnOnStopState) {
                //Fragment mount
                patientPharmacyDetailFragment = PatientPharmacyDetailFragment.newInstance();
                if (bundle != null)
                    patientPharmacyDetailFragment.setArguments(bundle);

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientPharmacyDetailFragment, FragmentId.PATIENT_PHARMACY_DETAIL_FRAGMENT.name());
                if (isAddToBackStack) {
                    transaction.addToBackStack(((PatientBaseFragment) patientPharmacyDetailFragment).getFragmentId().name());
                }

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPaymentInformationFragment(Bundle bundle, boolean isAddToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment paymentInformationFragment = fm.findFragmentByTag(FragmentId.PAYMENT_INFORMATION_FRAGMENT.name());

            if (paymentInformationFragment == null && !blnOnStopState) {
                //Fragment mount
                paymentInformationFragment = PaymentInformationFragment.newInstance();
                if (bundle != null)
                    paymentInformationFragment.setArguments(bundle);

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, paymentInformationFragment, FragmentId.PAYMENT_INFORMATION_FRAGMENT.name());
                if (isAddToBackStack) {
                    transaction.addToBackStack(((PatientBaseFragment) paymentInformationFragment).getFragmentId().name());
                }

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientContactUsFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientContactUsFragment = fm.findFragmentByTag(FragmentId.PATIENT_CONTACT_US_FRAGMENT.name());

            if (patientContactUsFragment == null && !blnOnStopState) {
                //Fragment mount
                patientContactUsFragment = PatientContactUSFragment.newInstance();

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientContactUsFragment, FragmentId.PATIENT_CONTACT_US_FRAGMENT.name())
                        .addToBackStack(((PatientBaseFragment) patientContactUsFragment).getFragmentId().name());

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientMedicationsFragment(Bundle bundle, boolean isAddToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientMedicationsFragment = fm.findFragmentByTag(FragmentId.PATIENT_MEDICATIONS_FRAGMENT.name());

            if (patientMedicationsFragment == null && !blnOnStopState) {
                //Fragment mount
                patientMedicationsFragment = PatientMedicationsFragment.newInstance();
                if (bundle != null)
                    patientMedicationsFragment.setArguments(bundle);

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientMedicationsFragment, FragmentId.PATIENT_MEDICATIONS_FRAGMENT.name());
                if (isAddToBackStack) {
                    transaction.addToBackStack(((PatientBaseFragment) patientMedicationsFragment).getFragmentId().name());
                }

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientAddMedicationFragment(Bundle bundle, boolean isAddToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientAddMedicationFragment = fm.findFragmentByTag(FragmentId.PATIENT_ADD_MEDICATION_FRAGMENT.name());

            if (patientAddMedicationFragment == null && !blnOnStopState) {
                //Fragment mount
                patientAddMedicationFragment = PatientAddMedicationFragment.newInstance();
                if (bundle != null)
                    patientAddMedicationFragment.setArguments(bundle);

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientAddMedicationFragment, FragmentId.PATIENT_ADD_MEDICATION_FRAGMENT.name());
                if (isAddToBackStack) {
                    transaction.addToBackStack(((PatientBaseFragment) patientAddMedicationFragment).getFragmentId().name());
                }

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientMedicalHistoryFragment(Bundle bundle, boolean isAddToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientMedicalHistoryFragment = fm.findFragmentByTag(FragmentId.PATIENT_MEDICAL_HISTORY_FRAGMENT.name());

            if (patientMedicalHistoryFragment == null && !blnOnStopState) {
                //Fragment mount
                patientMedicalHistoryFragment = PatientMedicalHistoryFragment.newInstance();
                if (bundle != null)
                    patientMedicalHistoryFragment.setArguments(bundle);

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientMedicalHistoryFragment, FragmentId.PATIENT_MEDICAL_HISTORY_FRAGMENT.name());
                if (isAddToBackStack) {
                    transaction.addToBackStack(((PatientBaseFragment) patientMedicalHistoryFragment).getFragmentId().name());
                }

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientPersonalHabitsFragment(Bundle bundle, boolean isAddToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientPersonalHabitsFragment = fm.findFragmentByTag(FragmentId.PATIENT_PERSONAL_HABITS_FRAGMENT.name());

            if (patientPersonalHabitsFragment == null && !blnOnStopState) {
                //Fragment mount
                patientPersonalHabitsFragment = PatientPersonalHabitsFragment.newInstance();
                if (bundle != null)
                    patientPersonalHabitsFragment.setArguments(bundle);

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientPersonalHabitsFragment, FragmentId.PATIENT_PERSONAL_HABITS_FRAGMENT.name());
                if (isAddToBackStack) {
                    transaction.addToBackStack(((PatientBaseFragment) patientPersonalHabitsFragment).getFragmentId().name());
                }

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientMedicalHistoryDocumentFragment(Bundle bundle, boolean isAddToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientMedicalDocumentFragment = fm.findFragmentByTag(FragmentId.PATIENT_MEDICAL_HISTORY_DOCUMENT_FRAGMENT.name());

            if (patientMedicalDocumentFragment == null && !blnOnStopState) {
                //Fragment mount
                patientMedicalDocumentFragment = PatientMedicalDocumentHistoryFragment.newInstance();
                // A non-null bundle gets "from"="registration" written into it before use; it is
                // the caller's own bundle, so the caller sees that key afterwards.
                if (bundle != null) {
                    bundle.putString("from", "registration");
                    patientMedicalDocumentFragment.setArguments(bundle);
                }

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientMedicalDocumentFragment, FragmentId.PATIENT_MEDICAL_HISTORY_DOCUMENT_FRAGMENT.name());
                if (isAddToBackStack) {
                    transaction.addToBackStack(((PatientBaseFragment) patientMedicalDocumentFragment).getFragmentId().name());
                }

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientFaqFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientFaqFragment = fm.findFragmentByTag(FragmentId.PATIENT_FAQ_FRAGMENT.name());

            if (patientFaqFragment == null && !blnOnStopState) {
                //Fragment mount
                patientFaqFragment = PatientFaqFragment.newInstance();

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientFaqFragment, FragmentId.PATIENT_FAQ_FRAGMENT.name())
                        .addToBackStack(((PatientBaseFragment) patientFaqFragment).getFragmentId().name());

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPastSurgicalHistoryFragment(Bundle bundle, boolean isAddToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientPastSurgicalHistoryFragment = fm.findFragmentByTag(FragmentId.PATIENT_ALLERGIES_SURGICAL_HISTORY_FRAGMENT.name());

            if (patientPastSurgicalHistoryFragment == null && !blnOnStopState) {
                //Fragment mount
                patientPastSurgicalHistoryFragment = PatientAllergiesSurgicalHistoryFragment.newInstance();
                if (bundle != null)
                    patientPastSurgicalHistoryFragment.setArguments(bundle);

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientPastSurgicalHistoryFragment, FragmentId.PATIENT_ALLERGIES_SURGICAL_HISTORY_FRAGMENT.name());
                if (isAddToBackStack) {
                    transaction.addToBackStack(((PatientBaseFragment) patientPastSurgicalHistoryFragment).getFragmentId().name());
                }

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientSymptomFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientSymptomFragment = fm.findFragmentByTag(FragmentId.PATIENT_SYMPTOM_FRAGMENT.name());

            if (patientSymptomFragment == null && !blnOnStopState) {
                //Fragment mount
                patientSymptomFragment = PatientSymptomFragment.newInstance();

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientSymptomFragment, FragmentId.PATIENT_SYMPTOM_FRAGMENT.name())
                        .addToBackStack(((PatientBaseFragment) patientSymptomFragment).getFragmentId().name());

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientSymptomQuestionsFragment(Symptom symptom) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment symptomQuestionsFragment = fm.findFragmentByTag(FragmentId.PATIENT_SYMPTOM_QUESTIONS_FRAGMENT.name());

            if (symptomQuestionsFragment == null && !blnOnStopState) {
                //Fragment mount
                symptomQuestionsFragment = PatientSymptomQuestionsFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putParcelable("symptom", symptom);
                symptomQuestionsFragment.setArguments(bundle);

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, symptomQuestionsFragment, FragmentId.PATIENT_SYMPTOM_QUESTIONS_FRAGMENT.name())
                        .addToBackStack(((PatientBaseFragment) symptomQuestionsFragment).getFragmentId().name());

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientNotificationFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientNotificationFragment = fm.findFragmentByTag(FragmentId.PATIENT_NOTIFICATION_FRAGMENT.name());

            if (patientNotificationFragment == null && !blnOnStopState) {
                //Fragment mount
                patientNotificationFragment = PatientNotificationFragment.newInstance();

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientNotificationFragment, FragmentId.PATIENT_NOTIFICATION_FRAGMENT.name())
                        .addToBackStack(((PatientBaseFragment) patientNotificationFragment).getFragmentId().name());

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientAppointmentHistoryFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment patientAppointmentHistoryFragment = fm.findFragmentByTag(FragmentId.PATIENT_APPOINTMENT_HISTORY_FRAGMENT.name());

            if (patientAppointmentHistoryFragment == null && !blnOnStopState) {
                //Fragment mount
                patientAppointmentHistoryFragment = PatientAppointmentHistoryFragment.newInstance();

                //Create transaction
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                //Add fragment animation
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

                //Begin Fragment Transaction
                transaction.replace(R.id.container, patientAppointmentHistoryFragment, FragmentId.PATIENT_APPOINTMENT_HISTORY_FRAGMENT.name())
                        .addToBackStack(((PatientBaseFragment) patientAppointmentHistoryFragment).getFragmentId().name());

                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchPatientAppointmentDetailsFragment(Appointment appointment) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment patientAppointmentDetailsFragment = fm.findFragmentByTag(FragmentId.PATIENT_APPOINTMENT_DETAILS_FRAGMENT.name());

        if (patientAppointmentDetailsFragment == null && !blnOnStopState) {
            //Fragment mount
            patientAppointmentDetailsFragment = PatientAppointmentDetailsFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable("appointment", appointment);
            patientAppointmentDetailsFragment.setArguments(bundle);

            //Create transaction
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            //Add fragment animation
            transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

            //Begin Fragment Transaction
            transaction.replace(R.id.container, patientAppointmentDetailsFragment, FragmentId.PATIENT_APPOINTMENT_DETAILS_FRAGMENT.name())
                    .addToBackStack(((PatientBaseFragment) patientAppointmentDetailsFragment).getFragmentId().name());

            transaction.commit();
        }
    }

    @Override
    public void launchPatientRequestRefillFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment patientRequestRefillFragment = fm.findFragmentByTag(FragmentId.PATIENT_REQUEST_REFILL_FRAGMENT.name());

        if (patientRequestRefillFragment == null && !blnOnStopState) {
            //Fragment mount
            patientRequestRefillFragment = PatientRequestRefillFragment.newInstance();

            //Create transaction
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            //Add fragment animation
            transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

            //Begin Fragment Transaction
            transaction.replace(R.id.container, patientRequestRefillFragment, FragmentId.PATIENT_REQUEST_REFILL_FRAGMENT.name())
                    .addToBackStack(((PatientBaseFragment) patientRequestRefillFragment).getFragmentId().name());

            transaction.commit();
        }
    }

    @Override
    public void launchPatientVideoCallingFragment(Bundle bundle) {
        if (!blnOnStopState) {
            Fragment patientVideoCallingFragment = PatientVideoCallingFragment.newInstance();
            // The bundle comes through unchanged, as the call extras from the notification
            // receiver or from whichever fragment calls this.
            patientVideoCallingFragment.setArguments(bundle);

            //Create transaction
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            //Add fragment animation
            transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);

            //Begin Fragment Transaction
            transaction.replace(R.id.container, patientVideoCallingFragment, FragmentId.PATIENT_VIDEO_CALLING_FRAGMENT.name())
                    .addToBackStack(((PatientBaseFragment) patientVideoCallingFragment).getFragmentId().name());

            transaction.commit();
        }
    }

    /**
     * The progress dialog covers the image download, and each Glide callback dismisses it. Sharing
     * then takes one of four paths: with an image when permission and storage allow, as text only
     * when storage is not mounted or the load fails, or deferred to onRequestPermissionsResult
     * when permission is missing.
     */
    private void downloadShareImage() {
        try {
            helper.showProgressDialog("", getString(R.string.please_wait));

            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
                    helper.dismissProgressDialog();
                    // Below API 23, checkStoragePermission returns true, so this branch saves
                    // right away.
                    if (checkStoragePermission()) {
                        if (isExternalStorageReadable()) {
                            File file = getFile();
                            if (file != null) {
                                String strFilePath = saveFile(file, bitmap);

                                if (strFilePath != null)
                                    shareApp(strFilePath);
                                else
                                    shareApp();
                            }
                        } else
                            shareApp();

                    } else {
                        // The bitmap is kept in a field because the permission answer arrives
                        // later in a separate callback.
                        bmShare = bitmap;
                        requestStoragePermission();
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    helper.dismissProgressDialog();
                    // A failed download still shares, as text only.
                    shareApp();
                }
            };

            // Glide binds the request to this activity's lifecycle, so it is paused or cleared
            // when the activity stops or is destroyed, and then neither callback may run.
            Glide.with(this)
                    .load("http://cdn.quotesgram.com/img/27/75/1682001547-health-quotes-02-1024x768.jpg")
                    .asBitmap()
                    .into(target);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as PNG, which is lossless, so the quality value of 100 has no effect. The
     * stream is closed in finally whether or not compress fails. The path is returned whenever
     * file is non-null, whatever the write's outcome.
     */
    private String saveFile(File file, Bitmap bitmap) {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The null check only covers a null file; a failed write still returns the path.
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * Uses one fixed name in the public Downloads folder, so every share overwrites the previous
     * image; FileOutputStream in saveFile truncates an existing file.
     */
    public File getFile() {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Webclinic.png");

        try {
            // Returns false when the file already exists; the existing file is then reused, and
            // the log line is the only effect.
            boolean isFileCreated = file.createNewFile();

            if (!isFileCreated)
                Log.d(TAG, "File not created");

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The File object is returned even when createNewFile throws, so callers get a non-null
        // value in every case.
        return file;
    }

    /* Checks if external storage is available for at least reading */
    public boolean isExternalStorageReadable() {
        // Read-only mounts pass as well as writable ones.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Text-only share: a fixed line, a blank line, then a store link built from this app's package
     * name, offered through a chooser.
     */
    private void shareApp() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Be healthy with 9to9Webclinic");
            String sAux = "Cure with 9to9Webclinic.";
            sAux += "\n\n";
            sAux += "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en\n";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "Choose one"));
            // The toast shows right after the chooser starts, not after the user picks a target.
            helper.showToast("Please wait... \n It's running.");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareApp(String strFilePath) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Be healthy with 9to9Webclinic");
            String sAux = "Cure with 9to9Webclinic.";
            sAux += "\n\n";
            sAux += "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en\n";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + strFilePath));
            // This second setType replaces "text/plain", so receiving apps see an image share that
            // also carries text.
            i.setType("image/*");
            startActivity(Intent.createChooser(i, "Choose one"));
            helper.showToast("Please wait... \n It's running.");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runtime permissions exist only from API 23; earlier versions grant storage access at
     * install, so those return true without checking.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    private void requestStoragePermission() {
        // True when the user has denied before without choosing not to be asked again. The request
        // then waits for the Snackbar's OK; otherwise the system dialog opens at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Snackbar.make(toolbar, "To share app with image, Please enable storage permission.", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 15 must match the case in onRequestPermissionsResult,
                            // or the answer goes to the default branch.
                            ActivityCompat.requestPermissions(PatientHomeActivity.this, new String[]
                                    {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
                        }
                    }).show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 15:
                // An interrupted request delivers an empty grantResults, which the length check
                // sends to the denied branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant, the stashed bitmap is saved and shared only if it exists and
                    // storage is mounted; otherwise nothing is shared.
                    if (bmShare != null && isExternalStorageReadable()) {
                        File file = getFile();
                        if (file != null) {
                            String strFilePath = saveFile(file, bmShare);

                            if (strFilePath != null)
                                shareApp(strFilePath);
                            else
                                shareApp();
                        }
                    }
                } else {
                    // A denial still shares, but as text only.
                    helper.showToast("Permission Denied, You cannot share app with image.");
                    shareApp();
                }
                break;

            default:
                // Other request codes go to the superclass, which routes permission results that
                // belong to fragments.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Registered for the "accept_call" action while the activity is started. Callers must include
     * extras, because the bundle is read without a null check.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String strCallType = bundle.getString("callType");
            // Call types "1" and "2" both open the video-call fragment with the whole extras
            // bundle; any other value, or none, is ignored.
            if (strCallType != null && strCallType.equals("1")) {
                launchPatientVideoCallingFragment(bundle);
            } else if (strCallType != null && strCallType.equals("2")) {
                launchPatientVideoCallingFragment(bundle);
            }
        }
    };

    /**
     * Registered for the "logout" action while started. It shows a dialog that cannot be cancelled
     * and returns to sign-in; unlike the drawer logout, it makes no server call and never calls
     * LoginManager.logoutUser.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new AlertDialog.Builder(PatientHomeActivity.this)
                    .setCancelable(false)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(PatientHomeActivity.this.getString(R.string.message))
                    .setMessage(PatientHomeActivity.this.getString(R.string.session_expire))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Sign-in starts with the back stack cleared, which removes this
                            // activity's task.
                            SignInSignUpActivity.startInstanceWithBackStackCleared(PatientHomeActivity.this);
                        }
                    })
                    .create()
                    .show();
        }
    };
}
