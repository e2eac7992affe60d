/*
 * Binds PartListInfo records from the list that PartList fills to part_list_item rows. Each row
 * shows the name, review state, applicant count, view count and last update date. Rows are
 * recycled through a ViewHolder kept in each view's tag. Any exception while filling a row is
 * printed, and the row is returned as it is.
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

public class PartlistAdapter extends BaseAdapter {

	/**
	 * Stored by reference, so rows that PartList adds or clears appear after notifyDataSetChanged.
	 */
	List<PartListInfo> pList;
	Context mContext;
	DBManager manager;
	
	
	
	public PartlistAdapter(List<PartListInfo> pList, Context context,
			DBManager manager) {
		super();
		this.pList = pList;
		this.mContext = context;
		this.manager = manager;
	}

	@Override
	public int getCount() {
		
		return pList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return pList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The id is only the position and does not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			// The layout is inflated and looked up only for a new row; a recycled row reuses the
			// holder from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.part_list_item,
						null); // 将布局转换成 View对象
				holder.partName = (TextView) convertView
						.findViewById(R.id.part_name); // 兼职名称
				holder.partState = (TextView) convertView
						.findViewById(R.id.part_state); // 审核状态
				holder.partApplyNum = (TextView) convertView
						.findViewById(R.id.part_apply_num); // 报名用户数
				holder.partHits = (TextView) convertView
						.findViewById(R.id.part_hits); // 浏览次数
				holder.partUpdate = (TextView)convertView.findViewById(R.id.part_update);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.partName.setText(pList.get(position).getName());
			String state = pList.get(position).getState();
			// A state that is not numeric throws here, and the outer catch leaves the remaining
			// fields of that row unset. Code 0 sets only the text; codes 1 to 3 also set green or
			// red.
			switch (Integer.parseInt(state)) {
			case 0:
				holder.partState.setText("未审核");
				break;
			case 1:
				holder.partState.setText("已审核");
				holder.partState.setTextColor(Color.parseColor("#0D8605"));
				break;
			case 2:
				holder.partState.setText("已过期");
				holder.partState.setTextColor(Color.parseColor("#ff2222"));
				break;
			case 3:
				holder.partState.setText("未通过");
				holder.partState.setTextColor(Color.parseColor("#ff2222"));
				break;
			}
			holder.partApplyNum.setText("报名用户：" + pList.get(position).getApplynum());
			holder.partHits.setText("浏览次数：" + pList.get(position).getHits());
			// lastupdate is read as seconds and multiplied by 1000 for the millisecond Date; for
			// example "172800" gives 172800000 ms, two days after the epoch. Concatenation prints
			// it as yyyy-mm-dd.
			Date d = new Date(Long
					.valueOf(pList.get(position).getLastupdate()) * 1000);
			holder.partUpdate.setText("更新日期：" + d);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Holds the five TextViews of one row so that a recycled row can be refilled without another
	 * lookup.
	 */
	class ViewHolder{
		TextView partName,partState, partApplyNum, partHits,partUpdate ;
	}

}
