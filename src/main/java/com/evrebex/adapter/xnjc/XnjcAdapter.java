/*
 * Adapter for machine inspection result rows built from XNJCMBData: serial, type, brand, model,
 * working hours, time, an estimate marker, a status line and an optional price. Views are kept in
 * a holder stored as the row tag. The status and price each depend on several fields at once: the
 * team code, the inspection status and the paid flag.
 */
package com.evrebex.adapter.xnjc;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.model.utils.wjj.XNJCMBData;

import java.util.ArrayList;

/**
 * 功能描述： 机器代检结果列表适配器
 */
public class XnjcAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<XNJCMBData> items;
    private LayoutInflater inflater;

    public XnjcAdapter(Context context, ArrayList<XNJCMBData> datas){
        this.context=context;
        this.items=datas;
        inflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XnjcViewHolder holder;
        if (convertView == null) {
            holder = new XnjcViewHolder();
            convertView = inflater.inflate(R.layout.activity_xnjc_list_item, null);
            holder.serialText = (TextView)convertView.findViewById(R.id.jqxlh_tv);
            holder.typeText = (TextView)convertView.findViewById(R.id.sblx_tv);
            holder.brandText = (TextView)convertView.findViewById(R.id.pp_tv);
            holder.modelText = (TextView)convertView.findViewById(R.id.xh_tv);
            holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.lljg);
            holder.hoursText = (TextView)convertView.findViewById(R.id.gzxs_tv);
            holder.timeText = (TextView)convertView.findViewById(R.id.ccsj_tv);
            holder.estimatedText = (TextView)convertView.findViewById(R.id.yg);
            holder.priceText = (TextView)convertView.findViewById(R.id.jg_tv);
            holder.statusText = (TextView)convertView.findViewById(R.id.status_tv);

            convertView.setTag(holder);
        } else
            holder = (XnjcViewHolder) convertView.getTag();

        XNJCMBData data = items.get(position);
        holder.serialText.setText(data.getJQXLH());
        holder.typeText.setText(data.getEqType());
        holder.brandText.setText(data.getBrand());
        holder.modelText.setText(data.getModelNew());
        // Empty and "-1" hours both show the unknown label; any other value is shown as it is.
        if(!TextUtils.isEmpty(data.getWHoursNew()))
        {
            if("-1".equals(data.getWHoursNew()))
                holder.hoursText.setText("不详");
            else
                holder.hoursText.setText(data.getWHoursNew());
        }else
            holder.hoursText.setText("不详");

        holder.timeText.setText(data.getFTime());

        // The estimate marker is visible only for "Y"; empty, null and other values hide it.
        if(!TextUtils.isEmpty(data.getEstimated())) {
            if ("Y".equals(data.getEstimated())) {
                holder.estimatedText.setVisibility(View.VISIBLE);
            } else
                holder.estimatedText.setVisibility(View.GONE);
        }else
            holder.estimatedText.setVisibility(View.GONE);

        // With no team, a completed inspection shows paid or pending payment according to the paid
        // flag, and any other status is shown verbatim. With a team, "10" and "20" select a
        // pending-inspection text built from label_jcx or label_scx.
        if(TextUtils.isEmpty(data.getTeam())){
            if("检测完成".equals(data.getDStatus())){
                //如果没有支付信息，并且状态是：检测完成,则显示 待支付
                if("Y".equals(data.getPaid())) {
                    holder.statusText.setText("已支付");
                }else
                    holder.statusText.setText("待支付");
            }else
                holder.statusText.setText(data.getDStatus());
        }else{
            if("10".equals(data.getTeam())){
                holder.statusText.setText("待"+context.getString(R.string.label_jcx)+"检测");
            }
            if("20".equals(data.getTeam())){
                holder.statusText.setText("待"+context.getString(R.string.label_scx)+"检测");
            }

        }

        // The price shows only when a list price exists and paid is "Y". For example, "35" with
        // paid "Y" shows "35万", while unpaid rows hide the price even when one is present.
        if(TextUtils.isEmpty(data.getListPrice())){
            holder.priceLayout.setVisibility(View.GONE);
        }else
        {
            if("Y".equals(data.getPaid())){
                holder.priceLayout.setVisibility(View.VISIBLE);
                holder.priceText.setText(String.format("%s万", data.getListPrice()));
            }else
                holder.priceLayout.setVisibility(View.GONE);

        }


        return convertView;
    }

    /**
     * Holder kept in the row tag so a recycled row reuses the views it has already looked up.
     */
    private class XnjcViewHolder {

        private TextView serialText;
        private TextView typeText;
        private TextView brandText;
        private TextView modelText;
        private TextView hoursText;
        private TextView timeText;
        private TextView statusText;
        private TextView estimatedText;
        LinearLayout priceLayout;
        TextView priceText;
    }
}
