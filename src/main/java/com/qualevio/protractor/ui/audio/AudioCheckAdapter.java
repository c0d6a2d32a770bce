/*
 * Feeds a ListView a fixed table of six sound-level ranges, each paired with a description string,
 * one row per range.
 */
package com.qualevio.protractor.ui.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;

public class AudioCheckAdapter extends BaseAdapter {

    /**
     * Built once when the class is loaded, reading resources through Myapp.mContext, so that
     * context must already be set by then; each entry is {range text, description}.
     */
    private static final String[][] audioLevel = {
            {"0-20", Myapp.mContext.getResources().getString(R.string.decibel1)},
            {"20-40", Myapp.mContext.getResources().getString(R.string.decibel2)},
            {"40-70", Myapp.mContext.getResources().getString(R.string.decibel3)},
            {"70-90", Myapp.mContext.getResources().getString(R.string.decibel4)},
            {"90-150", Myapp.mContext.getResources().getString(R.string.decibel5)},
            {">150", Myapp.mContext.getResources().getString(R.string.decibel6)}
    };
    LayoutInflater inflater;

    public AudioCheckAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return audioLevel.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole two-element row, not just the range text.
        return audioLevel[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call, and the recycled view passed in is not reused.
        view = inflater.inflate(R.layout.audio_item_layout, null);
        TextView audioNumView = view.findViewById(R.id.audio_level);
        TextView audioIntro = view.findViewById(R.id.audio_level_intro);

        audioNumView.setText(audioLevel[position][0]);
        audioIntro.setText(audioLevel[position][1]);
        return view;
    }

}
