/*
 * Base for the main screen's pages; it keeps the hosting activity in context from onAttach on, for
 * subclasses to use.
 */
package com.qualevio.protractor.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Base of MainActivity's pages; context is the hosting activity.
 */
public class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }
}
