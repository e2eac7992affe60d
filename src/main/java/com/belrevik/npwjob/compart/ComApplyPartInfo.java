/*
 * Value holder of twenty-four fields, each with a plain getter and setter that store and return
 * values unchanged. Twenty-three are Strings and parea is the only list. Nothing validates or
 * converts the data, and unset fields read as null.
 */
package com.belrevik.npwjob.compart;

import java.util.List;

public class ComApplyPartInfo {
	private String age;
	private String ctime;
	private String edu;
	private String id;
	private String job_name;
	private String name;
	private String sex;
	/**
	 * status and state are two distinct fields; nothing here ties one to the other.
	 */
	private String status;
	/**
	 * telphone, mobile and ytel are stored independently; no getter falls back to another when one
	 * is empty.
	 */
	private String telphone;
	private String email;
	private String hopearea;
	private String hopeposition;
	private String info;
	private String jobid;
	private String linkman;
	private String mobile;
	/**
	 * officeprov, officecity, officearea and officeaddr are separate strings; no combined address
	 * is built here.
	 */
	private String officeaddr;
	private String officearea;
	private String officecity;
	private String officeprov;
	/**
	 * parea starts as null, not as an empty list.
	 */
	private List<String> parea;
	private String resume;
	private String state;
	private String ytel;

	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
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
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getJob_name() {
		return job_name;
	}
	public void setJob_name(String job_name) {
		this.job_name = job_name;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getHopearea() {
		return hopearea;
	}
	public void setHopearea(String hopearea) {
		this.hopearea = hopearea;
	}
	public String getHopeposition() {
		return hopeposition;
	}
	public void setHopeposition(String hopeposition) {
		this.hopeposition = hopeposition;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getJobid() {
		return jobid;
	}
	public void setJobid(String jobid) {
		this.jobid = jobid;
	}
	public String getLinkman() {
		return linkman;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getOfficeaddr() {
		return officeaddr;
	}
	public void setOfficeaddr(String officeaddr) {
		this.officeaddr = officeaddr;
	}
	public String getOfficearea() {
		return officearea;
	}
	public void setOfficearea(String officearea) {
		this.officearea = officearea;
	}
	public String getOfficecity() {
		return officecity;
	}
	public void setOfficecity(String officecity) {
		this.officecity = officecity;
	}
	public String getOfficeprov() {
		return officeprov;
	}
	public void setOfficeprov(String officeprov) {
		this.officeprov = officeprov;
	}
	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen by this object too.
	 */
	public List<String> getParea() {
		return parea;
	}
	/**
	 * Keeps the caller's list reference rather than a copy; later changes to that list show
	 * through getParea.
	 */
	public void setParea(List<String> parea) {
		this.parea = parea;
	}
	public String getResume() {
		return resume;
	}
	public void setResume(String resume) {
		this.resume = resume;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * ytel is returned exactly as stored, null if never set.
	 */
	public String getYtel() {
		return ytel;
	}
	public void setYtel(String ytel) {
		this.ytel = ytel;
	}
}
