/*
 * Binds CollectPartInfo rows to item_part_time views, reusing recycled rows through a ViewHolder
 * kept in each view's tag. Each row shows the job name, salary with its type, company name, a
 * bracketed place text and the collect time converted from seconds.
 */
package com.belrevik.npwjob.collect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

public class CollectPartAdapter extends BaseAdapter {
	/**
	 * Keeps the list passed in by reference rather than copying it, so it shows whatever the
	 * activity puts in that list.
	 */
	List<CollectPartInfo> partList;
	Context mContext;
	public CollectPartAdapter(List<CollectPartInfo> partList, Context mContext) {
		this.partList = partList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return partList.size();
	}

	@Override
	public Object getItem(int position) {
		return partList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Child views are looked up once per inflated row; recycled rows get them back from the
		// tag.
		if(convertView == null){
			vHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_part_time, null);
			vHolder.partName = (TextView)convertView.findViewById(R.id.part_name);
			vHolder.partState = (TextView)convertView.findViewById(R.id.part_status);
			vHolder.comName = (TextView)convertView.findViewById(R.id.com_name);
			vHolder.partCity = (TextView)convertView.findViewById(R.id.part_city);
			vHolder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
			vHolder.partCtime = (TextView)convertView.findViewById(R.id.part_ctime);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder)convertView.getTag();
		}
		//执行数据填充
		//职位名称
		vHolder.partName.setText(partList.get(position).getJob_name());
		//工资和工资类型
		String salary=partList.get(position).getSalary()+"";
		// Appending "" turns a null getter result into the text "null" instead of passing null to
		// setText.
		String salary_type=partList.get(position).getSalary_type()+"";
		vHolder.partState.setText(salary+salary_type);
		//店铺名称
		vHolder.comName.setText(partList.get(position).getCom_name());
		//地址
		String city=partList.get(position).getProvince();
		String city2=partList.get(position).getCity();
		String city3=partList.get(position).getThree_city();
		// With three_city empty, the text is province alone or province-city; otherwise it is
		// city-three_city. For example, province A, city B and an empty three_city give 【A-B】.
		if(city3==null||city3.equals("")){
			if(city2==null||city2.equals("")){
				vHolder.partCity.setText("【"+city+"】");
			}else{
				vHolder.partCity.setText("【"+city+"-"+city2+"】");
			}
		}else{
			vHolder.partCity.setText("【"+city2+"-"+city3+"】");
		}
		//收藏时间
		vHolder.tvDate.setText("收藏时间：");
		String data=partList.get(position).getCtime();
		// ctime is in seconds; an empty or non-numeric value makes Long.valueOf throw.
		long timestamp = Long.valueOf(data);
		Date date = new Date(timestamp*1000);//java里面的Data是精确到ms的需要乘上1000
		// java.sql.Date.toString prints only year-month-day, so the time of day is dropped; a
		// ctime of 1500000000 becomes 1500000000000 ms before formatting.
		vHolder.partCtime.setText(date.toString());
		return convertView;
	}
	
	class ViewHolder{
		//职位名称
		TextView partName;
		//工资
		TextView partState;
		//公司名称
		TextView comName;
		//城市
		TextView partCity;
		//收藏时间标签
		TextView  tvDate;
		//收藏日期
		TextView  partCtime;
	}
}
