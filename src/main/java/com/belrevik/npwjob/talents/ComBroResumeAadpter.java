/*
 * Binds ComBroResumeInfo records into the same resume_list_item layout, and keeps each row's child
 * views in a ViewHolder stored as the view tag, so recycled rows skip the lookups. It differs from
 * ComBeBroListAdapter in the row content: the intent field shows jobname and the job line is
 * hidden, leaving name, sex, experience, education and the browse date.
 */
package com.belrevik.npwjob.talents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

/**
 * 浏览简历的列表适配器
 *
 */
public class ComBroResumeAadpter extends BaseAdapter {
	List<ComBroResumeInfo> resumeList;
	Context mContext;
	DBManager manager;

	public ComBroResumeAadpter(List<ComBroResumeInfo> list, Context context,
			DBManager manager) {
		// Only the reference is stored, so rows the caller adds to or clears from the list show
		// after the next notify.
		this.resumeList = list;
		this.mContext = context;
		this.manager = manager;
	}

	@Override
	public int getCount() {
		return resumeList.size();
	}

	@Override
	public Object getItem(int position) {
		return resumeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// Views are inflated and looked up only when no recycled row is supplied.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.resume_list_item,
						null);
				holder.resumeName = (TextView) convertView
						.findViewById(R.id.resume_name);
				holder.resumeIsBrowse = (TextView) convertView
						.findViewById(R.id.resume_isbrowse);
				holder.resumeSex = (TextView) convertView
						.findViewById(R.id.resume_sex);
				holder.resumeExp = (TextView) convertView
						.findViewById(R.id.resume_exp);
				holder.resumeEdu = (TextView) convertView
						.findViewById(R.id.resume_edu);
				holder.resumeIntent = (TextView) convertView
						.findViewById(R.id.resume_intent);
				holder.layoutJobName = (LinearLayout) convertView
						.findViewById(R.id.ll_job_name);
				holder.resumeJob = (TextView) convertView
						.findViewById(R.id.resume_job_name);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.resumeDate = (TextView) convertView
						.findViewById(R.id.resume_datetime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			};
			holder.resumeName.setText(resumeList.get(position).getName());
			holder.resumeIsBrowse.setVisibility(View.GONE);
			holder.resumeSex.setText(resumeList.get(position).getSex());
			holder.resumeExp.setText(resumeList.get(position).getExp());
			holder.resumeEdu.setText(resumeList.get(position).getEdu());
			// The intent field shows jobname here, and the job line below is hidden, so resumeJob
			// is never filled.
			holder.resumeIntent.setText(resumeList.get(position).getJobname());
			holder.layoutJobName.setVisibility(View.GONE);
			holder.tv_date.setText("浏览日期：");
			// datetime is read as seconds since the epoch and multiplied by 1000 for Date, which
			// prints as yyyy-mm-dd; non-numeric text throws and is caught below.
			long datetimes = Long.valueOf(resumeList.get(position).getDatetime());
			Date date = new Date(datetimes * 1000);
			holder.resumeDate.setText(date.toString());
		} catch (Exception e) {
			// Any failure is only logged, and the possibly partly filled view is still returned.
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView resumeName;
		TextView resumeIsBrowse;
		TextView resumeSex;
		TextView resumeExp;
		TextView resumeEdu;
		TextView resumeIntent;
		LinearLayout layoutJobName;
		TextView resumeJob;
		TextView tv_date;
		TextView resumeDate;
	}
}
