/*
 * Holds one work-experience entry of a resume and supplies the date conversion that the other
 * entry holders reuse. sdate and edate are returned as stored when set. When they are null, the
 * getters build Unix seconds from the year and month strings through seconds, which the education,
 * project and training holders in this package also call.
 */
package com.belrevik.npwjob.resume;

import java.util.Calendar;

/** A work row; the preview (m=com&c=resumeinfo) names its fields otherwise, its setters fill the ones the adapters show. */
public class ResumeWorkInfo {
	private String content;
	private String edate;
	private String id;
	private String name;
	private String sdate;
	private String title;
	private String corpclass;
	private String endmonth;
	private String endyear;
	private String startmonth;
	private String startyear;
	private String hy;
	private String department;
	private String cityid;
	private String report;

	public ResumeWorkInfo() {
	}

	/**
	 * Every parameter is a String matched by position. corpclass and the year/month parts stay
	 * null.
	 */
	public ResumeWorkInfo(String sdate, String edate, String name, String hy,
			String department, String title, String cityid, String report,
			String content, String id) {
		this.sdate = sdate;
		this.edate = edate;
		this.name = name;
		this.hy = hy;
		this.department = department;
		this.title = title;
		this.cityid = cityid;
		this.report = report;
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
		// Only a null edate triggers the fallback. An empty string is returned unchanged.
		return edate != null ? edate : seconds(endyear, endmonth);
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
		return sdate != null ? sdate : seconds(startyear, startmonth);
	}
	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContents(String contents) {
		this.content = contents;
	}
	public String getCorpclass() {
		return corpclass;
	}
	public void setCorpclass(String corpclass) {
		this.corpclass = corpclass;
	}
	/**
	 * Writes name, just as setJobtitle writes title and setContents writes content. For each
	 * shared field, the last setter called wins.
	 */
	public void setCorpname(String corpname) {
		this.name = corpname;
	}
	public void setEndmonth(String endmonth) {
		this.endmonth = endmonth;
	}
	public void setEndyear(String endyear) {
		this.endyear = endyear;
	}
	public void setJobtitle(String jobtitle) {
		this.title = jobtitle;
	}
	public void setStartmonth(String startmonth) {
		this.startmonth = startmonth;
	}
	public void setStartyear(String startyear) {
		this.startyear = startyear;
	}
	public String getHy() {
		return hy;
	}
	public void setHy(String hy) {
		this.hy = hy;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getReport() {
		return report;
	}
	public void setReport(String report) {
		this.report = report;
	}

	/** Unix seconds (as text) of the first day of a year and month, or null without a year (preview rows). */
	static String seconds(String year, String month) {
		// A null or empty year means there is no date, so getSdate and getEdate also return null.
		if (year == null || year.equals("")) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		// Clears the current time that getInstance sets, so the result is exactly midnight and the
		// division by 1000 loses nothing.
		c.clear();
		// Input months are 1-based and Calendar months are 0-based, hence the minus one. A null or
		// empty month means January. Non-numeric text makes parseInt throw NumberFormatException
		// out of the getters. Calendar is lenient by default, so a month of "13" rolls over to
		// January of the next year.
		c.set(Integer.parseInt(year), month == null || month.equals("") ? 0 : Integer.parseInt(month) - 1, 1);
		// Midnight is taken in the default time zone. With UTC as the default, year "2016" and
		// month "3" give "1456790400".
		return String.valueOf(c.getTimeInMillis() / 1000);
	}
}
