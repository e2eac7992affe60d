package com.belrevik.npwjob.parttime;

/**
 * Plain holder for one part-time job with getters and setters. Every field is a String, including
 * numeric-looking ones, so callers parse values themselves. Each setter stores its argument as is,
 * with no checks, and fields stay null until set.
 */
public class PartInfo {
	private String address;
	private String apply;
	private String billing_cycle;
	private String cityid;
	private String collect;
	private String com_name;
	private String content;
	private String deadline;
	private String edate;
	private String hits;
	private String id;
	private String lastupdate;
	private String linkman;
	private String linktel;
	private String name;
	/**
	 * Stored as text; convert with Integer.parseInt before any arithmetic, and guard against null
	 * or an empty string.
	 */
	private String number;
	private String provinceid;
	private String salary;
	private String salary_type;
	private String sdate;
	private String sex;
	private String three_cityid;
	private String type;
	private String worktime;
	/**
	 * x and y are kept as strings and need Double.parseDouble before use as coordinates.
	 */
	private String x;
	private String y;
	private String click;
	private String first_price_date;
	private String first_price_time;
	private String is_use;
	private String isauth;
	private String isvip;
	private String jobsid;
	/**
	 * latitude and longitude are separate fields from x and y; setting one pair never updates the
	 * other.
	 */
	private String latitude;
	private String longitude;
	private String uid;
	private String xc_deadline;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getApply() {
		return apply;
	}
	public void setApply(String apply) {
		this.apply = apply;
	}
	public String getBilling_cycle() {
		return billing_cycle;
	}
	public void setBilling_cycle(String billing_cycle) {
		this.billing_cycle = billing_cycle;
	}
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getCollect() {
		return collect;
	}
	public void setCollect(String collect) {
		this.collect = collect;
	}
	public String getCom_name() {
		return com_name;
	}
	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDeadline() {
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	public String getEdate() {
		return edate;
	}
	public void setEdate(String edate) {
		this.edate = edate;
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
	public String getLastupdate() {
		return lastupdate;
	}
	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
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
	public String getSalary_type() {
		return salary_type;
	}
	public void setSalary_type(String salary_type) {
		this.salary_type = salary_type;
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
	public String getThree_cityid() {
		return three_cityid;
	}
	public void setThree_cityid(String three_cityid) {
		this.three_cityid = three_cityid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getWorktime() {
		return worktime;
	}
	public void setWorktime(String worktime) {
		this.worktime = worktime;
	}
	/**
	 * Getters keep the field spelling, including underscores such as getCom_name.
	 */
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
	public String getClick() {
		return click;
	}
	public void setClick(String click) {
		this.click = click;
	}
	public String getFirst_price_date() {
		return first_price_date;
	}
	public void setFirst_price_date(String first_price_date) {
		this.first_price_date = first_price_date;
	}
	public String getFirst_price_time() {
		return first_price_time;
	}
	public void setFirst_price_time(String first_price_time) {
		this.first_price_time = first_price_time;
	}
	public String getIs_use() {
		return is_use;
	}
	public void setIs_use(String is_use) {
		this.is_use = is_use;
	}
	public String getIsauth() {
		return isauth;
	}
	public void setIsauth(String isauth) {
		this.isauth = isauth;
	}
	public String getIsvip() {
		return isvip;
	}
	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}
	public String getJobsid() {
		return jobsid;
	}
	public void setJobsid(String jobsid) {
		this.jobsid = jobsid;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getXc_deadline() {
		return xc_deadline;
	}
	public void setXc_deadline(String xc_deadline) {
		this.xc_deadline = xc_deadline;
	}
}
