/*
 * Turns viewed-job records into rows of the job_post_item layout, showing the job name, company,
 * an open-posting label, location, salary and the view time. Row views are looked up once when the
 * row is inflated and kept in a ViewHolder set as the view's tag, so recycled rows are rebound
 * without findViewById.
 */
package com.belrevik.npwjob.centeruser;

import android.content.Context;
import android.graphics.Color;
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
 * 我浏览过的职位的自定义适配器
 * 
 */
public class BrowseAdapter extends BaseAdapter {

	/**
	 * Held by reference; rows the activity adds to or clears from this list show on the next
	 * redraw.
	 */
	List<BrowseAttribute> list;
	LayoutInflater inflater;

	public BrowseAdapter(List<BrowseAttribute> list, Context context) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BrowseAttribute getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		BrowseAttribute ba = getItem(position);

		if (convertView == null) { // 如果没有缓存

			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.job_post_item, parent,
					false);

			viewHolder.jobName = (TextView) convertView
					.findViewById(R.id.job_name);
			viewHolder.jobState = (TextView) convertView
					.findViewById(R.id.job_state);
			viewHolder.comName = (TextView) convertView
					.findViewById(R.id.com_name);
			viewHolder.add_sal = (LinearLayout) convertView
					.findViewById(R.id.add_sal);
			viewHolder.jobAddress = (TextView) convertView
					.findViewById(R.id.address);
			viewHolder.jobSalary = (TextView) convertView
					.findViewById(R.id.salary);
			viewHolder.proTime = (TextView) convertView
					.findViewById(R.id.pro_time);

			viewHolder.xtime = (TextView) convertView.findViewById(R.id.x_time);

			convertView.setTag(viewHolder);
		} else { // 如果有缓存
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.jobName.setText(ba.getJobname());

		// Only status "1" shows the green label. Any other value blanks the text, so a recycled
		// row does not keep the label. As filled by BrowseActivity, getState is a string from
		// optString, so it is not null.
		if (ba.getState().equals("1")) {
			viewHolder.jobState.setText("招聘中");
			viewHolder.jobState.setTextColor(Color.parseColor("#0D8605"));
		} else {
			viewHolder.jobState.setText("");
		}

		viewHolder.comName.setText(ba.getCom_name());

		String procity = ba.getProvinceid();
		String city = ba.getCityid();
		String threeCity = ba.getThree_cityid();

		/*
		 * 有第三级行政区划时显示 城市 - 区县，否则显示 省份 - 城市
		 */
		if (threeCity != null && !threeCity.equals("")) {
			viewHolder.jobAddress.setText(city + " - " + threeCity);
		} else if (city != null && !city.equals("")) {
			viewHolder.jobAddress.setText(procity + " - " + city);
		}

		viewHolder.jobSalary.setText(ba.getSalary());
		// Salary text is shown exactly as the server sent it.
		viewHolder.jobSalary.setTextColor(Color.parseColor("#F6A20F"));

		viewHolder.proTime.setText("浏览时间：");
		// datetime is seconds since the epoch, and times 1000 gives milliseconds: "1500000000"
		// becomes 1500000000000. java.sql.Date.toString prints yyyy-mm-dd in the default time
		// zone. An empty or non-numeric value makes Long.valueOf throw NumberFormatException.
		Date date = new Date(Long.valueOf(ba.getDatetime()) * 1000);
		viewHolder.xtime.setText(date.toString()); // 浏览的时间

		return convertView;
	}

	class ViewHolder {

		TextView jobName;
		TextView jobState; // 职位的状态
		TextView comName; // 公司名称
		LinearLayout add_sal; // 工作地址和月薪的布局
		TextView jobAddress; // 工作地址
		TextView jobSalary; // 月薪
		TextView proTime; // 时间标签
		TextView xtime; // 具体时间
	}
}
