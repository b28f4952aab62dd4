/*
 * Draws sleep totals as a horizontal row of bars in a RecyclerView, one bar per period.
 * setDataList stores the periods and a type: type 0 shows narrow bars labelled by start date, and
 * other types show wide bars labelled start-end. resetMaxWalkTime must then set the scale, since
 * each bar's fill is its total divided by mMaxSleepTime. The selected bar is kept as an Integer
 * tag on the RecyclerView itself and defaults to 0. Tapping a bar stores its position there,
 * rebinds every row so the highlight moves, then calls the listener.
 */
package com.solbetro.cherywatch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.fragment.SleepStatisticsFragment;
import com.solbetro.cherywatch.interfaces.OnItemClickListener;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.StaticsView;

import java.util.ArrayList;

public class SleepStatisticsAdapter extends RecyclerView.Adapter<SleepStatisticsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<SleepStatisticsFragment.SleepStatics> mDataList;
    private int mType;
    /**
     * The parent is captured in onCreateViewHolder; until then it is null and the selection reads
     * as 0.
     */
    private View mParentView;
    private OnItemClickListener mOnItemClickListener;

    public SleepStatisticsAdapter(Context context) {
        this.mContext = context;
        mMaxSleepTime = 0;
    }

    public void setDataList(ArrayList<SleepStatisticsFragment.SleepStatics> dataList, int type) {
        this.mDataList = dataList;
        this.mType = type;
        notifyDataSetChanged();
    }
    /**
     * Bar scale in the same units as totalSleep; while it is 0, every bar gets zero progress.
     */
    private int mMaxSleepTime;
    public void resetMaxWalkTime(){
        mMaxSleepTime = 0;
        for (SleepStatisticsFragment.SleepStatics item : mDataList) {
            if (item.totalSleep > mMaxSleepTime) {
                mMaxSleepTime = item.totalSleep;
            }
        }

        // round up to a multiple of 480, at least 480
        if (mMaxSleepTime == 0){
            // When all totals are zero or the list is empty, the scale becomes 480.
            mMaxSleepTime = (mMaxSleepTime/480 + 1)*480;
        } else {
            // For example, a max of 500 gives 500/480 = 1 with a remainder, so (1+1)*480 = 960,
            // while 960 stays 960. A bar of 300 on a scale of 960 then fills 0.3125.
            mMaxSleepTime = (mMaxSleepTime % 480 == 0 ? (mMaxSleepTime / 480) : (mMaxSleepTime / 480 + 1)) * 480;
        }

        notifyDataSetChanged();
    }

    public int getMaxSleepTime() {
        return mMaxSleepTime;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mParentView = parent;
        // Inflated with no parent, so the item has no LayoutParams until the ViewHolder sets them.
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_walk_statistics, null);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(position, mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        if (mDataList == null) {
            return 0;
        } else {
            return mDataList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvWalkTime;
        private StaticsView viewStatic;

        public ViewHolder(View itemView) {
            super(itemView);
            tvWalkTime = itemView.findViewById(R.id.tvWalkTime);
            viewStatic = itemView.findViewById(R.id.viewStatic);
            viewStatic.setColor(Color.WHITE, Color.WHITE);
            if (itemView.getLayoutParams() == null) {
                // The width is 40dp for type 0 and 80dp otherwise, at full height. It is set only
                // once, when the holder is created, so recycled rows keep their first width.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(mContext,mType==0?40f:80f), ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        public void setData(final int position, SleepStatisticsFragment.SleepStatics data) {
           // The first five characters are dropped and each '-' becomes '/'.
           String startTime = data.startDate.substring(5).replace("-","/");
            int selectPos = 0;
            if (mParentView != null && mParentView.getTag() instanceof Integer) {
                selectPos = (int) mParentView.getTag();
            }
            // The selected bar is drawn at 0.8 alpha and the others at 0.5.
            viewStatic.setAlpha(selectPos == position ? 0.8f : 0.5f);
            viewStatic.setIsSelect(selectPos == position);
            viewStatic.setProgress(mMaxSleepTime == 0 ? 0 : (data.totalSleep * 1.0f / mMaxSleepTime));
            viewStatic.setTag(position);
            viewStatic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read back from the tag set at bind time, so a recycled view
                    // reports the row it currently shows.
                    int pos = (int) v.getTag();
                    mParentView.setTag(pos);
                    notifyDataSetChanged();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(pos);
                    }
                }
            });
            if(mType==0){
                tvWalkTime.setText(startTime);
            }else{
                String endTime = data.endDate.substring(5).replace("-","/");
                tvWalkTime.setText(startTime+"-"+endTime);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public SleepStatisticsFragment.SleepStatics getItem(int position) {
        if (mDataList == null) {
            return null;
        } else {
            return mDataList.get(position);
        }
    }

}
