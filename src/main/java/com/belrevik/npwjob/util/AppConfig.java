/*
 * Holds the query suffixes for three resume actions and the JSON key names, so that request and
 * parsing code spell each one in one place.
 */
package com.belrevik.npwjob.util;

/**
 * 简历列表接口（追加在 api/app/index.php 之后）及其JSON键名
 */
public class AppConfig {

	/**
	 * Each suffix starts with "?", so it must be appended to a base that has no query string yet,
	 * such as the api/app/index.php path.
	 */
	public static final String RES_LIST = "?c=resume_list";
	public static final String DEF_RESUME = "?c=default_resume";
	public static final String DEL_RESUME = "?c=del_resume";

	public static final String LIST = "list";
	public static final String ROWID = "id";
	public static final String PHOTO = "photo";
	public static final String ENAME = "ename";
	public static final String NAME = "name";
	public static final String SEX = "sex";
	public static final String SEX_CN = "sex_cn";
	public static final String DEF_JOBS = "def_job";
	public static final String DEF_JOBS_CN = "def_job_cn";
	public static final String STATUS = "status";
	public static final String HIDE = "hide";
	public static final String MTEL = "mtel";
	public static final String AGE = "age";
	public static final String WORKYEAR = "workyear";
	public static final String EDUCATION = "education";
	public static final String EDUCATION_CN = "education_cn";
	public static final String HONESTY = "honesty";
	public static final String HITS = "hits";
	public static final String DOC = "doc";
	public static final String DOCURL = "docurl";
	public static final String REFRESHTIME = "refreshtime";
	public static final String LASTUPDATE = "lastupdate";
}
