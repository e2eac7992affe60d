/*
 * Holds one free-form resume entry: name, content, start and end dates, and id, all as Strings.
 * Unlike the education and work holders, getSdate and getEdate return only the stored fields, with
 * no year/month fallback, so they stay null unless set.
 */
package com.belrevik.npwjob.resume;

public class ResumeOtherInfo {
	private String content;
	private String id;
	private String name;
	private String sdate;
	private String edate;

	public ResumeOtherInfo() {
	}

	public ResumeOtherInfo(String sdate, String edate, String name, String content,
			String id) {
		this.sdate = sdate;
		this.edate = edate;
		this.name = name;
		this.content = content;
		this.id = id;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	/**
	 * Writes content, so getContent returns whichever of setValue and setContent ran last.
	 */
	public void setValue(String value) {
		this.content = value;
	}
	public String getSdate() {
		return sdate;
	}
	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
	public String getEdate() {
		return edate;
	}
	public void setEdate(String edate) {
		this.edate = edate;
	}
}
