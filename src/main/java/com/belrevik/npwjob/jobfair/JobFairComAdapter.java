/*
 * Binds each company taking part in a job fair to a list row showing its company name, booth name
 * and job name. Recycled rows are reused through a holder kept in the row's tag.
 */
package com.belrevik.npwjob.jobfair;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;

import java.util.List;

public class JobFairComAdapter extends BaseAdapter {

	List<JobFairCompanyInfo> list;
	Context context;
	DBManager manager;

	public JobFairComAdapter(List<JobFairCompanyInfo> list, Context context,
			DBManager manager) {
		super();
		this.list = list;
		this.context = context;
		this.manager = manager;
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
			JobFairComHolder jHolder;
			// Only newly inflated rows look up their three text views; recycled rows take the
			// holder back from the tag.
			if (convertView == null) {
				jHolder = new JobFairComHolder();
				convertView = View.inflate(context,
						R.layout.job_fair_com_item, null);
				jHolder.company_name = (TextView) convertView
						.findViewById(R.id.jobfair_company_name);
				jHolder.booth_id = (TextView) convertView
						.findViewById(R.id.jobfair_boothid);
				jHolder.company_post = (TextView) convertView
						.findViewById(R.id.jobfair_company_post);
				convertView.setTag(jHolder);
			} else {
				jHolder = (JobFairComHolder) convertView.getTag();
			}
			// All three fields are refilled from this position's item on every call, so a recycled
			// row shows the new item's text. Any exception is printed, and the row is returned as
			// it stands.
			jHolder.company_name.setText(list.get(position).getComname());
			jHolder.booth_id.setText(list.get(position).getBidname());
			jHolder.company_post.setText(list.get(position).getJobname());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class JobFairComHolder {
		TextView company_name;
		TextView booth_id;
		TextView company_post;
	}

}
