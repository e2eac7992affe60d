/*
 * Binds TalentsAttribute candidate entries to item_talents_content rows, caching the views in a
 * ViewHolder kept in the row tag. Sex, experience, province, city and each intended job are shown
 * as the text DBManager.query returns for the stored value. The photo is loaded from the site by
 * ImageLoader, or a default drawable is used when there is no path. getView catches nothing, so an
 * exception from a lookup or a null field passes straight to the ListView.
 */
package com.belrevik.npwjob.talents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;

import java.util.List;

public class TalentsAdapter extends BaseAdapter {
	List<TalentsAttribute> list;
	Context context;
	DBManager manager;
	public TalentsAdapter(List<TalentsAttribute> list, Context context, DBManager manager){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views looked up once. A recycled row takes its holder from
		// the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context,R.layout.item_talents_content, null);
			holder.name = (TextView) convertView.findViewById(R.id.name_resume);
			holder.sex = (TextView) convertView.findViewById(R.id.sex_resume);
			holder.age = (TextView) convertView.findViewById(R.id.age_resume);
			holder.city = (TextView) convertView.findViewById(R.id.city_resume);
			holder.exp = (TextView) convertView.findViewById(R.id.exp_resume);
			holder.tvJob = (TextView) convertView.findViewById(R.id.tvJob);
			holder.job = (TextView) convertView.findViewById(R.id.job_resume);
			holder.photo_resume = (ImageView) convertView.findViewById(R.id.photo_resume);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		ImageView image = holder.photo_resume;
		image.setTag(image);
		// The photo path is trimmed and treated as absent when it is empty or the literal text
		// "null". Otherwise it is appended to the site root and ImageLoader loads it into the
		// view.
		String trim=list.get(position).getPhoto().toString().trim();
		if(!trim.equals("null")&&trim!=null&&!trim.equals("")){
			ImageLoader.getInstance().displayImage("http://www.recruit.example"+list.get(position).getPhoto(), holder.photo_resume);
		} else{
			holder.photo_resume.setImageResource(R.drawable.photo);
		}
		holder.name.setText(list.get(position).getName());
		String query = manager.query(list.get(position).getSex(), "user");
		// Sex and age get a " / " prefix so they follow the name on one line. Empty values set
		// empty text, which also clears text left from a recycled row.
		if(query != null && !query.equals("")){
			holder.sex.setText(" / "+manager.query(list.get(position).getSex(), "user"));			
		}else{
			holder.sex.setText("");
		}
		String age = list.get(position).getAge();
		if(age!=null&&!age.equals("")){
			holder.age.setText(" / "+list.get(position).getAge()+"岁");			
		}else{
			holder.age.setText("");
		}
		
		//设置城市
		String proName = manager.query(list.get(position).getProvinceid(),"city");
		String cityName = manager.query(list.get(position).getCityid(),"city");
		// When a city name exists the text reads "province - city"; otherwise the province is
		// shown alone.
		if(cityName!=null&&!cityName.equals("")){
			holder.city.setText(proName+" - "+cityName);
		}else{
			holder.city.setText(proName);
		}
		//设置工作经验
		holder.exp.setText("经验: "+manager.query(list.get(position).getExp(),"user"));
		//意向职位
		holder.tvJob.setText("意向职位：");
		String job = list.get(position).getJob_classid();
		//按逗号拆分职位编号
		String[] split = job.split(",");
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < split.length; i++) {
			String jobName = manager.query(split[i], "function");
			// If a lookup returns null, StringBuffer appends the text "null" for that entry.
			buffer.append(jobName).append(",");
		}
		buffer.deleteCharAt(buffer.length()-1);
		holder.job.setText(buffer.toString());
		return convertView;
	}
	
	class ViewHolder{
		/** 姓名 */
		TextView name;
		/** 性别 */
		TextView sex;
		/** 年龄 */
		TextView age;
		/** 城市 */
		TextView city;
		/** 工作经验 */
		TextView exp;
		/** 意向职位 */
		TextView job;
		/** 简历头像 */
		ImageView photo_resume;
		TextView tvJob;
	}

}
