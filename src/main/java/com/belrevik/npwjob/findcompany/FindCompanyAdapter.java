/*
 * Adapter that draws each company row, reading the same companylist the activity fills, so a
 * notify after the activity adds rows is enough to show them. Each row shows the name, a
 * recommended mark, the last-update day, and province, city and industry names got from the
 * DBManager.
 */
package com.belrevik.npwjob.findcompany;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

public class FindCompanyAdapter extends BaseAdapter {

	Context context;
	List<CompanyAttribute> list;
	DBManager manager;
	public FindCompanyAdapter(List<CompanyAttribute> list, Context context, DBManager manager) {
		super();
		this.list = list;
		this.context = context;
		this.manager=manager;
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
		ViewHolder vh = null;
		try {
			// New row views are inflated once and their child views are cached in a ViewHolder
			// tag; recycled views reuse that holder.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(context, R.layout.company_list_item,
						null);
				vh.comName = (TextView) convertView.findViewById(R.id.com_name);
				vh.fcomMark = (ImageView) convertView
						.findViewById(R.id.fcom_mark);
				vh.comUpdate = (TextView) convertView
						.findViewById(R.id.com_update);
				vh.addressHy = (TextView) convertView
						.findViewById(R.id.address_hy);
				vh.comJob = (TextView) convertView.findViewById(R.id.com_job);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.comName.setText(list.get(position).getName());
			String rec = list.get(position).getRec();
			// Only "1" and "0" change the mark; any other value leaves the visibility the recycled
			// view already had.
			if (rec.equals("1")) {
				vh.fcomMark.setVisibility(View.VISIBLE);
			} else if (rec.equals("0")) {
				vh.fcomMark.setVisibility(View.GONE);
			}
			// lastupdate is seconds, so it is multiplied by 1000 for milliseconds (for example,
			// "60" becomes 60000). java.sql.Date prints only the day part. A non-numeric value
			// throws, and the catch below leaves the row partly filled.
			Date date = new Date(Long.valueOf(list.get(position).getLastupdate()) * 1000);
			vh.comUpdate.setText(date.toString());
			
			// Each id is passed to manager.query with "city" or "industry", and the three results
			// are joined as province-city | industry.
			String province=manager.query(list.get(position).getProvinceid(),"city");
			String city=manager.query(list.get(position).getCityid(),"city");
			String hy=manager.query(list.get(position).getHy(), "industry");
			vh.addressHy.setText(province+"-"+city+" | "+hy);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		// 企业名字com_name
		TextView comName;
		// 推荐fcom_mark
		ImageView fcomMark;
		// 更新com_update
		TextView comUpdate;
		// 地址和行业（北京-朝阳区 | 广告）address_hy
		TextView addressHy;
		// 招聘职位com_job
		TextView comJob;

	}

}
