/*
 * Adapts a list of news categories to grid cells, each showing the category name. getView inflates
 * a cell layout only when no recycled view is given. It keeps the looked-up views in a holder
 * stored as the view tag, so recycled cells skip the lookups.
 */
package com.belrevik.npwjob.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

import java.util.List;

public class NewsGridAdapter extends BaseAdapter {
	List<NewsClassInfo> list;
	Context context;

	public NewsGridAdapter(List<NewsClassInfo> list, Context con) {
		this.list = list;
		context = con;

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
		// The id equals the position; for example, the third cell has id 2.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			NewsViewHolder holder;
			if (convertView == null) {
				holder = new NewsViewHolder();
				convertView = View.inflate(context, R.layout.newsclassitem, null);
				holder.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.newsitemlayout);
				
				holder.textView = (TextView) convertView
						.findViewById(R.id.gridtitle);

				convertView.setTag(holder);
			} else {
				holder = (NewsViewHolder) convertView.getTag();
			}

			// Runs for new and recycled cells alike, so the text always matches the current
			// position.
			holder.textView.setText(list.get(position).getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class NewsViewHolder {
		LinearLayout linearLayout;
		TextView textView;
	}
}
