/*
 * Four full addresses for a company's job actions on the shared API entry; each fixes m=com and
 * differs only in the c action.
 */
package com.belrevik.npwjob.util;

/**
 * 企业职位接口
 */
public class BaseUrl {

	public static final String company_job = "https://www.jobsite.example/api/app/index.php?m=com&c=job_info";
	public static final String company_job_add = "https://www.jobsite.example/api/app/index.php?m=com&c=job_add";
	public static final String company_job_edit = "https://www.jobsite.example/api/app/index.php?m=com&c=job_edit";
	public static final String jobList = "https://www.jobsite.example/api/app/index.php?m=com&c=job_list";
}
