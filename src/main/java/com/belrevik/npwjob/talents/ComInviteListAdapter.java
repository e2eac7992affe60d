/*
 * Binds InviteAttribute invitations to rows of the resume_list_item layout, reusing each row's
 * TextViews through a ViewHolder kept in the view tag. The sex, experience and education fields
 * show what DBManager.query returns for the stored value, with "user" as the second argument. The
 * interview-position and invite-date captions are written on every bind. The constructor keeps the
 * list passed in, so the owner's changes appear after notifyDataSetChanged.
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

public class ComInviteListAdapter extends BaseAdapter{
	
	List<InviteAttribute> resumeList;
	Context mContext;
	DBManager manager;
	public ComInviteListAdapter(List<InviteAttribute> list, Context context, DBManager manager) {
		resumeList = list;	
		this.manager = manager;
		mContext = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// An exception is caught and printed, and the row is returned with only the fields set
		// before it. Causes include a non-numeric is_browse or datetime, a failing query, or a bad
		// position.
		try {
			if(convertView==null){
				holder=new ViewHolder();
				// Inflation and view lookup happen only for a new row. A recycled row reads its
				// holder back from the tag.
				convertView=View.inflate(mContext,R.layout.resume_list_item, null);
				holder.resumeName = (TextView) convertView.findViewById(R.id.resume_name);
				holder.resumeIsBrowse = (TextView) convertView.findViewById(R.id.resume_isbrowse);
				holder.resumeSex = (TextView) convertView.findViewById(R.id.resume_sex);
				holder.resumeExp = (TextView) convertView.findViewById(R.id.resume_exp);
				holder.resumeEdu = (TextView) convertView.findViewById(R.id.resume_edu);
				holder.resumeIntent = (TextView) convertView.findViewById(R.id.resume_intent);
				holder.tvJob = (TextView) convertView.findViewById(R.id.tv_job);
				holder.resumeJob = (TextView) convertView.findViewById(R.id.resume_job_name);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holder.resumeDate = (TextView) convertView.findViewById(R.id.resume_datetime);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.resumeName.setText(resumeList.get(position).getName());
			String isBrowse = resumeList.get(position).getIs_browse();
			// Only status 1 (not viewed) and status 2 (viewed) set a label and a colour here.
			// Other values leave the view as it was.
			switch (Integer.parseInt(isBrowse)) {
			case 1:
				holder.resumeIsBrowse.setText("未查看");
				holder.resumeIsBrowse.setTextColor(Color.rgb(0xff, 0x66, 0x00));
				break;
			case 2:
				holder.resumeIsBrowse.setText("已查看");
				holder.resumeIsBrowse.setTextColor(Color.parseColor("#0D8605"));
				break;
			default:
				break;
			}
			holder.resumeSex.setText(manager.query(resumeList.get(position).getSex(), "user"));
			holder.resumeExp.setText(manager.query(resumeList.get(position).getExp(), "user"));
			holder.resumeEdu.setText(manager.query(resumeList.get(position).getEdu(), "user"));
			// The intent column shows the raw job_classid string, and the job column shows the
			// interview job name.
			holder.resumeIntent.setText(resumeList.get(position).getJob_classid());
			holder.tvJob.setText("面试职位：");
			holder.resumeJob.setText(resumeList.get(position).getJobname());
			holder.tvDate.setText("邀请日期：");
			// datetime is in seconds and is scaled by 1000 for java.sql.Date. For example "60"
			// gives 60000 ms, which toString prints as a yyyy-mm-dd date.
			Date date = new java.sql.Date( 
					Long.valueOf(resumeList.get(position).getDatetime())*1000);
			holder.resumeDate.setText(date.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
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
		/** 简历面试职位/面试职位 */
		TextView resumeJob;
		/** 简历更新时间/邀请日期 */
		TextView resumeDate;
		/** 简历面试职位/面试职位 */
		TextView tvJob;
		/** 简历更新时间/邀请日期 */
		TextView tvDate;
	}
	
}
