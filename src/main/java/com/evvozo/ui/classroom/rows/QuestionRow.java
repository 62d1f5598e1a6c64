/*
 * Shows a student-question chat row. buildChatView reuses a view only when its holder's type
 * equals this row's type. buildChattingData then writes the question text and, when the sender
 * supplied baby info, the age, gender and birth labels from string-resource tables indexed by user
 * data.
 */
package com.evvozo.ui.classroom.rows;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.evvozo.angleclass.R;
import com.evvozo.ui.classroom.ClassroomActivity;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.ui.classroom.holder.BaseHolder;
import com.evvozo.ui.classroom.holder.QuestionViewHolder;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

/**
 * Chat row showing a student question.
 */

public class QuestionRow extends BaseChattingRow {
	/**
	 * @param type the row type
	 */
	public QuestionRow(int type) {
		super(type);
	}


	@Override
	public View buildChatView( LayoutInflater layoutInflater, View chatView ) {
		BaseHolder baseHolder = null;
		// Short-circuit matters: the tag is read and cast only for a non-null view, and a view
		// tagged for a different row type is replaced rather than rebound.
		if( null == chatView || ( baseHolder = ( BaseHolder ) chatView.getTag() ).getType() != mRowType  ) {
			chatView = new ChattingItemContainer( layoutInflater, R.layout.chatting_item_student_question );
			baseHolder = new QuestionViewHolder( mRowType ).initBaseHolder( chatView, false );
			chatView.setTag( baseHolder );
		}
	
		return chatView;
	}

	@Override
	public void buildChattingData( Context context, BaseHolder baseHolder, MMessage msg, int position ) {
		QuestionViewHolder questionViewHolder = ( QuestionViewHolder ) baseHolder;
		if( null == msg ){
			return;
		}
		// Assumes the body is an ECTextMessageBody; another body type throws ClassCastException.
		ECTextMessageBody textBody = ( ECTextMessageBody ) msg.mECMessage.getBody();
		MMessage.UserData userData = msg.mUserData;
		questionViewHolder.getDescTextView().setText( textBody.getMessage() );

		int ageResArray[] = {R.string.question_make_age_1,
						   R.string.question_make_age_2,
						   R.string.question_make_age_3,
						   R.string.question_make_age_4,
						   R.string.question_make_age_5,
						   R.string.question_make_age_6,};
		int genderResArray[] = {R.string.male,
						   R.string.female};
		int birthResArray[] = {R.string.question_make_birth_1,
						   R.string.question_make_birth_2,};
		// With no baby data, the three labels are not set, so a reused view keeps whatever they
		// last showed.
		if(userData.baby != null) {
			// The array index is the stored value itself, e.g. age 2 selects question_make_age_3.
			questionViewHolder.ageTextView.setText(""+getLabel(context, ageResArray, userData.baby.age));
			questionViewHolder.genderTextView.setText(""+getLabel(context, genderResArray, userData.baby.gender));
			questionViewHolder.birthTextView.setText(""+getLabel(context, birthResArray, userData.baby.birth));
		}


		questionViewHolder.getDescTextView().setMovementMethod( LinkMovementMethod.getInstance() );
		((ClassroomActivity) context).mClassroomChatFragment.getChattingAdapter().getOnClickListener();
	}

	/**
	 * Out-of-range indexes yield an empty string instead of throwing; with six age entries, an age
	 * of 6 or -1 gives "".
	 */
	private static String getLabel(Context context, int[] resArray, int index) {
		if (index < 0 || index >= resArray.length) {
			return "";
		}
		return context.getString(resArray[index]);
	}

	@Override
	public int getChatViewType() {
		// Returns the enum ordinal, whereas ChattingsRowUtils returns getId() values.
		return ChattingRowType.DESCRIPTION_ROW_TRANSMIT.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, final View v, ECMessage mmsg) {
		// Returning false adds no context-menu entries for question rows.
		return false;
	}


}
