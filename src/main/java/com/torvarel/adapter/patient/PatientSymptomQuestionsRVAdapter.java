/*
 * Shows one row per symptom question, with a drop-down, a radio group and/or a text field
 * depending on which flags equal "1". The user's choices are written back into the shared Question
 * list (drop-down index, radio text, typed text), so a recycled row can restore them when it is
 * bound again. Each choice is also passed to the QuestionClickListener as an Answer. The text,
 * spinner and radio callbacks call the listener directly, so setQuestionClickListener must be
 * called before the user can interact. Each view holder gets one text watcher, which is pointed at
 * the current row on every bind.
 */
package com.torvarel.adapter.patient;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.Answer;
import com.torvarel.model.Question;
import com.torvarel.utils.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class PatientSymptomQuestionsRVAdapter extends RecyclerView.Adapter {

    private static final int QUESTION_VIEW_TYPE = 0;

    private Context context;
    private List<Question> questions;
    private QuestionClickListener listener;

    /**
     * Text watcher owned by one view holder. Its position is reset on every bind, so edits are
     * stored on whichever question the recycled row currently shows.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            //no op
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Stores the full current text on every change, so that rebinding the row restores it
            // through getEtAns.
            Question question = questions.get(position);
            question.setEtAns(charSequence.toString());
            questions.set(position, question);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text sends no answer. Any non-empty change does send one, including the
            // setText that restores a saved answer during binding.
            String strAns = editable.toString();
            if (strAns != null && !strAns.equals("")) {
                Answer answer = new Answer(questions.get(position).getQuestionID(), strAns);
                listener.onAnswerSubmitted(answer);
            }
        }
    }

    /**
     * Receives each answer as soon as it is chosen or typed. No separate submit step exists in
     * this adapter.
     */
    public interface QuestionClickListener {

        /**
         * Triggered when answer is entered
         *
         * @param answer
         */
        void onAnswerSubmitted(Answer answer);
    }

    public PatientSymptomQuestionsRVAdapter(Context context, List<Question> questions) {
        this.context = context;
        this.questions = questions;
    }

    public void setQuestionClickListener(QuestionClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and each new holder gets its own watcher.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_symptom_question, parent, false);
        RecyclerView.ViewHolder vh = new SymptomQuestionViewHolder(v, new MyCustomEditTextListener());
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SymptomQuestionViewHolder) {
            final Question question = getItem(position);
            SymptomQuestionViewHolder symptomQuestionViewHolder = (SymptomQuestionViewHolder) holder;

            if (question.getQuestionTitle() != null) {
                symptomQuestionViewHolder.tvQuestion.setText(question.getQuestionTitle());
            } else {
                symptomQuestionViewHolder.tvQuestion.setText("");
            }

            // Set only when a drop-down is actually built. When set, the text field is hidden even
            // if isTxt is "1".
            boolean isDropDown = false;

            //drop down
            if (question.getIsDropDown() != null && question.getIsDropDown().equals("1")) {
                symptomQuestionViewHolder.spinAns.setVisibility(View.VISIBLE);
                symptomQuestionViewHolder.vSpinAns.setVisibility(View.VISIBLE);

                String strOptions = question.getOptions();

                if (strOptions != null) {
                    isDropDown = true;
                    // A placeholder is prepended. For example, options "Mild,Severe" become
                    // ["Select Answer","Mild","Severe"], so the stored positions count the
                    // placeholder as index 0.
                    strOptions = "Select Answer," + strOptions;
                    final String strOptionsArr[] = strOptions.split(",");

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, strOptionsArr);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    symptomQuestionViewHolder.spinAns.setAdapter(spinnerArrayAdapter);

                    // The saved index is a string written only by the selection listener below,
                    // using Integer.toString.
                    String strDropDownPos = questions.get(position).getDropDownAnsPos();
                    if (strDropDownPos != null && !strDropDownPos.isEmpty()) {
                        symptomQuestionViewHolder.spinAns.setSelection(Integer.parseInt(strDropDownPos));
                    }

                    symptomQuestionViewHolder.spinAns.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            // Reports the selected label. Picking index 0 therefore sends the
                            // placeholder text as the answer.
                            String strAns = strOptionsArr[pos];
                            Answer answer = new Answer(question.getQuestionID(), strAns);
                            listener.onAnswerSubmitted(answer);

                            // Uses the position captured when the row was bound, not the holder's
                            // current adapter position.
                            questions.get(position).setDropDownAnsPos(Integer.toString(pos));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            } else {
                symptomQuestionViewHolder.spinAns.setVisibility(View.GONE);
                // Removes the old options so a recycled row does not keep another question's list.
                symptomQuestionViewHolder.spinAns.setAdapter(null);
                symptomQuestionViewHolder.vSpinAns.setVisibility(View.GONE);
            }

            //radio button
            if (question.getIsRadio() != null && question.getIsRadio().equals("1")) {
                symptomQuestionViewHolder.flRb.setVisibility(View.VISIBLE);
                // A recycled row may still hold buttons from its previous question, so they are
                // cleared before new ones are built.
                symptomQuestionViewHolder.flRb.removeAllViews();

                String strOptions = question.getOptions();

                if (strOptions != null) {
                    String strOptionsArr[] = strOptions.split(",");
                    final List<RadioButton> radioButtons = new ArrayList<RadioButton>();
                    String strRadioAns = questions.get(position).getRadioAns();

                    for (String strOption : strOptionsArr) {
                        RadioButton rb = new RadioButton(context);
                        rb.setLayoutParams(new FlowLayout.LayoutParams(8, 8));
                        rb.setText(strOption);
                        rb.setPadding(12, 8, 12, 8);

                        // The saved answer is matched by option text. Checking happens before any
                        // listener is attached, so restoring a choice does not report it again.
                        if (strRadioAns != null && !strRadioAns.isEmpty() && strRadioAns.equals(strOption)) {
                            rb.setChecked(true);
                        }

                        symptomQuestionViewHolder.flRb.addView(rb);
                        radioButtons.add(rb);
                    }

                    for (final RadioButton button : radioButtons) {
                        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // Unchecked events, such as those caused by
                                // processRadioButtonClick, are ignored. Only the newly checked
                                // button records and reports an answer.
                                if (b) {
                                    processRadioButtonClick(compoundButton, radioButtons);

                                    RadioButton radioButton = (RadioButton) compoundButton;

                                    String strAns = radioButton.getText().toString();
                                    questions.get(position).setRadioAns(strAns);
                                    Answer answer = new Answer(question.getQuestionID(), strAns);
                                    listener.onAnswerSubmitted(answer);
                                }
                            }
                        });
                    }
                }
            } else {
                symptomQuestionViewHolder.flRb.setVisibility(View.GONE);
            }

            //edit text
            if (question.getIsTxt() != null && question.getIsTxt().equals("1") && !isDropDown) {
                // The position must be updated before setText below. setText fires the watcher,
                // which would otherwise write into the previous question of this recycled row.
                symptomQuestionViewHolder.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());

                if (questions.get(position).getEtAns() != null && !questions.get(position).getEtAns().equals("")) {
                    symptomQuestionViewHolder.etAns.setText(questions.get(position).getEtAns());
                } else {
                    symptomQuestionViewHolder.etAns.setText("");
                }
                symptomQuestionViewHolder.etAns.setVisibility(View.VISIBLE);

            } else {
                symptomQuestionViewHolder.etAns.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public int getItemViewType(int position) {
        return QUESTION_VIEW_TYPE;
    }

    public Question getItem(int position) {
        return questions.get(position);
    }

    /**
     * Caches the row's views. The watcher is attached only once, here, and then reused across
     * binds.
     */
    public class SymptomQuestionViewHolder extends RecyclerView.ViewHolder {

        private TextView tvQuestion;
        private EditText etAns;
        private Spinner spinAns;
        private View vSpinAns;
        private FlowLayout flRb;
        public MyCustomEditTextListener myCustomEditTextListener;

        public SymptomQuestionViewHolder(final View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);

            tvQuestion = (TextView) itemView.findViewById(R.id.tv_question);
            etAns = (EditText) itemView.findViewById(R.id.et_ans);
            spinAns = (Spinner) itemView.findViewById(R.id.spin_ans);
            vSpinAns = itemView.findViewById(R.id.v_spin_ans);
            flRb = (FlowLayout) itemView.findViewById(R.id.fl_rb);
            this.myCustomEditTextListener = myCustomEditTextListener;

            etAns.addTextChangedListener(myCustomEditTextListener);
        }
    }

    /**
     * The buttons sit in a FlowLayout rather than a RadioGroup, so exclusive selection is done
     * here by unchecking every other button of the same row.
     */
    private void processRadioButtonClick(CompoundButton compoundButton, List<RadioButton> radioButtons) {

        for (RadioButton button : radioButtons) {
            if (button != compoundButton) {
                button.setChecked(false);
            }
        }
    }
}
