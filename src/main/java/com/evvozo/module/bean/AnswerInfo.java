/*
 * Maps one answer (id, answering user's id, text) to the AnswerInfo table through xUtils
 * annotations and fills it from string pairs.
 */
package com.evvozo.module.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "AnswerInfo")
public class AnswerInfo {
	@Id(column = "id")
    public Integer id;
	@Column(column = "answer_user")
	public Long answer_user;
	@Column(column = "content")
	public String content;

	/**
	 * Null values and unknown keys change nothing; id and answer_user are parsed and throw
	 * NumberFormatException on non-numeric text.
	 */
	public void setByKey(String key,String value){
		if (value != null) {
			if ("id".equals(key)) {
				id = Integer.parseInt(value);
			}
			else if ("answer_user".equals(key)) {
				answer_user = Long.parseLong(value);
			}
			else if ("content".equals(key)) {
				content = value;
			}
		}
		
	}
}
