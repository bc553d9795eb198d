/*
 * Row helper for list adapters. It inflates a layout once, tags the root view with itself so a
 * recycled view returns the same holder, and caches child views by id in a SparseArray. The
 * setters return the holder so calls can be chained, as in vh.setText(a, s).setVisible(b, true).
 */
package com.evrebex.adapter.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用ViewHolder辅助类
 * <p>
 * 动态加载布局文件，可以封装各种列表Adapter
 */

public class CommonViewHolder {

    private Context context;
    private int position;
    private int layoutId;
    private View rootView;
    /**
     * Cache of child views keyed by view id, filled lazily by findView.
     */
    private SparseArray<View> views;

    public CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.layoutId = layoutId;
        this.position = position;
        this.views = new SparseArray<>();
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        rootView.setTag(this);
    }


    /**
     * convertView must be a root created by this class, since its tag is cast back to
     * CommonViewHolder. On reuse the position is refreshed, but layoutId and context keep their
     * values from the first inflation.
     */
    public static CommonViewHolder obtain(Context context, View convertView,
                                          ViewGroup parent, int layoutId, int position) {
        CommonViewHolder vh;
        if (convertView == null) {
            vh = new CommonViewHolder(context, parent, layoutId, position);
        } else {
            vh = (CommonViewHolder) convertView.getTag();
            vh.position = position;
        }
        return vh;
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T  findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }

        return (T) view;
    }



    public CommonViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        findView(id).setOnClickListener(listener);
        return this;
    }
    public CommonViewHolder setText(int id, String text) {
        ((TextView) findView(id)).setText(text);
        return this;
    }

    @SuppressLint("WrongConstant")
    public CommonViewHolder setVisible(int id,boolean val){
        // false hides the view with GONE, so it takes no layout space; this method never sets
        // INVISIBLE.
        findView(id).setVisibility(val?View.VISIBLE:View.GONE);
        return this;
    }
}
