/*
 * Supplies the cells of the resume action grid from two parallel arrays, an icon resource id and a
 * label at the same index. getView inflates a cell once, caches its two views in a holder stored
 * as the view's tag, and rebinds icon and label when the cell is reused.
 */
package com.belrevik.npwjob.resume;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

/**
 * 简历适配器
 */

public class ResumeGridviewAdapter extends BaseAdapter {

	private Context context;
	private int[] imgs;
	private String[] title;

	public ResumeGridviewAdapter(Context context, int[] imgs, String[] title) {
		this.context = context;
		this.imgs = imgs;
		this.title = title;
	}

	@Override
	public int getCount() {
		// The count comes from imgs, so title needs at least as many entries.
		return this.imgs.length;
	}

	@Override
	public Object getItem(int position) {
		// Item and id are the position itself; ResumeFragment.onItemClick switches on the
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			ResumeViewHolder holder = null;

			if (convertView == null) {
				holder = new ResumeViewHolder();

				// Inflated without a parent; the grey label colour is set once here and stays on
				// the recycled view.
				convertView = View.inflate(context, R.layout.griditem1, null);

				holder.imageView = (ImageView) convertView.findViewById(R.id.sorticon);
				holder.textView = (TextView) convertView.findViewById(R.id.sortname);
				holder.textView.setTextColor(Color.rgb(140, 140, 140));
				convertView.setTag(holder);

			} else {
				holder = (ResumeViewHolder) convertView.getTag();
			}

			holder.imageView.setImageResource(this.imgs[position]);
			holder.textView.setText(this.title[position]);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ResumeViewHolder {
		ImageView imageView;
		TextView textView;
	}

}
