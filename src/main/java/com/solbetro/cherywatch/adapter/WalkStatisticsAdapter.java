/*
 * Shows one bar per period of step counts, scaled against the largest count rounded up to a
 * multiple of 5000. mType picks the layout: 0 gives 40dp columns labelled with a single start
 * date, and any other value gives 80dp columns labelled with start and end dates. The selected
 * index is stored as an Integer tag on the parent RecyclerView and defaults to 0; a tap sets it,
 * rebinds every item and notifies the listener. setDataList must come before resetMaxWalknum.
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
import com.solbetro.cherywatch.fragment.WalkStatisticsFragment;
import com.solbetro.cherywatch.interfaces.OnItemClickListener;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.StaticsView;

import java.util.ArrayList;

/**
 * Description : 步数统计数据的Adapter
 */

public class WalkStatisticsAdapter extends RecyclerView.Adapter<WalkStatisticsAdapter.ViewHolder> {

    private ArrayList<WalkStatisticsFragment.WalkStatics> mDataList;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * Bar scale: a multiple of 5000 after resetMaxWalknum runs, and 0 before that, which draws
     * every bar empty.
     */
    private int mMaxWalknum;
    private int mType; // 0: 显示单个日期，其他: 显示起止日期
    private View mParentView;

    public WalkStatisticsAdapter(Context context) {
        mContext = context;
        mMaxWalknum = 0;
    }

    /**
     * The type also sets item width, but only for holders created after this call.
     */
    public void setDataList(ArrayList<WalkStatisticsFragment.WalkStatics> dataList, int type) {
        mDataList = dataList;
        mType = type;
        notifyDataSetChanged();
    }

    public void resetMaxWalknum() {
        mMaxWalknum = 0;
        for (WalkStatisticsFragment.WalkStatics walkStatics : mDataList) {
            if (walkStatics.walkNum > mMaxWalknum) {
                mMaxWalknum = walkStatics.walkNum;
            }
        }
        // Rounds the max up to the next multiple of 5000. For example, 12000 gives 2+1=3, so
        // 15000; 10000 stays 10000; and 0 takes the else branch and becomes 5000, so the scale is
        // never 0 afterwards.
        if (mMaxWalknum != 0 && mMaxWalknum%5000 == 0) {
            mMaxWalknum = mMaxWalknum/5000;
        }else {
            mMaxWalknum = mMaxWalknum/5000+1;
        }
        mMaxWalknum = mMaxWalknum*5000;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mParentView = parent;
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

    /**
     * Returns the scale set by resetMaxWalknum, or 0 before it has run.
     */
    public int getMaxWalkNum() {
        return mMaxWalknum;
    }

    public WalkStatisticsFragment.WalkStatics getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private StaticsView viewStatic;
        private TextView tvWalkTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvWalkTime = itemView.findViewById(R.id.tvWalkTime);
            viewStatic = itemView.findViewById(R.id.viewStatic);
            viewStatic.setColor(Color.WHITE, Color.WHITE);
            if (itemView.getLayoutParams() == null) {
                // Fixes the width when the holder is created, using the mType value at that time.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(mContext, mType == 0 ? 40:80), ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        public void setData(int position, WalkStatisticsFragment.WalkStatics walkStatics) {
            // Drops the first five characters and turns dashes into slashes, so a yyyy-MM-dd value
            // shows as MM/dd; the string needs at least five characters.
            String startTime = walkStatics.startWalkDate.substring(5).replace("-", "/");
            int selected = 0;
            if (mParentView != null && mParentView.getTag() instanceof Integer) {
                selected = (int) mParentView.getTag();
            }
            // Draws the selected bar more opaque than the others.
            viewStatic.setAlpha(selected == position ? 0.8f : 0.5f);
            viewStatic.setIsSelect(selected == position);
            // 7500 steps against a scale of 15000 gives progress 0.5.
            viewStatic.setProgress(mMaxWalknum == 0 ? 0F : walkStatics.walkNum*1.0F / mMaxWalknum);
            viewStatic.setTag(position);
            viewStatic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    mParentView.setTag(pos);
                    notifyDataSetChanged();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(pos);
                    }
                }
            });
            if (mType == 0) {
                tvWalkTime.setText(startTime);
            }else {
                // endWalkDate is read only in this branch, so it needs a value only when mType is
                // not 0.
                String endTime = walkStatics.endWalkDate.substring(5).replace("-", "/");
                tvWalkTime.setText(startTime+"-"+endTime);
            }
        }
    }
}
