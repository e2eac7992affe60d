/*
 * Turns each JobInfo in a list shared with the caller into a row showing name, review state,
 * applicant and view counts, and last update date. Rows are inflated once and their TextViews kept
 * in a ViewHolder tag, so a recycled view only gets new text.
 */
package com.belrevik.npwjob.cpostion;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findjob.JobInfo;
import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

/**公司职位Adapter*/
public class CompanyPositionAdapter extends BaseAdapter {

	/**
	 * The caller's own list, so its changes appear here after notifyDataSetChanged.
	 */
	List<JobInfo> list;
	Context context;

	DBManager manager;

	@SuppressWarnings("deprecation")
	public CompanyPositionAdapter(List<JobInfo> list, Context context,
			DBManager manager) {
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
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.company_position_item, null);
				vh.jobName = (TextView) convertView.findViewById(R.id.job_name);
				vh.jobState = (TextView) convertView
						.findViewById(R.id.job_state);
				vh.jobApplyNum = (TextView) convertView
						.findViewById(R.id.job_applynum);
				vh.jobHits = (TextView) convertView.findViewById(R.id.job_hits);
				vh.jobUpdate = (TextView) convertView
						.findViewById(R.id.job_update);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.jobName.setText(list.get(position).getName());
			// state must be a numeric string. Codes 0 to 3 pick a label and color, other numbers
			// set nothing, and a non-numeric value throws, so the rest of the row is not filled.
			switch (Integer.parseInt(list.get(position).getState())) {
			case 0:
				vh.jobState.setText("审核中");
				vh.jobState.setTextColor(Color.rgb(202, 200, 21));
				break;
			case 1:
				vh.jobState.setText("已审核");
				vh.jobState.setTextColor(Color.rgb(78, 175, 48));
				break;
			case 2:
				vh.jobState.setText("已过期");
				vh.jobState.setTextColor(Color.rgb(255, 255, 0));
				break;
			case 3:
				vh.jobState.setText("未通过");
				vh.jobState.setTextColor(Color.rgb(255, 102, 0));
				break;

			default:
				break;
			}
			vh.jobApplyNum.setText("应聘简历："
					+ list.get(position).getUserid_job());
			vh.jobHits.setText("浏览量：" + list.get(position).getJobHits());

			// lastupdate is treated as seconds and scaled by 1000 to milliseconds, so 1500000000
			// becomes 1500000000000. java.sql.Date prints it in yyyy-mm-dd form.
			Date date = new Date(
					Long.parseLong(list.get(position).getLastUpdate()) * 1000);
			vh.jobUpdate.setText("更新时间：" + date.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView jobName;
		TextView jobState;
		TextView jobApplyNum;
		TextView jobHits;
		TextView jobUpdate;
	}

}
