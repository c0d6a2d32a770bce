/*
 * A plain View whose only addition is a public flag that code outside the view sets and reads.
 */
package com.qualevio.protractor.view;

import android.content.Context;
import android.view.View;

/**
 * A picture view that ScalePlugin can zoom; isRateMode is set while two fingers scale it.
 */
public class BaseDrawView extends View {

    public boolean isRateMode;

    public BaseDrawView(Context context) {
        super(context);
    }
}
