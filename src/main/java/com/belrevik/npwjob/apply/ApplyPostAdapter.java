/*
 * Turns ApplyPostInfo rows into apply_list_item views, reusing them through an AskHolder kept in
 * each view's tag. For each row it sets the job and company names, a browse-state label, the most
 * specific non-empty location value and the application date. It holds the activity's list by
 * reference, so it shows whatever that list contains when the view redraws.
 */
package com.belrevik.npwjob.apply;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

import java.sql.Date;
import java.util.List;

public class ApplyPostAdapter extends BaseAdapter {

    /**
     * This is the activity's list itself, so clearing it there empties this adapter too.
     */
    List<ApplyPostInfo> list;
    Context context;

    public ApplyPostAdapter(List<ApplyPostInfo> list, Context context) {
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
        AskHolder ah;
        try {
            // A row is inflated only when none is offered for reuse; reused rows carry their
            // holder in the tag.
            if (convertView == null) {
                ah = new AskHolder();
                convertView = View.inflate(context, R.layout.apply_list_item, null);
                ah.jobName = (TextView) convertView.findViewById(R.id.job_name);
                ah.isCheck = (TextView) convertView.findViewById(R.id.is_check);
                ah.comName = (TextView) convertView.findViewById(R.id.com_name);
                ah.comCity = (TextView) convertView.findViewById(R.id.com_city);
                ah.applyDate = (TextView) convertView.findViewById(R.id.apply_date);
                convertView.setTag(ah);
            } else {
                ah = (AskHolder) convertView.getTag();
            }
            ah.jobName.setText(list.get(position).getJob_name());
            // An is_browse of "1" shows orange and "2" shows green. Any other value leaves the
            // label as the reused view had it.
            if (list.get(position).getIs_browse().equals("1")) {
                ah.isCheck.setText("企业未查看");
                ah.isCheck.setTextColor(Color.rgb(255, 102, 0));
            } else if (list.get(position).getIs_browse().equals("2")) {
                ah.isCheck.setText("企业已查看");
                ah.isCheck.setTextColor(Color.parseColor("#0D8605"));
            }
            ah.comName.setText(list.get(position).getCom_name());
            String province = list.get(position).getProvinceid();
            String city = list.get(position).getCityid();
            String three = list.get(position).getThree_cityid();
            // Picks the first non-empty value from three_cityid, then cityid, falling back to
            // provinceid. With three_cityid "" and cityid "C" the label reads "【C】". If all are
            // empty it reads "【】".
            if (three != null && !three.equals("")) {
                ah.comCity.setText("【" + three + "】");
            } else if (city != null && !city.equals("")) {
                ah.comCity.setText("【" + city + "】");
            } else {
                ah.comCity.setText("【" + province + "】");
            }
            // datetime is in seconds, so it is multiplied by 1000 for Date: "90" becomes 90000. A
            // blank or non-numeric value throws NumberFormatException, and the catch below leaves
            // the date text as it was. Other exceptions are not caught here.
            Date date = new Date(Long.parseLong(list.get(position).getDateTime()) * 1000);
            ah.applyDate.setText(date.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's text views so a reused row skips the findViewById lookups.
     */
    class AskHolder {
        TextView jobName, isCheck, comName, comCity, applyDate;
    }

}
