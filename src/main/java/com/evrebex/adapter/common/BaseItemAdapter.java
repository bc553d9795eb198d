/*
 * Generic list adapter base that inflates every row from one layout through CommonViewHolder. Each
 * row's binding is left to subclasses via bindItem, which receives the holder, the item and its
 * position.
 */
package com.evrebex.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {

    /**
     * May be null; getCount then reports 0, so the list asks for no items.
     */
    protected List<T> items;

    protected LayoutInflater inflater;
    protected Context context;
    private int layoutId;

    public BaseItemAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void bindItem(CommonViewHolder vh, T item, int i);

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // obtain reuses the holder tagged on a recycled view or inflates a new row. Recycled rows
        // keep their old values, so bindItem must set every view it uses.
        CommonViewHolder vh = CommonViewHolder.obtain(context, view, viewGroup, layoutId,i);
        T item = getItem(i);
        bindItem(vh, item, i);
        return vh.getRootView();
    }
}
