/*
 * The prefix ends at c=, so appending RECRUITLIST gives the fair list address; RECRUITDETAIL and
 * RECRUITCOMLIST work the same way.
 */
package com.belrevik.npwjob.util;

/**
 * 招聘会接口
 */
public class ActionContans {

	public static final String WEB_URL = "https://www.jobsite.example/api/app/index.php?m=fair&c=";
	public static final String RECRUITLIST = "list";
	public static final String RECRUITDETAIL = "detail";
	public static final String RECRUITCOMLIST = "comlist";
	public static final String APPKEY = "npwjob";
	public static final String CRY = "fair";
}
