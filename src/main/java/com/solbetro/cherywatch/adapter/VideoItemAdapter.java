/*
 * Lists product videos, showing each ProductVideoBean's drawable as the icon and its title as the
 * name. Taps are reported through ItemClickListener with the bound position.
 */
package com.solbetro.cherywatch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.ProductVideoBean;

import java.util.List;

public class VideoItemAdapter extends RecyclerView.Adapter<VideoItemAdapter.DeviceViewHolder> {

    private Context context;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private List<ProductVideoBean> mVideoList;
    private ItemClickListener mItemClickListener;

    /**
     * Stores the list reference directly, so later changes to it only appear after a notify call.
     * It must not be null, because getItemCount calls size on it.
     */
    public VideoItemAdapter(List<ProductVideoBean> videoList, Context context) {
        mVideoList = videoList;
        this.context = context;
    }


    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_video_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        ProductVideoBean data = mVideoList.get(position);
        holder.mVideoIcon.setImageDrawable(data.getDrawable());
        holder.mVideoName.setText(data.getTitle());
        // Attaches the click handler only if a listener exists at bind time, so
        // setOnItemClickListener should come before items are bound; otherwise a rebound view
        // keeps whatever handler it had before.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position passed to this bind, captured when the handler was
                    // created.
                    mItemClickListener.onItemClick(position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {

        private ImageView mVideoIcon;
        private TextView mVideoName;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            mVideoIcon = itemView.findViewById(R.id.video_icon);
            mVideoName = itemView.findViewById(R.id.video_name);
        }
    }
}
