/*
 * Stores one per-course setting row in the CourseSettingInfo table; canTrouble starts true for a
 * new object.
 */
package com.evvozo.module.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "CourseSettingInfo")
public class CourseSettingInfo {
	@Id(column = "id")
    public int id;
	@Column(column = "courseid")
	public String courseid; 
	@Column(column = "cantrouble")
	public boolean canTrouble = true;
}
