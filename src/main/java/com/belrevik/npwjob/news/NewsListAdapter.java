/*
 * Lists news items, showing each name as the title, an optional picture and the post date. The
 * picture path is appended to the site's base address and loaded by the shared ImageLoader
 * instance. Rows are recycled through a NewsHolder kept in the view's tag.
 */
package com.belrevik.npwjob.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.util.List;

/**职场资讯列表*/
public class NewsListAdapter extends BaseAdapter {
	List<NewsListInfo> list;
	Context context;

	public NewsListAdapter(List<NewsListInfo> list, Context con) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			NewsHolder holder;
			if (convertView == null) {
				holder = new NewsHolder();
				convertView = View.inflate(context, R.layout.news_list_item, null);
				holder.pic = (ImageView) convertView.findViewById(R.id.news_pic);
				holder.title = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.time = (TextView) convertView.findViewById(R.id.news_time);
				convertView.setTag(holder);
			} else {
				holder = (NewsHolder) convertView.getTag();
			}
			NewsListInfo info = list.get(position);
			holder.title.setText(info.getName());
			String pic = info.getTitlepic();
			// Both null and empty paths hide the image, and a recycled row gets its visibility
			// reset either way.
			if (pic != null && !pic.equals("")) {
				holder.pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						"http://www.jobsite.example/" + pic, holder.pic);
			} else {
				holder.pic.setVisibility(View.GONE);
			}
			// datetime holds seconds and is multiplied by 1000 for the millisecond constructor, so
			// "1500000000" becomes 1500000000000 ms. java.sql.Date prints only year-month-day. A
			// null or non-numeric value throws and is caught below, leaving the time text
			// unchanged.
			Date date = new Date(Long.parseLong(info.getDatetime()) * 1000);
			holder.time.setText(date.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class NewsHolder {
		ImageView pic;
		TextView title;
		TextView time;
	}
}
