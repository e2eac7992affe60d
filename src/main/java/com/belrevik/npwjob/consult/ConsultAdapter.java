/*
 * Binds ConsultAttribute records to consult_list_item rows, one row per record in list order. Each
 * row shows the job name, the asker's name in a colored span followed by the message, the date,
 * and a reply line that is visible only when a reply exists.
 */
package com.belrevik.npwjob.consult;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

public class ConsultAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so changes made by the owner appear after notifyDataSetChanged.
	 */
	List<ConsultAttribute> list;
	Context context;

	public ConsultAdapter(List<ConsultAttribute> list, Context context) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			// The four TextViews are looked up once per inflated row and cached in the tag for
			// recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.consult_list_item, null);
				holder.job_name = (TextView) convertView
						.findViewById(R.id.job_name);
				holder.nameAndContent = (TextView) convertView
						.findViewById(R.id.username_content);
				holder.time = (TextView) convertView.findViewById(R.id.datetime);
				holder.replay = (TextView) convertView.findViewById(R.id.replay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.job_name.setText(list.get(position).getJob_name());
			String nameAndContent="<font color='#a55717'>"+list.get(position).getUsername()+":"+"</font>"+list.get(position).getContent();
			holder.nameAndContent.setText(Html.fromHtml(nameAndContent));
			// datetime is in seconds
			Date date = new Date(Long.parseLong(list.get(position).getDatetime())*1000);
			// java.sql.Date prints only the date part, in yyyy-mm-dd form.
			holder.time.setText(date.toString());
			// A null or empty reply hides the line with GONE, so it takes no space in the row.
			if(list.get(position).getReply()!=null && !list.get(position).getReply().equals("")){
				holder.replay.setVisibility(View.VISIBLE);
			} else {
				holder.replay.setVisibility(View.GONE);
			}
			String reply="<font color='#79944a'>"+"回复："+"</font>"+list.get(position).getReply();
			holder.replay.setText(Html.fromHtml(reply));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView job_name, nameAndContent,time,replay;
	}

}
