/*
 * Holds one user's profile, mapped to the UserInfo table with id as key. setByKey fills it from
 * string pairs as parsed JSON arrives, and toJson sends back only the id and nickname.
 */
package com.evvozo.module.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.evvozo.util.Tools;

import org.json.JSONObject;

@Table(name = "UserInfo")
public class UserInfo {
	
	@Column(column = "role")
	 public String role;
	@Column(column = "wbean")
	 public float wbean; 
	@Column(column = "account_id")
	 public String account_id; 
	@Column(column = "account_token")
	 public String account_token; 
	@Column(column = "phone_number")
	 public String phone_number; 
	@Column(column = "nickname")
	 public String nickname; 
	/**
	 * Boxed Long, so null until set; UserInfoModule uses it as the userHash key.
	 */
	@Id(column = "id")
	 public Long id;  
	@Column(column = "description")
	 public String description;  
	@Column(column = "exp")
	 public int exp;  
	@Column(column = "rmb")
	 public float rmb;  
	@Column(column = "gender")
	 public int gender;  
	@Column(column = "address")
	 public String address;

	public UserInfo(){
		
	}
	

	/**
	 * Used where only id and nickname are known; every other field keeps its default.
	 */
	public UserInfo(Long id, String nickname) {
		super();
		this.id = id;
		this.nickname = nickname;
	}

	/**
	 * Null values and unknown keys are ignored. Numeric keys are parsed, e.g. id "42" gives 42L
	 * and rmb "12.5" gives 12.5f; non-numeric text throws NumberFormatException and leaves the
	 * field unchanged.
	 */
	public void setByKey(String key,String value){
		if (value != null) {
			if ("id".equals(key)) {
				id = Long.parseLong(value);
			}
			else if ("exp".equals(key)) {
				exp = Integer.parseInt(value);
			}
			else if ("rmb".equals(key)) {
				rmb = Float.parseFloat(value);
			}
			else if ("gender".equals(key)) {
				gender = Integer.parseInt(value);
			}
			else if ("wbean".equals(key)) {
				wbean = Float.parseFloat(value);
			}
			else if ("description".equals(key)) {
				description = value;
			}
			else if ("role".equals(key)) {
				role = value;
			}
			else if ("nickname".equals(key)) {
				nickname = value;
			}
			else if ("phone_number".equals(key)) {
				phone_number = value;
			}
			else if ("account_id".equals(key)) {
				account_id = value;
			}
			else if ("account_token".equals(key)) {
				account_token = value;
			}
			else if ("address".equals(key)) {
				address = value;
			}
		}
		
	}
	
	/**
	 * The nickname goes out under the key "nick", not "nickname", so readers of this JSON must use
	 * that name.
	 */
	public JSONObject toJson(){
		JSONObject jo = new JSONObject();
		Tools.putJsonValue(jo, "id", id);
		Tools.putJsonValue(jo, "nick", nickname);
		return jo;
	}
}
