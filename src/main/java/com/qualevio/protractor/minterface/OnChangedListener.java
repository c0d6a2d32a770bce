/*
 * Listener given the affected view and a boolean check state.
 */
package com.qualevio.protractor.minterface;

import android.view.View;

public interface OnChangedListener {

    void OnChanged(View v, boolean checkState);
}
