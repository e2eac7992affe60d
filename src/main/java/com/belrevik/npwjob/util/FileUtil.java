package com.belrevik.npwjob.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

	/** Writable directory of the app, ending with a separator. */
	public static String getPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}
}
