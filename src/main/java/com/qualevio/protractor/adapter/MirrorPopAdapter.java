/*
 * Lists the entries of a GPUImageFilterTools.FilterList as square icons and outlines the selected
 * one with a board image. The count comes from filters.names, while getItem reads filters.filters
 * and getView reads filters.imgId, so all three are indexed by the same position. setSelectPos
 * stores the new position and triggers a redraw that moves the outline.
 */
package com.qualevio.protractor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qualevio.protractor.R;
import com.qualevio.protractor.mycamera.GPUImageFilterTools;
import com.qualevio.protractor.util.UiUtil;

public class MirrorPopAdapter extends BaseAdapter {

    LayoutInflater inflater;
    GPUImageFilterTools.FilterList filters;
    private Context context;
    int size;
    /**
     * The outline is shown only on the item whose position equals this value.
     */
    int selectPos = 0;

    public MirrorPopAdapter(Context context, GPUImageFilterTools.FilterList filters, int selectPos) {
        this.context = context;
        this.filters = filters;
        this.selectPos = selectPos;
        inflater = LayoutInflater.from(context);
        // Each icon is a fixed square of dp2px(50) pixels, applied to both width and height in
        // getView.
        size = UiUtil.dp2px(context, 50);
    }

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Count is taken from names, so filters and imgId must hold at least as many entries for
        // every position to be readable.
        return filters.names.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.mirror_item_layout, null);
        ImageView item = itemView.findViewById(R.id.mirror_item);
        item.getLayoutParams().width = size;
        item.getLayoutParams().height = size;
        item.setImageResource(filters.imgId.get(position));
        ImageView board = itemView.findViewById(R.id.mirror_board);
        if (position == selectPos) {
            board.setVisibility(View.VISIBLE);
        } else {
            board.setVisibility(View.INVISIBLE);
        }
        return itemView;
    }
}
