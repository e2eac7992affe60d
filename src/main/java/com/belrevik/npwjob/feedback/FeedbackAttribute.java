/*
 * Holds seven String fields with plain getters and setters; values go in and come out unchanged,
 * and unset fields are null.
 */
package com.belrevik.npwjob.feedback;

public class FeedbackAttribute {
	private String content;
	/**
	 * ctime and cts are separate strings; neither is computed from the other.
	 */
	private String ctime;
	private String status;
	/**
	 * username and name are stored independently; no getter substitutes one for the other.
	 */
	private String username;
	private String cts;
	private String id;
	private String name;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getCts() {
		return cts;
	}
	public void setCts(String cts) {
		this.cts = cts;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
