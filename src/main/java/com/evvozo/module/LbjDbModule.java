/*
 * Wraps one xUtils SQLite database, opened on first use from the application context, to store
 * per-course settings and a table of teacher config rows. Course settings are saved or updated one
 * object at a time and read back by course id. Teacher configs are bulk-inserted from JSON and
 * looked up as the highest tier whose exp threshold the given value reaches. Database errors are
 * printed and swallowed throughout.
 */
package com.evvozo.module;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.evvozo.angleclass.MyApplication;
import com.evvozo.core.MVC_M;
import com.evvozo.module.bean.CourseSettingInfo;
import com.evvozo.module.bean.TeacherConfigInfo;
import com.evvozo.util.Tools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbjDbModule extends MVC_M {
    public static final String TAG = LbjDbModule.class.getSimpleName();
    private static final String dbName = "com.evvozo.dbname";
    private DbUtils db = null;

    private static LbjDbModule instance = null;

    public static LbjDbModule getInstance() {
        if (instance == null) {
            instance = getSynInstance();
        }
        return instance;
    }

    private static synchronized LbjDbModule getSynInstance() {
        if (instance == null) {
            instance = new LbjDbModule();
        }
        return instance;
    }

    private LbjDbModule() {
        db = DbUtils.create(MyApplication.getInstance(), dbName);
    }

    public void saveCourseSetting(CourseSettingInfo csi) {
        // Settings without a course id are ignored rather than stored.
        if (csi != null && csi.courseid != null)
            try {
                db.saveOrUpdate(csi);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    public CourseSettingInfo getCourseSetting(String courseId) {
        CourseSettingInfo csi = null;
        if (courseId == null)
            return csi;
        try {

            csi = db.findFirst(Selector.from(CourseSettingInfo.class).where("courseid", "=",
                    courseId));
            if (csi != null) {
                return csi;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs for a miss and for a query exception alike, so any non-null courseId yields a
            // non-null result; the default object is not saved.
            if (csi == null) {
                csi = new CourseSettingInfo();
                csi.courseid = courseId;
            }
        }
        return csi;
    }

    public void saveTeacherConfig(JSONArray ja) {
        for (int i = 0; i < ja.length(); i++) {
            JSONObject js = (JSONObject) ja.opt(i);
            TeacherConfigInfo tea = new TeacherConfigInfo();
            String[] keys = new String[] {
                    "exp", "invite_bean", "name"
            };
            // Only these three fields are copied; each array element becomes a new row, and a
            // failed insert is printed while the loop goes on to the next element.
            for (String key : keys) {
                tea.setByKey(key, Tools.getJsonString(js, key));
            }
            try {
                db.save(tea);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public TeacherConfigInfo getTeacherConfig(Integer exp) {
        TeacherConfigInfo tea = null;
        if (exp == null)
            return tea;
        try {
            List<TeacherConfigInfo> tealist = db.findAll(Selector.from(TeacherConfigInfo.class).orderBy("exp"));
            for (TeacherConfigInfo item : tealist) {
            }
            // Rows come back sorted by ascending exp, so scanning from the end returns the highest
            // tier not above exp: with tiers 0, 100 and 500, an exp of 250 returns the 100 row,
            // and an exp below every tier returns null.
            for (int i = tealist.size() - 1; i >= 0; i--) {
                tea = tealist.get(i);
                if (exp >= tea.exp) {
                    return tea;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
