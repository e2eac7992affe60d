/*
 * Parses initDate into a Calendar and opens a DatePickerDialog at that date. The picked date is
 * written back into the TextView as yyyy-MM-dd. The Calendar is kept between calls, so a second
 * dialog opens at the last chosen date.
 */
package com.belrevik.npwjob.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Date picker that writes the chosen date (yyyy-MM-dd) into a TextView. */
public class DatePickUtil {

	private Activity activity;
	private Calendar calendar = Calendar.getInstance();
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public DatePickUtil(Activity activity, String initDate) {
		this.activity = activity;
		try {
			// If initDate is null or does not parse, the exception is caught and the calendar
			// keeps the current date.
			calendar.setTime(format.parse(initDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dateTimePickerDialog(final TextView target) {
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months are 0-based, like Calendar's, so month passes through
				// unchanged; March arrives as 2.
				calendar.set(year, month, day);
				target.setText(format.format(calendar.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
