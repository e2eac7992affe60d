/*
 * Binds education-history entries to rows of a list widget, one row per ResumeEduInfo in the list
 * given to the constructor. getView inflates a row layout only when no recycled row is offered,
 * keeps that row's child views in an EduHolder stored as the row's tag, and refills those views
 * for each position. Start and end fields hold Unix seconds and are shown as dates. An empty title
 * hides the duty block. The education value is looked up through the DBManager before it is shown
 * as the degree.
 */
package com.belrevik.npwjob.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeEduInfo;

import java.sql.Date;
import java.util.List;

/**
 * 教育经历adapter
 */
public class EduexpAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so later changes to it appear once the adapter is
     * told to refresh.
     */
    List<ResumeEduInfo> list = null;
    Context context = null;
    DBManager manager = null;

    public EduexpAdapter(List<ResumeEduInfo> list, Context context,
                         DBManager manager) {
        super();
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

        // The position doubles as the row id, so ids move when entries are inserted or removed.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            EduHolder eh = null;
            // A null convertView means no recycled row is available, so the layout is inflated and
            // each child is looked up once; a recycled row brings its holder back through getTag.
            if (convertView == null) {
                eh = new EduHolder();
                convertView = View.inflate(context, R.layout.eduexpitem,
                        null);
                eh.eduSchool = (TextView) convertView
                        .findViewById(R.id.edu_school);
                eh.ll_edu_duty=(LinearLayout)convertView.findViewById(R.id.layout_edu_duty);
                eh.eduDuty = (TextView) convertView
                        .findViewById(R.id.edu_duty);
                eh.eduDate = (TextView) convertView
                        .findViewById(R.id.edu_date);
                eh.eduScience = (TextView) convertView
                        .findViewById(R.id.edu_science);
                eh.eduDegree = (TextView) convertView
                        .findViewById(R.id.edu_degree);

                convertView.setTag(eh);
            } else {
                eh = (EduHolder) convertView.getTag();
            }

            // Both bounds must be non-null and non-empty before parsing. Values are seconds
            // multiplied by 1000 into milliseconds, so "1000" becomes 1000000 ms, and each
            // java.sql.Date prints as year-month-day, joined by " 至 ". A non-numeric value throws
            // NumberFormatException, which is caught below and skips every field update after this
            // point for the row.
            if (list.get(position).getSdate()!=null&&!list.get(position).getSdate().equals("")&&list.get(position).getEdate()!=null&&!list.get(position).getEdate().equals("")){
                Date sDate=new Date(Long.parseLong(list.get(position).getSdate()) * 1000L);
                Date eDate=new Date(Long.parseLong(list.get(position).getEdate()) * 1000L);
                eh.eduDate.setText(sDate.toString() + " 至 " + eDate.toString());
            }

            eh.eduSchool.setText(list.get(position).getName());
            eh.eduScience.setText(list.get(position).getSpecialty());
            // The duty container is set both ways, so a recycled row does not keep the visibility
            // left by an earlier entry.
            if (list.get(position).getTitle()!=null&&!list.get(position).getTitle().equals("")){
                eh.ll_edu_duty.setVisibility(View.VISIBLE);
                eh.eduDuty.setText(list.get(position).getTitle());
            }else {
                eh.ll_edu_duty.setVisibility(View.GONE);
            }
            // The degree text is the result of the manager's query on the stored education value
            // with the "user" argument, not the raw field.
            eh.eduDegree.setText(manager.query(list.get(position)
                    .getEducation(), "user"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class EduHolder {
        TextView eduSchool;
        TextView eduDuty;
        TextView eduDate;
        TextView eduScience;
        TextView eduDegree;
        LinearLayout ll_edu_duty;
    }
}
