/*
 * Turns ApplyPartInfo rows into item_part_time views. It keeps the caller's list by reference, so
 * clearing or replacing its contents changes what getCount and getView report on the next layout.
 * getView reuses rows through a ViewHolder kept in each view's tag and formats the status label,
 * the bracketed city and the application date.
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

public class ApplyPartAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, not a copy.
     */
    private List<ApplyPartInfo> partList;
    Context mContext;

    public ApplyPartAdapter(List<ApplyPartInfo> list, Context context) {
        partList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return partList.size();
    }

    @Override
    public Object getItem(int position) {
        return partList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        try {
            // A row is inflated only when none is offered for reuse. Reused rows already carry
            // their holder in the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_part_time, null);
                vh.partName = (TextView) convertView.findViewById(R.id.part_name);
                vh.partStatus = (TextView) convertView.findViewById(R.id.part_status);
                vh.comName = (TextView) convertView.findViewById(R.id.com_name);
                vh.partCity = (TextView) convertView.findViewById(R.id.part_city);
                vh.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                vh.partCtime = (TextView) convertView.findViewById(R.id.part_ctime);
                convertView.setTag(vh);

            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.partName.setText(partList.get(position).getJob_name());
            String status = partList.get(position).getStatus();
            // Status 1 shows orange, and 2 and 3 show green. Any other number leaves the label as
            // the reused view had it. A non-numeric status throws, and the catch below skips the
            // rest of this row.
            switch (Integer.parseInt(status)) {
            case 1:
                vh.partStatus.setText("未查看");
                vh.partStatus.setTextColor(Color.rgb(255, 102, 0));
                break;

            case 2:
                vh.partStatus.setText("已查看");
                vh.partStatus.setTextColor(Color.parseColor("#0D8605"));
                break;
            case 3:
                vh.partStatus.setText("已联系");
                vh.partStatus.setTextColor(Color.parseColor("#0D8605"));
                break;
            }
            vh.comName.setText(partList.get(position).getCom_name());
            vh.partCity.setText("【"+partList.get(position).getCity()+"】");
            vh.tvDate.setText("报名时间：");
            // ctime is in seconds, and Date takes milliseconds, so "90" becomes 90000.
            // java.sql.Date.toString prints the date in year-month-day form with no time.
            Date date = new Date(Long.valueOf(partList.get(position).getCtime()) * 1000);
            vh.partCtime.setText(date.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        TextView partName, partStatus, comName, partCity, partCtime, tvDate;
    }
}
