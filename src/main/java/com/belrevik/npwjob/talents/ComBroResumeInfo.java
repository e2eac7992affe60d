/*
 * Holds one resume record, with every value stored as a String and set one at a time. Three values
 * are read through getters named differently from their setters: setEdate pairs with getDatetime,
 * setDegree with getEdu, and setExperience with getExp.
 */
package com.belrevik.npwjob.talents;

/** 企业浏览过的简历（m=com&c=look_resume）：experience、degree、edate 即列表显示的经验、学历、浏览时间 */
public class ComBroResumeInfo {
	private String id;
	private String jobname;
	private String name;
	private String resume_id;
	private String sex;
	private String degree;
	private String edate;
	private String eid;
	private String experience;
	private String uid;

	/**
	 * Returns the value stored by setEdate; there is no getEdate.
	 */
	public String getDatetime() {
		return edate;
	}
	public String getEdu() {
		return degree;
	}
	public String getExp() {
		return experience;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getJobname() {
		return jobname;
	}
	public void setJobname(String jobname) {
		this.jobname = jobname;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getResume_id() {
		return resume_id;
	}
	public void setResume_id(String resume_id) {
		this.resume_id = resume_id;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setDegree(String degree) {
		this.degree = degree;
	}
	public void setEdate(String edate) {
		this.edate = edate;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public void setExperience(String experience) {
		this.experience = experience;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
