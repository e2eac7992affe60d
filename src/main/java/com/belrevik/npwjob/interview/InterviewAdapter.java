/*
 * Binds a list of InterviewInfo items to rows showing the company name, a line with the interview
 * time and job name, and a status label. The status label's text and color come from is_browse: 1
 * is not yet replied, 2 viewed, 3 agreed, 4 refused.
 */
package com.belrevik.npwjob.interview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

import java.util.List;

public class InterviewAdapter extends BaseAdapter {

	List<InterviewInfo> list;
	Context context;

	public InterviewAdapter(List<InterviewInfo> list, Context context) {
		super();
		// Keeps the caller's list reference, so rows reflect that list's current contents each
		// time getView runs.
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
			// Views are found once per inflated row and cached in the holder tag for reuse.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_interview, null);
				holder.fname = (TextView) convertView.findViewById(R.id.com_name);
				holder.content = (TextView) convertView.findViewById(R.id.ivcontent);
				holder.is_browse = (TextView) convertView.findViewById(R.id.operation);
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String time = list.get(position).getIntertime();
			String job = list.get(position).getJobname();
			holder.fname.setText(list.get(position).getFname());
			// With time T and job J this shows "邀请您：T\t面试：【J】"; a null field appears as the text
			// "null".
			holder.content.setText("邀请您："+time+"\t面试："+"【"+job+"】");
			String brow = list.get(position).getIs_browse();
			// A missing or non-numeric status makes parseInt throw; the exception is caught and
			// the row is returned with its label unchanged.
			switch (Integer.parseInt(brow)) {
			case 1:
				holder.is_browse.setText("尚未回复");
				holder.is_browse.setTextColor(Color.parseColor("#fb6806"));
				break;
			// Case 2 sets no color, so the label keeps whatever color the view already has, which
			// may be left over from an earlier row.
			case 2:
				holder.is_browse.setText("已查看");
				break;
			case 3:
				holder.is_browse.setText("已同意");
				holder.is_browse.setTextColor(Color.parseColor("#008000"));
				break;
			case 4:
				holder.is_browse.setText("已拒绝");
				holder.is_browse.setTextColor(Color.parseColor("#FF0000"));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView fname;
		TextView content;
		TextView is_browse;

	}

}
