package com.fenbetia.common.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView/GridView adapter with one row layout. Subclasses fill a row in bindData and find its
 * views through getViewFromHolder, which caches them in the row.
 */
public abstract class BaseViewHolderAdapter<T> extends BaseAdapter {

    private LayoutInflater mInflater;
    private int mLayoutRes;
    private View mConvertView;
    protected List<T> mData;

    public BaseViewHolderAdapter(Context context, List<T> data, int layoutRes) {
        mInflater = LayoutInflater.from(context);
        mLayoutRes = layoutRes;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseViewHolderAdapter(Context context, int layoutRes) {
        this(context, null, layoutRes);
    }

    /**
     * Fills the row being shown for position with item t.
     */
    protected abstract void bindData(int position, T t);

    /**
     * A view of the row being bound.
     */
    protected View getViewFromHolder(int id) {
        return ViewHolder.getView(mConvertView, id);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutRes, parent, false);
        }
        mConvertView = convertView;
        bindData(position, getItem(position));
        return convertView;
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * Shows the given list instead of the current one.
     */
    public void update(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /**
     * Adds the given items at the end.
     */
    public void append(List<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }
}
