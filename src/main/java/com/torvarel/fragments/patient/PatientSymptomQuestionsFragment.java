/*
 * Shows the questions for one symptom the patient picked, collects the patient's answers and, when
 * the add action is chosen, stores the answered symptom in the selected-symptom list held by
 * LoginManager before returning to the previous screen. The symptom arrives as a parcelable
 * argument in onCreate. The first onCreateView inflates the layout and calls initInstances, which
 * sets up the toolbar and views and starts getSymptomDetail. That network call fills questions and
 * hands them to the adapter in showQuestions, and the adapter's listener keeps answers at one
 * entry per question ID. addSymptom then attaches answers to the symptom, saves it and sets
 * PatientSymptomFragment.isSymptomAdded to true.
 */
package com.torvarel.fragments.patient;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.adapter.patient.PatientSymptomQuestionsRVAdapter;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.Answer;
import com.torvarel.model.Patient;
import com.torvarel.model.Question;
import com.torvarel.model.SelectedSymptom;
import com.torvarel.model.Symptom;
import com.torvarel.model.SymptomsDetailResponse;
import com.torvarel.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PatientSymptomQuestionsFragment extends PatientBaseFragment {

    public static String TAG = PatientSymptomQuestionsFragment.class.getSimpleName();
    private Helper helper;
    private Toolbar toolbar;
    private CardView cvHeader;
    private RecyclerView rvSymptomQuestions;
    private ProgressBar pbSymptomQuestions;
    private TextView tvEmptySymptomQuestions;
    /**
     * Read from the "symptom" argument. newInstance sets no arguments, so this stays null unless
     * the caller supplies them. When it is null, the title falls back to the default and the
     * detail request is never sent.
     */
    private Symptom symptom;
    /**
     * Replaced as a whole by the server's list once a non-empty response arrives, and the adapter
     * is built on that same list.
     */
    private List<Question> questions = new ArrayList<>();
    /**
     * Holds at most one Answer per question ID, kept that way by questionClickListener. It must be
     * non-empty for addSymptom to save anything.
     */
    private List<Answer> answers = new ArrayList<>();
    private PatientSymptomQuestionsRVAdapter patientSymptomQuestionsRVAdapter;

    public static PatientSymptomQuestionsFragment newInstance() {
        PatientSymptomQuestionsFragment fragment = new PatientSymptomQuestionsFragment();
        return fragment;
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_SYMPTOM_QUESTIONS_FRAGMENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            symptom = getArguments().getParcelable("symptom");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When root is already set, the earlier view and its loaded questions are returned as they
        // are, so the setup and the detail request run only on the first call.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_patient_symptom_questions, container, false);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        helper = new Helper(getActivity());
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String strTitle = "Symptom Detail";
        if (symptom != null) {
            strTitle = symptom.getSymptomName();
        }
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle(strTitle);

        cvHeader = (CardView) root.findViewById(R.id.cv_header);

        rvSymptomQuestions = (RecyclerView) root.findViewById(R.id.rv_symptom_questions);
        rvSymptomQuestions.setLayoutManager(new LinearLayoutManager(getActivity()));
        pbSymptomQuestions = (ProgressBar) root.findViewById(R.id.pb_symptom_questions);
        tvEmptySymptomQuestions = (TextView) root.findViewById(R.id.tv_empty_symptom_questions);

        // Runs last because it toggles the visibility of the views looked up above, both before
        // and after the request.
        getSymptomDetail();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the options menu whose add item is handled in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_symptom_questions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving without adding clears the same flag that addSymptom sets on success,
                // then pops the back stack.
                PatientSymptomFragment.isSymptomAdded = false;
                getActivity().getSupportFragmentManager().popBackStack();
                result = true;
                break;
            case R.id.item_add:
                // Saves the symptom only if at least one answer exists; on success addSymptom pops
                // the back stack itself.
                addSymptom();
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.hideKeyboard();
    }

    private void getSymptomDetail() {
        // Loading state: the header and the empty text are hidden and the spinner is shown. Each
        // path below hides the spinner again, unless the callback fires after the fragment is
        // detached.
        cvHeader.setVisibility(View.GONE);
        pbSymptomQuestions.setVisibility(View.VISIBLE);
        tvEmptySymptomQuestions.setVisibility(View.GONE);
        // Requires a logged-in user of type "Patient" and a symptom with an ID. Otherwise no
        // request is made and only a generic toast appears.
        if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity())
                .getLoginDetails().getUserType().equals("Patient") && symptom != null && symptom.getSymptomID() != null) {
            Patient currPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
            if (currPatient != null && currPatient.getPatientID() != null) {
                // The request body carries three properties: the device id from Configurations as
                // deviceAccessToken, the patient ID and the symptom ID.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("deviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
                jsonObject.addProperty("patientId", currPatient.getPatientID());
                jsonObject.addProperty("symptomId", symptom.getSymptomID());
                Call<SymptomsDetailResponse> call = RestClient.getPatientBaseApiServiceInstance().getSymptomsDetail(jsonObject);
                // enqueue runs the call asynchronously, and Retrofit on Android delivers the
                // callbacks on the main thread, so views can be touched directly inside them.
                call.enqueue(new Callback<SymptomsDetailResponse>() {
                    @Override
                    public void onResponse(Call<SymptomsDetailResponse> call, Response<SymptomsDetailResponse> response) {
                        // The fragment may be detached by the time the response arrives.
                        // getActivity() is then null and getString would throw, so the response is
                        // dropped.
                        if (getActivity() == null) return;
                        pbSymptomQuestions.setVisibility(View.GONE);
                        if (response != null && response.isSuccessful()) {
                            SymptomsDetailResponse symptomsDetailResponse = response.body();
                            // A successful response with no questions is treated as an error: a
                            // toast is shown rather than the empty-state text.
                            if (symptomsDetailResponse != null && symptomsDetailResponse.getQuestions() != null
                                    && symptomsDetailResponse.getQuestions().size() > 0) {
                                questions = symptomsDetailResponse.getQuestions();
                                showQuestions();
                            } else {
                                helper.showToast(getString(R.string.something_went_wrong));
                            }
                        } else if (response != null) {
                            // For an HTTP error status, the response's status message is shown in
                            // a dialog.
                            helper.showAlertDialog(getString(R.string.message), response.message());
                        } else {
                            helper.showToast(getString(R.string.something_went_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call<SymptomsDetailResponse> call, Throwable t) {
                        // Same detachment guard as in onResponse.
                        if (getActivity() != null) {
                            pbSymptomQuestions.setVisibility(View.GONE);
                            helper.showToast(getString(R.string.something_went_wrong));
                        }
                    }
                });
            } else {
                pbSymptomQuestions.setVisibility(View.GONE);
                helper.showToast(getString(R.string.something_went_wrong));
            }
        } else {
            pbSymptomQuestions.setVisibility(View.GONE);
            helper.showToast(getString(R.string.something_went_wrong));
        }
    }

    private void showQuestions() {
        // The header card and the list appear together only for a non-empty list; otherwise the
        // empty-state text is shown.
        if (questions != null && questions.size() > 0) {
            cvHeader.setVisibility(View.VISIBLE);
            patientSymptomQuestionsRVAdapter = new PatientSymptomQuestionsRVAdapter(getActivity(), questions);
            // Routes every answer change made in the list back into answers.
            patientSymptomQuestionsRVAdapter.setQuestionClickListener(questionClickListener);
            rvSymptomQuestions.setAdapter(patientSymptomQuestionsRVAdapter);
        } else {
            tvEmptySymptomQuestions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the adapter when a question's answer changes. The text "Select Answer" means the
     * choice was cleared, so any stored answer for that question is removed; any other value
     * replaces the stored one. Example: answers [q1:A, q2:B] plus a new q2:C gives [q1:A, q2:C];
     * then "Select Answer" for q1 gives [q2:C].
     */
    PatientSymptomQuestionsRVAdapter.QuestionClickListener questionClickListener = new PatientSymptomQuestionsRVAdapter.QuestionClickListener() {
        @Override
        public void onAnswerSubmitted(Answer answer) {
            if (answer != null && answers != null) {
                if (answer.getAnswer().equals("Select Answer")) {
                    // Removal happens on a copy while the original list is iterated, which avoids
                    // a ConcurrentModificationException. The break stops at the first match, so at
                    // most one entry per question is removed.
                    List<Answer> answersTemp = new ArrayList<Answer>();
                    answersTemp.addAll(answers);
                    for (Answer ans : answers) {
                        if (answer.getQuestionId().equals(ans.getQuestionId())) {
                            answersTemp.remove(ans);
                            break;
                        }
                    }
                    answers.clear();
                    answers.addAll(answersTemp);
                } else {
                    List<Answer> answersTemp = new ArrayList<Answer>();
                    answersTemp.addAll(answers);
                    for (Answer ans : answers) {
                        if (answer.getQuestionId().equals(ans.getQuestionId())) {
                            answersTemp.remove(ans);
                            break;
                        }
                    }

                    answers.clear();
                    answers.addAll(answersTemp);
                    // The new answer goes to the end, so the list follows the order of the latest
                    // edits, not the order of the questions.
                    answers.add(answer);
                }
            }
        }
    };

    private void addSymptom() {
        helper.hideKeyboard();
        if (symptom != null) {
            if (answers != null && answers.size() > 0) {
                // The collected answers are attached to the symptom that gets stored.
                symptom.setAnswers(answers);
                // Appends to the stored selection without checking whether the same symptom is
                // already present, so adding it twice stores it twice.
                SelectedSymptom selectedSymptom = LoginManager.getInstance(getActivity()).getSelectedSymptom();
                if (selectedSymptom != null) {
                    List<Symptom> symptoms = selectedSymptom.getSymptoms();
                    if (symptoms != null) {
                        symptoms.add(symptom);
                        selectedSymptom.setSymptoms(symptoms);
                    } else {
                        List<Symptom> newSymptoms = new ArrayList<Symptom>();
                        newSymptoms.add(symptom);
                        selectedSymptom.setSymptoms(newSymptoms);
                    }
                } else {
                    // With no stored selection yet, a new SelectedSymptom is started, and it gets
                    // a fresh list holding just this symptom if it has no list of its own.
                    selectedSymptom = new SelectedSymptom();
                    List<Symptom> symptoms = selectedSymptom.getSymptoms();
                    if (symptoms != null) {
                        symptoms.add(symptom);
                        selectedSymptom.setSymptoms(symptoms);
                    } else {
                        List<Symptom> newSymptoms = new ArrayList<Symptom>();
                        newSymptoms.add(symptom);
                        selectedSymptom.setSymptoms(newSymptoms);
                    }
                }
                // Saved through LoginManager, then the flag is set to true and the back stack pops
                // back to the previous screen.
                LoginManager.getInstance(getActivity()).saveSelectedSymptom(selectedSymptom);
                PatientSymptomFragment.isSymptomAdded = true;
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                // With no answers nothing is saved and the screen stays open.
                helper.showAlertDialog(getString(R.string.message), getString(R.string.please_answer_at_least_one_question));
            }
        } else {
            // With no symptom argument, a snackbar on the root view reports the generic error.
            Snackbar.make(root, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
        }
    }
}
