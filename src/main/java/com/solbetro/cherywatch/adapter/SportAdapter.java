/*
 * Binds recorded workouts to list rows: start time, sport icon, elapsed time, pace, calories, a
 * route image from the server and distance in the user's unit. The distance unit is read once from
 * DataManager at construction, so a unit change shows only in a newly created adapter.
 */
package com.solbetro.cherywatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.SportBean;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;

public class SportAdapter extends MyBaseAdapter<SportBean> {

    private int mDistanceUnit;

    public SportAdapter(Context context) {
        super(context);
        mDistanceUnit = DataManager.getInstance().getMyUserInfo().getDistanceUnit();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getView(R.layout.item_sport_statics);
            holder.tvTime = fv(convertView, R.id.tvTime);
            holder.ivSport = fv(convertView, R.id.ivSport);
            holder.ivSportMap = fv(convertView, R.id.ivSportMap);
            holder.tvSportTime = fv(convertView, R.id.tvSportTime);
            holder.tvSpeed = fv(convertView, R.id.tvSpeed);
            holder.tvHot = fv(convertView, R.id.tvHot);
            holder.tvDistance = fv(convertView, R.id.tvDistance);
            holder.tvDistanceUnit = fv(convertView, R.id.tvDistanceUnit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SportBean sportBean = getItem(position);

        holder.tvTime.setText(Utils.longToDate(sportBean.getStartTime()));
        // The icon is looked up at runtime by a name built from the sport type; getIdentifier
        // returns 0 when no drawable has that name.
        holder.ivSport.setImageResource(mContext.getResources().getIdentifier("yundong_icon_" + sportBean.getSportType(), "drawable", mContext.getPackageName()));

        // 运动时间
        int totalSec = sportBean.getUseTime();
        int hour = 0;
        int minute = 0;
        int sec = 0;
        // A full hour or minute moves up a field: 3600 shows as 01:00:00, and 60 as 01:00.
        if (totalSec >= 3600) {
            hour = totalSec / 3600;
            totalSec = totalSec % 3600;
        }
        if (totalSec >= 60) {
            minute = totalSec / 60;
            totalSec = totalSec % 60;
        }
        sec = totalSec;
        // The hours field appears only from one hour up. For example, 3725 s splits into 1 h, then
        // 125 s into 2 min and 5 s, shown as three fields; 125 s alone shows only minutes and
        // seconds.
        if (hour > 0) {
            holder.tvSportTime.setText(Utils.getNewText(hour) + ":" + Utils.getNewText(minute) + ":" + Utils.getNewText(sec));

        } else {
            holder.tvSportTime.setText(Utils.getNewText(minute) + ":" + Utils.getNewText(sec));

        }
        // 配速
        if (sportBean.getSpeed() <= 0) {
            // A zero or negative speed shows a fixed placeholder.
            holder.tvSpeed.setText("00\'00\"");
        } else {
            // The speed in seconds splits into minutes and seconds, so 330 shows as 5'30". Seconds
            // get no padding, so 305 shows as 5'5".
            holder.tvSpeed.setText(sportBean.getSpeed() / 60 + "\'" + (sportBean.getSpeed() % 60) + "\"");
        }
        // 热量
        holder.tvHot.setText(Utils.getStrValue2(sportBean.getCalorie()) + mContext.getString(R.string.qk));
        // The route image URL is the server base URL followed by the workout's picture path.
        Utils.loadImage(0, DataManager.getInstance().getServerUrl() + sportBean.getSportPic(), holder.ivSportMap);
        // Unit 1 shows the stored distance as it is; any other value converts it through
        // Utils.kmToYL.
        if (mDistanceUnit == 1) {
            holder.tvDistance.setText(Utils.getStrValue2(sportBean.getDistance()));
            holder.tvDistanceUnit.setText(mContext.getString(R.string.gl));
        } else {
            holder.tvDistance.setText(Utils.getStrValue2(Utils.kmToYL(sportBean.getDistance())));
            holder.tvDistanceUnit.setText(mContext.getString(R.string.yl));
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView ivSport;
        ImageView ivSportMap;
        TextView tvTime;
        TextView tvSpeed;
        TextView tvSportTime;
        TextView tvHot;
        TextView tvDistance;
        TextView tvDistanceUnit;
    }


}
