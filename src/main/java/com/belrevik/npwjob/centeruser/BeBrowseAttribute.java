/*
 * Plain data holder for one browse record with company id and name, resume name, receive_type, id
 * and a date-time string. Each field has a getter and setter, and every field is a string that
 * stays null until set.
 */
package com.belrevik.npwjob.centeruser;

public class BeBrowseAttribute {
	private String com_id;
	private String com_name;
	private String datetime;
	private String id;
	private String resume_name;
	private String receive_type;

	public String getCom_id() {
		return com_id;
	}
	public void setCom_id(String com_id) {
		this.com_id = com_id;
	}
	public String getCom_name() {
		return com_name;
	}
	public void setCom_name(String com_name) {
		this.com_name = com_name;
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
	public String getResume_name() {
		return resume_name;
	}
	public void setResume_name(String resume_name) {
		this.resume_name = resume_name;
	}
	public String getReceive_type() {
		return receive_type;
	}
	public void setReceive_type(String receive_type) {
		this.receive_type = receive_type;
	}
}
