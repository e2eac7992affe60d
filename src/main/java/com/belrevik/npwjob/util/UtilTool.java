package com.belrevik.npwjob.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilTool {

	public static String timeStamp2Date(String seconds, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Seconds become milliseconds: "60" gives 60000 ms past the epoch, formatted in the
		// default time zone. Non-numeric text throws NumberFormatException.
		return sdf.format(new Date(Long.valueOf(seconds) * 1000));
	}
}
