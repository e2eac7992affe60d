/*
 * Carries one record of eleven string values with a getter and setter for each. It has no logic of
 * its own: values go in through the constructor or the setters and come back unchanged, so any
 * parsing of numbers or dates is left to the caller.
 */
package com.belrevik.npwjob.talents;

public class InviteAttribute {
	private String datetime;
	private String edu;
	private String eid;
	private String exp;
	private String id;
	private String is_browse;
	private String job_classid;
	private String jobname;
	private String name;
	private String sex;
	private String uid;

	/**
	 * The parameter order differs from the field order: id, name, is_browse, sex, exp, edu,
	 * job_classid, jobname, datetime, uid, eid. Every parameter is a String, so two swapped
	 * arguments still compile and silently land in the wrong fields. Match callers by position
	 * against this list.
	 */
	public InviteAttribute(String id, String name, String is_browse, String sex,
			String exp, String edu, String job_classid, String jobname, String datetime,
			String uid, String eid) {
		this.id = id;
		this.name = name;
		this.is_browse = is_browse;
		this.sex = sex;
		this.exp = exp;
		this.edu = edu;
		this.job_classid = job_classid;
		this.jobname = jobname;
		this.datetime = datetime;
		this.uid = uid;
		this.eid = eid;
	}

	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getEdu() {
		return edu;
	}
	public void setEdu(String edu) {
		this.edu = edu;
	}
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public String getExp() {
		return exp;
	}
	public void setExp(String exp) {
		this.exp = exp;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIs_browse() {
		return is_browse;
	}
	public void setIs_browse(String is_browse) {
		this.is_browse = is_browse;
	}
	public String getJob_classid() {
		return job_classid;
	}
	public void setJob_classid(String job_classid) {
		this.job_classid = job_classid;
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
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
