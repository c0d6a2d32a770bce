/*
 * Shows a 130dp square popup grid of four image filters (normal, Sobel edge, sketch, grayscale)
 * placed below a button, and reports the one the user picks. The constructor builds the filter
 * list first and then the grid adapter, which needs that list and the starting selection. A tap
 * moves the adapter's highlight, builds a fresh GPUImage filter for that entry, passes the filter,
 * its label and its index to the callback if one is set, and closes the popup.
 */
package com.qualevio.protractor.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.qualevio.protractor.R;
import com.qualevio.protractor.adapter.MirrorPopAdapter;
import com.qualevio.protractor.mycamera.GPUImageFilterTools;
import com.qualevio.protractor.util.UiUtil;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class MirrorPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    MirrorPopAdapter adapter;
    /**
     * Starting highlighted index handed to the adapter; the four entries added in initData occupy
     * positions 0 to 3.
     */
    int selectPos = 0;
    Context context;
    GPUImageFilterTools.FilterList filters;
    MirrorCallback callback;

    public MirrorPopWindow(final Context context,int selectPos, MirrorCallback callback) {
        super(context);
        this.context = context;
        this.selectPos = selectPos;
        this.callback = callback;
        // initData must run before initView, because the adapter is created from the filters list.
        initData();
        initView(context);
    }

    /**
     * 初始化需要显示得数据
     */
    private void initData() {
        // Entries are appended in order, so a grid position indexes names and filters alike;
        // onItemClick reads both lists at the same position.
        filters = new GPUImageFilterTools.FilterList();

        filters.addFilter(context.getString(R.string.normal), R.drawable.mirror0, GPUImageFilterTools.FilterType.NORMAL);
        filters.addFilter(context.getString(R.string.sobel_edge_detection), R.drawable.mirror8, GPUImageFilterTools.FilterType.SOBEL_EDGE_DETECTION);
        filters.addFilter(context.getString(R.string.sketch), R.drawable.mirror18, GPUImageFilterTools.FilterType.SKETCH);
        filters.addFilter(context.getString(R.string.grayscale), R.drawable.mirror7, GPUImageFilterTools.FilterType.GRAYSCALE);
    }

    /**
     * 初始化需要显示的view
     */
    private void initView(Context context) {
        // Used for both width and height below, so the popup is square.
        int width = UiUtil.dp2px(context, 130);
        View view = View.inflate(context, R.layout.mirror_pop_layout, null);
        GridView mirror_grid = view.findViewById(R.id.mirror_grid);
        adapter = new MirrorPopAdapter(context, filters, selectPos);
        mirror_grid.setAdapter(adapter);
        mirror_grid.setOnItemClickListener(this);

        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(view);
        this.setWidth(width);
        this.setHeight(width);
        this.setFocusable(true);

        /* 设置点击外部可删除 */
        this.setOutsideTouchable(true); // focusable为false情况下无效

        this.setTouchable(true);
    }

    public void show(View btn) {
        int[] arr = new int[2];
        btn.getLocationInWindow(arr);
        int x = arr[0];
        int y = arr[1];

        // Puts the popup's top-left corner one button width to the left of the button and just
        // below its bottom edge. Example: a 100px-wide, 40px-tall button at (300,50) gives
        // (200,90). Coordinates come from getLocationInWindow, so they are relative to the window.
        this.showAtLocation(btn, Gravity.LEFT | Gravity.TOP, x - btn.getWidth(), y + btn.getHeight());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectPos(position);
        if (callback != null){
            // A new filter instance is created on every tap from the stored filter type.
            callback.setMirror(GPUImageFilterTools.createFilterForType(context, filters.filters.get(position)), filters.names.get(position),position);
        }
        // Dismissed even when no callback is registered.
        MirrorPopWindow.this.dismiss();
    }

    /**
     * Receives the chosen filter, its display name and its grid position.
     */
    public interface MirrorCallback{
        void setMirror(GPUImageFilter filter, String name, int position);
    }
}
