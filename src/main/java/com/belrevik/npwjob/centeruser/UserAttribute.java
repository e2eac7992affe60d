/*
 * Plain data holder for a job seeker's account summary, with getters and setters only.
 * ZTools.init_userInfo fills error, username, userid_msg, sq_jobnum and fav_jobnum.
 * resume_complete and userid stay null after that call, and error_code stays 0.
 */
package com.belrevik.npwjob.centeruser;

public class UserAttribute {
	/**
	 * error and error_code are ints that default to 0; the other fields are strings that default
	 * to null.
	 */
	private int error;
	private String fav_jobnum;
	private String sq_jobnum;
	private String userid_msg;
	private String username;
	private int error_code;
	private String resume_complete;
	private String userid;

	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	public String getFav_jobnum() {
		return fav_jobnum;
	}
	public void setFav_jobnum(String fav_jobnum) {
		this.fav_jobnum = fav_jobnum;
	}
	public String getSq_jobnum() {
		return sq_jobnum;
	}
	public void setSq_jobnum(String sq_jobnum) {
		this.sq_jobnum = sq_jobnum;
	}
	public String getUserid_msg() {
		return userid_msg;
	}
	public void setUserid_msg(String userid_msg) {
		this.userid_msg = userid_msg;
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
	public String getResume_complete() {
		return resume_complete;
	}
	public void setResume_complete(String resume_complete) {
		this.resume_complete = resume_complete;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
