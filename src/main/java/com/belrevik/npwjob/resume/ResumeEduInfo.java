/*
 * Holds one education entry of a resume, with every value as a String. Dates arrive either as
 * ready sdate/edate text or as separate year and month strings. The getters prefer the ready text
 * and otherwise derive Unix seconds through ResumeWorkInfo.seconds. setMajor and setSchool write
 * into specialty and name, so input that uses those names still fills the same fields.
 */
package com.belrevik.npwjob.resume;

public class ResumeEduInfo {
	private String edate;
	private String education;
	private String id;
	private String name;
	private String sdate;
	private String specialty;
	private String title;
	private String endmonth;
	private String endyear;
	private String startmonth;
	private String startyear;
	private String description;

	public ResumeEduInfo() {
	}

	public ResumeEduInfo(String sdate, String edate, String name, String education,
			String specialty, String description, String id) {
		this.sdate = sdate;
		this.edate = edate;
		this.name = name;
		this.education = education;
		this.specialty = specialty;
		this.description = description;
		this.id = id;
	}

	public String getEdate() {
		// Only a null edate triggers the fallback, and an empty string is returned unchanged. For
		// example, endyear "2015" with an empty endmonth gives the seconds of 1 January 2015 in
		// the default time zone.
		return edate != null ? edate : ResumeWorkInfo.seconds(endyear, endmonth);
	}
	public void setEdate(String edate) {
		this.edate = edate;
	}
	public String getEducation() {
		return education;
	}
	public void setEducation(String education) {
		this.education = education;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Stores the decimal text, so numeric ids end up in the same form as string ids.
	 */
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
		// Uses the same fallback as getEdate, with startyear and startmonth. If startyear is also
		// missing, it returns null.
		return sdate != null ? sdate : ResumeWorkInfo.seconds(startyear, startmonth);
	}
	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
	public String getSpecialty() {
		return specialty;
	}
	public void setSpecialty(String specialty) {
		this.specialty = specialty;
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
	 * Writes specialty, the same field as setSpecialty, so whichever of the two runs last wins.
	 */
	public void setMajor(String major) {
		this.specialty = major;
	}
	public void setSchool(String school) {
		// Writes name, which getName returns, so setName and setSchool overwrite each other.
		this.name = school;
	}
	public void setStartmonth(String startmonth) {
		this.startmonth = startmonth;
	}
	public void setStartyear(String startyear) {
		this.startyear = startyear;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
