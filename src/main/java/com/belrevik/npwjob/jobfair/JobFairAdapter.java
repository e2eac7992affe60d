/*
 * Binds each job fair to a list row showing its title, a status badge, its start-to-end time and
 * its address. Recycled rows are reused through a view holder kept in the row's tag.
 */
package com.belrevik.npwjob.jobfair;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

import java.util.List;

/** 
* @Description:招聘会列表的适配器
*/
public class JobFairAdapter extends BaseAdapter{
	
	List<JobFairInfo> list;
	Context context;
	
	public JobFairAdapter(List<JobFairInfo> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			JobFairHolder jobFairHolder;
			// A new row is inflated and its four text views are looked up once; recycled rows get
			// them back from the tag.
			if (convertView == null) {
				jobFairHolder = new JobFairHolder();
				convertView = View.inflate(context, R.layout.job_fair_item,
						null);
				jobFairHolder.title = (TextView) convertView
						.findViewById(R.id.job_fair_title);
				jobFairHolder.status = (TextView) convertView
						.findViewById(R.id.job_fair_status);
				jobFairHolder.time = (TextView) convertView
						.findViewById(R.id.job_fair_time);
				jobFairHolder.address = (TextView) convertView
						.findViewById(R.id.job_fair_address);
				convertView.setTag(jobFairHolder);
			} else {
				jobFairHolder = (JobFairHolder) convertView.getTag();
			}

			jobFairHolder.title.setText(list.get(position).getTitle());
			// The sign of stime picks the badge text: negative shows the started label, positive
			// shows the booking label, and zero sets no text, so the badge keeps what it held
			// before. For example, stime -30 gives the started label on blue, and stime 30 gives
			// the booking label on orange.
			int stime = list.get(position).getStime();
			if (stime < 0) {
				jobFairHolder.status.setText("已开始");
			} else if (stime > 0) {
				jobFairHolder.status.setText("预定中");
			}
			// The colour is chosen from the badge text itself, so any text other than the started
			// label gets orange.
			if (jobFairHolder.status.getText().equals("已开始")) {
				jobFairHolder.status.setBackgroundColor(Color
						.parseColor("#2c81d6"));
			} else {
				jobFairHolder.status
						.setBackgroundColor(Color.parseColor("#ec5900"));
			}
			String sdate = list.get(position).getStarttime();
			String edate = list.get(position).getEndtime();
			jobFairHolder.time.setText(sdate + " 至 " + edate);
			jobFairHolder.address.setText(list.get(position).getAddress());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Caches a row's views so getView skips findViewById for recycled rows.
	 */
	class JobFairHolder{
		TextView title;
		TextView status;
		TextView time;
		TextView address;
	}

}
