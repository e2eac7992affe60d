/*
 * Plain String holder for one record: a person's uid, name, sex, education, experience, job name,
 * class id, a date-time and an id. Every getter returns its stored field as is, and is null until
 * set. Unlike ApplyAttribute, the date is read and written under the same name, datetime.
 */
package com.belrevik.npwjob.talents;

public class ComBeBroListInfo {
	/**
	 * Kept as text, so any parsing or formatting is left to the caller.
	 */
	private String datetime;
	private String edu;
	private String exp;
	private String id;
	private String job_classid;
	private String jobname;
	private String name;
	private String sex;
	/**
	 * uid is separate from id, and each is set on its own.
	 */
	private String uid;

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
