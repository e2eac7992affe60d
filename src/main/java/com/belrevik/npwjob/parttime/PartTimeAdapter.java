/*
 * Draws PartTime's listing rows from a List it shares by reference, so appends and replacements
 * show after notifyDataSetChanged. Each row turns the salary-type, billing-cycle and type ids into
 * text by calling DBManager.query with "partclass", and formats lastupdate as a date. Row views
 * are cached in a holder set as the view's tag.
 */
package com.belrevik.npwjob.parttime;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

public class PartTimeAdapter extends BaseAdapter {
	List<PartInfo> list;
	Context context;
	DBManager manager;
	/**
	 * The list is stored by reference and not copied; the owner changes it and then notifies.
	 */
	public PartTimeAdapter(List<PartInfo> list,Context context,DBManager manager) {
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
			PartInfoHolder pInfoHolder = null;
			if(convertView == null) {
				pInfoHolder = new PartInfoHolder();
				convertView = View.inflate(context, R.layout.part_time_item, null);
				pInfoHolder.part_name = (TextView)convertView.findViewById(R.id.part_name);
				pInfoHolder.part_address = (TextView)convertView.findViewById(R.id.part_address);
				pInfoHolder.part_date = (TextView)convertView.findViewById(R.id.part_date);
				pInfoHolder.part_salary = (TextView)convertView.findViewById(R.id.part_salary);
				pInfoHolder.part_billing_cycle = (TextView)convertView.findViewById(R.id.part_billing_cycle);
				pInfoHolder.part_type = (TextView)convertView.findViewById(R.id.part_type);
				convertView.setTag(pInfoHolder);
			} else {
				pInfoHolder = (PartInfoHolder)convertView.getTag();
			}
			String part_name = list.get(position).getName();
			pInfoHolder.part_name.setText(part_name);
			
			String part_provinceid = list.get(position).getProvinceid();
			String part_cityid = list.get(position).getCityid();
			String part_three_cityid = list.get(position).getThree_cityid();
			// With three_cityid the row shows "cityid-three_cityid"; otherwise it shows
			// "provinceid-cityid", or provinceid alone if cityid is empty.
			if(part_three_cityid == null || part_three_cityid.equals("")) {
				if(part_cityid.equals("") || part_cityid == null) {
					pInfoHolder.part_address.setText(part_provinceid);
				} else {
					pInfoHolder.part_address.setText(part_provinceid + "-" + part_cityid);
				}
			} else {
				pInfoHolder.part_address.setText(part_cityid + "-" + part_three_cityid);
			}
			//part_date	
			Date date = new Date(Long.valueOf(list.get(position).getLastupdate())*1000);
			pInfoHolder.part_date.setText(date.toString());
			String part_salary;
			String part_salary_type;
			String part_salary_type_id;
			part_salary = list.get(position).getSalary();
			part_salary_type_id = list.get(position).getSalary_type();
			// The looked-up salary-type text is appended straight after the salary with no
			// separator.
			part_salary_type= manager.query(part_salary_type_id, "partclass");			
			pInfoHolder.part_salary.setText(part_salary+part_salary_type);
			
			//结算周期
			String part_billing_cycle_id = list.get(position).getBilling_cycle();
			String part_billing_cycle = manager.query(part_billing_cycle_id, "partclass");
			pInfoHolder.part_billing_cycle.setText(part_billing_cycle);
			//职位类型
			String part_type_id = list.get(position).getType();
			String part_type = manager.query(part_type_id, "partclass");
			pInfoHolder.part_type.setText(part_type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	class PartInfoHolder {
		TextView part_name;	
		TextView part_address;	
		TextView part_date;	
		TextView part_salary;	
		TextView part_billing_cycle;	
		TextView part_type;	
	}

}
