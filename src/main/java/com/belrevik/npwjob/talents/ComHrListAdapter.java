/*
 * Binds a list of ApplyAttribute applications to rows of the resume_list_item layout for a
 * ListView. getView inflates a row only when no recycled view is given. It caches the row's
 * TextViews in a ViewHolder stored as the view tag, then fills every field from the element at
 * that position. The constructor keeps the passed list itself rather than a copy, so rows show
 * whatever that list holds when they are bound.
 */
package com.belrevik.npwjob.talents;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

public class ComHrListAdapter extends BaseAdapter{
	Context mContext;
	DBManager manager;
	List<ApplyAttribute> resumeList;
	public ComHrListAdapter(List<ApplyAttribute> list, Context context, DBManager manager){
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
		// Row ids are simply the position, so an id follows the slot and not the item when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Any exception while binding is printed and the row is still returned, with only the
		// fields set before the failure. Examples are a non-numeric is_browse or datetime, or an
		// index outside the list.
		try {
			// A null convertView means there is no recycled row, so a new one is inflated and its
			// views are looked up once. Otherwise the holder saved in the tag is reused and no
			// findViewById is needed.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=View.inflate(mContext,R.layout.resume_list_item, null);
				holder.resumeName = (TextView) convertView.findViewById(R.id.resume_name);
				holder.resumeIsBrowse = (TextView) convertView.findViewById(R.id.resume_isbrowse);
				holder.resumeSex = (TextView) convertView.findViewById(R.id.resume_sex);
				holder.resumeExp = (TextView) convertView.findViewById(R.id.resume_exp);
				holder.resumeEdu = (TextView) convertView.findViewById(R.id.resume_edu);
				holder.resumeIntent = (TextView) convertView.findViewById(R.id.resume_intent);
				holder.resumeJob = (TextView) convertView.findViewById(R.id.resume_job_name);
				holder.resumeDate = (TextView) convertView.findViewById(R.id.resume_datetime);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.resumeName.setText(resumeList.get(position).getName());
			String isBrowse = resumeList.get(position).getIs_browse();
			// is_browse is a numeric status string mapped to a label: 1 not viewed, 2 viewed, 3
			// awaiting notice, 4 not suitable, 5 unreachable. Any other number leaves the view's
			// text unchanged.
			switch (Integer.parseInt(isBrowse)) {
			case 1:
				holder.resumeIsBrowse.setText("未查看");
				break;
			case 2:
				holder.resumeIsBrowse.setText("已查看");
				holder.resumeIsBrowse.setTextColor(Color.parseColor("#0D8605"));
				break;
			case 3:
				holder.resumeIsBrowse.setText("等待通知");
				holder.resumeIsBrowse.setTextColor(Color.parseColor("#0D8605"));
				break;
			case 4:
				holder.resumeIsBrowse.setText("条件不符");
				holder.resumeIsBrowse.setTextColor(Color.parseColor("#ff2222"));
				break;
			case 5:
				holder.resumeIsBrowse.setText("无法联系");
				holder.resumeIsBrowse.setTextColor(Color.parseColor("#d1e329"));
				break;
			default:
				break;
			}
			holder.resumeSex.setText(resumeList.get(position).getSex());
			holder.resumeExp.setText(resumeList.get(position).getExp());
			holder.resumeEdu.setText(resumeList.get(position).getEdu());
			// The intent column shows getJobname and the job column shows getJob_name, which are
			// two separate getters.
			holder.resumeIntent.setText(resumeList.get(position).getJobname());
			holder.resumeJob.setText(resumeList.get(position).getJob_name());
			
			// datetime is a count of seconds, multiplied by 1000 because java.sql.Date takes
			// milliseconds. For example "86400" becomes 86400000 ms, one day after the epoch, and
			// toString prints the date as yyyy-mm-dd.
			Date date = new java.sql.Date( 
					Long.valueOf(resumeList.get(position).getDatetime())*1000);
			holder.resumeDate.setText(date.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Holds the row's TextViews so a recycled row can be rebound without looking its views up
	 * again.
	 */
	class ViewHolder{
		/** 简历姓名 */
		TextView resumeName;
		/** 简历是否被查看 */
		TextView resumeIsBrowse;
		/** 简历性别 */
		TextView resumeSex;
		/** 简历工作经验 */
		TextView resumeExp;
		/** 简历学历 */
		TextView resumeEdu;
		/** 简历意向职位 */
		TextView resumeIntent;
		/** 简历职位名称 */
		TextView resumeJob;
		/** 简历更新时间 */
		TextView resumeDate;
	}

}
