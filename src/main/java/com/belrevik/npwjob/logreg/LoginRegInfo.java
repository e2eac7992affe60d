/*
 * Holds error and userType as ints, which default to 0 until set, and uid and userName as strings,
 * which default to null.
 */
package com.belrevik.npwjob.logreg;

public class LoginRegInfo {
	private int error;
	private String uid;
	private String userName;
	private int userType;

	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
}
