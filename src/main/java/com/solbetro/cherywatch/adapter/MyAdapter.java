/*
 * Shows a list of strings with BaseQuickAdapter, putting each item's text in R.id.tv. Registering
 * tv as a child click view sends taps on it to the adapter's item-child click listener instead of
 * the row click.
 */
package com.solbetro.cherywatch.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetro.cherywatch.R;

public class MyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Context mContext;

    public MyAdapter(Context context) {
        super(R.layout.item_my_adapter);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        helper.setText(R.id.tv, item)
                .addOnClickListener(R.id.tv);
    }
}
