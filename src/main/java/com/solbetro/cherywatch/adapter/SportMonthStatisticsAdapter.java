/*
 * Shows one bar per month of sport statistics, with each bar's height set to the month's total
 * distance divided by the largest rounded distance in the list. The selected bar index is stored
 * as an Integer tag on the RecyclerView passed to onCreateViewHolder, so every holder reads the
 * same selection, and position 0 counts as selected while no tag is set. Call setDataList first
 * and then resetMaxDistance so the bars are scaled. A tap stores the tapped position in that tag,
 * rebinds every item and then reports the position to the listener.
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
import com.solbetro.cherywatch.fragment.SportsStaticsFragment;
import com.solbetro.cherywatch.interfaces.OnItemClickListener;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.StaticsView;

import java.util.ArrayList;

/**
 * Description : 运动月统计数据的Adapter
 */

public class SportMonthStatisticsAdapter extends RecyclerView.Adapter<SportMonthStatisticsAdapter.ViewHolder> {

    /**
     * Backing list, null until setDataList is called; getItemCount reports 0 while it is null.
     */
    private ArrayList<SportsStaticsFragment.SportStatics> mDataList;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * Bar scale; it stays 0 until resetMaxDistance runs, and setData then draws every bar empty.
     */
    private int mMaxDistance;
    /**
     * The RecyclerView holding the items; its tag carries the selected position.
     */
    private View mParentView;

    public SportMonthStatisticsAdapter(Context context) {
        mContext = context;
        mMaxDistance = 0;
    }

    public void setDataList(ArrayList<SportsStaticsFragment.SportStatics> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Iterates mDataList directly, so it needs a list from setDataList. Each distance above the
     * current max is rounded half up, so 12.6 becomes 13 and 12.4 becomes 12.
     */
    public void resetMaxDistance() {
        mMaxDistance = 0;
        for (SportsStaticsFragment.SportStatics sportStatics : mDataList) {
            if (sportStatics.totalDiatance > mMaxDistance) {
                // 四舍五入
                mMaxDistance =(int) (sportStatics.totalDiatance + 0.5);
            }
        }
        // An all-zero list would leave 0 here; 1 keeps the division in setData defined and draws
        // every bar empty.
        if (mMaxDistance == 0) {
            mMaxDistance = 1;
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mParentView = parent;
        // Inflated without a root, so the item has no layout params until the ViewHolder sets
        // them.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_walk_statistics, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(position, mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    public SportsStaticsFragment.SportStatics getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTime;
        private StaticsView viewStatic;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvWalkTime);
            viewStatic = itemView.findViewById(R.id.viewStatic);
            viewStatic.setColor(mContext.getResources().getColor(R.color.color_1a_82_de), Color.WHITE);
            // Gives each item a fixed 80dp column width and the full list height.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(mContext, 80), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            ViewGroup.LayoutParams params =  viewStatic.getLayoutParams();
            // Narrows the bar itself to 40dp inside that column.
            params.width = Utils.dip2px(mContext, 40);
            viewStatic.setLayoutParams(params);
        }

        public void setData(int position, SportsStaticsFragment.SportStatics sportStatics) {
            tvTime.setText(sportStatics.monthStr);
            int click = 0;
            if (mParentView != null && mParentView.getTag() instanceof Integer) {
                click = (int) mParentView.getTag();
            }
            viewStatic.setIsSelect(click == position);
            // A distance of 6.5 against a max of 13 gives progress 0.5.
            viewStatic.setProgress(mMaxDistance == 0 ? 0F : (float)(sportStatics.totalDiatance*1.0 / mMaxDistance));
            viewStatic.setTag(position);
            viewStatic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position from the bar's tag set at bind time, so a recycled holder
                    // reports its current position.
                    int pos = (Integer) v.getTag();
                    mParentView.setTag(pos);
                    notifyDataSetChanged();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(pos);
                    }
                }
            });
        }
    }
}
