/*
 * Feeds an adapter view from a list of ContentModel items, one menu row of icon and text per item;
 * the list is kept by reference, so later changes to it show after notifyDataSetChanged.
 */
package com.velrezo.hrcht5125.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.ContentModel;

import java.util.List;

public class ContentAdapter extends BaseAdapter {
    private final Context context;
    private final List<ContentModel> list;

    public ContentAdapter(Context context, List<ContentModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        }
        // Icon and text are set on every call because a recycled convertView still shows the row
        // it last held.
        ContentModel model = list.get(position);
        ((ImageView) convertView.findViewById(R.id.menu_icon)).setImageResource(model.getImageRes());
        ((TextView) convertView.findViewById(R.id.menu_text)).setText(model.getText());
        return convertView;
    }
}
