/*
 * Main screen that holds one page fragment at a time in main_content and switches pages with three
 * bottom tabs. currentTab records the shown tab, is saved across recreation, and lets showTab
 * ignore a tap on the tab already open. Permission results that reach this activity are passed on
 * to the page shown.
 */
package com.qualevio.protractor.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.R;
import com.qualevio.protractor.fragment.LoupeFragment;
import com.qualevio.protractor.fragment.MarketFragment;
import com.qualevio.protractor.fragment.MyFragment;

/**
 * Main screen: the tools, backgrounds and settings pages behind a bottom bar of three tabs.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.tab_tools, R.id.tab_market, R.id.tab_my};
    private static final String TAB_KEY = "tab";
    /**
     * -1 matches no tab, so the first showTab(0) is never skipped as a repeat.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        if (savedInstanceState == null) {
            showTab(0);
        } else {
            // The page itself is restored by the fragment manager.
            currentTab = savedInstanceState.getInt(TAB_KEY);
            // selectTab rather than showTab, so the restored page is kept and not replaced by a
            // new fragment.
            selectTab(currentTab);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAB_KEY, currentTab);
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Matching by view id maps tab_tools, tab_market and tab_my to indices 0, 1 and 2.
            if (TAB_IDS[i] == view.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        selectTab(index);
        // Each switch builds a new fragment and replace drops the old one, so a page does not keep
        // its state when the user comes back to its tab.
        Fragment page = index == 0 ? new LoupeFragment() : index == 1 ? new MarketFragment() : new MyFragment();
        getFragmentManager().beginTransaction().replace(R.id.main_content, page).commit();
    }

    private void selectTab(int index) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Exactly one tab view ends up selected; an index outside 0..2 clears all three.
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    /**
     * PermissionUtil asks through this activity, so the result is handed on to the page shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment page = getFragmentManager().findFragmentById(R.id.main_content);
        // commit runs later, so findFragmentById can still return null right after the first
        // switch; the result is then dropped.
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
