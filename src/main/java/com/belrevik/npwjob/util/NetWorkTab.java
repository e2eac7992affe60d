/*
 * Holds one feedback address, fixed to m=feedback and without a c action.
 */
package com.belrevik.npwjob.util;

public class NetWorkTab {

	public static final String COMPANYTIC = "https://www.jobsite.example/api/app/index.php?m=feedback";
}
