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
	@Column(column = "invite_users")
	public String invite_users;
	@Column(column = "i_like")
	public Boolean i_like;
	/**
	 * Null values and unknown keys leave fields unchanged, so Integer fields stay null until set.
	 * i_like is true only for "true", in any case. Other numeric keys throw NumberFormatException
	 * on non-numeric text.
	 */
	public void setByKey(String key,String value){
		if (value != null) {
			if (key == "id") {
				id = Integer.parseInt(value);
			}
			else if (key == "like") {
				like = Integer.parseInt(value);
			}
			else if (key == "read_times") {
				read_times = Integer.parseInt(value);
			}
			else if (key == "answers_num") {
				answers_num = Integer.parseInt(value);
			}
			else if (key == "share_times") {
				share_times = Integer.parseInt(value);
			}
			else if (key == "create_user") {
				create_user = Long.parseLong(value);
			}
			else if (key == "title") {
				title = value;
			}
			else if (key == "lite_content") {
				lite_content = value;
			}
			else if (key == "create_time") {
				create_time = value;
			}
			else if (key == "invite_users") {
				invite_users = value;
			}
			else if (key == "i_like") {
				i_like = Boolean.parseBoolean(value);
			}
		}
		
	}
}
