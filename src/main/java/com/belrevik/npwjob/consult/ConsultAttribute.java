/*
 * Holds six String fields with plain getters and setters, storing values unchanged; unset fields
 * read as null.
 */
package com.belrevik.npwjob.consult;

public class ConsultAttribute {
	private String content;
	/**
	 * datetime is text, not a parsed date.
	 */
	private String datetime;
	private String id;
	private String job_name;
	/**
	 * reply is kept apart from content; a null reply means setReply was never called on this
	 * object.
	 */
	private String reply;
	private String username;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getJob_name() {
		return job_name;
	}
	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
