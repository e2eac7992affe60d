/*
 * Holds eight String fields with plain getters and setters; values are stored as given and read as
 * null until set.
 */
package com.belrevik.npwjob.compart;

public class PartListInfo {
	/**
	 * applynum and hits are strings, so any numeric use needs parsing first, and a non-numeric
	 * value is not rejected here.
	 */
	private String applynum;
	private String hits;
	private String id;
	/**
	 * lastupdate is raw text with no date parsing.
	 */
	private String lastupdate;
	private String name;
	private String state;
	private String x;
	private String y;

	public String getApplynum() {
		return applynum;
	}
	public void setApplynum(String applynum) {
		this.applynum = applynum;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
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
