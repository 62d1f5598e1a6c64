/*
 * Plain holder linking one tag's id and text to a course id; content defaults to an empty string.
 */
package com.evvozo.module.bean;

public class CourseTagInfo {
	public CourseTagInfo(){
		
	}
	public CourseTagInfo(Integer cid,Integer tid,String tag){
		this.courseId = cid;
		this.id = tid;
		this.content = tag;
	}
	public Integer courseId;
	public Integer id;
	public String content = "";
}
