/*
 * Plain data holder for one job-application record, with one private string per field and a
 * matching getter and setter. It holds no logic, and every field stays null until set. Place is
 * split across provinceid, cityid and three_cityid, and the record also keeps the job and company
 * names, the job id and a date-time string.
 */
package com.belrevik.npwjob.apply;

public class ApplyPostInfo {
	private String cityid;
	private String com_name;
	private String dateTime;
	private String id;
	/**
	 * is_browse, c_unread and is_reply are strings rather than booleans, so any check on them has
	 * to compare text; an unset one is null, not false.
	 */
	private String is_browse;
	private String job_id;
	private String job_name;
	private String provinceid;
	private String three_cityid;
	private String c_unread;
	private String is_reply;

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
	public String getIs_browse() {
		return is_browse;
	}
	public void setIs_browse(String is_browse) {
		this.is_browse = is_browse;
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
	public String getThree_cityid() {
		return three_cityid;
	}
	public void setThree_cityid(String three_cityid) {
		this.three_cityid = three_cityid;
	}
	public String getC_unread() {
		return c_unread;
	}
	public void setC_unread(String c_unread) {
		this.c_unread = c_unread;
	}
	public String getIs_reply() {
		return is_reply;
	}
	public void setIs_reply(String is_reply) {
		this.is_reply = is_reply;
	}
}
