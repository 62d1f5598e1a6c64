/*
 * Stores one TeacherConfigInfo row (id, exp, invite_bean, name) and fills it from string pairs.
 */
package com.evvozo.module.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "TeacherConfigInfo")
public class TeacherConfigInfo {
	@Id(column = "id")
    public int id;
	@Column(column = "exp")
	public int exp;
	@Column(column = "invite_bean")
	public int invite_bean;
	@Column(column = "name")
	public String name;

	/**
	 * Null values and unknown keys are ignored; the three int fields throw NumberFormatException
	 * on non-numeric text and stay 0 when never set.
	 */
	public void setByKey(String key,String value){
		if (value != null) {
			if ("id".equals(key)) {
				id = Integer.parseInt(value);
			}
			else if ("exp".equals(key)) {
				exp = Integer.parseInt(value);
			}
			else if ("invite_bean".equals(key)) {
				invite_bean = Integer.parseInt(value);
			}
			else if ("name".equals(key)) {
				name = value;
			}
		}
		
	}
}
