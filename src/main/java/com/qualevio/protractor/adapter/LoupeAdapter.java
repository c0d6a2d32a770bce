/*
 * Feeds a list or grid with four fixed cards, each built from one row of a drawable, title and
 * description table. The constructor computes one image width from the screen width, and getView
 * inflates a new item for each position, sizes its image from that width and fills the three views
 * from the row.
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
import com.qualevio.protractor.util.UiUtil;

public class LoupeAdapter extends BaseAdapter {

    /**
     * Each row is {image drawable, title string, description string}; getView reads indexes 0, 1
     * and 2, so every row must keep that order and length.
     */
    private int[][] RES = {{R.drawable.protractor2, R.string.protractor1, R.string.protractor1_des},
            {R.drawable.protractor2, R.string.protractor2, R.string.protractor2_des},
            {R.drawable.protractor4, R.string.protractor4, R.string.protractor4_des},
            {R.drawable.protractor3, R.string.protractor3, R.string.protractor3_des}};

    LayoutInflater inflater;
    int width;

    public LoupeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        int padding = UiUtil.dp2px(context, 12 * 3);
        // Half of the screen width left after dp2px(36), e.g. if that padding is 108 px on a 1080
        // px screen, (1080 - 108) / 2 = 486.
        width = (Myapp.getmSWidth() - padding) / 2;
    }

    @Override public int getCount() {
        return RES.length;
    }

    @Override public Object getItem(int position) {
        return RES[position];
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.protractor_item_layout, null);
        ImageView bg = itemView.findViewById(R.id.protractor_item_bg);
        TextView title = itemView.findViewById(R.id.protractor_item_title);
        TextView des = itemView.findViewById(R.id.protractor_item_des);
        bg.getLayoutParams().width = width;
        // Height keeps a 278:481 ratio to the width with integer division: 486 * 278 / 481 = 280.
        bg.getLayoutParams().height = width * 278 / 481;
        bg.setImageResource(RES[position][0]);
        title.setText(RES[position][1]);
        des.setText(RES[position][2]);
        return itemView;
    }
}
