/*
 * Holds one interview invitation as plain strings. The detail setters and the list-response
 * setters below write into the same fields, so one set of getters serves both kinds of response.
 * Every field stays null until a setter assigns it; no value is parsed or checked.
 */
package com.belrevik.npwjob.interview;

public class InterviewInfo {
	private String address;
	private String content;
	private String fid;
	private String fname;
	private String id;
	private String intertime;
	/**
	 * Filled either by setIs_browse or by setState, whichever runs last.
	 */
	private String is_browse;
	private String jobid;
	private String jobname;
	private String linkman;
	private String linktel;
	private String subTime;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIntertime() {
		return intertime;
	}
	public void setIntertime(String intertime) {
		this.intertime = intertime;
	}
	public String getIs_browse() {
		return is_browse;
	}
	public void setIs_browse(String is_browse) {
		this.is_browse = is_browse;
	}
	public String getJobid() {
		return jobid;
	}
	public void setJobid(String jobid) {
		this.jobid = jobid;
	}
	public String getJobname() {
		return jobname;
	}
	public void setJobname(String jobname) {
		this.jobname = jobname;
	}
	public String getLinkman() {
		return linkman;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	public String getLinktel() {
		return linktel;
	}
	public void setLinktel(String linktel) {
		this.linktel = linktel;
	}
	// 列表（m=resume&c=invite）的字段名：与详情同义，存入同一字段供 InterviewAdapter 显示
	public void setCompanyName(String companyName) {
		// Same field as setFname, so a later call to either setter replaces the value written by
		// the other.
		this.fname = companyName;
	}
	public void setPositionName(String positionName) {
		this.jobname = positionName;
	}
	public void setPostTime(String postTime) {
		// postTime lands in intertime, so getIntertime returns it when the list response was used.
		this.intertime = postTime;
	}
	public void setState(String state) {
		// state and is_browse share one field, and the list value is read back through
		// getIs_browse.
		this.is_browse = state;
	}
	public void setSubTime(String subTime) {
		// subTime has its own field and is not merged into any detail field.
		this.subTime = subTime;
	}
}
