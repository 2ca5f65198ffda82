/*
 * Draws a 270-degree arc that turns once per second and redraws itself every animation frame. The
 * arc's start angle comes from the clock rather than from stored state.
 */
package com.quanovex.cloudtour2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中的转圈指示
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x33, 0x99, 0xcc));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40dp square by default; resolveSize lets an exact or smaller parent size win.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the square by the full stroke width keeps the round-capped stroke inside the
        // view.
        float inset = paint.getStrokeWidth();
        float side = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - side) / 2 + inset, (getHeight() - side) / 2 + inset,
                (getWidth() + side) / 2 - inset, (getHeight() + side) / 2 - inset);
        // Maps uptime modulo 1000 ms onto 0–360 degrees. For example, 1250 ms gives 250 × 360 /
        // 1000 = 90.
        float start = SystemClock.uptimeMillis() % 1000 * 360 / 1000f;
        canvas.drawArc(oval, start, 270, false, paint);
        // Requests the next frame on every draw, so the spinner keeps animating while it is drawn.
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
