/*
 * Holds one attending company from the comlist response. JobFairComResolve fills all four fields,
 * using an empty string for any missing key.
 */
package com.belrevik.npwjob.jobfair;

public class JobFairCompanyInfo {
	private String bidname;
	private String comname;
	private String jobname;
	private String uid;

	public String getBidname() {
		return bidname;
	}
	public void setBidname(String bidname) {
		this.bidname = bidname;
	}
	public String getComname() {
		return comname;
	}
	public void setComname(String comname) {
		this.comname = comname;
	}
	public String getJobname() {
		return jobname;
	}
	public void setJobname(String jobname) {
		this.jobname = jobname;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
