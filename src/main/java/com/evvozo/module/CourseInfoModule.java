/*
 * A singleton model that fetches course data through WENet, caches it, and tells observers through
 * setChanged and notifyObservers, passing a string tag for the data that changed. Each HTTP
 * callback parses JSON with getJsonCourse and then either appends to a list (all, filtered, live
 * and registering) or rebuilds a map keyed by yyyyMMdd day strings (listening, my teaching,
 * others' teaching). The getters return the cached lists themselves, sometimes after sorting them
 * in place, and return null when there is nothing cached. getHttpCourseInfo resets the live list
 * and then chains getHttpCourseInfoAdd, which pages the registering courses starting after the
 * live ones. Tags are cached per course id, and each parsed course fills them as a side effect.
 */
package com.evvozo.module;

import com.evvozo.core.MVC_M;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.module.bean.CourseTagInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.net.WENetError;
import com.evvozo.util.Log;
import com.evvozo.util.Tools;
import com.evvozo.yuntongxun.group.GroupService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseInfoModule extends MVC_M {
	public static final String TAG = CourseInfoModule.class.getSimpleName();

	private static CourseInfoModule instance;

	/**
	 * Page size for every paged request: a request from cached size a asks for the range a to a +
	 * NUMBER.
	 */
	private int NUMBER = 10;// 每次加载条数
	//直播中课程数，用于计算报名中课程的分页起点
	private int MY_SUB_LENGTH = 0;
	private Boolean isFirst = true;
	/**
	 * Set by getHttpCourseDetials and setCourseDetials, and checked first by getOneCourseList.
	 */
	private CourseInfo courseInfo = null;//课程详情
	private List<CourseInfo> courseList = new ArrayList<CourseInfo>();//直播的课程列表：直播中和报名中
	private List<CourseInfo> allCouList = new ArrayList<CourseInfo>();//所有课程列表
	private List<CourseInfo> allCouFilList = new ArrayList<CourseInfo>();//所有课程列表，经过筛选
	/**
	 * In these three maps, keys are yyyyMMdd strings covering one whole month. A null value marks
	 * a day that had no entry in the response, and its key still counts as loaded.
	 */
	private HashMap<String, List<CourseInfo>> speakMyHash = new HashMap<String, List<CourseInfo>>();// 本人上课课程总哈希
	private HashMap<String, List<CourseInfo>> speakOtherHash = new HashMap<String, List<CourseInfo>>();// 别人上课课程总哈希
	private HashMap<String, List<CourseInfo>> listenHash = new HashMap<String, List<CourseInfo>>();// 听课课程总哈希
	/**
	 * Maps a course id to that course's tags, keyed by tag id.
	 */
	private HashMap<Integer, HashMap<Integer, CourseTagInfo>> tagsHash = new HashMap<Integer, HashMap<Integer, CourseTagInfo>>();

	private CourseInfoModule() {
	}

	/**
	 * Fast unsynchronized check first; synInstance checks again under the class lock, so two
	 * callers that both see null cannot each construct an instance.
	 */
	public static CourseInfoModule getInstance() {
		if (instance == null) {
			instance = synInstance();
		}
		return instance;
	}

	// 同步
	private static synchronized CourseInfoModule synInstance() {
		if (instance == null) {
			instance = new CourseInfoModule();
		}
		return instance;
	}
	
	/*****************所有直播课程******************/
	public void getHttpAllCourse() {
		// The start offset is the number of courses already cached. For example, with 20 cached
		// the request passes 20 and 30.
		final Integer a = allCouList.size();
		final Integer b = a + NUMBER;
		WENet.classAllList(a, b, null, new LNetCallback(){

			@Override
			public void doAction(LRsp rsp) {
				Log.v(TAG, "获取所有课程rsp = " + rsp.getCode() + ",区间 = "
						+ String.valueOf(a) + "-" + String.valueOf(b));
				if (rsp.getCode() == LNet.CSC_SUCCESS) {
					JSONArray ja = Tools.getJsonArray(rsp.getRoot(), "classes");
					// An empty or missing page returns without notifying, so observers get no
					// callback once the end is reached.
					if(ja == null || ja.length() == 0){
						return;
					}
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = (JSONObject) ja.opt(i);
						CourseInfo course = getJsonCourse(obj);
						// A course whose id is already cached is dropped. Re-fetching an
						// overlapping page therefore does not add duplicates and does not grow the
						// offset either.
						checkIsExist(course);
						GroupService.syncGroupInfo(course.ground_id);
					}
					setChanged();
					notifyObservers("allCourse");
				}
			}
			
		});
	}
	//直播课程筛选
	public void getHttpAllCourseFilter(final String key) {
		final Integer a = allCouFilList.size();
		// A size that is not a multiple of NUMBER means the last page came back short, so there is
		// nothing left to fetch. For example, 25 % 10 = 5 stops here, while 20 requests 20 to 30.
		// An empty list (0) always fetches.
		if(a % NUMBER >0){
			Log.v(TAG, "筛选课程，拉取完了,不用拉了");
			return;
		}
		final Integer b = a + NUMBER;
		WENet.classAllList(a, b, key, new LNetCallback(){

			@Override
			public void doAction(LRsp rsp) {
				Log.v(TAG, "筛选所有课程rsp = " + rsp.getCode() + ",区间 = "
						+ String.valueOf(a) + "-" + String.valueOf(b));
				if (rsp.getCode() == LNet.CSC_SUCCESS) {
					JSONArray ja = Tools.getJsonArray(rsp.getRoot(), "classes");
					if(ja == null || ja.length() == 0){
						return;
					}
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = (JSONObject) ja.opt(i);
						CourseInfo course = getJsonCourse(obj);
						// Unlike allCouList, filtered results are appended without an id check.
						allCouFilList.add(course);
					}
					setChanged();
					notifyObservers("allCourseFil");
				}
			}
			
		});
	}

	/**
	 * Linear scan of allCouList; the course is appended only if no cached entry has the same id.
	 */
	private void checkIsExist(CourseInfo course) {
		Boolean isExist = false;
		if (allCouList != null) {
			for (CourseInfo cour : allCouList) {
				if (cour.id == course.id) {
					isExist = true;
					break;
				}
			}
		}
		if (!isExist) {
			allCouList.add(course);
		}
	}

	/**
	 * Sorts the cached list in place and returns that same list, so callers share its contents
	 * with later fetches.
	 */
	public List getAllCourseList() {
		Log.v(TAG, "获取所有课程" + allCouList);
		if (allCouList != null && allCouList.size() != 0) {
			sortListListen(allCouList);
			return allCouList;
		}
		return null;
	}
	public List getAllCourseFilList() {
		Log.v(TAG, "获取所有课程，筛选" + allCouFilList);
		if (allCouFilList != null && allCouFilList.size() != 0) {
			sortListListen(allCouFilList);
			return allCouFilList;
		}
		return null;
	}

	/**
	 * Clearing resets the paging offset to 0, and the notification lets views drop what they show.
	 */
	public void cleanAllCourse(){
		allCouList.clear();
		setChanged();
		notifyObservers("allCourse");
	}
	
	public void cleanAllCourseFilter(){
		allCouFilList.clear();
		setChanged();
		notifyObservers("allCourseFil");
	}
	/*****************我的听课******************/

	// 获取我的听课列表
	public void getHttpMySubCourse(final String day) {
		// Any key present means the month containing that day was already loaded, because a
		// successful load fills every day of the month, including empty days as null.
		if (listenHash.containsKey(day)) {
			return;
		}
		// day must start with yyyyMM. The whole month is requested from day 01 for `days` days;
		// for month 2 of a leap year, days is 29.
		final int year = Integer.parseInt(day.substring(0, 4));
		final int month = Integer.parseInt(day.substring(4, 6));
		// yearMonth is the yyyyMM prefix. A day shorter than 6 characters throws on substring, and
		// non-digits throw NumberFormatException.
		final String yearMonth = day.substring(0, 6);
		final int days = getDaysByYearMonth(year, month);
		String startDay = yearMonth + "01";
		Log.d(TAG, "参数 " + year + "," + month + "," + startDay + "," + days);
		WENet.classList(1, null, null, startDay, days, new LNetCallback() {
			
			@Override
			public void doAction(LRsp rsp) {
				Log.v(TAG, "获取听课数据的rsp = " + rsp.getCode());
				if (rsp.getCode() == LNet.CSC_SUCCESS) {
					JSONObject jsroot = rsp.getRoot();
					// The map is cleared on each successful load, so only the most recently loaded
					// month stays cached.
					listenHash.clear();
					// Keys are rebuilt for each day of the month with a two-digit day from
					// changeFormat, for example day 5 gives "05".
					for (int i = 1; i <= days; i++) {
						String key = yearMonth + changeFormat(i);
						if (jsroot.has(key)) {
							JSONArray dayArr = Tools.getJsonArray(jsroot, key);
							List<CourseInfo> list = new ArrayList<CourseInfo>();
							if (dayArr!=null) {
								for (int j = 0; j < dayArr.length(); j++) {
									JSONObject obj = (JSONObject) dayArr.opt(j);
									CourseInfo course = getJsonCourse(obj);
									list.add(j, course);
								}
								
							}
							listenHash.put(key, list);
							Log.d(TAG, "是否有某个key " + jsroot.has(key) + ",key = "
									+ key);
						}else{
							// Days missing from the response are stored as null, so containsKey
							// still short-circuits later calls and getMySubCourseList returns null
							// for them.
							listenHash.put(key, null);
						}
					}
					setChanged();
					notifyObservers("mySub");
				}
			}
		});
	}

	/**
	 * Returns null unless the day has a non-null list; a present list is sorted in place before it
	 * is returned.
	 */
	public List getMySubCourseList(String day) {
		Log.v(TAG, "获取听课列表" + day);
		if (day != null && listenHash != null && listenHash.size() != 0
				&& listenHash.get(day) != null) {
			sortListListen(listenHash.get(day));
			return listenHash.get(day);
		}
		return null;
	}

	/**
	 * Searches every cached day and returns the first course with a matching id. HashMap iteration
	 * order decides which day is searched first.
	 */
	public CourseInfo getMySubOne(int id) {
		CourseInfo info = null;
		Iterator<Map.Entry<String, List<CourseInfo>>> iter = listenHash.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<CourseInfo>> entry = iter.next();
			List<CourseInfo> val = entry.getValue();
			if (val == null || val.size() <= 0) {
				continue;
			}
			for (CourseInfo info1 : val) {
				if (info1.id == id) {
					info = info1;
					break;
				}
			}
			if (info != null) {
				break;
			}
		}
		return info;
	}

	/**
	 * Courses with submit true come first; within each group they are ordered by start_time
	 * ascending. A null start_time makes compareTo throw.
	 */
	private void sortListListen(List<CourseInfo> list) {
		if (list != null) {
			Collections.sort(list, new Comparator<CourseInfo>() {
				@Override
				public int compare(CourseInfo t1, CourseInfo t2) {
					if (t1.submit && !t2.submit) {
						return -1;
					} else if (!t1.submit && t2.submit) {
						return 1;
					} else {
						return t1.start_time.compareTo(t2.start_time);
					}
				}
			});
		}
	}

	public void clearListen() {
		listenHash.clear();
	}

	/*****************我的讲课******************/
	// 获取我的讲课列表
	public void getHttpMyCreateCourse(final String day) {
		// A day present in either map means its month is loaded, because a successful load fills
		// both maps for every day of the month.
		if (speakMyHash.containsKey(day) || speakOtherHash.containsKey(day)) {
			return;
		}
		final int year = Integer.parseInt(day.substring(0, 4));
		final int month = Integer.parseInt(day.substring(4, 6));
		final String yearMonth = day.substring(0, 6);
		final int days = getDaysByYearMonth(year, month);
		String startDay = yearMonth + "01";
		Log.d(TAG, "参数 " + year + "," + month + "," + startDay + "," + days);
		WENet.classList(2, null, null, startDay, days, new LNetCallback() {
			
			@Override
			public void doAction(LRsp rsp) {
				Log.v(TAG, "获取讲课数据的rsp = " + rsp.getCode());
				if (rsp.getCode() == LNet.CSC_SUCCESS) {
					JSONObject jsroot = rsp.getRoot();
					// Both maps are cleared together, so they always hold the same month.
					speakMyHash.clear();
					speakOtherHash.clear();
					for (int i = 1; i <= days; i++) {
						String key = yearMonth + changeFormat(i);
						if (jsroot.has(key)) {
							// Each day object carries two arrays: "my" for courses this user
							// teaches and "other" for the rest.
							JSONObject dayObj = Tools.getJSONObject(jsroot, key);
							//我教的
							JSONArray dayArr1 = Tools.getJsonArray(dayObj, "my");
							List<CourseInfo> list1 = new ArrayList<CourseInfo>();
							if (dayArr1!=null&&dayArr1.length()>0) {
								for (int m = 0; m < dayArr1.length(); m++) {
									JSONObject obj = (JSONObject) dayArr1.opt(m);
									CourseInfo course = getJsonCourse(obj);
									list1.add(m, course);
								}
							}
							speakMyHash.put(key, list1);
							//别人教
							JSONArray dayArr2 = Tools.getJsonArray(dayObj, "other");
							List<CourseInfo> list2 = new ArrayList<CourseInfo>();
							if (dayArr2!=null&&dayArr2.length()>0) {
								for (int n = 0; n < dayArr2.length(); n++) {
									JSONObject obj = (JSONObject) dayArr2.opt(n);
									CourseInfo course = getJsonCourse(obj);
									list2.add(n, course);
								}
							}
							speakOtherHash.put(key, list2);
							Log.d(TAG, "是否有某个key " + jsroot.has(key) + ",key = "
									+ key);
						}else{
							// Empty days get null in both maps, which keeps the loaded-month check
							// consistent.
							speakMyHash.put(key, null);
							speakOtherHash.put(key, null);
						}
					}
					setChanged();
					notifyObservers("myCreate");
				}
			}
		});
	}
	// 获取讲课列表，刷新某一天
		public void updateHttpMyCreateCourse(final String day) {
			// Refreshes a single day (count 1) and updates only speakMyHash; speakOtherHash keeps
			// its earlier entry.
			WENet.classList(2, null, null, day, 1, new LNetCallback() {
				
				@Override
				public void doAction(LRsp rsp) {
					Log.v(TAG, "新建课程成功后，获取某一天的讲课数据的rsp = " + rsp.getCode());
					if (rsp.getCode() == LNet.CSC_SUCCESS) {
						JSONObject jsroot = rsp.getRoot();
						// The old list is emptied in place before it is replaced, so any caller
						// still holding that list sees it empty rather than outdated.
						if(speakMyHash!=null&&speakMyHash.containsKey(day)&&speakMyHash.get(day)!=null){
							speakMyHash.get(day).clear();
						}
						if (jsroot.has(day)) {
							JSONObject dayObj = Tools.getJSONObject(jsroot, day);
							//我教的
							JSONArray dayArr1 = Tools.getJsonArray(dayObj, "my");
							List<CourseInfo> list1 = new ArrayList<CourseInfo>();
							if (dayArr1!=null&&dayArr1.length()>0) {
								for (int m = 0; m < dayArr1.length(); m++) {
									JSONObject obj = (JSONObject) dayArr1.opt(m);
									CourseInfo course = getJsonCourse(obj);
									list1.add(m, course);
								}
							}
							speakMyHash.put(day, list1);
						}else{
							// If the day is absent from the response, null is stored, so
							// getMyCreateList returns null for it.
							speakMyHash.put(day, null);
						}
						Log.d(TAG, "某一天" + String.valueOf(speakMyHash.get(day)));
						setChanged();
						notifyObservers("myCreate");
					}
				}
			});
		}
	/**
	 * Unlike the other getters, this returns the list in server order without sorting.
	 */
	public List getMyCreateList(String day) {
		Log.v(TAG, "获取讲课我的列表" + day);
		if (day != null && speakMyHash != null && speakMyHash.size() != 0
				&& speakMyHash.get(day) != null) {
			return speakMyHash.get(day);
		}
		return null;
	}

	public CourseInfo getMyOne(int id) {
		CourseInfo info = null;
		Iterator<Map.Entry<String, List<CourseInfo>>> iter = speakMyHash.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<CourseInfo>> entry = iter.next();
			List<CourseInfo> val = entry.getValue();
			if (val == null || val.size() <= 0) {
				continue;
			}
			for (CourseInfo info1 : val) {
				if (info1.id == id) {
					info = info1;
					break;
				}
			}
			if (info != null) {
				break;
			}
		}
		return info;
	}

	/**
	 * Sorted newest first by sortListTime before it is returned.
	 */
	public List getOtherCourseList(String day) {
		Log.v(TAG, "获取讲课别人的列表" + day);
		if (day != null && speakOtherHash != null
				&& speakOtherHash.size() != 0
				&& speakOtherHash.get(day) != null) {
			sortListTime(speakOtherHash.get(day));
			return speakOtherHash.get(day);
		}
		return null;
	}

	public CourseInfo getOhterOne(int id) {
		CourseInfo info = null;
		Iterator<Map.Entry<String, List<CourseInfo>>> iter = speakOtherHash
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<CourseInfo>> entry = iter.next();
			List<CourseInfo> val = entry.getValue();
			if (val == null || val.size() <= 0) {
				continue;
			}
			for (CourseInfo info1 : val) {
				if (info1.id == id) {
					info = info1;
					break;
				}
			}
			if (info != null) {
				break;
			}
		}
		return info;
	}

	public void clearHash() {
		speakMyHash.clear();
		speakOtherHash.clear();
	}

	/*****************直播中和报名中******************/

	public void getHttpCourseInfo() {
		// Fetches the live courses (type 3). On success the live list and MY_SUB_LENGTH are reset
		// before refilling, then the registering courses are chained.
		WENet.classList(3, null, null, null, 1, new LNetCallback(){

			@Override
			public void doAction(LRsp rsp) {
				Log.v(TAG, "请求直播中的课程rsp = " + rsp.getCode());
				if (rsp.getCode() == LNet.CSC_SUCCESS) {
					JSONArray ja = Tools.getJsonArray(rsp.getRoot(), "wclasses");
					courseList.clear();
					MY_SUB_LENGTH = 0;
					if (ja != null && ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject obj = (JSONObject) ja.opt(i);
							CourseInfo course = getJsonCourse(obj);
							checkAndSave(course);
						}
						
						sortList();
						setChanged();
						notifyObservers("course");
						// Records how many live courses the response held, so that
						// getHttpCourseInfoAdd can subtract them. For example, 3 live courses give
						// 3, and the chained call then requests 0 to 10.
						MY_SUB_LENGTH = ja.length();
					}
					setChanged();
					notifyObservers("course");
					// Runs on every successful response, even when there are no live courses, so
					// the registering page always starts fresh after a reset.
					getHttpCourseInfoAdd();
				}
			}
			
		});
	}
	
	public void getHttpCourseInfoAdd(){
		
		// Number of registering courses already cached. For example, 3 live plus 10 registering
		// gives a = 10, so the next request is 10 to 20. A negative value (the list is smaller
		// than the recorded live count) stops the request.
		final Integer a = courseList.size() - MY_SUB_LENGTH;
		if(a < 0){
			return;
		}
		final Integer b = a + NUMBER;
		Log.v(TAG, "请求直播报名中课程参数 = a,b=" + a + "," + b);
		WENet.classList(4, a, b, null, 1, new LNetCallback(){

			@Override
			public void doAction(LRsp rsp) {
				Log.v(TAG, "获取直播报名中课程rsp = " + rsp.getCode() + "a,b="
						+ String.valueOf(a) + "," + String.valueOf(b));
				if (rsp.getCode() == LNet.CSC_SUCCESS) {
					JSONArray ja = Tools.getJsonArray(rsp.getRoot(), "wclasses");
					if(ja == null || ja.length() == 0){
						return;
					}
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = (JSONObject) ja.opt(i);
						CourseInfo course = getJsonCourse(obj);
						// Ids already cached are skipped, so an overlapping page does not add
						// duplicates.
						checkAndSave(course);
					}
					
					sortList();
					setChanged();
					notifyObservers("course");
				}
			}
			
		});
	}

	/**检查是否已经添加了，不添加重复的课程*/
	private void checkAndSave(CourseInfo course) {
		Boolean isExist = false;
		if (courseList != null) {
			for (CourseInfo cour : courseList) {
				if (cour.id == course.id) {
					isExist = true;
					break;
				}
			}
		}
		if (!isExist) {
			courseList.add(course);
		}
	}

	/**直播中和报名中课程排序*/
	private void sortList() {
		// Orders by status first, so live and registering courses stay grouped, then puts
		// submitted courses first, then sorts by start_time ascending.
		Collections.sort(courseList, new Comparator<CourseInfo>() {
			@Override
			public int compare(CourseInfo t1, CourseInfo t2) {
				int status = t1.status.compareTo(t2.status);
				if (status > 0) {
					return 1;
				} else if (status < 0) {
					return -1;
				} else {
					// submit为true的优先，其余按开课时间排序
					if (t1.submit && !t2.submit)
						return -1;
					else if (!t1.submit && t2.submit)
						return 1;
					else
						return t1.start_time.compareTo(t2.start_time);
				}

			}
		});

	}

	/**
	 * Returns the shared list itself, or null when it is empty.
	 */
	public List getCourseList() {
		Log.v(TAG, "获取直播课程列表" + courseList);
		if (courseList == null || courseList.size() == 0) {
			return null;
		}
		return courseList;
	}

	/**课程标签*/
	public HashMap<Integer, CourseTagInfo> getTagsByGroupId(int classId) {
		if (tagsHash == null) {
			tagsHash = new HashMap<Integer, HashMap<Integer, CourseTagInfo>>();
		}
		return tagsHash.get(classId);
	}

	/**
	 * Builds a fresh map that replaces any previous tags for the course. Entries without an id are
	 * skipped, and with duplicate ids the later one wins.
	 */
	public void setTags(JSONArray ja, Integer courseId) {
		if (ja == null || ja.length() == 0 || courseId == null) {
			return;
		}
		HashMap<Integer, CourseTagInfo> tags = new HashMap<Integer, CourseTagInfo>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = Tools.getJsonObjectByindex(ja, i);
			CourseTagInfo info = new CourseTagInfo(courseId,
					Tools.getJsonInt(jo, "id"),
					Tools.getJsonString(jo, "content"));
			if (info.id != null) {
				tags.put(info.id, info);
			}
		}
		tagsHash.put(courseId, tags);
	}

	/**
	 * Puts the tag into the course's tag map under its id, replacing a tag with the same id,
	 * before the request is sent; the request's response is ignored.
	 */
	public void changeTags(final CourseTagInfo tag, int type) {
		HashMap<Integer, CourseTagInfo> tags = tagsHash.get(tag.courseId);
		if (tags == null) {
			tags = new HashMap<Integer, CourseTagInfo>();
		}
		tags.put(tag.id, tag);
		WENet.classTagInter(type, tag.courseId, tag.content, tag.id,
				new LNetCallback(){

					@Override
					public void doAction(LRsp rsp) {
					}
					
				});
	}

	/**将json对象转成实体*/
	public CourseInfo getJsonCourse(JSONObject js) {
		// 处理课程信息
		CourseInfo course = new CourseInfo();
		// Each field is read as a string and passed to setValueByKey.
		String[] keys1 = { "id", "sign_num", "wbean", "submit", "name",
				"create_time", "start_time", "enter_times", "end_time", "icon",
				"description","images","tags", "status", "ground_id", "verify_msg","sub_status"};
		for (String key1 : keys1) {
			course.setValueByKey(key1, Tools.getJsonString(js, key1));
		}
		// Must follow the field loop, because setTags needs course.id, which the loop sets.
		setTags(Tools.getJsonArray(js, "tags"), course.id);
		// 处理老师信息
		String[] keysUser = { "create_user", "speak_user" };
		String[] userKeys = {"id","nickname"};
		for (String keyu : keysUser) {
			JSONObject teacher = Tools.getJSONObject(js, keyu);
			UserInfo te = new UserInfo();
			for (String k : userKeys) {
				te.setByKey(k,Tools.getJsonString(teacher,k));
			}
			course.setObjectByKey(keyu, te);
		}
		return course;
	}

	/*****************日历******************/
	/**获取某一年某一月的天数*/
	public static int getDaysByYearMonth(int year, int month) {
		// Moves to day 1 of the month; month - 1 converts the 1-based month to Calendar's 0-based
		// field. roll then wraps DATE backwards within that month to its last day without changing
		// the month. For example, month 4 gives 30.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, 1);
		calendar.roll(Calendar.DATE, -1);
		int maxDate = calendar.get(Calendar.DATE);
		return maxDate;
	}
	
	/**数字格式：前面加0*/
	private String changeFormat(int t) {
		// Pads one-digit numbers to two characters to match the yyyyMMdd keys: 7 becomes "07", 12
		// stays "12".
		String s = t + "";
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

	
	/** The cached course with this id: the course details, else the live list's; null if neither. */
	public CourseInfo getOneCourseList(int id, String from) {
		if (courseInfo != null && courseInfo.id == id) {
			return courseInfo;
		}
		for (CourseInfo c : courseList) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	public void setCanCancle(int id) {
		if(courseList != null && courseList.size() > 0){
			for(CourseInfo c:courseList){
				c.canCancle = false;
			}
		}
	}
	
	private void sortListTime(List<CourseInfo> list){
        // Sorts by start_time in descending order, newest first, and throws if any start_time is
        // null.
        Collections.sort(list, new Comparator<CourseInfo>(){
            @Override
            public int compare(CourseInfo t1, CourseInfo t2) {
            	return -t1.start_time.compareTo(t2.start_time);
            }
        });
    }
	
	/***************课程详情********************/
	
	public void getHttpCourseDetials(final int id){
		// Same request with no extra callback.
		getHttpCourseDetials(id,null);
	}
	public void getHttpCourseDetials(final int id,final LNetCallback cb){
		// Detail request (type 2) for one course id. On success the cached details are replaced
		// and observers are notified; otherwise an error toast is shown. cb runs in both cases,
		// after the cache update, so it sees the new courseInfo.
		WENet.classInter(2, null,id, null, null, null, null, new LNetCallback(){

			@Override
			public void doAction(LRsp rsp) throws Exception {
				Log.d(TAG, "请求课程详情rsp = " + rsp.getCode());
				if(rsp.getCode() == LNet.CSC_SUCCESS){
					JSONObject cla = Tools.getJSONObject(rsp.getRoot(), "class");
					courseInfo = getJsonCourse(cla);
					setChanged();
					notifyObservers("courseInfo");
				}else{
					WENetError.showErrorToast(rsp.getWeNetError());
				}
				if(cb != null){
					cb.doAction(rsp);
				}
			}
			
		});
	}
	
	/**获取课程详情*/
	public CourseInfo getCourseDetials() {
		Log.v(TAG, "获取课程详情信息");
		return courseInfo;
	}

	/**
	 * Replaces the cached details without notifying observers.
	 */
	public void setCourseDetials(CourseInfo courseDetials) {
		this.courseInfo = courseDetials;
	}


}
