/*
 * Holds one job fair, built by JobFairResolve.parse both for entries of the list response and for
 * the single "info" object of the detail response, so both screens see identical field handling.
 * The string fields come from optString and are therefore empty rather than null when the key is
 * missing.
 */
package com.belrevik.npwjob.jobfair;

public class JobFairInfo {
	private String address;
	private String body;
	private String booth;
	private String endtime;
	private String id;
	private String media;
	private String organizers;
	private String packages;
	private String participate;
	private String phone;
	private String starttime;
	/**
	 * The only numeric field. It is filled through optInt, so a missing or non-numeric "stime"
	 * becomes 0. The times are kept separately as the strings starttime and endtime.
	 */
	private int stime;
	private String title;
	private String traffic;
	private String user;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getBooth() {
		return booth;
	}
	public void setBooth(String booth) {
		this.booth = booth;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMedia() {
		return media;
	}
	public void setMedia(String media) {
		this.media = media;
	}
	public String getOrganizers() {
		return organizers;
	}
	public void setOrganizers(String organizers) {
		this.organizers = organizers;
	}
	public String getPackages() {
		return packages;
	}
	public void setPackages(String packages) {
		this.packages = packages;
	}
	public String getParticipate() {
		return participate;
	}
	public void setParticipate(String participate) {
		this.participate = participate;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public int getStime() {
		return stime;
	}
	/**
	 * No range check is made; any int from the parser is stored as is.
	 */
	public void setStime(int stime) {
		this.stime = stime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTraffic() {
		return traffic;
	}
	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
}
