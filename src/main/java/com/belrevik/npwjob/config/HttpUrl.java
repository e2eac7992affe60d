/*
 * Two fixed list addresses on the shared API entry that differ only in the m parameter, job or
 * com.
 */
package com.belrevik.npwjob.config;

/**
 * 首页最新职位、最新企业
 */
public class HttpUrl {

	public static final String JOB_HOSTNEWEST_URL = "https://www.jobsite.example/api/app/index.php?m=job&c=list";
	public static final String COM_HOSTNEWEST_URL = "https://www.jobsite.example/api/app/index.php?m=com&c=list";
}
