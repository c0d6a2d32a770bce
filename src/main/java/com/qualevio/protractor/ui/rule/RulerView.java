/*
 * Custom view that draws a millimetre ruler and a movable mark. The constructor turns dp sizes and
 * the display's xdpi into pixels and puts the mark at zero; touches move the mark through
 * onTouchBegin, which recomputes the length text, and onDraw paints the shaded span, the ticks
 * with centimetre numbers, the mark and that text.
 */
package com.qualevio.protractor.ui.rule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualevio.protractor.R;
import com.qualevio.protractor.util.UiUtil;

/**
 * Ruler along the view's width in real millimetres, scaled by the display's xdpi. Zero stands
 * PADDING px from the left; a touch moves the measuring mark and the view shows the length from
 * zero to the mark.
 */
public class RulerView extends View {

    /**
     * Where 0 stands, in px from the left edge.
     */
    public final int PADDING;
    private final float pxPerMm;
    private final int mmLength, halfCmLength, cmLength, textSize;
    private final Paint tickPaint, markPaint, spanPaint, textPaint;
    private float markX;
    /**
     * The length from 0 to the mark as shown, e.g. "35.0 毫米（3.50 厘米）".
     */
    String lengthText;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PADDING = UiUtil.dp2px(context, 20);
        // 25.4 mm make an inch, so with an xdpi of 400 one millimetre is about 15.75 px.
        pxPerMm = getResources().getDisplayMetrics().xdpi / 25.4f;
        mmLength = UiUtil.dp2px(context, 14);
        halfCmLength = UiUtil.dp2px(context, 22);
        cmLength = UiUtil.dp2px(context, 30);
        textSize = UiUtil.sp2px(context, 14);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(getResources().getColor(R.color.black));
        tickPaint.setStrokeWidth(1.5f);
        tickPaint.setTextSize(textSize);
        tickPaint.setTextAlign(Paint.Align.CENTER);

        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(getResources().getColor(R.color.color_ff396e));
        markPaint.setStrokeWidth(3);

        spanPaint = new Paint();
        spanPaint.setColor(getResources().getColor(R.color.ruler_span));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.color_ff396e));
        textPaint.setTextSize(UiUtil.sp2px(context, 20));

        // Placing the mark at zero here sets lengthText before the first draw.
        onTouchBegin(PADDING, 0);
    }

    /**
     * Moves the mark to x (not left of 0) and updates the shown length.
     */
    public void onTouchBegin(float x, float y) {
        // Touches left of zero are held at zero and read as 0 mm.
        markX = Math.max(x, PADDING);
        // With 15.75 px per mm, a mark 551.25 px right of zero gives 35 mm, shown as 35 and 3.5.
        float mm = (markX - PADDING) / pxPerMm;
        lengthText = getContext().getString(R.string.ruler_length, mm, mm / 10);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onTouchBegin(event.getX(), event.getY());
                invalidate();
                // Returning true on ACTION_DOWN makes the move events that follow come to this
                // view.
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Shades the measured span from zero to the mark over the full height.
        canvas.drawRect(PADDING, 0, markX, height, spanPaint);
        // One tick a millimetre, longer at each half and whole centimetre, numbered in cm.
        for (int mm = 0; PADDING + mm * pxPerMm <= width - PADDING; mm++) {
            float x = PADDING + mm * pxPerMm;
            // mm 10 gets the centimetre length, mm 15 the half-centimetre one and mm 7 the short
            // one.
            int length = mm % 10 == 0 ? cmLength : mm % 5 == 0 ? halfCmLength : mmLength;
            canvas.drawLine(x, 0, x, length, tickPaint);
            if (mm % 10 == 0) {
                // The centimetre number is centred on its tick, with its baseline 1.2 text sizes
                // below the end of the long tick.
                canvas.drawText(String.valueOf(mm / 10), x, cmLength + textSize * 1.2f, tickPaint);
            }
        }
        canvas.drawLine(markX, 0, markX, height, markPaint);
        // The length stands beside the mark, on its left where the right side has no room.
        float textX = markX + PADDING / 2f;
        if (textX + textPaint.measureText(lengthText) > width) {
            // measureText gives the text's width in pixels, so the text then ends PADDING / 2 left
            // of the mark.
            textX = markX - PADDING / 2f - textPaint.measureText(lengthText);
        }
        canvas.drawText(lengthText, textX, height * 0.6f, textPaint);
    }
}
