/*
 * Carries one entry as nine string fields, filled by TinyRecruitHandler.parse from the JSON keys,
 * such as companyname to setCompanyName and linkman to setLinkMan. Every value stays text,
 * including hits and the two time fields, so sorting or arithmetic needs conversion by the caller.
 */
package com.belrevik.npwjob.tinyrecruit;

public class TinyRecruitInfo {
	private String companyName;
	private String ctime;
	private String edate;
	private String hits;
	private String id;
	private String linkMan;
	private String phone;
	private String require;
	private String title;

	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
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
	public String getLinkMan() {
		return linkMan;
	}
	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getRequire() {
		return require;
	}
	public void setRequire(String require) {
		this.require = require;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
