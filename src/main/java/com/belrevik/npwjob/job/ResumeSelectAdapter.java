/*
 * Lists ResumeListInfo entries by name in resume_select_item rows. A default marker is shown only
 * when getDef_job equals "1". Rows are recycled through a ViewHolder kept in the view's tag, and
 * the item id is the list position.
 */
package com.belrevik.npwjob.job;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeListInfo;

import java.util.List;

/**选择简历对话框的列表*/
public class ResumeSelectAdapter extends BaseAdapter {
	List<ResumeListInfo> list;
	Context context;

	public ResumeSelectAdapter(List<ResumeListInfo> list, Context context) {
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
		try {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.resume_select_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.resume_select_name);
				holder.def = (TextView) convertView
						.findViewById(R.id.resume_select_def);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getName());
			// Both branches set visibility. A recycled row keeps the visibility left by the row it
			// last showed, so setting it only when visible would leave stale markers. Using
			// "1".equals(...) also treats a null def_job as not default instead of throwing.
			if ("1".equals(list.get(position).getDef_job())) {
				holder.def.setVisibility(View.VISIBLE);
			} else {
				holder.def.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView def;
	}
}
