/*
 * Single-line editor for either the nickname or the job. The int argument "key_base_bean" picks
 * which one and defaults to nickname, and the text is prefilled from "key_base_bean_1". Tapping
 * tvRight trims the input and rejects an empty value with a toast for that type. Otherwise it
 * hands the text to DataManager.setObject and goes back.
 */
package com.solbetro.cherywatch.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.manager.DataManager;

public class UpdateUerItemInfoFragment extends BaseFragment {

    private int mType;

    @Override
    protected void onViewCreated(View view) {

        // The fragment must be created with arguments; getArguments is read with no null check.
        mType = getArguments().getInt("key_base_bean", TYPE_NICKNAEM);
        setText(R.id.et, getArguments().getString("key_base_bean_1", ""));
        // A type other than 0 or 1 leaves the title and label as the layout defines them.
        switch (mType) {
            case TYPE_NICKNAEM:
                setText(R.id.tvTitle, R.string.qm);
                setText(R.id.tv, R.string.qm);
                break;
            case TYPE_JOB:
                setText(R.id.tvTitle, R.string.zy);
                setText(R.id.tv, R.string.zy);
                break;
        }
        setTextColor(R.id.tvTitle, R.color.color_77_77_77);
        TextView tvRight = view.findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getString(R.string.wc));
        tvRight.setTextColor(getResources().getColor(R.color.color_00_00_00));
        tvRight.setOnClickListener(this);
        setViewsOnClickListener(R.id.ivClear);
    }

    /**
     * The two accepted values of mType, read from the "key_base_bean" argument.
     */
    final static int TYPE_NICKNAEM = 0;
    final static int TYPE_JOB = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_update_user_item_info;
    }

    @Override
    public void updateUIText() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivClear:
                setText(R.id.et, "");
                break;

            case R.id.tvRight:
                // Trimming first makes a whitespace-only entry count as empty.
                String input = getTextById(R.id.et).trim();
                if (TextUtils.isEmpty(input)) {
                    switch (mType) {
                        case TYPE_NICKNAEM:
                            showToast(R.string.qsrnc);
                            break;
                        case TYPE_JOB:
                            showToast(R.string.qsrzy);
                            break;
                    }
                    return;
                }
                // Nothing is sent to the server here; the text is only handed to
                // DataManager.setObject.
                DataManager.getInstance().setObject(input);
                goBack();
                break;
        }
    }
}
