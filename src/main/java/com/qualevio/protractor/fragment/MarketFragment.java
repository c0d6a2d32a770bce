/*
 * Shows the background picker grid and stores the chosen position in the shared settings. The
 * stored value is read through the static getSelectPos, so other code can look it up without this
 * fragment, and the same position seeds MarketAdapter's in-use marker. A tap updates the adapter
 * first, writes the new position and then confirms with a toast.
 */
package com.qualevio.protractor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.adapter.MarketAdapter;

public class MarketFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Drawable ids indexed by the stored selection; MarketAdapter reads this same array for its
     * count and images, so reordering it changes which image a saved position points to.
     */
    public static final int[] LOUPE_MARKET = {R.drawable.screen_pick_bg, R.drawable.screen_pick_bg1,
            R.drawable.screen_pick_bg2, R.drawable.screen_pick_bg3, R.drawable.screen_pick_bg4,
            R.drawable.screen_pick_bg5, R.drawable.screen_pick_bg6, R.drawable.screen_pick_bg7,
            R.drawable.screen_pick_bg8, R.drawable.screen_pick_bg9};

    public static final String SELECT_POS = "select_pos";

    private MarketAdapter adapter;
    private int selectPos = 1;

    public static int getSelectPos(){
        // Falls back to position 1 when nothing has been saved yet, matching the field's initial
        // value.
        return Myapp.mSettings.getInt(SELECT_POS, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.market_layout, container, false);
        selectPos = getSelectPos();
        initView(view);
        return view;
    }

    private void initView(View view) {
        GridView marketGrid = view.findViewById(R.id.market_grid);
        adapter = new MarketAdapter(context, selectPos);
        marketGrid.setAdapter(adapter);
        marketGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        adapter.setSelectPos(i);
        // commit writes synchronously, so the new grid index i is stored before the toast appears.
        Myapp.mSettings.edit().putInt(SELECT_POS, i).commit();
        Toast.makeText(context, R.string.change_success, Toast.LENGTH_LONG).show();
    }
}
