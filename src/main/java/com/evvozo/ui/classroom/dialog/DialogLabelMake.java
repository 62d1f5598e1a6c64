/*
 * Shows the tags stored for a course, lets the user pick, edit or type one, and sends it to the
 * classroom as a label. The course id comes from the arguments, and initData copies that course's
 * tags from CourseInfoModule into tagInfos, which the adapter reads directly. The adapter keeps at
 * most one row in edit mode. Closing that row writes a changed, non-blank text back into its tag
 * and reports it through changeTags with type 3, while a newly typed label is reported with type
 * 1. Long-pressing a row copies its text into the input field.
 */
package com.evvozo.ui.classroom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.module.bean.CourseTagInfo;
import com.evvozo.ui.classroom.ClassroomActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 云教室标签弹窗
 * 
 */
public class DialogLabelMake extends BaseDialog {
	public static final String TAG = DialogLabelMake.class.getSimpleName();

	public static final String BUNDEL_COURSEID = "BUNDEL_COURSEID";

	private ListViewAdapter listAdapter;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.edit_label_make)
	private EditText edittext;

	/**
	 * A label opened for editing takes priority over the typed text. Typed text is sent, and added to
	 * the course's tags, only when no row is open and the text is not blank. The dialog closes in every case.
	 */
	@OnClick(R.id.btn_ok)
	private void ok(View v) {
		// Null when the host is not a ClassroomActivity; then nothing is sent or saved, but the
		// dialog still closes.
		ClassroomActivity activity = getChatActivity();
		String text = edittext.getText().toString().trim();
		ListViewAdapter.Holder holder = listAdapter.getOpenHolder();
		if (holder != null && activity != null) {
			activity.sendLabel(holder.getText());
		}else if(activity != null && !TextUtils.isEmpty(text)){
			// The new tag gets this dialog's course id and a null second field; tagInfos is not
			// touched, so the visible list is unchanged.
			CourseTagInfo info = new CourseTagInfo(courseId, null, text);
			changeTags(info, 1);
			activity.sendLabel(text);
		}			
			dismiss();		
	}

	@OnItemClick(R.id.listview)
	public void listItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListViewAdapter.Holder holder = (ListViewAdapter.Holder) view.getTag();
	}

	@OnItemLongClick(R.id.listview)
	public boolean listItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ListViewAdapter.Holder holder = (ListViewAdapter.Holder) view.getTag();
		// Returning false leaves the long press unconsumed when the row has no holder; true
		// consumes it.
		if (holder == null) {
			return false;
		}
		// The copied text is sent as typed text on OK only if no row is open at that time.
		edittext.setText(holder.getText());
		return true;
	}

	public interface SendLabelCallback {
		void clickOk(String label);
	}

	@OnClick(R.id.btn_back)
	private void cancel(View v) {
		dismiss();
	}

	@OnClick(R.id.parent)
	private void rootClick(View v) {
		// Tapping the background closes the open row, which commits its edit through closeEdit.
		listAdapter.closeHolder();
	}

	private ArrayList<CourseTagInfo> tagInfos = new ArrayList<CourseTagInfo>();
	private int courseId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_labels_make, container,
				false);
		ViewUtils.inject(this, root);
		initData();
		initView();
		return root;
	}

	private ClassroomActivity getChatActivity() {
		ClassroomActivity activity = null;
		if (getActivity() instanceof ClassroomActivity) {
			activity = (ClassroomActivity) getActivity();
		}
		return activity;
	}

	private void initView() {
		// Runs after initData so the first layout pass already counts the loaded tags.
		listAdapter = new ListViewAdapter();
		listview.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		

	}

	private void initData() {
		// getInt yields 0 when the key is absent; getArguments must be non-null, so arguments have
		// to be set before the dialog is shown.
		courseId = getArguments().getInt(BUNDEL_COURSEID);
		HashMap<Integer, CourseTagInfo> courseTagHash = CourseInfoModule
				.getInstance().getTagsByGroupId(courseId);
		// HashMap iteration has no set order, so the rows need not follow the tag keys; a null or
		// empty map leaves the list empty.
		if (courseTagHash != null && courseTagHash.size() != 0) {
			Iterator<Map.Entry<Integer, CourseTagInfo>> iterator = courseTagHash
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, CourseTagInfo> entry = iterator.next();
				CourseTagInfo value = entry.getValue();
				tagInfos.add(value);
			}
		}
	}

	private class ListViewAdapter extends BaseAdapter {
		/**
		 * The row currently in edit mode, or null; ok() prefers its text over the typed text.
		 */
		public Holder openHolder = null;

		public Holder getOpenHolder() {
			return openHolder;
		}

		public void openHolder(Holder holder, int type) {
			// Closing first keeps at most one row in edit mode and commits the previous row's edit
			// before the new one opens.
			closeHolder();
			holder.openEdit(type);
			openHolder = holder;
		}

		public void closeHolder() {
			if (openHolder != null) {
				openHolder.closeEdit();
			}
			openHolder = null;
		}

		@Override
		public int getCount() {
			return tagInfos.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return tagInfos.get(position);
		}

		@Override
		public View getView(int position,  View convertView,
				 ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_listview_label_make, null);
			}
			// A fresh Holder is injected on each call and replaces the tag on a recycled view, so
			// the view's tag points at the row's current tag info.
			Holder holder = new Holder();
			CourseTagInfo info = tagInfos.get(position);
			holder.position = position;
			holder.courseTagInfo = info;
			ViewUtils.inject(holder, convertView);
			holder.textLabel.setText(info.content);
			holder.editLabel.setText(info.content);
			// Both views were just given info.content, so closeEdit finds no change and calls no
			// changeTags; here it only resets visibility and hides the keyboard.
			holder.closeEdit();
			convertView.setTag(holder);
			return convertView;
		}

		class Holder {
			int position = 0;
			@ViewInject(R.id.text_label)
			TextView textLabel;
			@ViewInject(R.id.edit_label)
			EditText editLabel;			
			@ViewInject(R.id.item_bg)
			FrameLayout itemBG;
			CourseTagInfo courseTagInfo;

			public void openEdit(int type) {
				// Only type 0 switches the row into edit mode; any other value leaves it as it is.
				if(type == 0){
				textLabel.setVisibility(View.GONE);
				editLabel.setVisibility(View.VISIBLE);
				
				editLabel.setText(textLabel.getText().toString().trim());
				editLabel.requestFocus();
				}
			}

			public void closeEdit() {
				editLabel.setVisibility(View.GONE);
				textLabel.setVisibility(View.VISIBLE);
				String text = editLabel.getText().toString().trim();
				// Commits only a changed, non-blank edit: content "abc" edited to "abd" updates
				// the label and the tag and calls changeTags with type 3, while a blank edit is
				// dropped and the old text stays shown.
				if (!courseTagInfo.content.equals(text) && !TextUtils.isEmpty(text)) {
					textLabel.setText(text);
					courseTagInfo.content = text;
					changeTags( courseTagInfo, 3);
				}
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(editLabel.getWindowToken(), 0); 
			}

			/**
			 * Reads the shown label, that is the last committed text, not a pending edit.
			 */
			public String getText() {
				return textLabel.getText().toString().trim();
			}
		}
	}

	private void changeTags(CourseTagInfo courseTagInfo, int type) {
		// Delegates to the shared CourseInfoModule instance; callers pass 1 for a typed label and
		// 3 for an edited row.
		CourseInfoModule.getInstance().changeTags(courseTagInfo, type);
	}
}
