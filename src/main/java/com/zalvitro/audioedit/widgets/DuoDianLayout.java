/*
 * Paints a flat background for the layout into an offscreen bitmap, then erases the region above a
 * quadratic curve so that area becomes transparent, giving the layout a curved top edge. setCurve
 * stores the curve's start, control and end points and invalidates, so each call from an animation
 * redraws with the new shape.
 */
package com.zalvitro.audioedit.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class DuoDianLayout extends LinearLayout {
    /**
     * All six coordinates start at 0, which gives a path with no area, so until setCurve runs the
     * whole background is painted.
     */
    public int startX = 0;
    public int startY = 0;
    public int controlX = 0;
    public int controlY = 0;
    public int endX = 0;
    public int endY = 0;

    public DuoDianLayout(Context context) {
        super(context);
    }

    public void setCurve(int startX, int startY, int controlX, int controlY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.controlX = controlX;
        this.controlY = controlY;
        this.endX = endX;
        this.endY = endY;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvasMain) {
        super.onDraw(canvasMain);

        // 下面代码是为了将默认的背景颜色（一般是透明）替换为特定颜色
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        int w = canvasMain.getWidth();
        int h = canvasMain.getHeight();

        // Drawing into a separate bitmap lets DST_OUT erase only these background pixels, not what
        // is already on canvasMain.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.argb(0, 0, 0, 0));
        Canvas canvas = new Canvas(b);

        // 画背景
        paint.setColor(Color.parseColor("#f0f2f7"));
        canvas.drawRect(0, 0, w, h, paint);

        paint.setColor(Color.parseColor("#000000"));
        Path path = new Path();
        path.moveTo(0, 0);
        // 画贝塞尔曲线
        path.moveTo(this.startX,this.startY);

        path.quadTo(controlX, controlY, endX, endY);
        path.lineTo(endX, endY);
        // 在屏幕上画线回起点
        path.lineTo(endX, 0);
        path.lineTo(0, 0);

        // DST_OUT clears destination pixels wherever the path is filled; the black color only
        // supplies full alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawPath(path, paint);
        paint.setXfermode(null);
        canvasMain.drawBitmap(b, 0, 0, null);

    }

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public DuoDianLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoDianLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DuoDianLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
