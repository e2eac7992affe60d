/*
 * List adapter that shows one row per TinyRecruitInfo, reading from the list reference it was
 * given, so the owner changes that list and calls notifyDataSetChanged to refresh the rows.
 * getView inflates tinyrecruititem only for rows that have no recycled view, and caches the row's
 * four text views in a holder stored as the view's tag.
 */
package com.belrevik.npwjob.tinyrecruit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;

import java.util.List;

public class RecruitListAdapter extends BaseAdapter {
	
	List<TinyRecruitInfo> list;
	Context context;
	DBManager manager;
	
	public RecruitListAdapter(List<TinyRecruitInfo> list, Context context, DBManager manager){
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
		// Rows have no stable ids, so the position itself is returned.
		return position;
	}
	
	
	
	class TinyRecruitHolder {
	
		TextView trc_name;
		TextView trc_require;
		TextView trc_tel;
		TextView trc_man;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TinyRecruitHolder trh;
		try {
			// convertView is null only for a new row; recycled rows reuse the holder saved in the
			// tag and skip the view lookups.
			if(convertView == null){
				trh = new TinyRecruitHolder();
				convertView = View.inflate(context, R.layout.tinyrecruititem, null);
				trh.trc_name = (TextView) convertView.findViewById(R.id.trc_name);
				trh.trc_require = (TextView) convertView.findViewById(R.id.trc_require);
				trh.trc_tel = (TextView) convertView.findViewById(R.id.trc_tel);
				trh.trc_man = (TextView) convertView.findViewById(R.id.trc_man);
				convertView.setTag(trh);
			}else {
				trh = (TinyRecruitHolder) convertView.getTag();
			}
			
			trh.trc_name.setText(list.get(position).getTitle());
			trh.trc_require.setText(list.get(position).getRequire());
			String tel = list.get(position).getPhone();
			// A null or empty phone shows a prompt to log in, in orange (255, 102, 0), instead of
			// a number.
			if(tel != null && !tel.equals("")){
				trh.trc_tel.setText(tel);
			}else{
				trh.trc_tel.setText("登录后查看联系方式");
				trh.trc_tel.setTextColor(Color.rgb(255, 102, 0));
			}
			trh.trc_man.setText(list.get(position).getLinkMan());
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

}
