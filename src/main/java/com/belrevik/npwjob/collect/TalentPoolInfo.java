/*
 * Value holder of eighteen fields with one getter and one setter each, storing values as given.
 * Seventeen are Strings that read as null until set; useridmsg alone is an int and reads as 0.
 */
package com.belrevik.npwjob.collect;

public class TalentPoolInfo {
	private String ctime;
	private String edu;
	private String eid;
	private String exp;
	/**
	 * id, eid and uid are separate strings; none is derived from another.
	 */
	private String id;
	private String jobname;
	private String name;
	private String sex;
	private String uid;
	/**
	 * Being a primitive, useridmsg cannot tell a value that was never set from an explicit 0.
	 */
	private int useridmsg;
	/**
	 * age and height are text, so numeric comparisons need parsing by the caller, and a blank or
	 * non-numeric value is stored as is.
	 */
	private String age;
	private String email;
	private String height;
	private String marriage;
	/**
	 * photo holds whatever string was set; nothing here loads or checks it.
	 */
	private String photo;
	private String report;
	private String status;
	private String wage;

	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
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
	public int getUseridmsg() {
		return useridmsg;
	}
	public void setUseridmsg(int useridmsg) {
		this.useridmsg = useridmsg;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getMarriage() {
		return marriage;
	}
	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getReport() {
		return report;
	}
	public void setReport(String report) {
		this.report = report;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getWage() {
		return wage;
	}
	public void setWage(String wage) {
		this.wage = wage;
	}
}
