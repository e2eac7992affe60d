/*
 * Adapts a list of ComApplyPartInfo records to rows of the resume_list_item layout for a list
 * view. getView reuses recycled rows through a ViewHolder kept in each view's tag. It then fills
 * name, sex, age, education, phone, job name and a submission time from the record at that
 * position. A numeric status code picks the status label and its colour.
 */
package com.belrevik.npwjob.compart;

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

public class ComApplyPartAdapter extends BaseAdapter {

	/**
	 * The caller's list is stored by reference, so the caller can change its contents and then
	 * call notifyDataSetChanged to redraw.
	 */
	List<ComApplyPartInfo> cpList;
	Context context;
	DBManager manager;
	
	
	
	public ComApplyPartAdapter(List<ComApplyPartInfo> cpList, Context context,
			DBManager manager) {
		super();
		this.cpList = cpList;
		this.context = context;
		this.manager = manager;
	}
	
	@Override
	public int getCount() {
		return cpList.size();
	}

	@Override
	public Object getItem(int position) {
		return cpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// The layout is inflated and its children looked up only when no recycled row is offered;
		// a recycled row returns the same TextViews from its tag with no further findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			// 将布局文件转换成 View 对象
			convertView = View.inflate(context, R.layout.resume_list_item, null);
			// 给 View 中的控件赋值
			holder.name = (TextView) convertView.findViewById(R.id.resume_name); // 姓名
			holder.status = (TextView) convertView
					.findViewById(R.id.resume_isbrowse); // 是否阅读
			holder.sex = (TextView) convertView.findViewById(R.id.resume_sex); // 性别
			holder.tvexp = (TextView) convertView.findViewById(R.id.tv_exp);// 年龄标题
			holder.age = (TextView) convertView.findViewById(R.id.resume_exp);// 年龄
			holder.edu = (TextView) convertView.findViewById(R.id.resume_edu); // 学历
			holder.tvintent = (TextView) convertView.findViewById(R.id.tv_intent);//手机号码标题
			holder.phone = (TextView) convertView.findViewById(R.id.resume_intent); // 手机号码
			holder.jobname = (TextView) convertView
					.findViewById(R.id.resume_job_name); // 申请职位
			holder.atime = (TextView) convertView
					.findViewById(R.id.resume_datetime); // 投递时间
			// 将 ViewHolder 和 convertView做关联
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
			holder.name.setText(cpList.get(position).getName());
			String statenum = cpList.get(position).getStatus();
			// The status must parse as an integer, or parseInt throws out of getView; codes 1, 2
			// and 3 set a label and colour, and any other code sets nothing here.
			switch (Integer.parseInt(statenum)) {
			case 1:
				holder.status.setText("未查看"); // 是否阅读
				holder.status.setTextColor(Color.parseColor("#ff2222"));
				break;
			case 2:
				holder.status.setText("已查看"); // 是否阅读
				holder.status.setTextColor(Color.parseColor("#0D8605"));
				break;
			case 3:
				holder.status.setText("已联系"); // 是否阅读
				holder.status.setTextColor(Color.parseColor("#0D8605"));
				break;
			}
			
			holder.sex.setText(cpList.get(position).getSex());
			holder.tvexp.setText("年龄：");// 年龄
			holder.age.setText(cpList.get(position).getAge() + "岁");// 年龄
			holder.edu.setText(cpList.get(position).getEdu());
			holder.tvintent.setText("手机号码：");
			holder.phone.setText(cpList.get(position).getTelphone()); 
			holder.jobname.setText(cpList.get(position).getJob_name());
			// ctime is read as seconds and multiplied by 1000 for the millisecond java.sql.Date
			// constructor; for example "86400" becomes 86400000 ms, one day after the epoch.
			// toString prints it as yyyy-mm-dd.
			Date d = new Date(Long.valueOf(cpList.get(position).getCtime())*1000);
			holder.atime.setText(d.toString()); // 投递时间

		
		return convertView;
	}

	/**
	 * Holds the ten TextViews of one row so that a recycled row can be refilled without another
	 * lookup.
	 */
	class ViewHolder {
		TextView  name, status, sex, tvexp,age ,edu, tvintent ,phone, jobname,atime;
	}
}
