/*
 * Plain holder for one resume row. Every value, counts and ages included, is kept as a String
 * exactly as set, with no parsing, defaults or validation. With no explicit constructor, every
 * field starts null, so display code must guard against null until the setters have run.
 */
package com.belrevik.npwjob.resume;

public class ResumeListInfo {
	/**
	 * def_job and def_job_cn are separate fields with nothing linking them. Setting one leaves the
	 * other unchanged, so both need setting if both are read.
	 */
	private String def_job;
	/**
	 * Held as text. A caller that needs a number must parse it and handle null or non-numeric
	 * values.
	 */
	private String hits;
	private String id;
	/**
	 * lastUpdate and refreshtime are independent, and neither getter derives its value from the
	 * other.
	 */
	private String lastUpdate;
	private String name;
	private String photo;
	private String age;
	private String def_job_cn;
	private String doc;
	private String docurl;
	/**
	 * education and education_cn, like sex and sex_cn further down, are unlinked pairs that are
	 * filled separately.
	 */
	private String education;
	private String education_cn;
	private String ename;
	private String hide;
	private String honesty;
	private String mtel;
	private String refreshtime;
	private String sex;
	private String sex_cn;
	/**
	 * Stored as given. No set of allowed values is checked here, and the same holds for hide and
	 * honesty.
	 */
	private String status;
	/**
	 * Kept as text, like age and hits, so comparing two values as strings does not order them
	 * numerically.
	 */
	private String workyear;

	public String getDef_job() {
		return def_job;
	}
	public void setDef_job(String def_job) {
		this.def_job = def_job;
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
	public String getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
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
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getDef_job_cn() {
		return def_job_cn;
	}
	public void setDef_job_cn(String def_job_cn) {
		this.def_job_cn = def_job_cn;
	}
	public String getDoc() {
		return doc;
	}
	public void setDoc(String doc) {
		this.doc = doc;
	}
	public String getDocurl() {
		return docurl;
	}
	public void setDocurl(String docurl) {
		this.docurl = docurl;
	}
	public String getEducation() {
		return education;
	}
	public void setEducation(String education) {
		this.education = education;
	}
	public String getEducation_cn() {
		return education_cn;
	}
	public void setEducation_cn(String education_cn) {
		this.education_cn = education_cn;
	}
	public String getEname() {
		return ename;
	}
	public void setEname(String ename) {
		this.ename = ename;
	}
	public String getHide() {
		return hide;
	}
	public void setHide(String hide) {
		this.hide = hide;
	}
	public String getHonesty() {
		return honesty;
	}
	public void setHonesty(String honesty) {
		this.honesty = honesty;
	}
	public String getMtel() {
		return mtel;
	}
	public void setMtel(String mtel) {
		this.mtel = mtel;
	}
	public String getRefreshtime() {
		return refreshtime;
	}
	public void setRefreshtime(String refreshtime) {
		this.refreshtime = refreshtime;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getSex_cn() {
		return sex_cn;
	}
	public void setSex_cn(String sex_cn) {
		this.sex_cn = sex_cn;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getWorkyear() {
		return workyear;
	}
	public void setWorkyear(String workyear) {
		this.workyear = workyear;
	}
}
