/*
 * Binds each JobInfo to a joblist_item row, reusing row views through a holder kept in the view
 * tag. The list is the same object the activity changes, so notifyDataSetChanged is enough to show
 * new data. The date, the "province-city | company" line and the salary label are built from the
 * raw ids, using DBManager lookups.
 */
package com.belrevik.npwjob.findjob;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

/**
 * 找工作页面招聘信息列表adapter
 * 
 */
public class FindJobAdapter extends BaseAdapter {

	/**
	 * The activity's jobList itself, not a copy, so its size and items always match what FindJob
	 * holds.
	 */
	List<JobInfo> list;
	Context context;
	DBManager manager;

	public FindJobAdapter(List<JobInfo> list, Context context, DBManager manager) {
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
		// The id is just the row position; rows have no stable ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			SERPHolder serpHolder;
			if (convertView == null) {
				serpHolder = new SERPHolder();
				convertView = View.inflate(context, R.layout.joblist_item, null);
				serpHolder.jobName = (TextView) convertView
						.findViewById(R.id.job_name);
				serpHolder.issueTime = (TextView) convertView
						.findViewById(R.id.issue_time);
				serpHolder.address_comName = (TextView)convertView.findViewById(R.id.address_comname);
				serpHolder.detail = (TextView)convertView.findViewById(R.id.job_detail);
				serpHolder.jobSalary = (TextView)convertView.findViewById(R.id.job_salary);
				convertView.setTag(serpHolder);
			} else {
				serpHolder = (SERPHolder) convertView.getTag();
			}
				
			serpHolder.jobName.setText(list.get(position).getName());
			
			// lastupdate holds seconds, multiplied by 1000 for milliseconds. java.sql.Date prints
			// only the year-month-day in the default time zone. A non-numeric value throws
			// NumberFormatException, which is caught, leaving the rest of the row unset.
			Date date = new Date(Long.valueOf(list.get(position).getLastUpdate())*1000);
			serpHolder.issueTime.setText(date.toString());
			//处理格式 省 - 市 | 公司名
			String address = manager.query(list.get(position).getProvinceId(), "city");
			String address1 = manager.query(list.get(position).getCityId(), "city");
			serpHolder.address_comName.setText(address+"-"+address1+" | "+list.get(position).getComName());
			
			// Salary id "46" is shown without the currency sign; every other id gets "¥ " before
			// the label from the "comscale" table.
			if(list.get(position).getSalary().equals("46")){
				String sal =manager.query(list.get(position).getSalary(),"comscale");
				serpHolder.jobSalary.setText(sal);
			}else{
				String sal =manager.query(list.get(position).getSalary(),"comscale");
				serpHolder.jobSalary.setText("¥ "+sal);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return convertView;
	}



	/**
	 * Keeps the row's views found by findViewById once per inflated row, so reused rows skip the
	 * lookups.
	 */
	class SERPHolder {
		TextView jobName;  
		TextView issueTime;
		TextView address_comName;
		TextView jobSalary;
		TextView detail;
	}

}
