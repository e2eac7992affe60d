/*
 * Holds one training entry of a resume. The date getters return sdate or edate when set and
 * otherwise derive Unix seconds from year and month parts through ResumeWorkInfo.seconds. Alias
 * setters map other field names onto title, name and content.
 */
package com.belrevik.npwjob.resume;

public class ResumeTrainInfo {
	private String content;
	private String edate;
	private String id;
	private String name;
	private String sdate;
	private String title;
	private String cert;
	private String endmonth;
	private String endyear;
	private String startmonth;
	private String startyear;
	/**
	 * Separate from content. setTraincontent fills only this field, while setContents and
	 * setContent fill content, so getContent and getTraincontent can return different values.
	 */
	private String traincontent;

	public ResumeTrainInfo() {
	}

	public ResumeTrainInfo(String sdate, String edate, String name, String title,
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
		// A null edate with endyear "2020" and no endmonth yields the seconds of 1 January 2020.
		// With no endyear either, the result is null.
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
		return sdate != null ? sdate : ResumeWorkInfo.seconds(startyear, startmonth);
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
	public String getCert() {
		return cert;
	}
	public void setCert(String cert) {
		this.cert = cert;
	}
	/**
	 * Writes content, the same field setContent writes.
	 */
	public void setContents(String contents) {
		this.content = contents;
	}
	public void setEndmonth(String endmonth) {
		this.endmonth = endmonth;
	}
	public void setEndyear(String endyear) {
		this.endyear = endyear;
	}
	public void setStartmonth(String startmonth) {
		this.startmonth = startmonth;
	}
	public void setStartyear(String startyear) {
		this.startyear = startyear;
	}
	/**
	 * Writes title, so setTitle and setTrain_name overwrite each other.
	 */
	public void setTrain_name(String train_name) {
		this.title = train_name;
	}
	public String getTraincontent() {
		return traincontent;
	}
	public void setTraincontent(String traincontent) {
		this.traincontent = traincontent;
	}
	/**
	 * Writes name, the field shared with setName.
	 */
	public void setTrainorg(String trainorg) {
		this.name = trainorg;
	}
}
