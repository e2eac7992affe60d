/*
 * Lists JobInfo entries, showing only each job's name in a job_select_item row. The item id is the
 * list position, so callers map a click back through the same list. Views are inflated once and
 * reused through a ViewHolder stored in the view's tag.
 */
package com.belrevik.npwjob.invite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.findjob.JobInfo;
import com.belrevik.npwjob.phpyun.R;

import java.util.List;

/**选择面试职位对话框的列表*/
public class JobSelectAdapter extends BaseAdapter {
	List<JobInfo> list;
	Context context;

	public JobSelectAdapter(List<JobInfo> list, Context context) {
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
			// A recycled row already carries its ViewHolder in the tag, which avoids repeating
			// findViewById on every scroll.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.job_select_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.job_select_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
