/*
 * Holds one course or chat entry for display and sending. setValueByKey fills its numeric and text
 * fields from string pairs, and setObjectByKey fills the two user references. toJson reduces it to
 * id and chat_type, and the field initializers apply wherever the input sets nothing.
 */
package com.evvozo.module.bean;

import com.lidroid.xutils.db.annotation.Table;
import com.evvozo.util.Tools;

import org.json.JSONObject;

@Table(name = "UserInfo")
public class CourseInfo {
	public int id; 
	public int sign_num; 
	public int enter_times; 
	public float wbean; 
	
	public String status = "ING"; 
	public String verify_msg = null;

	/**
	 * Only canCancle gets the initializer; submit starts as null until setValueByKey or a caller
	 * assigns it.
	 */
	public Boolean submit,canCancle = true; 
	public String name; 
	public String create_time; 
	public String start_time; 
	public String end_time; 
	public String icon; 
	public String description; 
	public UserInfo create_user; 
	public UserInfo speak_user; 
	public String ground_id;
	private boolean isJoin;
	private String ownerName;//拥有人
	
	/**
	 * Stays 3 unless a "sub_status" value arrives.
	 */
	public int sub_status = 3;
	public int chat_type=1;//1.聊天判断是课程,2.聊天判断是非课程
	public boolean isJoin() {
		return isJoin;
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	/**
	 * Null values are ignored, and canCancle, chat_type, isJoin and ownerName have no key here.
	 * Numeric keys throw NumberFormatException on non-numeric text, and submit becomes true only
	 * for "true" in any letter case.
	 */
	public void setValueByKey(String key,String value){
		if (value == null ) return;
		if ("id".equals(key)) {
			this.id = Integer.parseInt(value);
		}
		else if ("sign_num".equals(key)) {
			this.sign_num = Integer.parseInt(value);
		}
		else if ("enter_times".equals(key)) {
			this.enter_times = Integer.parseInt(value);
		}
		else if ("wbean".equals(key)) {
			this.wbean = Float.parseFloat(value);
		}
		else if ("submit".equals(key)) {
			this.submit = Boolean.parseBoolean(value);
		}
		else if ("name".equals(key)) {
			this.name = value;
		}
		else if ("create_time".equals(key)) {
			this.create_time = value;
		}
		else if ("start_time".equals(key)) {
			this.start_time = value;
		}
		else if ("end_time".equals(key)) {
			this.end_time = value;
		}
		else if ("icon".equals(key)) {
			this.icon = value;
		}
		else if ("description".equals(key)) {
			this.description = value;
		}
		else if ("status".equals(key)) {
			this.status = value;
		}
		else if ("ground_id".equals(key)) {
			this.ground_id = value;
		}
		else if ("verify_msg".equals(key)) {
			this.verify_msg = value;
		}
		else if ("sub_status".equals(key)) {
			this.sub_status = Integer.parseInt(value);
		}
	}

	/**
	 * Only id and chat_type are sent, so a receiver can tell by chat_type whether the id belongs
	 * to a course or a group chat.
	 */
	public JSONObject toJson(){
		JSONObject jo = new JSONObject();
		Tools.putJsonValue(jo, "id", id);
		Tools.putJsonValue(jo, "chat_type", chat_type);
		return jo;
	}
	/**
	 * A null user is ignored, keeping any user already set; unknown keys are ignored too.
	 */
	public void setObjectByKey(String key, UserInfo user) {
		if (user == null ) return;
		if ("create_user".equals(key)) create_user = user;
		else if ("speak_user".equals(key)) {
			speak_user = user;
		}
	}
}
