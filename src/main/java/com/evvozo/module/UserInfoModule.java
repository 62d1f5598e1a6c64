/*
 * Keeps the app's user state in one lazily created instance: the signed-in user (myself), a cache
 * of parsed users by id, student lists per class and a teacher list. Each getHttp* method starts a
 * WENet request whose callback parses the JSON response into UserInfo objects. The callback stores
 * them in these fields and notifies observers with a string tag ("myBean", "groupUser", "teacher",
 * "myNick", "myHead") so views can tell which part changed. getJsonUser also replaces myself when
 * the parsed phone number matches. Readers such as getGroupUser and getTeachersList only see data
 * after the matching request has completed.
 */
package com.evvozo.module;

import com.evvozo.core.MVC_M;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoModule extends MVC_M{

	public static final String TAG = UserInfoModule.class.getSimpleName();
	/**
	 * Student lists keyed by class id; getHttpGroupUser replaces each entry whole, and get returns
	 * null until that request succeeds.
	 */
	public HashMap<Integer,ArrayList<UserInfo>> groupUsers = new HashMap<Integer,ArrayList<UserInfo>>();
	/**
	 * Starts as an empty UserInfo, so id and phone_number are null until setMyself installs a
	 * parsed user.
	 */
	public UserInfo myself = new UserInfo();

	/**
	 * Cache of users parsed by getJsonUser, keyed by id; a later parse with the same id overwrites
	 * the entry, while setUserInfo only fills gaps.
	 */
	private HashMap<Long,UserInfo> userHash = new HashMap<Long, UserInfo>();
	
	private static volatile UserInfoModule instance;
	/**
	 * teaList and teaIdList are filled together by getJsonTeacher, so index i in both refers to
	 * the same teacher.
	 */
	private List<UserInfo> teaList = new ArrayList<UserInfo>();
	/**
	 * Reused result buffer for filterTeacherList; each call clears it, so a list returned earlier
	 * changes too.
	 */
	private List<UserInfo> filterList = new ArrayList<UserInfo>();
	private List<String> teaIdList = new ArrayList<String>();

	/**
	 * Lazy singleton: the unsynchronized null check avoids locking once the instance exists, and
	 * synInstance repeats the check under the class lock so only one instance is built.
	 */
	public static UserInfoModule getInstance(){
		if (instance==null) {
			instance = synInstance();
		}
		return instance;
	}
	private static synchronized UserInfoModule synInstance(){
		if (instance==null) instance = new UserInfoModule();
		return instance;
	}
	private UserInfoModule(){
		
	}
	
	public void getHttpUserInfo(){ 
		// Requires myself.id to be set, since the Long is unboxed to long for this call.
		getHttpUserInfo(myself.id);
	}
	public void getHttpUserInfo(long userid){
		WENet.getUser(userid, new LNetCallback(){
			@Override
			public void doAction(LRsp rsp) throws Exception {
				Log.v(TAG,"获取用户信息 rsp = "+rsp.getCode());
				// Only LNet.CSC_SUCCESS responses are parsed; any other code leaves myself
				// unchanged.
				if (rsp.getCode()==LNet.CSC_SUCCESS){
					JSONObject js = rsp.getRoot();
					js = Tools.getJSONObject(js, "user");
					// getJsonUser already caches the user and calls setMyself on a phone match, so
					// a matching response reaches setMyself here a second time and observers get
					// "myBean" twice.
					UserInfo me = getJsonUser(js);
					if (me!=null&&me.phone_number!=null&&me.phone_number.equals(myself.phone_number)) {
						setMyself(me);
					}
				}
			}
		});
	}
	public ArrayList<UserInfo> getGroupUser(int classId){
		return groupUsers.get(classId);
	}
	/**
	 * On success the list for classId is replaced, not merged. Observers are notified with
	 * "groupUser". Other response codes leave the old list in place.
	 */
	public void getHttpGroupUser(final int classId){
		WENet.getStudents(classId, null, null, new LNetCallback(){
			@Override
			public void doAction(LRsp rsp) {
				if (rsp.getCode()==LNet.CSC_SUCCESS){
					// Only id and nickname are read from each student entry, and the list keeps
					// the response order.
					JSONArray ja = Tools.getJsonArray(rsp.getRoot(),"students");
					ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
					for (int i=0;i<ja.length();i++){
						UserInfo user = getGroupUser(Tools.getJsonObjectByindex(ja, i));
						userList.add(user);
					}
					groupUsers.put(classId, userList);
					setChanged();
					notifyObservers("groupUser");
				}
			}
		});
	}
	
	/**
	 * Unlike getJsonUser, this overload neither puts the user into userHash nor touches myself.
	 */
	private UserInfo getGroupUser(JSONObject js){
		UserInfo user = new UserInfo();
		user.id = Tools.getJsonLong(js, "id");
		user.nickname = Tools.getJsonString(js, "nickname");
		return user;
	}

	public UserInfo getJsonUser(JSONObject js){
		UserInfo user = new UserInfo();
		 // Every value is read as a string and converted by UserInfo.setByKey, so a non-numeric
		 // id, exp, rmb, gender or wbean throws NumberFormatException; keys with a null value keep
		 // their defaults.
		 String[] keys = {"role","wbean","account_id","account_token",
						"phone_number","nickname","id","description",
						"exp","rmb","gender","address"};
		for (String key : keys) {
			user.setByKey(key, Tools.getJsonString(js, key));
		}
		userHash.put(user.id, user);
		// Matching is by phone number, not id; while myself has no phone_number, nothing matches.
		if (myself!=null&&user.phone_number!=null&&user.phone_number.equals(myself.phone_number)) {
			setMyself(user);
		}
		return user;
	}
	
	/**
	 * Adds u to the cache only when its id is not present yet; an existing entry is kept, and a
	 * null argument is ignored.
	 */
	public void setUserInfo(UserInfo u){
		if (u==null) return;
		UserInfo user = userHash.get(u.id);
		if (user==null) {
			userHash.put(u.id, u);
		}
	}
	public UserInfo getUserInfo(Long userid){
		// Returns the cached user for the id, or null if none was parsed or stored.
		return (userHash!=null&&userHash.get(userid)!=null)?userHash.get(userid):null;
	}
	
	public void setMyself(UserInfo user){
		// A null argument keeps the current myself, yet observers are still notified with
		// "myBean".
		myself = (user==null)?myself:user;
		setChanged();
		notifyObservers("myBean");
		Log.v(TAG, "设置我自己的信息"+myself.id);
	}

	public UserInfo getMyself(){
		Log.v(TAG, "获取我的信息"+myself.id);
		return myself;
	}
	
	public void getHttpTeacherInfo(Integer pageIndex,Integer pageSize){
		WENet.getTeachersList(pageIndex,pageSize, new LNetCallback(){
			@Override
			public void doAction(LRsp rsp) {
				Log.v(TAG,"请求老师列表 rsp = "+rsp.getCode());
				// The response code is not checked; any response with a "teachers" array replaces
				// both lists.
				JSONArray tjarray = Tools.getJsonArray(rsp.getRoot(),"teachers");
				if (tjarray!=null) {
					// Clearing first makes each page replace the previous one rather than append
					// to it.
					teaList.clear();
					teaIdList.clear();
					for (int i=0;i<tjarray.length();i++){
						JSONObject js = (JSONObject) tjarray.opt(i);
						// Each getJsonTeacher call notifies "teacher", so observers hear once per
						// teacher, not once per page.
						getJsonTeacher(js);
					}
				}
			}
		});
	}
	
	public UserInfo getJsonTeacher(JSONObject js){
		UserInfo user = new UserInfo();
		 // Only nickname, id and exp are read; other UserInfo fields stay at their defaults.
		 String[] keys = {"nickname","id","exp"};
		for (String key : keys) {
			user.setByKey(key, Tools.getJsonString(js, key));
		}
		teaList.add(user);
		// The id is stored as its decimal text, e.g. 42 becomes "42".
		teaIdList.add(user.id + "");
		setChanged();
		notifyObservers("teacher");
		return user;
	}
	
	public List getTeachersList(){
		// Returns null rather than an empty list when nothing is loaded, so callers must check for
		// null; otherwise the live list itself is returned.
		return (teaList==null||teaList.size()==0)?null:teaList;
	}
	
	public List getTeachersIdList(){
		return (teaIdList==null||teaIdList.size()==0)?null:teaIdList;
	}
	
	public List filterTeacherList(String txt){
		filterList.clear();
		// A null or empty query returns teaList itself, not the filter buffer.
		if (txt==null||txt.length()==0) return teaList;
		for (UserInfo q : teaList) {
			if (q.nickname != null
					&& q.nickname.length() != 0
					&& (q.nickname.contains(txt) || txt.contains(q.nickname))) {
				filterList.add(q);
			}
		}
		return filterList;
	}
	
	private void sortList(List<String> list) {
		if (list == null)
			return;
		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String t1, String t2) {
				// Ids are compared as numbers, so "9" sorts before "10"; a non-numeric entry
				// throws NumberFormatException.
				int first = Integer.parseInt(t1);
				int second = Integer.parseInt(t2);
				if (first > second)
					return 1;
				else if (first == second)
					return 0;
				else
					return -1;
			}
		});
	}

	public void modifyMyInfo(final String nick,final Integer gender,final String address) {
		WENet.modifyMySelf(nick, gender, address, new LNetCallback() {
			@Override
			public void doAction(LRsp rsp) {
				Log.d(TAG, "修改个人信息 rsp = "+rsp.getCode());
				// The local copy of myself changes only after the server confirms the update.
				if (rsp.getCode() == LNet.CSC_SUCCESS) {
					myself.nickname=nick;
					myself.gender=gender;
					myself.address=address;
					setChanged();
					// One "myNick" notification covers nickname, gender and address together.
					notifyObservers("myNick");
				}
			}
		});
		
	}


	/**
	 * Makes no request; it only notifies observers with "myHead".
	 */
	public void modifyMyHead() {
		setChanged();
		notifyObservers("myHead");
	}
	
}
