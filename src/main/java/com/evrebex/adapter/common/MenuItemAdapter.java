/*
 * Adapter that shows each MenuData as an icon and a title in activity_menu_info_list_item rows.
 * The two views are kept in a holder stored as the row's tag, so recycled rows skip findViewById.
 */
package com.evrebex.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.model.utils.MenuData;

import java.util.ArrayList;

// 功能描述： 系统菜单适配器
public class MenuItemAdapter extends BaseAdapter {
    ArrayList<MenuData> menuItems;
    LayoutInflater inflater;
    Context context;

    public MenuItemAdapter(Context context, ArrayList<MenuData> itemList) {
        this.context = context;
        menuItems = itemList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // menuItems must be non-null; there is no null check here.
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

        MenuViewHolder holder;

        if (convertView == null) {
            holder = new MenuViewHolder();
            // Inflated with no parent, so the layout parameters of the XML root are not applied.
            convertView = inflater.inflate(R.layout.activity_menu_info_list_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.lfimg);
            holder.title = (TextView) convertView.findViewById(R.id.tvdesc);
            convertView.setTag(holder);

        } else
            holder = (MenuViewHolder) convertView.getTag();

        // Both fields are rewritten on every call, so a recycled row never keeps the previous
        // item's icon or title. getLeftIMG must be a drawable resource id.
        holder.icon.setImageResource(menuItems.get(position).getLeftIMG());
        holder.title.setText(menuItems.get(position).getMenuTitle());

        return convertView;
    }

    private class MenuViewHolder {

        ImageView icon; // 图标
        private TextView title; // 图标标题
    }

}
