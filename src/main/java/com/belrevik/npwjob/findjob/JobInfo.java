/*
 * Value holder of thirty-five String fields with getters and setters that store and return values
 * unchanged, plus one extra setter that turns an int id into text. Job.request fills only id,
 * name, comName, provinceId, cityId, salary, lastUpdate and commend; every other field of an
 * object built there stays null.
 */
package com.belrevik.npwjob.findjob;

public class JobInfo {
	private String age;
	/**
	 * cityId and provinceId are filled from the reply keys "cityid" and "provinceid", so the field
	 * names differ from the JSON keys.
	 */
	private String cityId;
	/**
	 * comName comes from the "com_name" key.
	 */
	private String comName;
	private String commend;
	private String description;
	private String edate;
	private String edu;
	private String exp;
	private String hy;
	/**
	 * id may be set from text or from an int; both end in this one String field.
	 */
	private String id;
	private String job1;
	private String job1_son;
	private String jobHits;
	private String job_post;
	/**
	 * lastUpdate comes from "lastupdate" and stays raw text.
	 */
	private String lastUpdate;
	private String marriage;
	private String name;
	private String number;
	private String provinceId;
	private String report;
	/**
	 * salary is copied as text; no range or unit is applied here.
	 */
	private String salary;
	/**
	 * sdate and edate, like starttime and endtime, are unparsed strings; nothing checks that one
	 * precedes the other.
	 */
	private String sdate;
	private String sex;
	private String state;
	private String type;
	private String userid_job;
	private String address;
	private String endtime;
	private String ldesc;
	private String parttime;
	private String refreshdate;
	private String settr;
	private String starttime;
	/**
	 * treatment, wage and salary are independent fields; setting one leaves the others unchanged.
	 */
	private String treatment;
	private String wage;

	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getComName() {
		return comName;
	}
	public void setComName(String comName) {
		this.comName = comName;
	}
	public String getCommend() {
		return commend;
	}
	public void setCommend(String commend) {
		this.commend = commend;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getEdate() {
		return edate;
	}
	public void setEdate(String edate) {
		this.edate = edate;
	}
	public String getEdu() {
		return edu;
	}
	public void setEdu(String edu) {
		this.edu = edu;
	}
	public String getExp() {
		return exp;
	}
	public void setExp(String exp) {
		this.exp = exp;
	}
	public String getHy() {
		return hy;
	}
	public void setHy(String hy) {
		this.hy = hy;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Stores the decimal text of the int, e.g. 42 becomes "42", so getId returns the same type
	 * whichever setter was used.
	 */
	public void setId(int id) {
		this.id = String.valueOf(id);
	}
	public String getJob1() {
		return job1;
	}
	public void setJob1(String job1) {
		this.job1 = job1;
	}
	public String getJob1_son() {
		return job1_son;
	}
	public void setJob1_son(String job1_son) {
		this.job1_son = job1_son;
	}
	public String getJobHits() {
		return jobHits;
	}
	public void setJobHits(String jobHits) {
		this.jobHits = jobHits;
	}
	public String getJob_post() {
		return job_post;
	}
	public void setJob_post(String job_post) {
		this.job_post = job_post;
	}
	public String getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public String getMarriage() {
		return marriage;
	}
	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}
	/**
	 * When built by Job.request, name comes from the reply's "name" key.
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
	public String getReport() {
		return report;
	}
	public void setReport(String report) {
		this.report = report;
	}
	public String getSalary() {
		return salary;
	}
	public void setSalary(String salary) {
		this.salary = salary;
	}
	public String getSdate() {
		return sdate;
	}
	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUserid_job() {
		return userid_job;
	}
	public void setUserid_job(String userid_job) {
		this.userid_job = userid_job;
	}
	/**
	 * Null for objects from Job.request, which does not set address.
	 */
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getLdesc() {
		return ldesc;
	}
	public void setLdesc(String ldesc) {
		this.ldesc = ldesc;
	}
	public String getParttime() {
		return parttime;
	}
	public void setParttime(String parttime) {
		this.parttime = parttime;
	}
	public String getRefreshdate() {
		return refreshdate;
	}
	public void setRefreshdate(String refreshdate) {
		this.refreshdate = refreshdate;
	}
	public String getSettr() {
		return settr;
	}
	public void setSettr(String settr) {
		this.settr = settr;
	}
	/**
	 * starttime is returned exactly as stored; no formatting happens on the way out.
	 */
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getTreatment() {
		return treatment;
	}
	public void setTreatment(String treatment) {
		this.treatment = treatment;
	}
	public String getWage() {
		return wage;
	}
	/**
	 * Stores wage unchanged; an empty string and null stay distinct.
	 */
	public void setWage(String wage) {
		this.wage = wage;
	}
}
