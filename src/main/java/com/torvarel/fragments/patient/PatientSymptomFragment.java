/*
 * Shows a patient's stored symptom selection next to the full symptom catalogue loaded from the
 * server, and sends that selection as a consultation request. When the view is first created, the
 * stored selection is read from LoginManager. A short AsyncTask shows a loading indicator before
 * binding it, and a Retrofit call fetches the catalogue, from which symptoms already selected are
 * filtered out by ID. Tapping a catalogue item hands it to the interaction listener, while
 * deleting a selected item moves it back into the catalogue at its recorded position and saves the
 * smaller selection. The send button picks one of two endpoints depending on whether any selected
 * symptom carries answers, and the static isSymptomAdded flag, reset in newInstance, decides
 * whether onResume re-reads the stored selection.
 */
package com.torvarel.fragments.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.adapter.patient.PatientSelectedSymptomRVAdapter;
import com.torvarel.adapter.patient.PatientSymptomRVAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.patient.NotificationUnReadCountManager;
import com.torvarel.model.Answer;
import com.torvarel.model.Patient;
import com.torvarel.model.SelectedSymptom;
import com.torvarel.model.Symptom;
import com.torvarel.model.SymptomResponse;
import com.torvarel.utils.ConnectionDetector;
import com.torvarel.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PatientSymptomFragment extends PatientBaseFragment implements View.OnClickListener {

    /**
     * Used as the log tag in the catch blocks of both send methods.
     */
    public static String TAG = PatientSymptomFragment.class.getSimpleName();
    private Toolbar toolbar;
    private FrameLayout flSelectedSymptoms, flAllSymptoms;
    private RecyclerView rvAllSymptom, rvSelectedSymptom;
    private ProgressBar pbAllSymptom, pbSelectedSymptom;
    private TextView tvEmptyAllSymptom, tvEmptySelectedSymptom;
    private Button btnSendRequest;
    private CardView cvSelectedSymptom;
    private LinearLayout llProgressBar;

    /**
     * Catalogue of symptoms from the server with the selected ones removed. It is replaced
     * wholesale when the response arrives, but filtering and reinsertion then change it in place
     * through clear, addAll and add, and notify the adapter that was given this list.
     */
    private List<Symptom> symptomList = new ArrayList<>();
    /**
     * Starts empty and is replaced by the stored selection's own list in initInstances, so later
     * removals edit that list and then save it back. onResume clears and refills it instead of
     * reassigning it, which keeps the instance the selected-symptom adapter was built with.
     */
    private List<Symptom> selectedSymptomList = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this fragment. In this class it is only reset
     * in newInstance and read in onResume, where it decides whether the stored selection is
     * re-read and the catalogue filtered again.
     */
    public static boolean isSymptomAdded = false;

    private PatientSymptomRVAdapter patientSymptomRVAdapter;
    private PatientSelectedSymptomRVAdapter patientSelectedSymptomRVAdapter;
    /**
     * Set only in getAllSymptoms. Both send methods read its patient ID, so a request relies on
     * that lookup having run first.
     */
    private Patient currPatient;
    private NotificationUnReadCountManager notificationUnReadCountManager;
    private Helper helper;

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_SYMPTOM_FRAGMENT;
    }

    /**
     * Resetting the flag here means a freshly created screen takes the lighter branch of onResume
     * until the flag is set to true again.
     */
    public static PatientSymptomFragment newInstance() {
        isSymptomAdded = false;
        PatientSymptomFragment fragment = new PatientSymptomFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept and reused. Views are bound, the stored selection is loaded
        // and the catalogue is fetched only on the first call, and later calls return the same
        // view tree with its existing state.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_patient_symptoms, container, false);
            initInstances();
        }
        return root;
    }

    /**
     * Sets up the toolbar with an up arrow in place of the drawer indicator, binds every view,
     * loads the stored selection, and then starts the selected-list task and the catalogue fetch.
     * The selection is loaded first so that removeSelectedSymptomFromAllSymptom can filter the
     * catalogue when its response arrives.
     */
    private void initInstances() {
        helper = new Helper(getActivity());
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        // The host must be a PatientHomeActivity, because the casts on these lines throw
        // otherwise. mDrawerToggle is reached statically through that class, not through this
        // activity instance.
        PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Symptom");

        flSelectedSymptoms = (FrameLayout) root.findViewById(R.id.fl_selected_symptoms);
        flAllSymptoms = (FrameLayout) root.findViewById(R.id.fl_all_symptom);

        rvAllSymptom = (RecyclerView) root.findViewById(R.id.rv_all_symptom);
        rvAllSymptom.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        rvSelectedSymptom = (RecyclerView) root.findViewById(R.id.rv_selected_symptoms);
        rvSelectedSymptom.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        pbAllSymptom = (ProgressBar) root.findViewById(R.id.pb_all_symptom);
        pbSelectedSymptom = (ProgressBar) root.findViewById(R.id.pb_selected_symptoms);

        tvEmptyAllSymptom = (TextView) root.findViewById(R.id.tv_empty_all_symptom);
        tvEmptySelectedSymptom = (TextView) root.findViewById(R.id.tv_empty_selected_symptoms);
        btnSendRequest = (Button) root.findViewById(R.id.btn_send_request);
        llProgressBar = (LinearLayout) root.findViewById(R.id.ll_progress_bar);

        cvSelectedSymptom = (CardView) root.findViewById(R.id.cv_selected_symptom);

        // If nothing is stored, or the stored wrapper has a null list, the empty list created at
        // field initialisation stays in place.
        SelectedSymptom selectedSymptom = LoginManager.getInstance(getActivity()).getSelectedSymptom();

        if (selectedSymptom != null && selectedSymptom.getSymptoms() != null) {
            selectedSymptomList = selectedSymptom.getSymptoms();
        }

        notificationUnReadCountManager = NotificationUnReadCountManager.getInstance(getActivity());
        // Asks for an unread-count refresh only when no count has been cached yet, so that a count
        // already loaded is not fetched again.
        if (notificationUnReadCountManager.getUnReadCount() == null) {
            notificationUnReadCountManager.notificationUnReadChanged();
        }
        // The task and the network call run at the same time, and either may finish first. The
        // catalogue adapter and the selected adapter are created independently in their own
        // completion paths.
        new LoadSelectedSymptomsTask().execute();
        getAllSymptoms();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only after a symptom was added and the full list has loaded. Otherwise the
        // card is only shown or hidden by whether a selection is stored.
        if (isSymptomAdded && symptomList != null && patientSymptomRVAdapter != null) {

            // Re-reads the stored selection to pick up anything saved since the last read. clear
            // followed by addAll keeps the list instance that patientSelectedSymptomRVAdapter was
            // built on, so notifyDataSetChanged below shows the new contents.
            SelectedSymptom selectedSymptom = LoginManager.getInstance(getActivity()).getSelectedSymptom();
            if (selectedSymptom != null && selectedSymptom.getSymptoms() != null) {
                selectedSymptomList.clear();
                selectedSymptomList.addAll(selectedSymptom.getSymptoms());
            }

            if (selectedSymptomList != null && selectedSymptomList.size() > 0) {

                FrameLayout.LayoutParams params = null;
                // Up to four rows the list wraps its content, and above four it gets the fixed
                // height from height_rv_selected_symptoms and scrolls inside it. For example, 3
                // items wrap, and 6 items take the fixed height.
                if (selectedSymptomList.size() <= 4) {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rvSelectedSymptom.setLayoutParams(params);
                } else if (selectedSymptomList.size() >= 4) {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.height = getResources().getDimensionPixelSize(R.dimen.height_rv_selected_symptoms);
                    rvSelectedSymptom.setLayoutParams(params);
                }

                flSelectedSymptoms.setVisibility(View.VISIBLE);
                cvSelectedSymptom.setVisibility(View.VISIBLE);
                patientSelectedSymptomRVAdapter.notifyDataSetChanged();
            } else {
                pbSelectedSymptom.setVisibility(View.GONE);
                llProgressBar.setVisibility(View.GONE);
                tvEmptySelectedSymptom.setVisibility(View.VISIBLE);
                cvSelectedSymptom.setVisibility(View.GONE);
            }
            // Runs whether or not anything is selected, so that the catalogue drops whatever was
            // added to the selection while this screen was in the background.
            removeSelectedSymptomFromAllSymptom();
        } else {
            // Without the flag, no data is re-read, and only the card's visibility follows whether
            // the in-memory selection holds any items.
            cvSelectedSymptom.setVisibility(selectedSymptomList != null && selectedSymptomList.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment. The click listener is attached here because btnSendRequest was already bound
        // during onCreateView.
        setHasOptionsMenu(true);
        btnSendRequest.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_symptom_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean blnHandle;
        switch (item.getItemId()) {
            // The toolbar's home button acts as the up arrow, because initInstances turned off the
            // drawer indicator, so it simply pops this fragment off the back stack.
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                blnHandle = true;
                break;
            default:
                blnHandle = super.onOptionsItemSelected(item);
                break;
        }
        return blnHandle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_send_request:
                requestForConsultation();
                break;
        }
    }

    /**
     * Fetches the catalogue only when a user is logged in with user type "Patient" and that
     * patient has an ID. Every other path hides the spinner and shows the generic error snackbar.
     */
    private void getAllSymptoms() {

        pbAllSymptom.setVisibility(View.VISIBLE);
        tvEmptyAllSymptom.setVisibility(View.GONE);

        if (LoginManager.getInstance(getActivity()).isUserLoggedIn()
                && (LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient"))) {
            currPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();

            if (currPatient != null && currPatient.getPatientID() != null) {
                JsonObject jsonObject = new JsonObject();
                // This request uses the keys DeviceAccessToken and patientId, whose casing differs
                // from the keys in both consultation requests below.
                jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
                jsonObject.addProperty("patientId", currPatient.getPatientID());
                Call<SymptomResponse> call = RestClient.getPatientBaseApiServiceInstance().getAllSymptoms(jsonObject);
                call.enqueue(new Callback<SymptomResponse>() {
                    @Override
                    public void onResponse(Call<SymptomResponse> call, Response<SymptomResponse> response) {
                        // The callback can arrive after the fragment has been detached. Returning
                        // when there is no activity avoids touching views and string resources at
                        // that point.
                        if (getActivity() == null) return;
                        pbAllSymptom.setVisibility(View.GONE);
                        if (response != null && response.isSuccessful()) {
                            SymptomResponse symptomResponse = response.body();
                            // An empty or missing symptom list is reported as an error snackbar,
                            // not as the empty-state text.
                            if (symptomResponse != null && symptomResponse.getSymptoms() != null && symptomResponse.getSymptoms().size() > 0) {
                                // The list is filtered before showAllSymptoms builds the adapter,
                                // so symptoms already selected never appear in the catalogue at
                                // all.
                                symptomList = symptomResponse.getSymptoms();
                                removeSelectedSymptomFromAllSymptom();
                                showAllSymptoms();
                            } else {
                                Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                            }
                        } else if (response != null) {
                            // A non-successful HTTP response shows its status message, for example
                            // the reason phrase of a 500.
                            Snackbar.make(root, response.message(), Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<SymptomResponse> call, Throwable t) {

                        if (getActivity() != null) {
                            pbAllSymptom.setVisibility(View.GONE);
                            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                pbAllSymptom.setVisibility(View.GONE);
                Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
            }
        } else {
            pbAllSymptom.setVisibility(View.GONE);
            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Creates a new adapter over symptomList on each call and attaches the click listener that
     * opens the question screen. An empty list shows the empty-state text instead.
     */
    private void showAllSymptoms() {

        if (symptomList != null && symptomList.size() > 0) {
            patientSymptomRVAdapter = new PatientSymptomRVAdapter(getActivity(), symptomList);
            patientSymptomRVAdapter.setSymptomClickListener(symptomClickListener);
            rvAllSymptom.setAdapter(patientSymptomRVAdapter);
        } else {
            pbAllSymptom.setVisibility(View.GONE);
            tvEmptyAllSymptom.setVisibility(View.VISIBLE);
        }
    }

    private PatientSymptomRVAdapter.SymptomClickListener symptomClickListener = new PatientSymptomRVAdapter.SymptomClickListener() {

        @Override
        public void onSymptomClicked(Symptom symptom) {
            // Opening the questions for the tapped symptom is delegated to interactionListener.
            interactionListener.launchPatientSymptomQuestionsFragment(symptom);
        }
    };

    /**
     * Called from the task's onPostExecute. Here the fixed list height starts at four items, while
     * onResume switches to it only above four. A null list takes the else branch and shows the
     * empty state.
     */
    private void showSelectedSymptoms() {

        if (selectedSymptomList != null) {

            FrameLayout.LayoutParams params = null;
            if (selectedSymptomList.size() >= 4) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = getResources().getDimensionPixelSize(R.dimen.height_rv_selected_symptoms);
                rvSelectedSymptom.setLayoutParams(params);
            }

            patientSelectedSymptomRVAdapter = new PatientSelectedSymptomRVAdapter(getActivity(), selectedSymptomList);
            patientSelectedSymptomRVAdapter.setSelectedSymptomClickListener(selectedSymptomClickListener);
            rvSelectedSymptom.setAdapter(patientSelectedSymptomRVAdapter);
        } else {
            pbSelectedSymptom.setVisibility(View.GONE);
            llProgressBar.setVisibility(View.GONE);
            tvEmptySelectedSymptom.setVisibility(View.VISIBLE);
            cvSelectedSymptom.setVisibility(View.GONE);
        }
    }

    /**
     * Method used to remove a selected previously symptom from all symptoms list.
     */
    private void removeSelectedSymptomFromAllSymptom() {

        // Does nothing when either list is empty, and in that case the adapter is not notified.
        if (symptomList != null && symptomList.size() > 0 && selectedSymptomList != null && selectedSymptomList.size() > 0) {

            // The code removes items from a copy so that iterating over symptomList is not
            // disturbed. Matching is by symptom ID, and only the first catalogue entry per
            // selected symptom is removed. For example, a catalogue with IDs 1, 2 and 3 and a
            // selection with ID 2 leaves 1 and 3.
            List<Symptom> symptomsTemp = new ArrayList<>();
            symptomsTemp.addAll(symptomList);

            if (selectedSymptomList != null && selectedSymptomList.size() > 0) {
                for (Symptom selectedSymptom : selectedSymptomList) {
                    for (Symptom symptom : symptomList) {
                        if (selectedSymptom.getSymptomID().equals(symptom.getSymptomID())) {
                            symptomsTemp.remove(symptom);
                            break;
                        }
                    }
                }
            }
            // Refilling the list in place keeps it the same instance that was passed to the
            // catalogue adapter before notifyDataSetChanged.
            symptomList.clear();
            symptomList.addAll(symptomsTemp);

            if (patientSymptomRVAdapter != null) {
                patientSymptomRVAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Puts a deselected symptom back at its recorded position, or at the end when the list has
     * shrunk below it since. The symptom is only inserted when the list already holds at least
     * one item.
     */
    private void addSymptomToAllSymptom(Symptom symptom) {

        if (symptomList != null && symptom != null) {
            // The position is clamped to the current size. For example, a recorded position of 7
            // with 5 items in the list gives an insert at 5, which is the end.
            int intPosition = Math.min(symptom.getPosition(), symptomList.size());

            if (symptomList != null && symptomList.size() > 0) {
                symptomList.add(intPosition, symptom);
            }

            if (patientSymptomRVAdapter != null) {
                patientSymptomRVAdapter.notifyItemInserted(intPosition);
                // After the insert, every later row has moved down by one, so the range from the
                // insert point onward is rebound to refresh the positions they show.
                patientSymptomRVAdapter.notifyItemRangeChanged(intPosition, symptomList.size());
            }
        }
    }

    /**
     * Adapter interface for deleting selected symptom
     */
    private PatientSelectedSymptomRVAdapter.SelectedSymptomClickListener selectedSymptomClickListener = new PatientSelectedSymptomRVAdapter.SelectedSymptomClickListener() {

        @Override
        public void onSymptomDelete(Symptom symptom, int pos) {

            // pos is the adapter position of the row. It is used only for the removal
            // notifications, while the list itself is edited by object.
            removeSymptomFromSelectedSymptom(symptom, pos);
        }
    };

    /**
     * Method used to delete selected symptom
     *
     * @param symptom
     */
    private void removeSymptomFromSelectedSymptom(Symptom symptom, int pos) {

        // Removes the symptom from the selection, returns it to the catalogue, updates both lists
        // on screen, hides the card when nothing is left, and writes the new selection back to
        // LoginManager.
        if (selectedSymptomList != null && selectedSymptomList.size() > 0 && symptom != null) {
            // With exactly four items before the removal, three remain, so the list goes back to
            // wrapping its content instead of keeping the fixed height.
            if (selectedSymptomList.size() == 4) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rvSelectedSymptom.setLayoutParams(params);
            }
            // List.remove(Object) deletes the first element equal to symptom. The pos argument is
            // not used to find it.
            selectedSymptomList.remove(symptom);
            addSymptomToAllSymptom(symptom);

            if (patientSelectedSymptomRVAdapter != null) {
                patientSelectedSymptomRVAdapter.notifyItemRemoved(pos);
                patientSelectedSymptomRVAdapter.notifyItemRangeChanged(pos, selectedSymptomList.size());
            }

            if (selectedSymptomList.size() <= 0) {
                flSelectedSymptoms.setVisibility(View.GONE);
                cvSelectedSymptom.setVisibility(View.GONE);
            }

            // The stored wrapper is read again, given the current list and saved, so that the
            // removal survives leaving this screen.
            SelectedSymptom selectedSymptom = LoginManager.getInstance(getActivity()).getSelectedSymptom();
            selectedSymptom.setSymptoms(selectedSymptomList);

            LoginManager.getInstance(getActivity()).saveSelectedSymptom(selectedSymptom);
        }
    }

    /**
     * Shows the loading dialog first. Every path then dismisses it, either here for a null or
     * empty selection or in the chosen send method, whether it fails or succeeds.
     */
    private void requestForConsultation() {
        helper.showLoadingDialog("",getString(R.string.please_wait));
        if (selectedSymptomList == null) {
            Snackbar.make(root, R.string.please_select_any_symptom, Snackbar.LENGTH_LONG).show();
            helper.dismissLoadingDialog();
            return;
        } else if (selectedSymptomList == null || (selectedSymptomList != null && selectedSymptomList.size() > 0)) {
            // A single symptom with answers is enough to send the whole selection through the
            // answers endpoint. Symptoms without answers still go with it, carrying only their ID.
            boolean blnIsAnswer = false;
            if (selectedSymptomList != null) {
                for (Symptom symptom : selectedSymptomList) {
                    if (symptom != null && symptom.getAnswers() != null && symptom.getAnswers().size() > 0) {

                        blnIsAnswer = true;
                        break;
                    }
                }
            }
            if (blnIsAnswer) {
                sendRequestWithAnswer();
            } else {
                sendRequestWithoutAnswer();
            }
        } else if (selectedSymptomList != null && selectedSymptomList.size() <= 0) {
            Snackbar.make(root, R.string.please_select_any_symptom, Snackbar.LENGTH_LONG).show();
            helper.dismissLoadingDialog();
            return;
        }
    }

    private void sendRequestWithAnswer() {

        try {

            if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                helper.dismissLoadingDialog();
                Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
            } else {
                // Current time in whole seconds since the Unix epoch, sent as a string.
                Long lTimeStamp = System.currentTimeMillis() / 1000;
                String strTimeStamp = lTimeStamp.toString();

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("deviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
                jsonObject.addProperty("patientId", currPatient.getPatientID());
                jsonObject.addProperty("unixTimeStamp", strTimeStamp);

                JsonArray jaSymptom = new JsonArray();

                // Builds a payload of symptoms, each an object with symptomId and an optional
                // answers array of questionId and answer pairs. Null symptoms and null answers are
                // skipped, and the answers key is left out when a symptom has none.
                for (Symptom symptom : selectedSymptomList) {

                    if (symptom != null) {
                        JsonObject joSymptom = new JsonObject();
                        joSymptom.addProperty("symptomId", symptom.getSymptomID());

                        if (symptom.getAnswers() != null && symptom.getAnswers().size() > 0) {

                            JsonArray jaAnswer = new JsonArray();
                            for (Answer answer : symptom.getAnswers()) {
                                if (answer != null) {
                                    JsonObject joAnswer = new JsonObject();
                                    joAnswer.addProperty("questionId", answer.getQuestionId());
                                    joAnswer.addProperty("answer", answer.getAnswer());

                                    jaAnswer.add(joAnswer);
                                }
                            }
                            joSymptom.add("answers", jaAnswer);
                        }

                        jaSymptom.add(joSymptom);
                    }
                }
                jsonObject.add("symptoms", jaSymptom);

                Call<JsonObject> call = RestClient.getPatientBaseApiServiceInstance().requestConsultationWithAns(jsonObject);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {

                        if (getActivity() != null) {
                            helper.dismissLoadingDialog();
                            if (response != null && response.isSuccessful()) {

                                JsonObject responseJson = response.body();
                                // Only a body with success true and a message counts as accepted.
                                // That message is shown in a dialog whose OK button finishes the
                                // flow.
                                if (responseJson != null && responseJson.has("success") && responseJson.get("success").getAsBoolean() && responseJson.has("message") && responseJson.get("message") != null) {

                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.message) //Set Alert dialog title here
                                            .setMessage(responseJson.get("message").getAsString()) //Message here
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                // set positive button
                                                public void onClick(DialogInterface dialog, int id) {

                                                    dialog.dismiss();
                                                    // On OK, the unread count is refreshed when the
                                                    // manager exists, and in both cases this fragment is
                                                    // popped.
                                                    if(notificationUnReadCountManager!=null) {
                                                        notificationUnReadCountManager.notificationUnReadChanged();
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                    } else{
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                    }
                                                    // The stored selection is cleared only after the
                                                    // user confirms.
                                                    LoginManager.getInstance(getActivity()).removeSelectedSymptom();
                                                }
                                            }).create().show();

                                } else if (responseJson != null && responseJson.has("message") && responseJson.get("message") != null) {
                                    // A message without success true is shown in a plain alert.
                                    // The selection stays stored, so the user can try again.
                                    helper.showAlertDialog(getString(R.string.message), responseJson.get("message").getAsString());
                                } else {
                                    Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (getActivity() != null) {
                            helper.dismissLoadingDialog();
                            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // An exception while building or sending the request is logged and the dialog
            // dismissed. This variant shows no snackbar on that path.
            Log.d(TAG, String.valueOf(e.getMessage()));
            helper.dismissLoadingDialog();
        }
    }

    private void sendRequestWithoutAnswer() {
        try {

            if (getActivity() != null && !ConnectionDetector.isConnectedToNet(getActivity())) {
                helper.dismissLoadingDialog();
                Snackbar.make(root, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
            } else {

                // Joins the names with commas and then deletes the trailing comma. For example,
                // Fever and Cough give "Fever,Cough," and then "Fever,Cough".
                // requestForConsultation only calls this with a non-empty selection, which keeps
                // deleteCharAt in range.
                String strSymptoms = "";
                for (Symptom symptom : selectedSymptomList) {
                    strSymptoms += symptom.getSymptomName() + ",";
                }
                StringBuilder stringBuilder = new StringBuilder(strSymptoms);
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);

                strSymptoms = stringBuilder.toString();
                Long lTimeStamp = System.currentTimeMillis() / 1000;
                String strTimeStamp = lTimeStamp.toString();

                JsonObject jsonObject = new JsonObject();
                // This endpoint takes capitalised keys and receives symptom names, not IDs.
                jsonObject.addProperty("Symptoms", strSymptoms);
                jsonObject.addProperty("Unixtimestamp", strTimeStamp);
                jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
                jsonObject.addProperty("PatientID", currPatient.getPatientID());

                Call<JsonObject> call = RestClient.getPatientBaseApiServiceInstance().requestConsultationWithoutAns(jsonObject);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {

                        if (getActivity() != null) {
                            helper.dismissLoadingDialog();
                            if (response != null && response.isSuccessful()) {

                                JsonObject responseJson = response.body();
                                if (responseJson != null && responseJson.has("success") && responseJson.get("success").getAsBoolean() && responseJson.has("message") && responseJson.get("message") != null) {

                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.message) //Set Alert dialog title here
                                            .setMessage(responseJson.get("message").getAsString()) //Message here
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                // set positive button
                                                public void onClick(DialogInterface dialog, int id) {

                                                    dialog.dismiss();
                                                    if(notificationUnReadCountManager!=null) {
                                                        notificationUnReadCountManager.notificationUnReadChanged();
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                    } else{
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                    }
                                                    // As in the answers variant, the stored selection is
                                                    // cleared only after the user confirms the success
                                                    // dialog.
                                                    LoginManager.getInstance(getActivity()).removeSelectedSymptom();
                                                }
                                            }).create().show();

                                } else if (responseJson != null && responseJson.has("message") && responseJson.get("message") != null) {
                                    helper.showAlertDialog(getString(R.string.message), responseJson.get("message").getAsString());
                                } else {
                                    Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (getActivity() != null) {
                            helper.dismissLoadingDialog();
                            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Unlike the answers variant, this catch also shows the generic error snackbar.
            Log.d(TAG, String.valueOf(e.getMessage()));
            helper.dismissLoadingDialog();
            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Task used For showing progress bar to load selected symptoms
     */
    class LoadSelectedSymptomsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

            // Runs on the main thread before the background step, showing both loading indicators
            // and hiding the empty text.
            pbSelectedSymptom.setVisibility(View.VISIBLE);
            llProgressBar.setVisibility(View.VISIBLE);
            tvEmptySelectedSymptom.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (selectedSymptomList != null && selectedSymptomList.size() > 0) {
                // The background step only waits, and it reads selectedSymptomList without
                // changing it. A non-empty selection keeps the spinner visible for 500 ms, while
                // an empty one waits 0 ms and continues at once.
                SystemClock.sleep(500);
            } else {
                SystemClock.sleep(0);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Back on the main thread, this hides the indicators and then binds the selected list
            // through showSelectedSymptoms.
            pbSelectedSymptom.setVisibility(View.GONE);
            llProgressBar.setVisibility(View.GONE);
            tvEmptySelectedSymptom.setVisibility(View.GONE);

            if (selectedSymptomList != null) {
                showSelectedSymptoms();
            }

            if (selectedSymptomList != null && selectedSymptomList.size() < 0) {
                flSelectedSymptoms.setVisibility(View.GONE);
                    if (root != null) {
                        helper.showToast("You don't have any selected symptoms.");
                    }
            } else if (selectedSymptomList == null) {
                // A null selection hides the selected-symptoms frame and, while the view exists,
                // shows a toast saying nothing is selected.
                flSelectedSymptoms.setVisibility(View.GONE);
                if (root != null) {
                    helper.showToast("You don't have any selected symptoms.");
                }
            }
        }
    }

    /**
     * On a successful count refresh this shows a toast and dismisses the loading dialog, and on
     * failure it only dismisses the dialog.
     */
    private NotificationUnReadCountManager.NotificationUnReadCountChangedListener notificationUnReadCountChangedListener = new NotificationUnReadCountManager.NotificationUnReadCountChangedListener() {


        @Override
        public void onNotificationCountSuccess() {
            helper.showToast("We will notify you for this consultation.");
            helper.dismissLoadingDialog();
        }

        @Override
        public void onNotificationCountFailed() {
            helper.dismissLoadingDialog();
        }
    };
}
