/*
 * Binds CollectPostInfo rows to apply_list_item views, with an AskHolder kept as each view's tag
 * for reuse. Each row shows the job name, a colored status label, the company name, the most
 * specific place id available and the collect date converted from seconds.
 */
package com.belrevik.npwjob.collect;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

public class CollectPostAdapter extends BaseAdapter{

	/**
	 * The activity's list is kept by reference, not copied.
	 */
	List<CollectPostInfo> list;
	Context context;
	public CollectPostAdapter(List<CollectPostInfo> list,Context context){
		this.list=list;
		this.context=context;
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
		// A NumberFormatException from parsing state or datetime is caught, and the row is
		// returned with whatever fields were already set.
		try {
			AskHolder holder;
			if(convertView==null){
				holder=new AskHolder();
				convertView=View.inflate(context, R.layout.apply_list_item, null);
				holder.jobName=(TextView)convertView.findViewById(R.id.job_name);
				holder.isCheck=(TextView)convertView.findViewById(R.id.is_check);
				holder.comName=(TextView)convertView.findViewById(R.id.com_name);
				holder.comCity=(TextView)convertView.findViewById(R.id.com_city);
				holder.aTime=(TextView)convertView.findViewById(R.id.a_time);
				holder.applyDate=(TextView)convertView.findViewById(R.id.apply_date);
				convertView.setTag(holder);
			}else{
				holder=(AskHolder) convertView.getTag();
			}
			//执行数据填充
			//收藏职位的名字
			holder.jobName.setText(list.get(position).getJob_name());
			//职位状态(审核中|招聘中)
			String s=list.get(position).getState();
			// state "0" shows the under-review label in orange and "1" shows the recruiting label
			// in green; any other number leaves the label untouched. An empty state makes parseInt
			// throw, which is caught below.
			switch (Integer.parseInt(s)) {
			case 0:
				holder.isCheck.setText("审核中");
				holder.isCheck.setTextColor(Color.parseColor("#FF6600"));
				break;
			case 1:
				holder.isCheck.setText("招聘中");
				holder.isCheck.setTextColor(Color.parseColor("#0D8605"));
				break;
			default:
				break;
			}
			//公司的名字
			holder.comName.setText(list.get(position).getCom_name());
			//公司的地址
			String province=list.get(position).getProvinceid();//取省份
			String city=list.get(position).getCityid();
			String three=list.get(position).getThree_cityid();
			//地址:判断如果有3级城市就获取3级如果有2级城市，且为2级就获取2级,否则就获取1级
			if(!three.equals("")&&three!=null){
				holder.comCity.setText("【"+three+"】");
			}else{
				if(!city.equals("")&&city!=null){
					holder.comCity.setText("【"+city+"】");
				}else{
						if(!province.equals("")&&province!=null){
							holder.comCity.setText("【"+province+"】");
						}else{
							holder.comCity.setVisibility(View.GONE);
						}
				}
			}
			//收藏的日期
			holder.aTime.setText("收藏时间：");
			String date=list.get(position).getDateTime();
			// datetime is in seconds and is multiplied by 1000 to get milliseconds; toString
			// prints only year-month-day.
			Date date2=new Date(Long.parseLong(date)*1000);
			holder.applyDate.setText(date2.toString());
		} catch (NumberFormatException e) {
			
			e.printStackTrace();
		}
		return convertView;
	}
	class AskHolder{
		//职位名称
		TextView jobName;
		//是否已审核
		TextView isCheck;
		//公司名字
		TextView comName;
		//公司地址
		TextView comCity;
		//收藏时间标签
		TextView aTime;
		//收藏日期
		TextView applyDate;
	}

}
