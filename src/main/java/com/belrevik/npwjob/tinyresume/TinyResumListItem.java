/*
 * Carries one list entry made of String and int fields, with a getter and setter for each. It
 * implements Serializable so an item can be written with Java serialization. Every field is a
 * String or an int, both of which serialize.
 */
package com.belrevik.npwjob.tinyresume;

import java.io.Serializable;

public class TinyResumListItem implements Serializable {
	private String exp;
	private String hits;
	private String id;
	private String job;
	private String mobile;
	private String name;
	private String production;
	private String sex;
	private String time;
	/**
	 * education, evaluate, experience and uid are ints. A value that was never set reads as 0
	 * rather than null, so code cannot tell 0 apart from unset.
	 */
	private int education;
	private int evaluate;
	private String expectdistrict;
	private String expectjob;
	private int experience;
	private String hukou;
	private String photoUrl;
	private String title;
	private int uid;
	private String years;
	private String state;

	/**
	 * Empty constructor for setter-based filling. Fields left unset stay null, or 0 for the int
	 * ones.
	 */
	public TinyResumListItem() {
	}

	/**
	 * Fills only nine fields; the rest stay null or 0. The int id is stored as text, so 42 becomes
	 * "42" and getId returns a String.
	 */
	public TinyResumListItem(int id, String name, String sex, String time, String exp,
			String job, String production, String mobile, String state) {
		this.id = String.valueOf(id);
		this.name = name;
		this.sex = sex;
		this.time = time;
		this.exp = exp;
		this.job = job;
		this.production = production;
		this.mobile = mobile;
		this.state = state;
	}

	public String getExp() {
		return exp;
	}
	public void setExp(String exp) {
		this.exp = exp;
	}
	public String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Overload for int ids. Both setters write the same String field, so setId(7) and setId("7")
	 * give the same result.
	 */
	public void setId(int id) {
		this.id = String.valueOf(id);
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProduction() {
		return production;
	}
	public void setProduction(String production) {
		this.production = production;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getEducation() {
		return education;
	}
	public void setEducation(int education) {
		this.education = education;
	}
	public int getEvaluate() {
		return evaluate;
	}
	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}
	public String getExpectdistrict() {
		return expectdistrict;
	}
	public void setExpectdistrict(String expectdistrict) {
		this.expectdistrict = expectdistrict;
	}
	public String getExpectjob() {
		return expectjob;
	}
	public void setExpectjob(String expectjob) {
		this.expectjob = expectjob;
	}
	public int getExperience() {
		return experience;
	}
	public void setExperience(int experience) {
		this.experience = experience;
	}
	public String getHukou() {
		return hukou;
	}
	public void setHukou(String hukou) {
		this.hukou = hukou;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getYears() {
		return years;
	}
	public void setYears(String years) {
		this.years = years;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
