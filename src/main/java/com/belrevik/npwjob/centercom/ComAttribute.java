/*
 * Plain data holder for a company account summary: error codes, four status fields, talent_num,
 * username, userid and lastlog, each with a getter and setter. No field is validated or derived
 * from another.
 */
package com.belrevik.npwjob.centercom;

public class ComAttribute {
	/**
	 * error and error_code are ints and read 0 when never set, while status0 to status3 and
	 * talent_num are strings and read null.
	 */
	private int error;
	private String status0;
	private String status1;
	private String status2;
	private String status3;
	private String talent_num;
	private String username;
	private int error_code;
	private String lastlog;
	private String userid;

	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	public String getStatus0() {
		return status0;
	}
	public void setStatus0(String status0) {
		this.status0 = status0;
	}
	public String getStatus1() {
		return status1;
	}
	public void setStatus1(String status1) {
		this.status1 = status1;
	}
	public String getStatus2() {
		return status2;
	}
	public void setStatus2(String status2) {
		this.status2 = status2;
	}
	public String getStatus3() {
		return status3;
	}
	public void setStatus3(String status3) {
		this.status3 = status3;
	}
	public String getTalent_num() {
		return talent_num;
	}
	public void setTalent_num(String talent_num) {
		this.talent_num = talent_num;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getError_code() {
		return error_code;
	}
	public void setError_code(int error_code) {
		this.error_code = error_code;
	}
	public String getLastlog() {
		return lastlog;
	}
	public void setLastlog(String lastlog) {
		this.lastlog = lastlog;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
