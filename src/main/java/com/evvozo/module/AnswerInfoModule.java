/*
 * Keeps one shared list of answers parsed from a JSON array, together with the answering user of
 * each. Parsing replaces the list, records each user in UserInfoModule, and tells observers with
 * the tag "answer". The list is handed out directly rather than as a copy.
 */
package com.evvozo.module;

import com.evvozo.core.MVC_M;
import com.evvozo.module.bean.AnswerInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.util.Log;
import com.evvozo.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答案的数据类
 *
 */
public class AnswerInfoModule extends MVC_M {

    public static final String TAG = AnswerInfoModule.class.getSimpleName();
    private static AnswerInfoModule instance;

    private List<AnswerInfo> answerList = new ArrayList<>();//答案列表
    /**
     * Checks without a lock first, then falls back to the synchronized synInstance, which checks
     * again before creating, so concurrent first calls share one instance.
     */
    public static AnswerInfoModule getInstance() {
        if (instance == null) {
            instance = synInstance();
        }
        return instance;
    }
    private static synchronized AnswerInfoModule synInstance() {
        if (instance == null) {
            instance = new AnswerInfoModule();
        }
        return instance;
    }
    public void AnswerInfoModule(){
    }
    public void getHttpAnswerInfo(int type) {

    }
    /**
     * 将json转换为答案，加入到答案列表中
     * @param jsonArray
     * @return
     */
    public List<AnswerInfo> getJsonAnswer(JSONArray jsonArray) {
        // The list is emptied first, so it holds only this array's answers; jsonArray must not be
        // null.
        answerList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject js = (JSONObject) jsonArray.opt(i);
            AnswerInfo answer = new AnswerInfo();

            String[] keys = {"id", "content"};
            for (String key : keys) {
                answer.setByKey(key, Tools.getJsonString(js, key));
            }

            //获取人数据
            String[] keysu = {"id", "nickname"};
            // The answering user comes from the nested "who" object; its id is also stored on the
            // answer as answer_user.
            JSONObject createObj = Tools.getJSONObject(js, "who");
            UserInfo createUser = new UserInfo();
            for (String k : keysu) {
                createUser.setByKey(k, Tools.getJsonString(createObj, k));
            }
            answer.setByKey("answer_user", Tools.getJsonString(createObj, "id"));
            UserInfoModule.getInstance().setUserInfo(createUser);
            // An answer whose id matches one already added in this pass is skipped, so a duplicate
            // in the array keeps its first occurrence.
            checkAndSave(answer, answerList);
        }
        //数据更新了，通知
        setChanged();
        notifyObservers("answer");
        return answerList;
    }

    /**
     * 检查是否已经存在该答案
     * @param answer
     * @param list
     */
    private void checkAndSave(AnswerInfo answer, List<AnswerInfo> list) {
        Boolean isExist = false;
        if (list != null) {
            for (AnswerInfo c : list) {
                if (c.id == answer.id) {
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist)  list.add(answer);
    }
    /**
     * Returns null rather than an empty list when there are no answers; otherwise it returns the
     * live list.
     */
    public List getAnswerList() {
        if(answerList == null || answerList.size() == 0 ) {
            Log.d(TAG, "所有答案 = " + answerList);
            return null;
        }
        return answerList;
    }
    private void sortListNew(List<AnswerInfo> list) {

    }
}
