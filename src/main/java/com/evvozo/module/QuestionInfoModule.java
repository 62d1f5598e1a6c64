/*
 * Holds five in-memory question lists for a singleton observable model: newest, hot, the user's
 * own, ones the user answered, and search results. The fetch methods page from a list's current
 * size, request the next five through WENet, turn each returned JSON question into a QuestionInfo
 * with getJsonQuestion, append it with checkAndSave unless its id is already present, and notify
 * observers with a tag string naming the list. Getters hand out the live lists rather than copies,
 * and the clean methods empty them so the next fetch starts again at 0. Parsing also registers
 * each creator and invitee with UserInfoModule.
 */
package com.evvozo.module;

import com.evvozo.core.MVC_M;
import com.evvozo.module.bean.QuestionInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.util.Log;
import com.evvozo.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionInfoModule extends MVC_M {
    public static final String TAG = QuestionInfoModule.class.getSimpleName();
    /**
     * Page size: each fetch asks for the range from the current list size to five more, and
     * filterAllList treats a size that is not a multiple of it as the end of the results.
     */
    private int NUMBER = 5;
    private List<QuestionInfo> newQueList = new ArrayList<QuestionInfo>();
    private List<QuestionInfo> hotQueList = new ArrayList<QuestionInfo>();
    private List<QuestionInfo> filterList = new ArrayList<>();
    private List<QuestionInfo> mineQueList = new ArrayList<QuestionInfo>();
    private List<QuestionInfo> meAnsQueList = new ArrayList<QuestionInfo>();

    private static QuestionInfoModule instance = null;

    public static QuestionInfoModule getInstance() {
        if (instance == null) {
            instance = synInstance();
        }
        return instance;
    }

    private static synchronized QuestionInfoModule synInstance() {
        if (instance == null) {
            instance = new QuestionInfoModule();
        }
        return instance;
    }

    public void QuestionInfoModule() {
    }

    public void getHttpQuestionInfoAll() {
        // Paging is derived from what is already held: with 10 questions loaded, the request
        // covers 10 to 15; after cleanAllQuestion the next call starts again at 0.
        Integer start = newQueList.size(), end = start + NUMBER;
        WENet.questionSquare(start, end, 5, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                Log.d(TAG, "咨询广场 question = " + rsp.getCode() + "，类型，最新 = 1");
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    JSONArray jsonArray = Tools.getJsonArray(rsp.getRoot(), "questions");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = (JSONObject) jsonArray.opt(i);
                            QuestionInfo que = getJsonQuestion(js);
                            checkAndSave(que, newQueList);
                            // Observers are notified once per question in the response, including
                            // ones checkAndSave skipped as duplicates; an empty or missing array
                            // notifies no one.
                            setChanged();
                            notifyObservers("allQue");
                        }
                    }
                }
            }
        });
    }

    public List getAllQueList() {
        List<QuestionInfo> reList = null;
        // Returns null instead of an empty list, so callers must check for null; getHotQueList
        // does the same, while the mine and my-answers getters return the empty list.
        if (newQueList != null && newQueList.size() != 0) {
            Log.d(TAG, "所有问题 = " + newQueList.size());
            reList = newQueList;
        } else {
            Log.v(TAG, "所有问题 = " + newQueList);
        }
        return reList;
    }

    /**
     * Clearing resets the paging start to 0 and notifies with the same tag the fetch uses, so
     * views can empty themselves.
     */
    public void cleanAllQuestion() {
        newQueList.clear();
        setChanged();
        notifyObservers("allQue");
    }

    public void getHttpQuestionInfoHot() {
        // Same paging and merge path as the newest list, but appends to hotQueList and notifies
        // with "hotQue".
        Integer start = hotQueList.size(), end = start + NUMBER;
        WENet.questionSquare(start, end, 6, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                Log.d(TAG, "咨询广场 question = " + rsp.getCode() + "，类型，最热 = " + 1);
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    JSONArray jsonArray = Tools.getJsonArray(rsp.getRoot(), "questions");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = (JSONObject) jsonArray.opt(i);
                            QuestionInfo que = getJsonQuestion(js);
                            checkAndSave(que, hotQueList);
                            setChanged();
                            notifyObservers("hotQue");
                        }
                    }
                }
            }
        });
    }

    public List getHotQueList() {
        List<QuestionInfo> reList = null;
        if (hotQueList != null && hotQueList.size() != 0) {
            Log.d(TAG, "最热问题 = " + hotQueList.size());
            reList = hotQueList;
        }
        return reList;
    }

    public void cleanHotQuestion() {
        hotQueList.clear();
        setChanged();
        notifyObservers("hotQue");
    }

    public void getHttpQuestionInfoMine() {
        // Pages into mineQueList with the same merge path, notifying "mineQue" once per parsed
        // question.
        Integer start = mineQueList.size(), end = start + NUMBER;
        WENet.questionSquare(start, end, 2, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                Log.d(TAG, "咨询广场 question = " + rsp.getCode() + "，类型，我的咨询 = " + 2);
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    JSONArray jsonArray = Tools.getJsonArray(rsp.getRoot(), "questions");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = (JSONObject) jsonArray.opt(i);
                            QuestionInfo que = getJsonQuestion(js);
                            checkAndSave(que, mineQueList);
                            setChanged();
                            notifyObservers("mineQue");
                        }
                    }
                }
            }
        });
    }

    public List getMineQueList() {
        // Always returns the live list, empty or not; the size check does not change the result.
        List<QuestionInfo> reList = mineQueList;
        if (mineQueList != null && mineQueList.size() != 0) {
            reList = mineQueList;
        }
        return reList;
    }

    public void cleanMineQuestion() {
        mineQueList.clear();
        setChanged();
        notifyObservers("mineQue");
    }

    public void getHttpQuestionInfoMeAnswer() {
        // Same flow for meAnsQueList, tagged "meAnsQue".
        Integer start = meAnsQueList.size(), end = start + NUMBER;
        WENet.questionSquare(start, end, 3, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                Log.d(TAG, "咨询广场 question = " + rsp.getCode() + "，类型，我参与的 = " + 3);
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    JSONArray jsonArray = Tools.getJsonArray(rsp.getRoot(), "questions");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = (JSONObject) jsonArray.opt(i);
                            QuestionInfo que = getJsonQuestion(js);
                            checkAndSave(que, meAnsQueList);
                            setChanged();
                            notifyObservers("meAnsQue");
                        }
                    }
                }
            }
        });
    }

    public List getMeAnsQueList() {
        List<QuestionInfo> reList = meAnsQueList;
        if (meAnsQueList != null && meAnsQueList.size() != 0) {
            reList = meAnsQueList;
        }
        return reList;
    }

    public void cleanMeAnsQuestion() {
        // Unlike the other clean methods, notifies only when something was actually removed.
        if (meAnsQueList != null && meAnsQueList.size() > 0) {
            meAnsQueList.clear();
            setChanged();
            notifyObservers("meAnsQue");
        }
    }

    public QuestionInfo getJsonQuestion(JSONObject js) {
        QuestionInfo que = new QuestionInfo();
        String[] keys = new String[]{
                "id", "like", "read_times", "answers_num", "create_time", "share_times",
                "title", "lite_content", "i_like"
        };
        // Each key is read as a string and handed to setByKey, so any conversion to the bean's
        // field types happens there.
        for (String key : keys) {
            que.setByKey(key, Tools.getJsonString(js, key));
        }
        String[] keysu = new String[]{
                "id", "nickname"
        };
        // The creator is registered in UserInfoModule as a side effect, and the question keeps
        // only the creator's id under "create_user".
        JSONObject createObj = Tools.getJSONObject(js, "create_user");
        UserInfo createUser = new UserInfo();
        for (String k : keysu) {
            createUser.setByKey(k, Tools.getJsonString(createObj, k));
        }
        que.setByKey("create_user", Tools.getJsonString(createObj, "id"));

        UserInfoModule.getInstance().setUserInfo(createUser);

        ArrayList<Long> inviteIds = new ArrayList<>();
        String nicks = null;
        JSONArray inviteArr = Tools.getJsonArray(js, "invite_users");
        // Invitees are also registered with UserInfoModule; their nicknames are joined with
        // commas, so invitees "a" and "b" give "a,b", and no invitees leaves "invite_users" null.
        if (inviteArr != null) {
            for (int i = 0; i < inviteArr.length(); i++) {
                UserInfo invite = new UserInfo();
                for (String k : keysu) {
                    JSONObject obj = (JSONObject) inviteArr.opt(i);
                    invite.setByKey(k, Tools.getJsonString(obj, k));
                }
                UserInfoModule.getInstance().setUserInfo(invite);
                inviteIds.add(i, invite.id);
                if (nicks != null)
                    nicks += "," + invite.nickname;
                else
                    nicks = invite.nickname;
            }
        }
        que.setByKey("invite_users", nicks);
        return que;
    }

    /**
     * Adds ques to the end of list unless an entry with an equal id is already there; two null ids
     * count as equal, so at most one id-less question is kept per list.
     */
    private void checkAndSave(QuestionInfo ques, List<QuestionInfo> list) {
        Boolean isExist = false;
        if (list != null) {
            for (QuestionInfo item : list) {
                if (item.id == null ? ques.id == null : item.id.equals(ques.id)) {
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist) {
            list.add(ques);
        }
    }

    /**
     * Searches the newest list first, then the mine list; within these the last match wins. If
     * still not found, the hot, search and my-answers lists give their first match. Null means
     * the id was not found.
     */
    public QuestionInfo getOneQuestion(int id) {
        QuestionInfo req = null;
        for (QuestionInfo q : newQueList) {
            if (q.id == id)
                req = q;
        }
        if (req == null && mineQueList != null && mineQueList.size() != 0)
            for (QuestionInfo qu : mineQueList) {
                if (qu.id == id)
                    req = qu;
            }
        for (List<QuestionInfo> list : java.util.Arrays.asList(hotQueList, filterList, meAnsQueList))
            for (QuestionInfo q : list) if (req == null && q.id == id) req = q;
        return req;
    }

    /****
     * @param type 1 最热 2 最新
     * @param fkey 搜索关键字
     */

    public List filterAllList(final int type, String fkey) {
        Log.d(TAG, "搜索的关键字 = " + fkey);
        Integer start = filterList.size(), end;
        // A partial last page means the server has no more: with 12 results held, 12 % 5 = 2 and
        // no request is sent; with 10, the request covers 10 to 15, and an empty list starts at 0.
        if (start % NUMBER > 0) {
            Log.v(TAG, "筛选课程，拉取完了,不用拉了");
        } else {
            end = start + NUMBER;
            // Each result goes through the same parse and de-duplicate path, but observers get a
            // single "filQue" notification after the whole array, even when it is empty.
            WENet.questionSearch(start, end, null, fkey, new LNetCallback() {

                @Override
                public void doAction(LRsp rsp) {
                    Log.d(TAG, "筛选 rsp = " + rsp.getCode());
                    if (rsp.getCode() == LNet.CSC_SUCCESS) {
                        JSONArray jsonArray = Tools.getJsonArray(rsp.getRoot(), "questions");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject js = (JSONObject) jsonArray.opt(i);
                                QuestionInfo que = getJsonQuestion(js);
                                checkAndSave(que, filterList);
                            }
                            setChanged();
                            notifyObservers("filQue");
                        }
                    }
                }
            });

            // Any type other than 1 sorts by newest. The sort reorders filterList in place and the
            // method returns that same live list, so anything the callback adds appears in it
            // without a new call.
            if (type == 1) {
                sortListHot(filterList);
            } else {
                sortListNew(filterList);
            }
            Log.d(TAG, "搜索的结果" + filterList.size());
        }
        return filterList;
    }

    //咨询
    public List getAllQueFilList(Integer type) {
        // Sorts the shared list in place on every read, so the order also changes for anyone
        // holding the list returned by filterAllList; returns null when there are no results.
        List<QuestionInfo> reList = null;
        if (filterList != null && filterList.size() != 0) {
            Log.d(TAG, "筛选问题 = " + filterList.size());
            if (type == 1) {
                Log.v(TAG, "最热，排序");
                sortListHot(filterList);
            } else {
                Log.v(TAG, "最新，排序");
                sortListNew(filterList);
            }
            reList = filterList;
        }
        return reList;
    }

    private void sortListNew(List<QuestionInfo> queList) {
        Collections.sort(queList, new Comparator<QuestionInfo>() {
            public int compare(QuestionInfo t1, QuestionInfo t2) {
                // Negating compareTo puts the larger create_time first.
                return -t1.create_time.compareTo(t2.create_time);
            }
        });
    }

    private void sortListHot(List<QuestionInfo> queList) {
        Collections.sort(queList, new Comparator<QuestionInfo>() {
            public int compare(QuestionInfo t1, QuestionInfo t2) {
                // Negating the difference orders by read_times descending: 30 reads against 10
                // gives -20, so the 30-read question comes first.
                return -(t1.read_times - t2.read_times);
            }
        });
    }

    /**
     * Unlike the other clears, this sends no notification; the next filterAllList call starts
     * again from 0.
     */
    public void cleanAllQuestionFilter() {
        if (filterList != null && filterList.size() > 0)
            filterList.clear();
    }
}
