/*
 * Fills the job_post_item row layout with resume-view records. Each row's views are cached in a
 * ViewHolder stored as the view tag, so recycled rows are rebound without findViewById. The rows
 * reuse the job layout's slots: the job_name view shows the company name and com_name shows the
 * resume name, while the status and address-salary parts are hidden.
 */
package com.belrevik.npwjob.centeruser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

/**
 * 自定义适配器-----简历被浏览适配器
 *
 */
public class BeBrowseAdapter extends BaseAdapter {

	/**
	 * Held by reference, so when the activity clears this list, the list view shows the change on
	 * its next redraw.
	 */
	List<BeBrowseAttribute> list;
	LayoutInflater inflater; // 布局填充类对象

	public BeBrowseAdapter(List<BeBrowseAttribute> list, Context context) {
		super();
		this.list = list; // 列表数据
		inflater = LayoutInflater.from(context); // 布局填充类
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BeBrowseAttribute getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		BeBrowseAttribute bba = getItem(position);

		if (convertView == null) { // 如果没有缓存

			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.job_post_item, parent,
					false);

			viewHolder.comName = (TextView) convertView
					.findViewById(R.id.job_name); // 公司名称
			viewHolder.jobState = (TextView) convertView
					.findViewById(R.id.job_state); // 职位状态
			viewHolder.resumeName = (TextView) convertView
					.findViewById(R.id.com_name); // 简历的名称
			viewHolder.add_sal = (LinearLayout) convertView
					.findViewById(R.id.add_sal); // 那一片工作地址和月薪
			viewHolder.jobAddress = (TextView) convertView
					.findViewById(R.id.address); // 职位的工作地址
			viewHolder.jobSalary = (TextView) convertView
					.findViewById(R.id.salary); // 职位的月薪
			viewHolder.proTime = (TextView) convertView
					.findViewById(R.id.pro_time); // 时间标签
			viewHolder.xtime = (TextView) convertView.findViewById(R.id.x_time); // 具体的时间

			convertView.setTag(viewHolder); // 缓存控件
		} else { // 如果有缓存
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.comName.setText(bba.getCom_name()); // 公司名称
		viewHolder.resumeName.setText("简历名称：" + bba.getResume_name()); // 简历的名称
		// Hidden on each bind; this list never fills these parts, so jobAddress and jobSalary are
		// not set.
		viewHolder.jobState.setVisibility(View.GONE); // 职位状态不可见
		viewHolder.add_sal.setVisibility(View.GONE); // 工作地址和月薪不可见
		viewHolder.proTime.setText("浏览时间："); // 浏览时间
		// datetime holds seconds since the epoch, and times 1000 gives milliseconds: "1500000000"
		// becomes 1500000000000. java.sql.Date.toString prints yyyy-mm-dd in the default time
		// zone. An empty or non-numeric value makes Long.valueOf throw NumberFormatException.
		Date date = new Date(Long.valueOf(bba.getDatetime()) * 1000);
		viewHolder.xtime.setText(date.toString()); // 具体时间

		return convertView;
	}

	class ViewHolder {

		TextView comName; // 公司名称
		TextView jobState; // 工作状态
		TextView resumeName; // 简历的名称
		LinearLayout add_sal; // 工作地址和月薪的布局
		TextView jobAddress; // 工作地址
		TextView jobSalary; // 月薪
		TextView proTime; // 时间标签
		TextView xtime; // 具体时间
	}

}
