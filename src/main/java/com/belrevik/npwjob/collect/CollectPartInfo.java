/*
 * Plain value holder with twelve String fields, each with a getter that returns it and a setter
 * that stores its argument unchanged; nothing is validated or converted, and unset fields read as
 * null.
 */
package com.belrevik.npwjob.collect;

public class CollectPartInfo {
	private String city;
	private String com_name;
	/**
	 * ctime is kept as raw text; nothing here parses or formats it.
	 */
	private String ctime;
	private String id;
	private String job_name;
	private String jobid;
	private String province;
	/**
	 * salary and salary_type are separate strings; nothing here combines them, so callers must
	 * read both.
	 */
	private String salary;
	private String salary_type;
	/**
	 * three_city is stored beside city and province as text; no link between the three is
	 * enforced.
	 */
	private String three_city;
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
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getSalary() {
		return salary;
	}
	public void setSalary(String salary) {
		this.salary = salary;
	}
	public String getSalary_type() {
		return salary_type;
	}
	public void setSalary_type(String salary_type) {
		this.salary_type = salary_type;
	}
	public String getThree_city() {
		return three_city;
	}
	public void setThree_city(String three_city) {
		this.three_city = three_city;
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
