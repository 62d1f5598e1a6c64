/*
 * Manages discussion groups. Groups are kept in a local database and in an in-memory map keyed by
 * id. Every server operation goes through httpGroupInfo, which sends a type code: 1 from
 * createRoom, 2 from enterRoom, 3 from exitRoom, 4 from the search and by-id lookups, 5 from
 * my-groups. Create, search and my-groups responses are parsed and saved. Search and my-groups
 * results also fill searchList or myTalkList, and observers are told with "searchTalk" or
 * "myTalk".
 */
package com.evvozo.module;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.evvozo.angleclass.MyApplication;
import com.evvozo.core.MVC_M;
import com.evvozo.module.bean.GroupInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.net.WENetError;
import com.evvozo.util.Log;
import com.evvozo.util.Tools;
import com.evvozo.util.Utils;
import com.evvozo.yuntongxun.group.GroupService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组数据类
 *
 */
public class GroupInfoModule extends MVC_M{

    public static final String TAG = GroupInfoModule.class.getSimpleName();

    private static GroupInfoModule instance;
    private static final String dbName = "com.evvozo.group";
    /**
     * In-memory copy of saved groups keyed by id; getGroupInfo uses it when the database gives
     * nothing.
     */
    private HashMap<Integer, GroupInfo> allGroups = new HashMap<>();//群组缓存对应的键：value
    private List<GroupInfo> myTalkList = new ArrayList<>();
    private List<GroupInfo> searchList = new ArrayList<>();
    private DbUtils db = null ;

    /**
     * The database and table are created here; a failure is only printed, and the module is still
     * built.
     */
    private GroupInfoModule(){
        db = DbUtils.create(MyApplication.getInstance(), dbName);
        try {
            db.createTableIfNotExist(GroupInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static GroupInfoModule getInstance(){
        if(instance == null){
            instance = getSynInstance();
        }
        return instance ;
    }

    private static synchronized GroupInfoModule getSynInstance(){
        if(instance== null){
            instance = new GroupInfoModule();
        }
        return instance;
    }

    //保存群组到到数据库
    public void saveGroupInfo(GroupInfo info){
        // The cache is written only after the database save and the GroupService sync both
        // succeed; an exception from either is printed and the cache is left as it was.
        if(info != null){
            try {
                db.saveOrUpdate(info);
                GroupService.syncGroupInfo(info.ground_id);
                if(allGroups != null ){
                    allGroups.put(info.id,info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cache fallback sits in finally, so it also runs when the database query throws; a null
     * id returns null at once.
     */
    public GroupInfo getGroupInfo(Integer id) {
        if (id == null) {
            return null;
        }

        GroupInfo info = null;
        try {
            info = db.findFirst(Selector.from(GroupInfo.class).where("id", "=", id));
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // 数据库中没有时从缓存中取
            if(info == null && allGroups != null){
                info = allGroups.get(id);
            }
        }
        return info;
    }


    public void saveGroupInfo(JSONArray ja) {
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = (JSONObject) ja.opt(i);
                saveGroupInfo(jo);
            }
        }
    }

    /**
     * Copies the listed keys as strings and returns the new GroupInfo even when saving it failed;
     * a null object returns null.
     */
    public GroupInfo saveGroupInfo(JSONObject jo) {
        if (jo == null) {
            return null;
        } else {
            GroupInfo groupInfo = new GroupInfo();
            String[] keys = {"id", "group_id", "description", "create_time", "name", "address", "icon_url", "number"};

            for (String key : keys) {
                groupInfo.setByKey(key, Tools.getJsonString(jo, key));
            }
            saveGroupInfo(groupInfo);

            return groupInfo;
        }
    }
    public void getHttpMyGroupInfo(LNetCallback cb) {
        httpGroupInfo(5, null, null, null, null, null, cb);
    }
    public void getHttpGroupInfoById(int id){
        // The id travels as the search keyword text, for example 12 becomes "12", under type 4.
        getHttpGroupInfo(""+id,null);
    }
    public void getHttpGroupInfo(String info,LNetCallback cb) {
        httpGroupInfo(4, null, null, null, null, info, cb);
    }

    // 加入群组
    public void enterRoom(int id){
        enterRoom(id,null);
    }
    public void enterRoom(int id,LNetCallback cb){
        httpGroupInfo(2,id,null,null,null,null,cb);
    }
    // 退出群组
    public void exitRoom(int id){

    }
    public void exitRoom(int id,LNetCallback cb){
        httpGroupInfo(3,id,null,null,null,null,cb);
    }

    // 创建群组
    public void createRoom(String title,String address,String description){

    }
    public void createRoom(String title,String address,String description,LNetCallback cb){
        httpGroupInfo(1,null,title,address,description,null,cb);
    }

    /**
     * cb runs after this module's own handling, whatever the response code, so callers see caches
     * and lists already updated; an exception while parsing ends the callback before cb is
     * reached.
     */
    public void httpGroupInfo(final int ltype, Integer tid, String title, String address, String description, String keyword, final LNetCallback cb){
        WENet.discussionGroup(ltype, tid, title, address, description, keyword, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) throws Exception {
                Log.v(TAG, "讨论组操作，type = " + ltype + ",rsp = " + rsp.getCode());
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    if (ltype == 1) {
                        // A create response carries the single new group under "tg".
                        saveGroupInfo(rsp.getRoot().getJSONObject("tg"));
                    } else if (ltype == 4) { //获取讨论组内容
                        saveGroupInfo(rsp.getRoot().getJSONArray("tgs"));
                        // Each group is parsed and saved again so its GroupInfo object can go into
                        // searchList; the list is cleared first, so it holds only this search.
                        JSONArray ja = rsp.getRoot().getJSONArray("tgs");
                        searchList.clear();
                        if (ja != null && ja.length() != 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = (JSONObject) ja.opt(i);
                                GroupInfo group = saveGroupInfo(jo);
                                searchList.add(group);
                            }
                        }
                        // An empty result is notified too, so the shown list empties.
                        setChanged();
                        notifyObservers("searchTalk");
                    } else if (ltype == 5) {
                        Log.v(TAG, "成功了");
                        saveGroupInfo(rsp.getRoot().getJSONArray("tgs"));
                        JSONArray jm = rsp.getRoot().getJSONArray("tgs");
                        myTalkList.clear();
                        // Observers hear "myTalk" only when at least one group came back; an empty
                        // result clears myTalkList without a notification.
                        if (jm != null && jm.length() > 0) {
                            for (int i = 0; i < jm.length(); i++) {
                                JSONObject jo = (JSONObject) jm.opt(i);
                                GroupInfo group = saveGroupInfo(jo);
                                myTalkList.add(group);
                            }
                            Log.v(TAG, "保存完了，长度 = " + myTalkList.size());
                            setChanged();

                            notifyObservers("myTalk");
                        }
                    }
                } else if (rsp.getCode() == LNet.S_SERVER_ERROR) {
                    Utils.showToast("用户不存在");
                } else {
                    WENetError.showErrorToast(rsp.getWeNetError());
                }
                //外部调用
                if (cb != null) {
                    cb.doAction(rsp);
                }

            }
        });
    }

    /**
     * Returns the live list, which the next search clears and refills.
     */
    public List getSearchList() {
        return searchList;
    }

    public List getMyList() {
        Log.v(TAG, "获取我的讨论组" + myTalkList.size());
        return myTalkList;
    }


}
