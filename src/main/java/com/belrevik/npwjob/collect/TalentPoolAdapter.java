/*
 * Binds a list of TalentPoolInfo records to rows of resume_list_item for a ListView. getView
 * inflates a row once and keeps its child views in a ViewHolder stored as the view's tag. On every
 * call it fills those views from the record at the given position. Each row shows an invitation
 * label chosen from useridmsg and a date built from ctime.
 */
package com.belrevik.npwjob.collect;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

public class TalentPoolAdapter extends BaseAdapter {
    /**
     * The caller's list itself is kept, so getCount and getView read it live; the caller must call
     * notifyDataSetChanged or set a new adapter after changing it.
     */
    List<TalentPoolInfo> taList;
    Context context;
    DBManager manager;

    public TalentPoolAdapter(List<TalentPoolInfo> taList, Context context,
            DBManager manager) {
        super();

        this.taList = taList;
        this.context = context;
        this.manager = manager;
    }

    @Override
    public int getCount() {
        return taList.size();
    }

    @Override
    public Object getItem(int position) {
        return taList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when rows before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        try {
            // A null convertView means no recycled row is offered; otherwise the holder saved in
            // the tag is reused and the findViewById lookups are skipped.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.resume_list_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.resume_name);
                holder.state = (TextView) convertView
                        .findViewById(R.id.resume_isbrowse);
                holder.sex = (TextView) convertView.findViewById(R.id.resume_sex);
                holder.exp = (TextView) convertView.findViewById(R.id.resume_exp);
                holder.edu = (TextView) convertView.findViewById(R.id.resume_edu);
                holder.jobname = (TextView) convertView.findViewById(R.id.resume_intent);
                holder.ll_job_name = (LinearLayout) convertView
                        .findViewById(R.id.ll_job_name);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.ctime = (TextView) convertView
                        .findViewById(R.id.resume_datetime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(taList.get(position).getName());
            int userid = taList.get(position).getUseridmsg();
            // Only 0 and 1 have cases; any other value leaves the label's text and colour as they
            // were on the reused view. When TalentPoolList fills the record, a missing useridmsg
            // arrives here as 0.
            switch (userid) {
            case 0:
                holder.state.setText("未邀请");
                holder.state.setTextColor(Color.rgb(255, 102, 0));
                break;
            case 1:
                holder.state.setText("已邀请");
                holder.state.setTextColor(Color.parseColor("#0D8605"));
                break;
            }
            holder.sex.setText(taList.get(position).getSex());
            holder.exp.setText(taList.get(position).getExp());
            holder.edu.setText(taList.get(position).getEdu());
            holder.jobname.setText(taList.get(position).getJobname());

            // Hidden on every bind; tv_date always gets the same fixed label, so only the ctime
            // text below varies between rows.
            holder.ll_job_name.setVisibility(View.GONE);
            holder.tv_date.setText("收藏日期：");
            // ctime comes in seconds
            Date ctime = new Date(
                    Long.valueOf(taList.get(position).getCtime()) * 1000);
            // Seconds are scaled to milliseconds before the Date is built, e.g. 86400 becomes
            // 86400000. java.sql.Date.toString prints only the yyyy-mm-dd part. A non-numeric
            // ctime makes Long.valueOf throw, and the catch leaves the date text from the view's
            // last use.
            holder.ctime.setText(ctime.toString());
        } catch (Exception e) {
            // Any failure is only logged; the row is still returned with whatever fields were set
            // before the exception.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds one row's child views so a recycled row is bound without repeating the lookups.
     */
    class ViewHolder {
        TextView name;
        TextView state;
        TextView sex;
        TextView exp;
        TextView edu;
        TextView jobname;
        LinearLayout ll_job_name;
        TextView tv_date;
        TextView ctime;
    }

}
