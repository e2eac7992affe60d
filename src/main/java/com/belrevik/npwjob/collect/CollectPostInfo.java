/*
 * Plain holder of ten String fields with matching getters and setters; setters store values
 * unchanged and unset fields read as null.
 */
package com.belrevik.npwjob.collect;

public class CollectPostInfo {
	/**
	 * cityid, provinceid and three_cityid hold ids as text; nothing here resolves them to names.
	 */
	private String cityid;
	private String com_name;
	/**
	 * dateTime is a string, not a date object, so callers parse it themselves.
	 */
	private String dateTime;
	private String id;
	private String job_id;
	private String job_name;
	private String provinceid;
	/**
	 * state is free text; no set of allowed values is checked here.
	 */
	private String state;
	private String three_cityid;
	private String com_id;

	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getCom_name() {
		return com_name;
	}
	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getJob_id() {
		return job_id;
	}
	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}
	public String getJob_name() {
		return job_name;
	}
	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}
	public String getProvinceid() {
		return provinceid;
	}
	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getThree_cityid() {
		return three_cityid;
	}
	public void setThree_cityid(String three_cityid) {
		this.three_cityid = three_cityid;
	}
	public String getCom_id() {
		return com_id;
	}
	public void setCom_id(String com_id) {
		this.com_id = com_id;
	}
}
