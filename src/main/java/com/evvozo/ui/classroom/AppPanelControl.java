/*
 * Builds the list of Capability entries for the classroom app panel from string-resource ids.
 * getCapability() picks one label table: the call table when the static call switch is on and the
 * SDK reports media support, otherwise the teacher or student table. Each entry pairs a label from
 * that table with the label at the same index in its partner table (the call table is its own
 * partner). The icon is chosen from the first label, and both labels are resolved through the
 * ClassroomActivity given to the constructor.
 */
package com.evvozo.ui.classroom;

import com.evvozo.angleclass.R;
import com.evvozo.customviews.Capability;
import com.evvozo.yuntongxun.SDKCoreHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用面板配置文件
 * <p/>
 */
public class AppPanelControl {

    //是否显示通话功能
    private static boolean isShowVoipCall = true;
    /**
     * Used only to resolve label strings in getCapability(int, int), so it must be non-null before
     * a list is built.
     */
    private ClassroomActivity mContext;

    public AppPanelControl(ClassroomActivity context) {
        mContext = context;
    }

    /**
     * The switch is static, so it applies to every instance and to lists built after the call;
     * lists already returned keep their entries.
     */
    public static void setShowVoipCall(boolean isShowVoipCall) {
        AppPanelControl.isShowVoipCall = isShowVoipCall;
    }

    /**
     * 老师的功能列表
     */
    public int[] teacherCap = {
            R.string.app_panel_pic,
            R.string.app_panel_bo1,
            R.string.app_panel_allow_questions,
            R.string.app_panel_just_question,
            R.string.app_panel_gag,
            R.string.class_start,
            R.string.app_panel_add_labels,

            R.string.app_panel_add_white
    };

    /**
     * Second labels for the teacher panel, matched to teacherCap by index: index 3 pairs
     * app_panel_just_question with app_panel_all, index 4 app_panel_gag with app_panel_remove_gag
     * and index 5 class_start with class_end, the rest repeat the first label. It must be at least
     * as long as teacherCap, because getCapability() indexes it with teacherCap's length.
     */
    public int[] teacherCap2 = {
            R.string.app_panel_pic,
            R.string.app_panel_bo1,
            R.string.app_panel_allow_questions,
            R.string.app_panel_all,
            R.string.app_panel_remove_gag,
            R.string.class_end,
            R.string.app_panel_add_labels,

            R.string.app_panel_add_white
    };
    /**
     * 学生的功能列表
     */
    public int[] studentCap = {
            R.string.app_panel_pic,
            R.string.app_panel_question,
            R.string.app_panel_techer,
            R.string.app_panel_good,
            R.string.app_panel_bo1,
            R.string.app_panel_file,
            R.string.course_comments,
            R.string.app_panel_label
    };

    /**
     * Partner of studentCap by index; only index 2 differs (app_panel_techer against
     * app_panel_all), and it must be at least as long as studentCap.
     */
    public int[] studentCap2 = {
            R.string.app_panel_pic,
            R.string.app_panel_question,
            R.string.app_panel_all,
            R.string.app_panel_good,
            R.string.app_panel_bo1,
            R.string.app_panel_file,
            R.string.course_comments,
            R.string.app_panel_label
    };
    public int[] discussionTeacher1 = {
            R.string.app_panel_pic,
            R.string.app_panel_add_labels,
            R.string.app_panel_allow_questions,
            R.string.app_panel_gag,
            R.string.app_panel_just_question,
            R.string.app_panel_add_white,
            R.string.app_panel_file,
    };
    public int[] discussionTeacher2 = {
            R.string.app_panel_pic,
            R.string.app_panel_add_labels,
            R.string.app_panel_allow_questions,
            R.string.app_panel_remove_gag,
            R.string.app_panel_all,
            R.string.app_panel_add_white,
            R.string.app_panel_file
    };
    public int[] discussionStudent1 = {
            R.string.app_panel_pic,
            R.string.app_panel_add_labels,
            R.string.app_panel_question,
            R.string.app_panel_techer,
            R.string.app_panel_bo1,
            R.string.app_panel_good,
            R.string.app_panel_file
    };
    public int[] discussionStudent2 = {
            R.string.app_panel_pic,
            R.string.app_panel_add_labels,
            R.string.app_panel_question,
            R.string.app_panel_all,
            R.string.app_panel_bo1,
            R.string.app_panel_good,
            R.string.app_panel_file
    };
    public int[] resIcon = {
            R.mipmap.icon_collection,
            R.mipmap.icon_eye,
            R.mipmap.icon_find,
            R.mipmap.icon_good,
            R.mipmap.icon_labels,
            R.mipmap.icon_picture,
            R.mipmap.icon_question,
    };
    /**
     * 通话的功能列表
     */
    public int[] capVoip = {
            R.string.app_panel_pic,
            R.string.app_panel_tackpic,
            R.string.app_panel_file,
            R.string.app_panel_voice,
            R.string.app_panel_video
    };

    /**
     * A fresh list is built on each call; adding at the current size appends, so entries keep
     * table order.
     */
    public List<Capability> getCapability() {
        List<Capability> capabilities = new ArrayList<>();
        // The call table takes precedence over the role tables whenever both conditions hold, and
        // because it pairs each label with itself both labels of a call entry are the same text.
        if (isShowVoipCall && SDKCoreHelper.getInstance().isSupportMedia()) {
            for (int i = 0; i < capVoip.length; i++) {
                Capability capability = getCapability(capVoip[i], capVoip[i]);
                capabilities.add(capabilities.size(), capability);
            }
        } else {
            // A return of 0 selects the teacher tables; any other value selects the student
            // tables.
            if (ClassroomChatFragment.judegeIsTeacher() == 0) {
                for (int i = 0; i < teacherCap.length; i++) {
                    Capability capability = getCapability(teacherCap[i], teacherCap2[i]);
                    capabilities.add(capabilities.size(), capability);
                }
            } else {
                for (int i = 0; i < studentCap.length; i++) {
                    Capability capability = getCapability(studentCap[i], studentCap2[i]);
                    capabilities.add(capabilities.size(), capability);
                }
            }

        }
        return capabilities;
    }

    /**
     * The icon depends on resid alone, so resid2 never changes it; a label with no case, such as
     * app_panel_bo1 or the call labels app_panel_tackpic, app_panel_voice and app_panel_video,
     * keeps -1. Example: teacherCap[4] with teacherCap2[4] gives the gag and remove-gag texts and
     * icon_gag.
     */
    private Capability getCapability(int resid, int resid2) {
        Integer res = -1;
        switch (resid) {
            case R.string.app_panel_pic:
                res = R.mipmap.icon_picture;
                break;
            // icon_eye is shared with app_panel_techer, and icon_labels is shared by
            // app_panel_add_labels and app_panel_label.
            case R.string.app_panel_just_question:
                res = R.mipmap.icon_eye;
                break;
            case R.string.app_panel_add_labels:
                res = R.mipmap.icon_labels;
                break;
            case R.string.app_panel_add_white:
                res = R.mipmap.icon_add_white;
                break;
            case R.string.app_panel_good:
                res = R.mipmap.icon_good;
                break;
            case R.string.app_panel_allow_questions:
                res = R.mipmap.icon_allow_question;
                break;
            case R.string.class_start:
                res = R.mipmap.icon_start_class;
                break;
            case R.string.app_panel_label:
                res = R.mipmap.icon_labels;
                break;
            case R.string.app_panel_gag:
                res = R.mipmap.icon_gag;
                break;
            case R.string.app_panel_techer:
                res = R.mipmap.icon_eye;
                break;
            case R.string.course_comments:
                res = R.mipmap.icon_comments;
                break;
            case R.string.app_panel_question:
                res = R.mipmap.icon_question;
                break;
            case R.string.app_panel_file:
                res = R.mipmap.icon_collection;
                break;

        }
        Capability capability = new Capability(mContext.getString(resid)
                , mContext.getString(resid2)
                , res);
        // Callers can tell entries apart by the first label's resource id rather than by its text.
        capability.setId(resid);
        return capability;
    }

}
