/*
 * Shows resume entries of the "other" kind as list rows, each with a name and a content text taken
 * from a ResumeOtherInfo. getView inflates the row layout only when no recycled row is offered. It
 * keeps the row's two TextViews in an OtherHolder tag so that reuse skips the lookups.
 */
package com.belrevik.npwjob.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeOtherInfo;

import java.util.List;

public class OtherAdapter extends BaseAdapter {
    Context context = null;
    List<ResumeOtherInfo> list = null;

    public OtherAdapter(List<ResumeOtherInfo> list, Context context) {
        super();
        this.context = context;
        this.list = list;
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

        // Row ids are plain positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Unlike the date-parsing adapters, this one catches every exception. It prints the
        // exception and returns the row filled only up to the failing step.
        try {
            OtherHolder oh = null;
            if (convertView == null) {
                oh = new OtherHolder();
                convertView = View.inflate(context, R.layout.otheritem, null);
                oh.name = (TextView) convertView.findViewById(R.id.name);
                oh.content = (TextView) convertView.findViewById(R.id.content);

                convertView.setTag(oh);
            } else {
                oh = (OtherHolder) convertView.getTag();
            }

            oh.name.setText(list.get(position).getName());
            oh.content.setText(list.get(position).getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class OtherHolder {
        TextView name;
        TextView content;
    }
}
