/*
 * Plain data holder for one browse record with job id and name, company id and name, salary,
 * state, receive_type, place ids and two time strings. Each field has a plain getter and setter,
 * with no validation and no conversion between fields.
 */
package com.belrevik.npwjob.centeruser;

public class BrowseAttribute {
	/**
	 * cityid, provinceid and three_cityid are three separate id strings; nothing here checks that
	 * they fit together.
	 */
	private String cityid;
	private String com_name;
	/**
	 * datetime and stime are independent strings with no enforced format, so one does not update
	 * when the other is set.
	 */
	private String datetime;
	private String id;
	private String jobid;
	private String jobname;
	private String provinceid;
	/**
	 * salary is stored as text, so any numeric handling must parse it first.
	 */
	private String salary;
	private String state;
	private String three_cityid;
	private String comid;
	private String receive_type;
	private String stime;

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
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getProvinceid() {
		return provinceid;
	}
	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}
	public String getSalary() {
		return salary;
	}
	public void setSalary(String salary) {
		this.salary = salary;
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
	public String getComid() {
		return comid;
	}
	public void setComid(String comid) {
		this.comid = comid;
	}
	public String getReceive_type() {
		return receive_type;
	}
	public void setReceive_type(String receive_type) {
		this.receive_type = receive_type;
	}
	public String getStime() {
		return stime;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
}
