package com.zalvitro.audioedit.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the most recent amplitudes as vertical bars about the middle line, newest on the right,
 * scaled to the largest value on screen.
 */
public class WaveView extends View {
    public static final int MAX_POINTS = 400;
    public final short[] points = new short[MAX_POINTS];
    public int count;
    public int next;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3C7BF6"));
        paint.setStrokeWidth(2);
    }

    public void addData(short data) {
        points[next] = data;
        next = (next + 1) % MAX_POINTS;
        count = Math.min(count + 1, MAX_POINTS);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float mid = getHeight() / 2f;
        canvas.drawLine(0, mid, getWidth(), mid, paint);
        int max = 1;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, Math.abs(points[i]));
        }
        float step = getWidth() / (float) MAX_POINTS;
        for (int i = 0; i < count; i++) {
            short value = points[(next - count + i + MAX_POINTS) % MAX_POINTS];
            float x = getWidth() - (count - i) * step;
            float h = Math.abs(value) * mid / max;
            canvas.drawLine(x, mid - h, x, mid + h, paint);
        }
    }
}
