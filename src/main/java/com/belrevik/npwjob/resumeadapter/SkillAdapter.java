/*
 * Lists skill entries with a name, a duration in years and an optional picture, one row per
 * ResumeSkillInfo. getView reuses rows through a SkillHolder tag. It hides the picture block when
 * the entry has no picture path. Otherwise it asks the shared ImageLoader to fetch the image from
 * the application's server path followed by the stored path.
 */
package com.belrevik.npwjob.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeSkillInfo;

import java.util.List;

public class SkillAdapter extends BaseAdapter {
    List<ResumeSkillInfo> list = null;
    Context context = null;
    DBManager manager = null;

    public SkillAdapter(List<ResumeSkillInfo> list, Context context,
                        DBManager manager) {
        super();
        this.list = list;
        this.context = context;
        this.manager = manager;
    }

    MyApplication app = null;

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

        // Ids equal positions, so they are not tied to a particular skill entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            SkillHolder sh = null;
            // The four child views are looked up only when a row is first inflated, and later
            // calls read them back from the tag.
            if (convertView == null) {
                sh = new SkillHolder();
                convertView = android.view.View.inflate(context,
                        R.layout.skillitem, null);
                sh.skillName = (TextView) convertView
                        .findViewById(R.id.skill_name);
                sh.skillLongTime = (TextView) convertView
                        .findViewById(R.id.skill_long_time);
                sh.ll_skill_pic = (LinearLayout) convertView.findViewById(R.id.layout_skill_pic);
                sh.skill_pic = (ImageView) convertView.findViewById(R.id.skill_pic);
                convertView.setTag(sh);
            } else {
                sh = (SkillHolder) convertView.getTag();
            }
            ImageView iv = sh.skill_pic;
            iv.setTag(iv);
            // The picture value is turned into a trimmed string, and both "" and the literal text
            // "null" count as no picture. A null value throws NullPointerException here, which the
            // catch below absorbs.
            String imgUri = list.get(position).getPic().toString().trim();
            if (imgUri.equals("") || imgUri == null || imgUri.equals("null")) {
                sh.ll_skill_pic.setVisibility(View.GONE);
            } else {
                sh.ll_skill_pic.setVisibility(View.VISIBLE);
                // The URL is plain concatenation with no separator added: a server path "S" and a
                // picture "p.jpg" give "Sp.jpg". The application context must be a MyApplication
                // for the cast to succeed.
                ImageLoader.getInstance().displayImage(((MyApplication) context.getApplicationContext()).getServerPath() + list.get(position).getPic(), sh.skill_pic);
            }
            sh.skillName.setText(list.get(position).getName());
            // The duration is the raw longtime value with 年 appended, so "3" shows as "3年".
            sh.skillLongTime.setText(list.get(position).getLongtime() + "年");
        } catch (Exception e) {
            // Any exception is printed, and the row is returned bound only up to the step that
            // failed.
            e.printStackTrace();
        }


        return convertView;
    }

    class SkillHolder {
        TextView skillName;
        TextView skillLongTime;
        LinearLayout ll_skill_pic;
        ImageView skill_pic;
    }
}
