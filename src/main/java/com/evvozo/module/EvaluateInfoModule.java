/*
 * Loads the comments of a class from the server and keeps them in one shared list. A successful
 * response's "comments" array is parsed into EvaluateInfo objects, and each commenter is recorded
 * in UserInfoModule. Observers are then told with the tag "evaluate". Other response codes are
 * only logged, so the list keeps its previous contents. The singleton uses the same two-step check
 * as the other modules: a lock-free test, then a synchronized re-check before creating.
 */
package com.evvozo.module;

import android.util.Log;

import com.evvozo.core.MVC_M;
import com.evvozo.module.bean.EvaluateInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论的数据类
 *
 */
public class EvaluateInfoModule extends MVC_M {

    public static final String TAG = EvaluateInfoModule.class.getSimpleName();
    private static EvaluateInfoModule instance;

    private List<EvaluateInfo> evaList = new ArrayList<>();//评论列表
    public static EvaluateInfoModule getInstance() {
        if (instance == null) {
            instance = synInstance();
        }
        return instance;
    }
    private static synchronized EvaluateInfoModule synInstance() {
        if (instance == null) {
            instance = new EvaluateInfoModule();
        }
        return instance;
    }
    public void EvaluateInfoModule(){

    }

    /**
     * Works asynchronously: the list is filled and observers are notified inside the callback, not
     * before this method returns.
     */
    public void getHttpEvaluateInfo(int classid) {
        WENet.getCommentList(classid, null, null, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                Log.d(TAG, "课程评论列表 rsp = " + rsp.getCode());
                // Only the success code leads to parsing; every other code leaves evaList and
                // observers untouched.
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    JSONArray ja = Tools.getJsonArray(rsp.getRoot(),"comments");
                    getJsonEvaluate(ja);
                }
            }
        });
    }
    /**
     * 将json转换为评论，加入到评论列表中
     * @param jsonArray
     * @return
     */
    public List<EvaluateInfo> getJsonEvaluate(JSONArray jsonArray) {
        // Cleared before filling, so the list mirrors only the latest array; jsonArray must not be
        // null.
        evaList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject js = (JSONObject) jsonArray.opt(i);
            EvaluateInfo obj = new EvaluateInfo();

            String[] keys = {"classid", "content","create_time","star"};
            for (String key : keys) {
                obj.setByKey(key, Tools.getJsonString(js, key));
            }

            //获取人数据
            String[] keysu = {"id", "nickname"};
            // The commenter comes from the nested "user" object, and its id is copied onto the
            // comment as userid.
            JSONObject createObj = Tools.getJSONObject(js, "user");
            UserInfo createUser = new UserInfo();
            for (String k : keysu) {
                createUser.setByKey(k, Tools.getJsonString(createObj, k));
            }
            obj.setByKey("userid",Tools.getJsonString(createObj, "id"));
            UserInfoModule.getInstance().setUserInfo(createUser);
            // Every comment is added in array order, with no check for duplicates.
            evaList.add(obj);
        }
        //数据更新了，通知
        setChanged();
        notifyObservers("evaluate");
        return evaList;
    }
    /**
     * 检查是否已经存在该评论
     * @param evaluate
     * @param list
     */
    private void checkAndSave(EvaluateInfo evaluate, List<EvaluateInfo> list) {
        Boolean isExist = false;
        if (list != null) {
            for (EvaluateInfo c : list) {
                if (c.classid == evaluate.classid) {
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist)  list.add(evaluate);
    }
    /**
     * Returns null, not an empty list, when there are no comments; otherwise it returns the live
     * list, which later parses clear and refill.
     */
    public List getEvaluateList() {
        if(evaList == null || evaList.size() == 0 ) {
            com.evvozo.util.Log.d(TAG, "所有评论 = " + evaList);
            return null;
        }else{
            com.evvozo.util.Log.d(TAG,"所有评论 = "+evaList.size());
            return evaList;
        }
    }
    private void sortListNew(List<EvaluateInfo> list) {
        Collections.sort(list, new Comparator<EvaluateInfo>() {
            @Override
            public int compare(EvaluateInfo t1, EvaluateInfo t2) {
                return -(t1.create_time.compareTo(t2.create_time));

            }
        });
    }
}
