/*
 * Describes a group chat stored in the GroupInfo table and filled from string pairs by setByKey.
 * getCourseInfo copies it into a CourseInfo marked with chat_type 2, with fixed values for the
 * fields only courses have.
 */
package com.evvozo.module.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "GroupInfo")
public class GroupInfo{

	/**
	 * Filled by setByKey from the key "group_id"; there is no "ground_id" key.
	 */
	@Column(column = "ground_id")
	public String ground_id = "";
	
	/**
	 * Stays -1 until setByKey or a caller assigns an id.
	 */
	@Id(column = "id")
	public int id = -1;
	
	@Column(column = "description")
	public String description = "";
	
	@Column(column = "create_time")
	public String create_time = "";
	
	@Column(column = "name")
	public String name = "";
	
	@Column(column = "address")
	public String address = "";
	
	@Column(column = "icon_url")
	public String icon_url = "";
	
	/**
	 * No initializer, so 0 until a "number" value arrives.
	 */
	@Column(column = "number")
	public int number ;
	

	public GroupInfo(){
		
	}
	

	/**
	 * Null values and unknown keys are ignored; id and number throw NumberFormatException on
	 * non-numeric text.
	 */
	public void setByKey(String key,String value){
		if (value != null) {
			if ("id".equals(key)) {
				id = Integer.parseInt(value);
			}
			else if ("group_id".equals(key)) {
				ground_id = value;
			}
			else if ("description".equals(key)) {
				description = value;
			}
			else if ("create_time".equals(key)) {
				create_time = value;
			}
			else if ("name".equals(key)) {
				name = value;
			}
			else if ("address".equals(key)) {
				address = value;
			}
			else if ("icon_url".equals(key)) {
				icon_url = value;
			}else if ("number".equals(key)) {
				number = Integer.parseInt(value);
			}
		}
		
	}
	/**
	 * @return 转换为 CourseInfo ，CourseInfo的id 为群聊的id
	 */
	public static CourseInfo getCourseInfo(GroupInfo groupInfo){
		
		// A null group gives a null course rather than an exception.
		if(groupInfo == null)
			return null;
		CourseInfo courseInfo = new CourseInfo();
		courseInfo.id = groupInfo.id;
		courseInfo.ground_id = groupInfo.ground_id;
		courseInfo.name = groupInfo.name;
		courseInfo.description = groupInfo.description;
		
		// Course-only fields get fixed values: zero counts and beans, "0" for the three times,
		// status "ING" and sub_status 3, matching CourseInfo's own defaults for status and
		// sub_status.
		courseInfo.sign_num = 0;
		courseInfo.wbean = 0.0f;
		courseInfo.submit = false;
		courseInfo.create_time = "0";
		courseInfo.start_time = "0";
		courseInfo.end_time = "0";
		courseInfo.icon = groupInfo.icon_url;
		courseInfo.status = "ING";
		courseInfo.verify_msg = "";
		courseInfo.enter_times = 0;
		courseInfo.canCancle = true;
		
		
		// No creator or speaker is carried over, so code reading the result must handle null
		// users.
		courseInfo.create_user = null;
		courseInfo.speak_user = null;
		
		courseInfo.sub_status = 3;
		
		// Marks the result as a group chat; toJson sends this value along with the id.
		courseInfo.chat_type = 2;
		
		return courseInfo;
	}
	
	
	
	
}
