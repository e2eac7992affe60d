/*
 * Fills list rows with work-experience entries: company name, job title, date range and
 * description from each ResumeWorkInfo. getView inflates the row layout only when no recycled row
 * is offered, stores the looked-up TextViews in a WorkHolder tag, and rebinds them for every
 * position. The start and end strings hold Unix seconds and are formatted as dates only when both
 * are non-empty. getCount also writes the list size to standard output each time the widget asks
 * for it.
 */
package com.belrevik.npwjob.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeWorkInfo;

import java.sql.Date;
import java.util.List;

/**
 * 工作经验adapter
 */
public class WorkExpAdapter extends BaseAdapter {
    List<ResumeWorkInfo> list = null;
    Context context = null;

    public WorkExpAdapter(List<ResumeWorkInfo> list, Context context) {
        super();
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // This runs on every count query from the list widget, so it prints often while scrolling
        // or laying out.
        System.out.println(list.size());
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position is reused as the id, so ids refer to slots, not to specific jobs.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            WorkHolder wh = null;
            // Only a fresh row pays for inflation and the four lookups; recycled rows reuse the
            // cached holder.
            if (convertView == null) {
                wh = new WorkHolder();
                convertView = View
                        .inflate(context, R.layout.workexpitem, null);
                wh.workComName = (TextView) convertView
                        .findViewById(R.id.work_com_name);
                wh.workName = (TextView) convertView
                        .findViewById(R.id.work_name);
                wh.workDate = (TextView) convertView
                        .findViewById(R.id.work_date);
                wh.workContent = (TextView) convertView
                        .findViewById(R.id.work_content);
                convertView.setTag(wh);

            } else {
                wh = (WorkHolder) convertView.getTag();
            }

            wh.workComName.setText(list.get(position).getName());

            // Both bounds must be non-null and non-empty before parsing. Seconds times 1000 give
            // milliseconds, so "2" becomes 2000 ms, and each java.sql.Date prints as
            // year-month-day around " 至 ".
            if (list.get(position).getSdate()!=null&&!list.get(position).getSdate().equals("")&&list.get(position).getEdate()!=null&&!list.get(position).getEdate().equals("")){
                Date sDate=new Date(Long.parseLong(list.get(position).getSdate()) * 1000L);
                Date eDate=new Date(Long.parseLong(list.get(position).getEdate()) * 1000L);
                wh.workDate.setText(sDate.toString() + " 至 " + eDate.toString());
            }

            wh.workName.setText(list.get(position).getTitle());
            wh.workContent.setText(list.get(position).getContent());
        } catch (NumberFormatException e) {
            // A parse failure leaves the company name set but skips the title and content for this
            // row.
            e.printStackTrace();
        }
        return convertView;
    }

    class WorkHolder {
        TextView workComName;
        TextView workName;
        TextView workDate;
        TextView workContent;
    }
}
