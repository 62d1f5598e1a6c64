/*
 * Holds one evaluation (class id, star value, user id, time, text) for the EvaluateInfo table,
 * filled from string pairs.
 */
package com.evvozo.module.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "EvaluateInfo")
public class EvaluateInfo {
	@Id(column = "classid")
	public Integer classid;
	@Id(column = "star")
	public Integer star;
	@Id(column = "userid")
	public Long userid;
	@Column(column = "create_time")
	public String create_time;
	@Column(column = "content")
	public String content;

	/**
	 * Null values and unknown keys are ignored; classid, star and userid throw
	 * NumberFormatException on non-numeric text, so a star of "4.5" fails.
	 */
	public void setByKey(String key,String value){
		if (value != null) {
			if ("classid".equals(key)) {
				classid = Integer.parseInt(value);
			}
			else if ("star".equals(key)) {
				star = Integer.parseInt(value);
			}
			else if ("userid".equals(key)) {
				userid = Long.parseLong(value);
			}
			else if ("create_time".equals(key)) {
				create_time = value;
			}
			else if ("content".equals(key)) {
				content = value;
			}
		}
		
	}
}
