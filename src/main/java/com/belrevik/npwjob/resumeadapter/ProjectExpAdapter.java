/*
 * Renders project-experience entries as list rows showing name, date range, role title and content
 * from each ResumeProjectInfo. Rows are inflated once, their views are cached in a ProjectHolder
 * tag, and they are rebound for each position. Start and end times arrive as strings of Unix
 * seconds. The string "0" marks an unset time, and then the date text is left as it was.
 */
package com.belrevik.npwjob.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeProjectInfo;

import java.sql.Date;
import java.util.List;

public class ProjectExpAdapter extends BaseAdapter {
    List<ResumeProjectInfo> list = null;
    Context context = null;

    public ProjectExpAdapter(List<ResumeProjectInfo> list, Context context) {
        super();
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

        // The position serves as the id, so an id belongs to a slot rather than to an entry.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            ProjectHolder ph = null;
            // Inflation and view lookups happen only for a fresh row; a recycled row already
            // carries its holder.
            if (convertView == null) {
                ph = new ProjectHolder();

                convertView = View.inflate(context, R.layout.projectexpitem,
                        null);
                ph.pro_name = (TextView) convertView
                        .findViewById(R.id.project_name);
                ph.pro_date = (TextView) convertView
                        .findViewById(R.id.project_date);
                ph.pro_duty = (TextView) convertView
                        .findViewById(R.id.project_duty);
                ph.pro_content = (TextView) convertView
                        .findViewById(R.id.project_content);

                convertView.setTag(ph);
            } else {
                ph = (ProjectHolder) convertView.getTag();
            }

            // Here the marker for a missing date is the string "0" rather than an empty string.
            // Seconds times 1000 give milliseconds, so "60" becomes 60000 ms before formatting as
            // year-month-day.
            if (list.get(position).getSdate()!=null&&!list.get(position).getSdate().equals("0")&&list.get(position).getEdate()!=null&&!list.get(position).getEdate().equals("0")){
                Date sDate=new Date(Long.parseLong(list.get(position).getSdate()) * 1000L);
                Date eDate=new Date(Long.parseLong(list.get(position).getEdate()) * 1000L);
                ph.pro_date.setText(sDate.toString() + " 至 " + eDate.toString());
            }
            ph.pro_name.setText(list.get(position).getName());
            ph.pro_duty.setText(list.get(position).getTitle());
            ph.pro_content.setText(list.get(position).getContent());
        } catch (NumberFormatException e) {
            // Only a failed number parse is caught, and it skips setting name, title and content
            // for this row.
            e.printStackTrace();
        }
        return convertView;
    }

    class ProjectHolder {
        TextView pro_name;
        TextView pro_date;
        TextView pro_duty;
        TextView pro_content;
    }
}
