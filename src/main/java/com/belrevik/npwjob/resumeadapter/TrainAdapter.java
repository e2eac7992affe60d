/*
 * Presents training records as list rows with a name, a date range, a direction title and content
 * from each ResumeTrainInfo. getView inflates the row only when no recycled row is offered, caches
 * its four TextViews in a TrainHolder tag, and then rebinds them for the position. Start and end
 * values are Unix-second strings, parsed and formatted as dates only when both are present. Unlike
 * the other adapters, the name is set before the dates are parsed.
 */
package com.belrevik.npwjob.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeTrainInfo;

import java.sql.Date;
import java.util.List;

public class TrainAdapter extends BaseAdapter {
    List<ResumeTrainInfo> list = null;
    Context context = null;

    public TrainAdapter(List<ResumeTrainInfo> list, Context context) {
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

        // The id is the position itself, so it does not identify a training record across list
        // changes.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            TrainHolder th = null;
            // A fresh row is inflated and its views located once; a recycled row supplies its
            // holder through getTag, so the cast relies on rows coming only from this adapter.
            if (convertView == null) {
                th = new TrainHolder();
                convertView = View.inflate(context, R.layout.trainitem, null);
                th.trainName = (TextView) convertView
                        .findViewById(R.id.train_name);
                th.trainDirection = (TextView) convertView
                        .findViewById(R.id.train_direction);
                th.trainDate = (TextView) convertView
                        .findViewById(R.id.train_date);
                th.trainContent = (TextView) convertView
                        .findViewById(R.id.train_content);
                convertView.setTag(th);
            } else {
                th = (TrainHolder) convertView.getTag();
            }
            th.trainName.setText(list.get(position).getName());
            // Each bound must be non-null and non-empty. Seconds are multiplied by 1000 into
            // milliseconds, so "5" becomes 5000 ms, and the two dates are joined with " 至 ". If
            // either bound is missing, the date text stays whatever the row last held.
            if (list.get(position).getSdate()!=null&&!list.get(position).getSdate().equals("")&&list.get(position).getEdate()!=null&&!list.get(position).getEdate().equals("")){
                Date sDate=new Date(Long.parseLong(list.get(position).getSdate()) * 1000L);
                Date eDate=new Date(Long.parseLong(list.get(position).getEdate()) * 1000L);
                th.trainDate.setText(sDate.toString() + " 至 " + eDate.toString());
            }

            th.trainDirection.setText(list.get(position).getTitle());
            th.trainContent.setText(list.get(position).getContent());
        } catch (NumberFormatException e) {
            // A non-numeric date stops binding after the name has been set, so direction and
            // content are not updated for this row.
            e.printStackTrace();
        }
        return convertView;
    }

    class TrainHolder {
        TextView trainName;
        TextView trainDirection;
        TextView trainDate;
        TextView trainContent;
    }
}
