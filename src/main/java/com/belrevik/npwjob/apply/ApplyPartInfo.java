/*
 * Plain data holder with one private string per field and a matching getter and setter. Nothing is
 * validated, copied or converted, and every field stays null until it is set. It carries one
 * application record: city, company name, job name, job id, status, creation time, and the fields
 * x and y.
 */
package com.belrevik.npwjob.apply;

public class ApplyPartInfo {
	private String city;
	private String com_name;
	private String ctime;
	private String id;
	private String job_name;
	private String jobid;
	/**
	 * status is kept as raw text; no set of allowed values is enforced here.
	 */
	private String status;
	private String x;
	private String y;

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCom_name() {
		return com_name;
	}
	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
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
	public String getJobid() {
		return jobid;
	}
	public void setJobid(String jobid) {
		this.jobid = jobid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
}
