/*
 * Holds one project entry of a resume. Dates come either as ready sdate/edate strings or as year
 * and month parts. The getters return the stored date when there is one and otherwise derive Unix
 * seconds through ResumeWorkInfo.seconds. The setProject* setters write into content, name and
 * title, so two setter families share those fields.
 */
package com.belrevik.npwjob.resume;

public class ResumeProjectInfo {
	private String content;
	private String edate;
	private String id;
	private String name;
	private String sdate;
	private String sys;
	private String title;
	private String endmonth;
	private String endyear;
	private String startmonth;
	private String startyear;
	private String uid;

	public ResumeProjectInfo() {
	}

	/**
	 * Leaves sys, uid and the year/month parts null.
	 */
	public ResumeProjectInfo(String sdate, String edate, String name, String title,
			String content, String id) {
		this.sdate = sdate;
		this.edate = edate;
		this.name = name;
		this.title = title;
		this.content = content;
		this.id = id;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getEdate() {
		// Falls back only when edate is null. For example, endyear "2018" with endmonth "7" gives
		// the seconds of 1 July 2018 at midnight in the default time zone.
		return edate != null ? edate : ResumeWorkInfo.seconds(endyear, endmonth);
	}
	public void setEdate(String edate) {
		this.edate = edate;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setId(int id) {
		this.id = String.valueOf(id);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSdate() {
		// With neither sdate nor startyear set, this returns null.
		return sdate != null ? sdate : ResumeWorkInfo.seconds(startyear, startmonth);
	}
	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
	public String getSys() {
		return sys;
	}
	public void setSys(String sys) {
		this.sys = sys;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setEndmonth(String endmonth) {
		this.endmonth = endmonth;
	}
	public void setEndyear(String endyear) {
		this.endyear = endyear;
	}
	/**
	 * Writes content, so setContent and setProjectcontent overwrite each other.
	 */
	public void setProjectcontent(String projectcontent) {
		this.content = projectcontent;
	}
	public void setProjectname(String projectname) {
		this.name = projectname;
	}
	/**
	 * Writes title rather than a separate field, so setTitle and setProjectremark overwrite each
	 * other.
	 */
	public void setProjectremark(String projectremark) {
		this.title = projectremark;
	}
	public void setStartmonth(String startmonth) {
		this.startmonth = startmonth;
	}
	public void setStartyear(String startyear) {
		this.startyear = startyear;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
