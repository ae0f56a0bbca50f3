/*
 * Binds ItemSpecial.ListData rows to a ListView, inflating item_news only when no row is recycled
 * and keeping its child views in a ViewHolder stored as the row's tag. Each row has a standard
 * block (rl) and two alternate blocks (ll_dujia and ll_tuji). getView first resets all of them to
 * one known state, then picks a block from type_id and issole and fills its texts and images
 * through BitmapUtils. The list given to the constructor is read on every getCount and getView
 * call.
 */
package com.peldaro.campusheadlines.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.bean.ItemSpecial;
import com.peldaro.campusheadlines.helper.BaseHelper;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ListViewSpecialAdapter extends BaseAdapter {
    private List<ItemSpecial.ListData> listItems;
    private Context mContext;


    /**
     * Keeps the caller's list reference as is, so later edits to that list are seen on the next
     * getCount or getView call. A null list fails as soon as getCount runs.
     */
    public ListViewSpecialAdapter(Context context, List<ItemSpecial.ListData> data) {
        listItems = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the ListData at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Picks a block per row. type_id "1" with issole "1" shows the _dujia block. type_id "4" shows
     * the _tuji block. type_id "1" with any other issole, and every other type_id, fill the
     * standard rl block. type_id must be non-null because equals is called on it, and so must
     * issole when type_id is "1".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // With no view to recycle, the layout is inflated with attachToRoot false so the ListView
        // can attach it, and each child view is looked up once into a new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news, parent, false);
            viewholder = new ViewHolder();
            viewholder.iv = (ImageView) convertView.findViewById(R.id.iv);
            viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewholder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
            viewholder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
            viewholder.iv_mark = (ImageView) convertView.findViewById(R.id.iv_mark);
            viewholder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            viewholder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
            //独家
            viewholder.ll_dujia = (LinearLayout) convertView.findViewById(R.id.ll_dujia);
            viewholder.tv_title_dujia = (TextView) convertView.findViewById(R.id.tv_title_dujia);
            viewholder.tv_time_dujia = (TextView) convertView.findViewById(R.id.tv_time_dujia);
            viewholder.tv_read_dujia = (TextView) convertView.findViewById(R.id.tv_read_dujia);
            viewholder.iv_dujia = (ImageView) convertView.findViewById(R.id.iv_dujia);
            //图集
            viewholder.ll_tuji = (LinearLayout) convertView.findViewById(R.id.ll_tuji);
            viewholder.tv_title_tuji = (TextView) convertView.findViewById(R.id.tv_title_tuji);
            viewholder.tv_time_tuji = (TextView) convertView.findViewById(R.id.tv_time_tuji);
            viewholder.tv_read_tuji = (TextView) convertView.findViewById(R.id.tv_read_tuji);
            viewholder.tv_source_tuji = (TextView) convertView.findViewById(R.id.tv_source_tuji);
            viewholder.iv_img_tuji_1 = (ImageView) convertView.findViewById(R.id.iv_img_tuji_1);
            viewholder.iv_img_tuji_2 = (ImageView) convertView.findViewById(R.id.iv_img_tuji_2);
            viewholder.iv_img_tuji_3 = (ImageView) convertView.findViewById(R.id.iv_img_tuji_3);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // A recycled row keeps whichever block and mark its last item made visible. Every row
        // therefore starts from the standard block with ll and both alternate blocks hidden, and
        // the branches below only turn on what they need.
        viewholder.rl.setVisibility(View.VISIBLE);
        viewholder.ll.setVisibility(View.GONE);
        viewholder.ll_dujia.setVisibility(View.GONE);
        viewholder.ll_tuji.setVisibility(View.GONE);

        // Only type_id "2" and "3" show the mark, so it is hidden again here for every row.
        viewholder.iv_mark.setVisibility(View.GONE);

        viewholder.tv_source.setEms(20);
        viewholder.tv_source.setSingleLine(true);
        viewholder.tv_source.setEllipsize(TextUtils.TruncateAt.END);

        BitmapUtils bitmapUtils = new BitmapUtils(mContext);

        // The standard and _dujia branches pass null to display when images is empty. A null
        // images list throws NullPointerException.
        if (listItems.get(position).type_id.equals("1")) {
            if (listItems.get(position).issole.equals("1")) {
                viewholder.rl.setVisibility(View.GONE);
                viewholder.ll_dujia.setVisibility(View.VISIBLE);
                viewholder.tv_title_dujia.setText(listItems.get(position).title);
                viewholder.tv_read_dujia.setText(listItems.get(position).browsenum);
                viewholder.tv_time_dujia.setText(BaseHelper.timeFormattingForDate(listItems.get(position).endtime));
                bitmapUtils.display(viewholder.iv_dujia, listItems.get(position).images.isEmpty() ? null : listItems.get(position).images.get(0));
            } else {
                viewholder.tv_title.setText(listItems.get(position).title);
                viewholder.tv_read.setText(listItems.get(position).browsenum);
                viewholder.tv_source.setText(listItems.get(position).source);
                viewholder.tv_time.setText(BaseHelper.timeFormattingForDate(listItems.get(position).endtime));
                bitmapUtils.display(viewholder.iv, listItems.get(position).images.isEmpty() ? null : listItems.get(position).images.get(0));
            }
        } else if (listItems.get(position).type_id.equals("4")) {
            // The _tuji block always fills three image slots, taking them from the images list by
            // index.
            viewholder.rl.setVisibility(View.GONE);
            viewholder.ll_tuji.setVisibility(View.VISIBLE);
            viewholder.tv_read_tuji.setText(listItems.get(position).browsenum);
            viewholder.tv_time_tuji.setText(BaseHelper.timeFormattingForDate(listItems.get(position).endtime));
            viewholder.tv_title_tuji.setText(listItems.get(position).title);
            viewholder.tv_source_tuji.setText(listItems.get(position).source);
            // Worked cases: one image [a] fills the slots with a, a, a. Two images [a, b] give a,
            // b, a. Four images [a, b, c, d] give a, b, c. An empty list fails the size check,
            // reaches get(0) in the else branch and throws IndexOutOfBoundsException, so type_id
            // "4" rows need at least one image.
            if (listItems.get(position).images.size() == 1) {
                bitmapUtils.display(viewholder.iv_img_tuji_1, listItems.get(position).images.get(0));
                bitmapUtils.display(viewholder.iv_img_tuji_2, listItems.get(position).images.get(0));
                bitmapUtils.display(viewholder.iv_img_tuji_3, listItems.get(position).images.get(0));

            } else {
                bitmapUtils.display(viewholder.iv_img_tuji_1, listItems.get(position).images.get(0));
                bitmapUtils.display(viewholder.iv_img_tuji_2, listItems.get(position).images.get(1));
                bitmapUtils.display(viewholder.iv_img_tuji_3, listItems.get(position).images.get(listItems.get(position).images.size() > 2 ? 2 : 0));
            }


        } else {
            // Any type_id other than "1", "2", "3" or "4" lands here with no mark, because iv_mark
            // stays hidden from the reset above.
            if (listItems.get(position).type_id.equals("2")) {//音频标识
                viewholder.iv_mark.setVisibility(View.VISIBLE);
                viewholder.iv_mark.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_yinpin));

            } else if (listItems.get(position).type_id.equals("3")) {//视频
                viewholder.iv_mark.setVisibility(View.VISIBLE);
                viewholder.iv_mark.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_shipin));
            }
            viewholder.tv_title.setText(listItems.get(position).title);
            viewholder.tv_read.setText(listItems.get(position).browsenum);
            viewholder.tv_source.setText(listItems.get(position).source);
            viewholder.tv_time.setText(BaseHelper.timeFormattingForDate(listItems.get(position).endtime));
            bitmapUtils.display(viewholder.iv, listItems.get(position).images.isEmpty() ? null : listItems.get(position).images.get(0));
        }
        return convertView;
    }

    /**
     * Holds the child views of one item_news row so findViewById runs only when a row is inflated.
     * Every field is assigned in getView's inflate branch.
     */
    static class ViewHolder {
        LinearLayout ll;
        RelativeLayout rl;


        ImageView iv_mark;
        ImageView iv;
        TextView tv_title;
        TextView tv_read;
        TextView tv_time;
        TextView tv_source;

        //独家

        LinearLayout ll_dujia;
        ImageView iv_dujia;
        TextView tv_read_dujia;
        TextView tv_time_dujia;
        TextView tv_title_dujia;

        //图集
        LinearLayout ll_tuji;
        ImageView iv_img_tuji_1;
        ImageView iv_img_tuji_2;
        ImageView iv_img_tuji_3;
        TextView tv_read_tuji;
        TextView tv_time_tuji;
        TextView tv_title_tuji;
        TextView tv_source_tuji;

    }


}
