/*
 * Lists the video files bundled under the assets folder "video" in a two-column grid. Each file
 * name up to its first dot becomes the title. The thumbnail is picked by position: app_setting for
 * the first, baimingdan for the second and ziqidong for all the rest. Tapping an item starts
 * VideoPlayActivity with that title as an extra.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.VideoPlayActivity;
import com.solbetro.cherywatch.adapter.VideoItemAdapter;
import com.solbetro.cherywatch.bean.ProductVideoBean;

import java.util.ArrayList;
import java.util.List;

public class ProductVideoFragment extends BaseFragment {

    private Context mContext;
    private List<ProductVideoBean> mProductVideo;
    private VideoItemAdapter mItemAdapter;
    RecyclerView videoRecycler;
    /**
     * Extra key under which the tapped item's title is sent to VideoPlayActivity.
     */
    public static final String VIDEO_NAME = "videoName";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product_video;
    }

    @Override
    protected void onViewCreated(View view) {
        setText(R.id.tvTitle, R.string.video_list);
        this.mContext=view.getContext();
        videoRecycler=view.findViewById(R.id.video_recycler);
        initView();
    }

    private void initView() {
        GridLayoutManager gridLayoutManager=new GridLayoutManager(mContext,2);
        videoRecycler.setLayoutManager(gridLayoutManager);
        try {
            String[] filenameList =getActivity().getAssets().list("video");
            mProductVideo = new ArrayList<>();
            for(int i=0;i<filenameList.length;i++){
                ProductVideoBean productVideoBean=new ProductVideoBean();
                // The title is the text before the first dot: "intro.mp4" gives "intro", and a
                // name with no dot is kept whole.
                String[] split = filenameList[i].split("\\.");
                productVideoBean.setTitle(split[0]);
                // Icons go by list position, not by file name, so the order returned by the asset
                // listing decides which file gets which icon.
                if (i==0){
                    productVideoBean.setDrawable(mContext.getDrawable(R.drawable.app_setting));
                }else if (i==1){
                    productVideoBean.setDrawable(mContext.getDrawable(R.drawable.baimingdan));
                }else {
                    productVideoBean.setDrawable(mContext.getDrawable(R.drawable.ziqidong));
                }
                mProductVideo.add(productVideoBean);
            }
        }
        catch(Exception e)
        {
            // On failure the error is only printed, and the adapter gets whatever list exists,
            // which is null if the listing itself threw.
            e.printStackTrace();
        }

        mItemAdapter=new VideoItemAdapter(mProductVideo,mContext);
        videoRecycler.setAdapter(mItemAdapter);
        mItemAdapter.setOnItemClickListener(new VideoItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                // The click opens the player only when the list has items, and the tapped position
                // is used to look up the title.
                if (mProductVideo!=null&&mProductVideo.size()>0){
                    Intent intent = new Intent(mContext, VideoPlayActivity.class);
                    intent.putExtra(VIDEO_NAME, mProductVideo.get(postion).getTitle());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateUIText() {

    }
}
