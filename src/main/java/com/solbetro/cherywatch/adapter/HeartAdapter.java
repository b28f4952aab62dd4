/*
 * Binds heart-rate readings to list rows, showing each reading's clock time, its rate and a status
 * text chosen by rate band. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.solbetro.cherywatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.HeartBeatBean;
import com.solbetro.cherywatch.utils.Utils;

import java.util.Calendar;

public class HeartAdapter extends MyBaseAdapter<HeartBeatBean> {

    public HeartAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getView(R.layout.item_heart);
            holder.tvTime = fv(convertView, R.id.tvTime);
            holder.tvHeartStatus = fv(convertView, R.id.tvHeartStatus);
            holder.tvHeartNum = fv(convertView, R.id.tvHeartNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HeartBeatBean heartBeatBean = getItem(position);
        Calendar calendar = Calendar.getInstance();
        // getTime is read as epoch milliseconds. Calendar.getInstance uses the device's default
        // time zone, so the hour and minute shown are local time.
        calendar.setTimeInMillis(heartBeatBean.getTime());
        holder.tvTime.setText(Utils.getNewText(calendar.get(Calendar.HOUR_OF_DAY))
                + ":" + Utils.getNewText(calendar.get(Calendar.MINUTE)));
        // The bands are below 60, 60 to 99, and 100 and up. For example, 59 gives xlpd, 60 gives
        // xlzc and 100 gives xlpg.
        if (heartBeatBean.getRate() < 60) {
            holder.tvHeartStatus.setText(mContext.getString(R.string.xlpd));
        } else if (heartBeatBean.getRate() < 100) {
            holder.tvHeartStatus.setText(mContext.getString(R.string.xlzc));
        } else {
            holder.tvHeartStatus.setText(mContext.getString(R.string.xlpg));
        }
        holder.tvHeartNum.setText(String.valueOf(heartBeatBean.getRate()));
        return convertView;
    }

    public class ViewHolder {
        TextView tvTime;
        TextView tvHeartNum;
        TextView tvHeartStatus;
    }
}
