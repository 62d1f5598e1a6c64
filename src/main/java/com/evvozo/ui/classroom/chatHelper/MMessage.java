/*
 * Pairs a cloud-messaging ECMessage with a parsed UserData object, because the message's own
 * user-data field carries only a JSON string. The one-argument constructor parses that string into
 * UserData. UserData.toJson writes back the same keys the parser reads ("type", "number",
 * "isteacher", "classid", "fromuser", "touser", "baby", "image"), so a round trip keeps those
 * values. ImageInfo and Baby are nested JSON parts of UserData and are built from and to
 * JSONObject in the same way. transMessage uses this pairing to readdress a message as one sent by
 * the current user.
 */
package com.evvozo.ui.classroom.chatHelper;

import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.ui.classroom.ClassroomChatFragment;
import com.evvozo.util.Tools;
import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONObject;

/**
 * 重设了ECMessage的UserData属性
 * 使用MMessage代替ECMessage
 *
 */
public class MMessage {
	public static final String TAG = MMessage.class.getSimpleName(); 
	
	// 课堂上互动的信息
	public static final int NORMAL_CHAT_TYPE = 0;		 
	public static final int LABEL_CHAT_TYPE  = 1;		 
	public static final int SYSTEM_GAG_REMOVE  = 2;	 
	public static final int SYSTEM_GAG_TYPE  = 3;
	public static final int STUDENT_CHAT_TYPE  = 4;	// 学生
	public static final int REWARD_CHAT_TYPE  = 5;
	public static final int START_QUESTION_CHAT_TYPE  = 6;  // 老师开启提问、回答
	public static final int CLASS_START = 7;        // 上课
	public static final int CLASS_END = 8; 			// 下课
	
	// 普通消息的类型
	public static final int NORMAL_VOICE = 100; // 语音
	public static final int NORMAL_VIDEO = 200; // 视频
	public static final int NORMAL_IMAGE = 300; // 图片
	public static final int NORMAL_LOCAL = 400; // 地址
	public static final int NORMAL_FILE = 500; 	// 文件
	
	/**
	 * Stays null when the object is built from a null ECMessage, so code reading it needs a null
	 * check.
	 */
	public ECMessage mECMessage = null;
	public UserData mUserData = null;
	
	/**
	 * Parses the message's user-data string into a fresh UserData; with a null message neither
	 * field is set.
	 */
	public MMessage(ECMessage mEcMessage){
		this.mECMessage = mEcMessage;
		if(mECMessage != null)
			this.mUserData = new UserData(mECMessage.getUserData());
	}
	
	/**
	 * Both parts are stored as given, and the ECMessage's user-data string is not updated from
	 * userData here.
	 */
	public MMessage(ECMessage mEcMessage, UserData userData){
		this.mECMessage = mEcMessage;
		this.mUserData = userData;
	}
	
	/**
	 *  将消息转成自己发送的消息，用于转发，重设ECMessage的To,From和UserData属性
	 */
	public MMessage transMessage(String toGroud){
		// This is the same object as mECMessage, so setTo readdresses the wrapped message itself,
		// and the returned MMessage wraps that same instance.
		ECMessage mEcMessage = mECMessage;
		mECMessage.setTo(toGroud);
		// Parsing the existing user-data string keeps type, number, classid, baby and image; the
		// lines below then overwrite only the sender, the recipient and the teacher flag.
		MMessage mMessage = new MMessage(mEcMessage);
		mMessage.mUserData.fromUser = UserInfoModule.getInstance().myself;
		mMessage.mUserData.toUser = null;
		mMessage.mUserData.isTeacher = ClassroomChatFragment.judegeIsTeacher();
		mMessage.mECMessage.setMsgTime(System.currentTimeMillis());
		// Serialising the edited UserData back onto the ECMessage keeps its user-data string in
		// step with mUserData; without this step the message would still carry the old sender.
		mMessage.mECMessage.setUserData(mMessage.mUserData.toJson().toString());
		return mMessage;
	}
	
	/**
	 * The boxed fields keep these defaults (type -1, the others 0 or null) whenever the parsing
	 * constructor gets null text or no JSON object.
	 */
	public static class UserData{
		public UserInfo fromUser = null;
		public UserInfo  toUser = null;
		public Baby baby = null;
		public ImageInfo imageInfo = null;
		public Float number = 0f;
		public Integer type = -1;
		public Integer isTeacher = 0;
		public Integer classid = 0;
		
		public UserData(){
			
		}
		
		public UserData(UserInfo fromUser, UserInfo toUser, Baby baby,
				 int type, Float number, int isTeacher, int classid){
			this.fromUser = fromUser;
			this.toUser = toUser;
			this.baby = baby;
			this.type = type;
			this.number = number;
			this.isTeacher = isTeacher;
			this.classid = classid;
		}
		
		/**
		 * Returns early with all defaults when the text is null or Tools yields no JSON object.
		 * Sender and recipient are set only when their JSON part has a "nick", and each user built
		 * is also passed to UserInfoModule.setUserInfo. For example,
		 * {"type":4,"fromuser":{"id":7}} sets type to 4 but leaves fromUser null.
		 */
		public UserData(String userdata){
			if(userdata == null) return;
			JSONObject jo = Tools.getJSONObject(userdata);
			if(jo == null) return;
			
			number = Tools.getJsonFloat(jo, "number");
			type = Tools.getJsonInt(jo, "type");
			isTeacher = Tools.getJsonInt(jo, "isteacher");
			classid = Tools.getJsonInt(jo, "classid");
			
			JSONObject babyJo = Tools.getJSONObject(jo, "baby");
			JSONObject fromJo = Tools.getJSONObject(jo, "fromuser");;
			JSONObject toJo = Tools.getJSONObject(jo, "touser");
			JSONObject iJo = Tools.getJSONObject(jo, "image");
			
			if(babyJo != null){
				baby = new Baby(babyJo);
			}
			
			if(fromJo != null){
				long id = Tools.getJsonLong(fromJo, "id");
				String nick = Tools.getJsonString(fromJo, "nick");
				if(nick != null){
					UserInfo user = new UserInfo(id, nick);
					UserInfoModule.getInstance().setUserInfo(user);
					fromUser = user;
				}
			}
			
			if(toJo != null){
				long id = Tools.getJsonLong(toJo, "id");
				String nick = Tools.getJsonString(toJo, "nick");
				if(nick != null){
					UserInfo user = new UserInfo(id, nick);
					UserInfoModule.getInstance().setUserInfo(user);
					toUser = user;
				}
			}
			
			if(iJo != null){
				ImageInfo imageInfo = new ImageInfo(iJo);
				this.imageInfo = imageInfo;
			}
			
		}
		
		public void setImageInfo(ImageInfo imageInfo){
			this.imageInfo = imageInfo;
		}
		
		/**
		 * Scalars are always written, but objects are added only when non-null. An absent user,
		 * baby or image therefore produces no key, which matches the null checks in the parsing
		 * constructor.
		 */
		public JSONObject toJson(){
			JSONObject jo = new JSONObject();
			
			Tools.putJsonValue(jo, "type", type);
			Tools.putJsonValue(jo, "number", number);
			Tools.putJsonValue(jo, "isteacher", isTeacher);
			Tools.putJsonValue(jo, "classid", classid);
			
			if(fromUser != null)
				Tools.putJsonValue(jo, "fromuser", fromUser.toJson());
			if(toUser != null)
				Tools.putJsonValue(jo, "touser", toUser.toJson());
			if(baby != null)
				Tools.putJsonValue(jo, "baby", baby.toJson());
			if(imageInfo != null)
				Tools.putJsonValue(jo, "image", imageInfo.toJson());
			return jo;
		}
	}
	
	/**
	 * Image metadata stored under the "image" key; the JSON constructor reads exactly the four
	 * keys toJson writes.
	 */
	public static class ImageInfo{
		public int width = 0;
		public int height = 0;
		public String thumbnail = "";
		public Boolean gif = false;
		
		public ImageInfo(int width, int height, String thumbnail, Boolean gif){
			this.width = width;
			this.height = height;
			this.thumbnail = thumbnail;
			this.gif = gif;
		}
		
		public ImageInfo(JSONObject jo){
			width = Tools.getJsonInt(jo, "width");
			height = Tools.getJsonInt(jo, "height");
			thumbnail = Tools.getJsonString(jo, "thumbnail");
			gif = Tools.getJsonBoolean(jo, "gif");
		}
		
		public JSONObject toJson(){
			JSONObject jo = new JSONObject();
			
			Tools.putJsonValue(jo, "width", width);
			Tools.putJsonValue(jo, "height", height);
			Tools.putJsonValue(jo, "thumbnail", thumbnail);
			Tools.putJsonValue(jo, "gif", gif);
			
			return jo;
		}
	}
	
	public static class Baby{
		public int gender = 0;
		public int birth = 0;
		public int age = 0;
		
		public Baby(int gender, int birth, int age){
			this.gender = gender;
			this.birth = birth;
			this.age = age;
		}
		
		/**
		 * A null object leaves gender, birth and age at 0.
		 */
		public Baby(JSONObject jo){
			if(jo != null){
				gender = Tools.getJsonInt(jo, "gender");
				birth = Tools.getJsonInt(jo, "birth");
				age = Tools.getJsonInt(jo, "age");
			}
		}
		
		public JSONObject toJson(){
			JSONObject jo = new JSONObject();
			
			Tools.putJsonValue(jo, "gender", gender);
			Tools.putJsonValue(jo, "birth", birth);
			Tools.putJsonValue(jo, "age", age);
			
			return jo;
		}
		
	}
}
