/*
 * Binds a list of related-news entries (InfoNewsNew.Relation) to rows inflated from
 * item_interfixnews, showing each entry's title and its first image. The adapter keeps the list
 * passed to its constructor by reference, so changes the caller makes to that list show up after
 * notifyDataSetChanged.
 */
package com.peldaro.campusheadlines.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.bean.InfoNewsNew;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 相关新闻列表
 */
public class ListViewInterfixAdapter extends BaseAdapter {
    private List<InfoNewsNew.Relation> listItems;
    private Context mContext;

    public ListViewInterfixAdapter(Context context, List<InfoNewsNew.Relation> data) {
        listItems = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Relation, so callers who want the data must
        // index the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interfixnews, parent, false);
        }
        InfoNewsNew.Relation item = listItems.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.title);
        // A new BitmapUtils is built on each bind. item.images must hold at least one URL, because
        // get(0) throws on an empty list.
        new BitmapUtils(mContext).display((ImageView) convertView.findViewById(R.id.iv), item.images.get(0));
        return convertView;
    }
}
