/*
 * Base for the app's ListView adapters. It holds the rows in mDataList, answers count, item and id
 * from that list, and calls notifyDataSetChanged after each change so the list redraws. Subclasses
 * supply getView and use fv and getView(int) to find and inflate views. setDataList keeps the
 * caller's list by reference, and getDatas returns that same list, so both sides see each other's
 * changes. mSelectData and mSelectDatas only store a value and refresh; subclasses decide what
 * selection means.
 */
package com.solbetro.cherywatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected ArrayList<T> mDataList;
    protected T mSelectData;
    protected ArrayList<T> mSelectDatas;

    public MyBaseAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDataList(ArrayList<T> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    public void setSelectData(T data) {
        mSelectData = data;
        notifyDataSetChanged();
    }

    public void setSelectDatas(ArrayList<T> datas) {
        mSelectDatas = datas;
        notifyDataSetChanged();
    }

    public void addDatas(ArrayList<T> datas) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        if (datas != null) {
            mDataList.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void removeData(T data) {
        if (mDataList != null) {
            mDataList.remove(data);
            notifyDataSetChanged();
        }
    }

    /**
     * The index must be in range, or ArrayList.remove throws.
     */
    public void removeData(int index) {
        if (mDataList != null) {
            mDataList.remove(index);
            notifyDataSetChanged();
        }
    }

    public void addData(T data) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        // An entry that is equal by equals is ignored with no refresh; DeviceAdapter overrides
        // this to replace by address.
        if (mDataList.contains(data)) {
            return;
        }
        mDataList.add(data);
        notifyDataSetChanged();
    }

    public ArrayList<T> getDatas() {
        return mDataList;
    }

    public void clearData() {
        if (mDataList != null) {
            mDataList.clear();
        }
        // The refresh runs even when no list has been set.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mDataList == null) {
            return 0;
        } else {
            return mDataList.size();
        }
    }

    @Override
    public T getItem(int position) {
        if (mDataList == null) {
            return null;
        } else {
            return mDataList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across inserts or removals.
        return position;
    }

    protected <VT extends View> VT fv(View root, int viewResId) {
        return root.findViewById(viewResId);
    }

    /**
     * The layout is inflated with a null parent, so its root gets no LayoutParams from the XML;
     * SleepStatisticsAdapter checks for exactly that case.
     */
    protected View getView(int lytResId) {
        return LayoutInflater.from(mContext).inflate(lytResId, null);
    }
}
