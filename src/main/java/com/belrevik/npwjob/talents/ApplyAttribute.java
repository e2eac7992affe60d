/*
 * Stores one application row. Several getters read fields stored under other names: getDatetime,
 * getIs_browse and getName return the values set by setSendtime, setState and setTitle. Each of
 * those pairs exists in only one direction, getter or setter.
 */
package com.belrevik.npwjob.talents;

/** 企业收到的职位申请（m=resume&c=apply）：title 为申请人，statusbody 为查看状态 */
public class ApplyAttribute {
	private String edu;
	private String eid;
	private String exp;
	private String id;
	private String job_name;
	/**
	 * job_name and jobname are separate fields, each with its own accessors. Setting one does not
	 * fill the other.
	 */
	private String jobname;
	private String sex;
	private String uid;
	private String jobId;
	private String sendtime;
	private String state;
	private String title;

	/**
	 * Returns sendtime, which stays null until setSendtime runs, because no setDatetime exists.
	 */
	public String getDatetime() {
		return sendtime;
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
	/**
	 * Reads state, filled only through setState.
	 */
	public String getIs_browse() {
		return state;
	}
	public String getJob_name() {
		return job_name;
	}
	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}
	public String getJobname() {
		return jobname;
	}
	public void setJobname(String jobname) {
		this.jobname = jobname;
	}
	/**
	 * Reads title, so it returns null until setTitle runs.
	 */
	public String getName() {
		return title;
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
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
