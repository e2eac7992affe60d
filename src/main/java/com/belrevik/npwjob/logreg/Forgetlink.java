/*
 * Plain holder for beforetime, email, mobile, token and username. It does no parsing or checking,
 * so each field stays null until its setter runs.
 */
package com.belrevik.npwjob.logreg;

public class Forgetlink {
	private String beforetime;
	private String email;
	private String mobile;
	private String token;
	private String username;

	public String getBeforetime() {
		return beforetime;
	}
	public void setBeforetime(String beforetime) {
		this.beforetime = beforetime;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
