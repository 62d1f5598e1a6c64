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
	@Id(column = "wbean")
	 public float wbean; 
	@Column(column = "account_id")
	 public String account_id; 
	@Column(column = "account_token")
	 public String account_token; 
	@Column(column = "phone_number")
	 public String phone_number; 
	@Column(column = "nickname")
	 public String nickname; 
	@Id(column = "id")
	 public Long id;  
	@Column(column = "description")
	 public String description;  
	@Id(column = "exp")
	 public int exp;  
	@Id(column = "rmb")
	 public float rmb;  
	@Id(column = "gender")
	 public int gender;  
	@Column(column = "address")
	 public String address;

	public UserInfo(){
		
	}
	

	public UserInfo(Long id, String nickname) {
		super();
		this.id = id;
		this.nickname = nickname;
	}

	/**
	 * Null values and unknown keys leave fields unchanged. id, exp, rmb, gender and wbean throw
	 * NumberFormatException on non-numeric text.
	 */
	public void setByKey(String key,String value){
		if (value != null) {
			if (key == "id") {
				id = Long.parseLong(value);
			}
			else if (key == "exp") {
				exp = Integer.parseInt(value);
			}
			else if (key == "rmb") {
				rmb = Float.parseFloat(value);
			}
			else if (key == "gender") {
				gender = Integer.parseInt(value);
			}
			else if (key == "wbean") {
				wbean = Float.parseFloat(value);
			}
			else if (key == "description") {
				description = value;
			}
			else if (key == "role") {
				role = value;
			}
			else if (key == "nickname") {
				nickname = value;
			}
			else if (key == "phone_number") {
				phone_number = value;
			}
			else if (key == "account_id") {
				account_id = value;
			}
			else if (key == "account_token") {
				account_token = value;
			}
			else if (key == "address") {
				address = value;
			}
		}
		
	}
	
	/**
	 * The nickname is written under "nick", not "nickname", so this output does not round-trip
	 * through setByKey.
	 */
	public JSONObject toJson(){
		JSONObject jo = new JSONObject();
		Tools.putJsonValue(jo, "id", id);
		Tools.putJsonValue(jo, "nick", nickname);
		return jo;
	}
}
