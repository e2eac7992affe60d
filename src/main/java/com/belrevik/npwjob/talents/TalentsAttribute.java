/*
 * Carries one record of ten string values with a getter and setter for each. It has only the
 * default constructor, so every field starts as null and is filled through setters. A reader must
 * expect null for any field the filler skipped. Numeric-looking values such as age or the ids stay
 * text, and any conversion is left to callers.
 */
package com.belrevik.npwjob.talents;

public class TalentsAttribute {
	private String age;
	private String cityid;
	private String exp;
	private String id;
	private String job_classid;
	private String name;
	private String photo;
	private String provinceid;
	private String sex;
	private String uid;

	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getProvinceid() {
		return provinceid;
	}
	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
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
