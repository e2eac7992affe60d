/*
 * List adapter that draws each tiny resume row from a list shared with the caller, so changes to
 * that list show after notifyDataSetChanged. Rows reuse inflated views through a holder kept in
 * the view's tag. Sex and experience values are shown as the labels DBManager.query returns for
 * table "user", and the time field is shown as a date.
 */
package com.belrevik.npwjob.tinyresume;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

/**
 * 搜索微招聘信息适配器
 * 
 * @see BaseAdapter
 */
public class ResumeListAdapter extends BaseAdapter {
	Context context;
	/**
	 * The caller's list itself, not a copy; KeyWord clears and refills it in place.
	 */
	List<TinyResumListItem> list;
	DBManager manager;

	public ResumeListAdapter(List<TinyResumListItem> list, Context context,
			DBManager manager) {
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
		// The position doubles as the id, since items carry no separate row id here.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			TinyResumeHolder trh;
			// A fresh view is inflated only when there is none to recycle; otherwise the holder
			// stored in its tag saves the findViewById lookups.
			if (convertView == null) {
				trh = new TinyResumeHolder();
				convertView = View.inflate(context, R.layout.tinyresumeitem,
						null);
				trh.name = (TextView) convertView
						.findViewById(R.id.name_tiny_resume);
				trh.sex = (TextView) convertView
						.findViewById(R.id.sex_tiny_resume);
				trh.ctime = (TextView) convertView
						.findViewById(R.id.ctime_tiny_resume);
				trh.exp = (TextView) convertView
						.findViewById(R.id.exp_tiny_resume);
				trh.hy = (TextView) convertView.findViewById(R.id.hy_tiny_resume);
				trh.intro = (TextView) convertView
						.findViewById(R.id.intro_tiny_resume);
				convertView.setTag(trh);
			} else {
				trh = (TinyResumeHolder) convertView.getTag();
			}
			trh.name.setText(list.get(position).getName());
			trh.sex.setText("  -  "
					+ manager.query(list.get(position).getSex(), "user"));
			trh.exp.setText(manager.query(list.get(position).getExp(), "user"));
			trh.hy.setText(list.get(position).getJob());
			// The time field is taken as seconds since the epoch; "86400" becomes 86,400,000 ms,
			// one day past the epoch, and java.sql.Date prints it as yyyy-mm-dd.
			Date edate = new Date(Long.valueOf(list.get(position).getTime())
					* 1000);
			trh.ctime.setText(edate.toString());
			trh.intro.setText(list.get(position).getProduction());
		} catch (NumberFormatException e) {
			e.printStackTrace();

		}
		return convertView;
	}

	class TinyResumeHolder {
		TextView name, sex, ctime, exp, hy, intro;
	}

}
