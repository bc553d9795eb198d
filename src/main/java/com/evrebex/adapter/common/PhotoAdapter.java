/*
 * Grid adapter for PhotoData. Each cell shows a 120×120 thumbnail of the photo's image path, or a
 * placeholder icon when the path is empty. Below it is a caption coloured red for required photos
 * and black otherwise. Views are reused through a holder stored in the row tag.
 */
package com.evrebex.adapter.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.model.utils.PhotoData;

import app.common.ThumbnailHelper;

import java.util.ArrayList;

// 功能描述： 类似Gallery图片选择适配器
public class PhotoAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    ArrayList<PhotoData> photos;

    public PhotoAdapter(Context context, ArrayList<PhotoData> photoList) {
        this.context = context;
        photos = photoList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return photos.size();
    }


    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PhotoViewHolder holder;

        if (convertView == null) {
            holder = new PhotoViewHolder();
            convertView = inflater.inflate(R.layout.activity_gridview_photo_item, null);

            holder.descText = (TextView) convertView.findViewById(R.id.gvdesc);
            holder.imageView = (ImageView) convertView.findViewById(R.id.gvimg);
            convertView.setTag(holder);

        } else
            holder = (PhotoViewHolder) convertView.getTag();

        PhotoData photoData = photos.get(position);

        // Padding is set on each bind, in pixels rather than dp.
        holder.imageView.setPadding(4, 4, 4, 4);

        // An empty or null path shows the placeholder, so an unfilled slot still gets an image.
        if (TextUtils.isEmpty(photoData.getImagePath()))
            holder.imageView.setImageResource(R.mipmap.jiahao);
        else {
            // The thumbnail is decoded again each time the cell is bound; nothing here caches it.
            holder.imageView.setImageBitmap(ThumbnailHelper.decodeThumbnail(photoData.getImagePath(), 120, 120));
        }

        // Only the exact string "Y" marks a required photo; null or any other value gives black.
        if ("Y".equals(photoData.getRequired())) {
            holder.descText.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.descText.setTextColor(context.getResources().getColor(R.color.Black));
        }
        holder.descText.setText(photoData.getPClassDesc());

        return convertView;
    }

    class PhotoViewHolder {

        private ImageView imageView;
        private TextView descText;
    }

}
