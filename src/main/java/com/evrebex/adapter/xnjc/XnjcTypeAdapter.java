/*
 * Lists MenuData titles as single-text rows from activity_xnjctype_list_item, reusing each row's
 * TextView through a holder kept in the row tag.
 */
package com.evrebex.adapter.xnjc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.model.utils.MenuData;

import java.util.ArrayList;

public class XnjcTypeAdapter extends BaseAdapter {
    ArrayList<MenuData> menuItems;
    LayoutInflater inflater;
    Context context;

    public XnjcTypeAdapter(Context context, ArrayList<MenuData> itemList) {
        this.context = context;
        menuItems = itemList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // menuItems must be non-null, and positions index the list directly.
        return menuItems.size();
    }


    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        XnjcTypeViewHolder holder;

        if (convertView == null) {
            holder = new XnjcTypeViewHolder();
            convertView = inflater.inflate(R.layout.activity_xnjctype_list_item, null);

            holder.titleText = (TextView) convertView.findViewById(R.id.tvdesc);
            convertView.setTag(holder);

        } else
            holder = (XnjcTypeViewHolder) convertView.getTag();

        // Only the title is used; other MenuData fields, such as the icon, are ignored here.
        holder.titleText.setText(menuItems.get(position).getMenuTitle());

        return convertView;
    }

    private class XnjcTypeViewHolder {

        private TextView titleText;
    }

}
