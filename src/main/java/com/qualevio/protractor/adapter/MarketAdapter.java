/*
 * Supplies the grid of background images listed in MarketFragment.LOUPE_MARKET and marks one of
 * them as in use. selectPos holds the marked position; setSelectPos replaces it and calls
 * notifyDataSetChanged so the visible items are rebuilt and the marker moves. Each item is a
 * square image sized from the screen width with the in-use label drawn above it.
 */
package com.qualevio.protractor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.fragment.MarketFragment;
import com.qualevio.protractor.util.UiUtil;

public class MarketAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Position whose in-use label is shown; a value outside 0..count-1 leaves every label hidden.
     */
    private int selectPos;
    private int size;

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    public MarketAdapter(Context context, int selectPos) {
        inflater = LayoutInflater.from(context);
        this.selectPos = selectPos;
        // Side of each square cell: half the screen width after dp2px(30), e.g. (1080 - 90) / 2 =
        // 495 px.
        size = (Myapp.getmSWidth() - UiUtil.dp2px(context, 30)) / 2;
    }

    @Override
    public int getCount() {
        return MarketFragment.LOUPE_MARKET.length;
    }

    @Override
    public Object getItem(int position) {
        return MarketFragment.LOUPE_MARKET[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.market_item_layout, null);
        ImageView iv = itemView.findViewById(R.id.market_item_iv);
        iv.bringToFront();
        iv.setImageResource(MarketFragment.LOUPE_MARKET[position]);
        iv.getLayoutParams().width = size;
        iv.getLayoutParams().height = size;
        // The image is lifted first and the label container after it, so the label ends up drawn
        // over the image.
        itemView.findViewById(R.id.market_using_root).bringToFront();
        TextView usingView = itemView.findViewById(R.id.market_using);
        if (position == selectPos) {
            usingView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the item layout does not
            // shift when the selection moves.
            usingView.setVisibility(View.INVISIBLE);
        }
        return itemView;
    }
}
