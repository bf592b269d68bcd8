/** Stand-in for the zaze utility library's BaseListAdapter (not served by any registry): an android.widget.BaseAdapter over a list with view holders. */
package com.zaze.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Subclasses give the item layout, make the holder for a new row view and fill a row.
 *
 * @param <T> item type
 * @param <H> view holder type (kept in the row view's tag)
 */
public abstract class BaseListAdapter<T, H> extends BaseAdapter {

    private final Context context;
    private final List<T> dataList = new ArrayList<>();

    /**
     * @param data the items; null is an empty list
     */
    public BaseListAdapter(Context context, Collection<T> data) {
        this.context = context;
        if (data != null) {
            dataList.addAll(data);
        }
    }

    /**
     * Replaces the items (null: none) and redraws.
     */
    public void setDataList(Collection<T> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    public int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getViewLayoutId(), parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        setViewData(getItem(position), holder, position, convertView, parent);
        return convertView;
    }

    /** Layout resource of one row. */
    public abstract int getViewLayoutId();

    /** Holder for a newly inflated row view. */
    public abstract H createViewHolder(View itemView);

    /** Fills the row of item t at position. */
    public abstract void setViewData(T t, H holder, int position, View convertView, ViewGroup parent);
}
