/*
 * Result envelope with an int code plus either job-fair lists (fairs and their companies) or a
 * single fair. code defaults to 0 and the other fields to null. The setters store list references
 * without copying them.
 */
package com.belrevik.npwjob.beans;

import com.belrevik.npwjob.jobfair.JobFairCompanyInfo;
import com.belrevik.npwjob.jobfair.JobFairInfo;

import java.util.List;

public class Returnjob {
	private int code;
	private List<JobFairInfo> list;
	private List<JobFairCompanyInfo> comlist;
	private JobFairInfo jobFairInfo;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public List<JobFairInfo> getList() {
		return list;
	}
	public void setList(List<JobFairInfo> list) {
		this.list = list;
	}
	public List<JobFairCompanyInfo> getComlist() {
		return comlist;
	}
	public void setComlist(List<JobFairCompanyInfo> comlist) {
		this.comlist = comlist;
	}
	public JobFairInfo getJobFairInfo() {
		return jobFairInfo;
	}
	public void setJobFairInfo(JobFairInfo jobFairInfo) {
		this.jobFairInfo = jobFairInfo;
	}
}
