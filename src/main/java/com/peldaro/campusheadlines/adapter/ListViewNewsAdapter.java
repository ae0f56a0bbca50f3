/*
 * Reuses ListViewSpecialAdapter's row layouts for news items by converting each ItemNews.DataList
 * into an ItemSpecial.ListData through a Gson JSON tree. The superclass is handed the rows list,
 * and copyRows refills that same list in place, so the superclass reads the converted copies of
 * the caller's list.
 */
package com.peldaro.campusheadlines.adapter;

import android.content.Context;

import com.google.gson.Gson;
import com.peldaro.campusheadlines.bean.ItemNews;
import com.peldaro.campusheadlines.bean.ItemSpecial;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻、热点、收藏列表:行与专题列表相同(普通新闻、独家、图集三种样式,音频/视频加标识),
 * 所以把每条ItemNews.DataList(字段与ItemSpecial.ListData相同)复制给ListViewSpecialAdapter显示。
 * 调用者改动列表后调用notifyDataSetChanged,这时重新复制。
 */
public class ListViewNewsAdapter extends ListViewSpecialAdapter {
    private List<ItemNews.DataList> newsItems;
    private List<ItemSpecial.ListData> rows;

    public ListViewNewsAdapter(Context context, List<ItemNews.DataList> data) {
        this(context, data, new ArrayList<ItemSpecial.ListData>());
    }

    /**
     * A field can't be set before super runs. This private constructor therefore lets one rows
     * list be passed to super and also kept here.
     */
    private ListViewNewsAdapter(Context context, List<ItemNews.DataList> data, List<ItemSpecial.ListData> rows) {
        super(context, rows);
        newsItems = data;
        this.rows = rows;
        copyRows();
    }

    @Override
    public void notifyDataSetChanged() {
        // Copying happens before super.notifyDataSetChanged so the redraw uses the refreshed rows.
        // Calling the superclass first would redraw the stale copies.
        copyRows();
        super.notifyDataSetChanged();
    }

    private void copyRows() {
        Gson gson = new Gson();
        rows.clear();
        for (ItemNews.DataList item : newsItems) {
            // Gson maps fields by name. Fields of DataList with no match in ListData are dropped,
            // and ListData fields with no source stay at their defaults.
            rows.add(gson.fromJson(gson.toJsonTree(item), ItemSpecial.ListData.class));
        }
    }
}
