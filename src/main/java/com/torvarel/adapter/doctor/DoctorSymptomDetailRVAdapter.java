/*
 * Lists QuestionD entries as question and answer pairs, using the item_symptom_detail layout.
 * There is one view type: getItemViewType returns it for every position, and onCreateViewHolder
 * builds the same SymptomDetailViewHolder for it and for any other value. Binding reads each entry
 * through getItem and fills the question and answer texts. A listener can be stored through
 * setSymptomDetailClickListener, but its interface declares no methods.
 */
package com.torvarel.adapter.doctor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.QuestionD;

import java.util.List;

public class DoctorSymptomDetailRVAdapter extends RecyclerView.Adapter
{
	/**
	 * The single view type, returned for every position by getItemViewType.
	 */
	private static final int SYMPTOM_DETAIL_ALL_VIEW_TYPE = 0;

	private List<QuestionD> questions;
	private Context	context;
	private SymptomDetailClickListener listener;

	public DoctorSymptomDetailRVAdapter(Context context, List<QuestionD> questions){
		this.context = context;
		this.questions = questions;
	}

	public void setSymptomDetailClickListener(SymptomDetailClickListener clickListener){
		this.listener = clickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// create a new view
		RecyclerView.ViewHolder vh = null;

		// Both branches inflate item_symptom_detail into a SymptomDetailViewHolder, so every
		// viewType yields the same kind of holder.
		switch (viewType)
		{
			case SYMPTOM_DETAIL_ALL_VIEW_TYPE:
			{
				// The inflater comes from the parent's context, not from the context field.
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_symptom_detail, parent, false);
				vh = new SymptomDetailViewHolder(v);
			}
			break;
			default:
			{
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_symptom_detail, parent, false);
				vh = new SymptomDetailViewHolder(v);
			}
			break;
		}

		return vh;
	}

	@Override
	public int getItemViewType(int position)
	{
		return SYMPTOM_DETAIL_ALL_VIEW_TYPE;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// onCreateViewHolder only creates SymptomDetailViewHolder instances, so this check holds
		// for every holder this adapter makes.
		if (holder instanceof SymptomDetailViewHolder)
		{
			QuestionD question = getItem(position);
			final SymptomDetailViewHolder symptomDetailViewHolder = (SymptomDetailViewHolder) holder;
			// A null entry leaves the row as it was.
			if (question != null)
			{
				// A null title or answer clears that view, so a recycled row keeps no earlier text.
				if (question.getQuestionTitle() != null)
				{
					symptomDetailViewHolder.tvQuestion.setText(question.getQuestionTitle());
				}
				else
				{
					symptomDetailViewHolder.tvQuestion.setText("");
				}
				if (question.getAnswer() != null)
				{
					symptomDetailViewHolder.tvAnswer.setText(question.getAnswer());
				}
				else
				{
					symptomDetailViewHolder.tvAnswer.setText("");
				}
			}
		}
	}

	@Override
	public int getItemCount()
	{
		return questions.size();
	}

	/**
	 * Returns the list entry at position; an index outside the list throws
	 * IndexOutOfBoundsException from List.get.
	 */
	public QuestionD getItem(int position)
	{
		return questions.get(position);
	}

	/**
	 * Declares no methods, so an implementation has nothing to supply.
	 */
	public interface SymptomDetailClickListener
	{
	}

	/**
	 * Finds the question and answer text views once per inflated row.
	 */
	public class SymptomDetailViewHolder extends RecyclerView.ViewHolder
	{
		private TextView tvQuestion, tvAnswer;


		public SymptomDetailViewHolder(View itemView)
		{
			super(itemView);
			tvQuestion = itemView.findViewById(R.id.tv_question);
			tvAnswer = itemView.findViewById(R.id.tv_answer);
		}
	}
}
