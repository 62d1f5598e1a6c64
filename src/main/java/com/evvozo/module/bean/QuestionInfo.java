/*
 * Holds one question with its counters, author id, title, short content, creation time, invited
 * users and the i_like flag. It maps to the QuestionInfo table and is filled from string pairs by
 * setByKey.
 */
package com.evvozo.module.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "QuestionInfo")
public class QuestionInfo {
	@Id(column = "id")
    public Integer id;
	@Column(column = "like")
    public Integer like;
	@Column(column = "read_times")
	public Integer read_times;
	@Column(column = "answers_num")
	public Integer answers_num;
	@Column(column = "share_times")
	public Integer share_times;
	@Column(column = "create_user")
	public Long create_user;
	@Column(column = "title")
	public String title;
	@Column(column = "lite_content")
	public String lite_content;
	@Column(column = "create_time")
	public String create_time;
	/**
	 * Kept as the raw text received; nothing here splits it into separate ids.
	 */
	@Column(column = "invite_users")
	public String invite_users;
	@Column(column = "i_like")
	public Boolean i_like;
	/**
	 * Null values and unknown keys are ignored. The counters and create_user throw
	 * NumberFormatException on non-numeric text, and i_like is true only for "true" in any letter
	 * case, so "1" gives false.
	 */
	public void setByKey(String key,String value){
		if (value != null) {
			if ("id".equals(key)) {
				id = Integer.parseInt(value);
			}
			else if ("like".equals(key)) {
				like = Integer.parseInt(value);
			}
			else if ("read_times".equals(key)) {
				read_times = Integer.parseInt(value);
			}
			else if ("answers_num".equals(key)) {
				answers_num = Integer.parseInt(value);
			}
			else if ("share_times".equals(key)) {
				share_times = Integer.parseInt(value);
			}
			else if ("create_user".equals(key)) {
				create_user = Long.parseLong(value);
			}
			else if ("title".equals(key)) {
				title = value;
			}
			else if ("lite_content".equals(key)) {
				lite_content = value;
			}
			else if ("create_time".equals(key)) {
				create_time = value;
			}
			else if ("invite_users".equals(key)) {
				invite_users = value;
			}
			else if ("i_like".equals(key)) {
				i_like = Boolean.parseBoolean(value);
			}
		}
		
	}
}
