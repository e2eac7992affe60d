/*
 * Holds one skill entry of a resume as Strings. pic starts as an empty string, and every other
 * field is null until set. The date getters return the stored values with no year/month
 * derivation.
 */
package com.belrevik.npwjob.resume;

public class ResumeSkillInfo {
	private String id;
	private String longtime;
	private String name;
	/**
	 * Starts empty, so getPic does not return null on a fresh object unless setPic(null) is
	 * called.
	 */
	private String pic = "";
	private String sdate;
	private String edate;
	private String type;
	private String month;
	private String description;

	public ResumeSkillInfo() {
	}

	/**
	 * Does not touch pic, so it keeps its empty default.
	 */
	public ResumeSkillInfo(String sdate, String edate, String type, String name,
			String longtime, String month, String description, String id) {
		this.sdate = sdate;
		this.edate = edate;
		this.type = type;
		this.name = name;
		this.longtime = longtime;
		this.month = month;
		this.description = description;
		this.id = id;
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
	public String getLongtime() {
		return longtime;
	}
	public void setLongtime(String longtime) {
		this.longtime = longtime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	/**
	 * Writes longtime, so getLongtime returns whatever setLevel or setLongtime stored last.
	 */
	public void setLevel(String level) {
		this.longtime = level;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
