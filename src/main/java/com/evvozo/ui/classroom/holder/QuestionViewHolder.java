/*
 * Keeps the views of a student question row on top of the shared row views. The base lookup runs
 * first so the shared views are filled. Each question view stays null when the layout lacks its
 * id. Only the question text has a getter; the age, gender and birth labels are read straight from
 * the public fields.
 */
package com.evvozo.ui.classroom.holder;

import android.view.View;
import android.widget.TextView;

import com.evvozo.angleclass.R;

/**
 * Views of a student question row: the question text and the baby's age, gender and birth
 * labels.
 */
public class QuestionViewHolder extends BaseHolder {

	protected TextView descTextView;
	public TextView ageTextView;
	public TextView genderTextView;
	public TextView birthTextView;

	public QuestionViewHolder(int type) {
		super(type);
	}

	@Override
	public BaseHolder initBaseHolder(View view, boolean receive) {
		// Must run before the lookups below, because the base method sets baseView and the shared
		// views that callers expect on every holder.
		super.initBaseHolder(view, receive);
		descTextView = (TextView) view.findViewById(R.id.chatting_question_desc);
		ageTextView = (TextView) view.findViewById(R.id.chatting_question_age);
		genderTextView = (TextView) view.findViewById(R.id.chatting_question_gender);
		birthTextView = (TextView) view.findViewById(R.id.chatting_question_birth);
		return this;
	}

	/** 问题内容 */
	public TextView getDescTextView() {
		return descTextView;
	}
}
