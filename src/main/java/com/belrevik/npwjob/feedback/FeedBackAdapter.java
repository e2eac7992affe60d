/*
 * Binds a list of FeedbackAttribute records to rows of the serplist layout for a ListView, reusing
 * recycled row views through a ViewHolder kept in each view's tag. getView fills the username, a
 * read or unread label whose color depends on status "1" or "0", the creation time turned from
 * seconds into a date, and the content on one line. The adapter keeps the list reference it was
 * given, so later changes to that list show in the rows it builds afterwards.
 */
package com.belrevik.npwjob.feedback;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

public class FeedBackAdapter extends BaseAdapter {
	List<FeedbackAttribute> list;
	Context context ;
	public FeedBackAdapter(List<FeedbackAttribute> list, Context context) {
		this.list = list;
		this.context = context;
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
		// The row id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder  ;
		try {

			// A null convertView means a fresh row: it is inflated once, its four TextViews are
			// looked up, and the holder is stored as the tag so recycled rows skip findViewById.
			if(convertView == null){
				viewHolder = new ViewHolder()  ;
				convertView = View.inflate(context, R.layout.serplist, null)  ;
				viewHolder.name = (TextView) convertView.findViewById(R.id.jobname) ;
				viewHolder.time = (TextView) convertView.findViewById(R.id.issuetime) ;
				viewHolder.content = (TextView) convertView.findViewById(R.id.comname) ;
				viewHolder.status = (TextView) convertView.findViewById(R.id.comaddress) ;
				convertView.setTag(viewHolder);
			}else{

				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(list.get(position).getUsername());
			// A status other than "1" or "0" leaves the label untouched, so a recycled row keeps
			// the previous row's text and color.
			if(list.get(position).getStatus().equals("1")){
				viewHolder.status.setText("已读");
				viewHolder.status.setTextColor(Color.rgb(153,153,153));
			}else if(list.get(position).getStatus().equals("0")){
				viewHolder.status.setText("未读");
				viewHolder.status.setTextColor(Color.rgb(255,102,0));
			}
			// ctime 以秒为单位
			Date date = new Date(Long.parseLong(list.get(position).getCtime())*1000) ;

			// java.sql.Date.toString prints only year-month-day in the default time zone; for
			// example, a ctime of "86400" becomes 86400000 ms, which is 1970-01-02 in UTC.
			viewHolder.time.setText(date.toString());
			viewHolder.content.setSingleLine(true);
			viewHolder.content.setText(list.get(position).getContent());
		} catch (NumberFormatException e) {
			// A non-numeric ctime ends up here, so that row's time and content are not set and
			// keep whatever a recycled view held.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the four TextViews of one inflated row.
	 */
	class ViewHolder {
		TextView name ;
		TextView time	;
		TextView content ;
		TextView status ; // 未读或者已读
	}

}
