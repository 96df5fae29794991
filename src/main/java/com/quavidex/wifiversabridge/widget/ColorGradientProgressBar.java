/*
 * A flat progress bar view: setProgress stores a value and asks for a redraw, and onDraw paints a
 * light-grey track and then a solid rectangle over it from the left.
 */
package com.quavidex.wifiversabridge.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Update progress bar: the left part, progress percent (0-100) of the width, is filled.
 */
public class ColorGradientProgressBar extends View {
    private float progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorGradientProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // The fill ends at width × progress / 100, so at 250 px wide and progress 40 it ends at x
        // = 100. The value is not clamped to 0–100.
        canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);
    }
}
