/*
 * Plain view used as a draggable thumb: it draws its drawable as background, is measured exactly
 * thumbWidth wide and as tall as the parent offers, and records the tick it sits on. Hit tests are
 * widened by a 15dp margin on every side, and pressed state lives in a field instead of the
 * framework's pressed state.
 */
package com.zalvitro.audioedit.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

public class ThumbView extends View {
    public int thumbWidth;
    public Drawable thumbDrawable;
    public int tickIndex;
    public boolean pressed;
    public final int touchPadding;

    public ThumbView(Context context, int thumbWidth, Drawable thumbDrawable) {
        super(context);
        this.thumbWidth = thumbWidth;
        this.thumbDrawable = thumbDrawable;
        // 15dp converted to pixels for the display density, e.g. 45 pixels at density 3.
        touchPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());

        setBackground(this.thumbDrawable);
    }

    public void setTickIndex(int tickIndex) {
        this.tickIndex = tickIndex;
    }

    public void setThumbWidth(int thumbWidth){
        this.thumbWidth=thumbWidth;
    }

    /**
     * Resets the background so the new drawable is the one drawn; its bounds are set in onMeasure.
     */
    public void setThumbDrawable(Drawable thumbDrawable){
        this.thumbDrawable=thumbDrawable;
        setBackground(this.thumbDrawable);
    }

    /**
     * x and y are in the parent's coordinates, because getHitRect reports the view's bounds within
     * its parent.
     */
    public boolean containsPoint(int x, int y) {
        Rect localRect = new Rect();
        getHitRect(localRect);
        localRect.left -= touchPadding;
        localRect.right += touchPadding;
        localRect.top -= touchPadding;
        localRect.bottom += touchPadding;
        return localRect.contains(x, y);
    }

    public int getRangeIndex() {
        return this.tickIndex;
    }

    /**
     * Pressed state comes only from the field; setPressed below stores it without calling the
     * superclass, so drawable pressed states are not changed.
     */
    @Override
    public boolean isPressed() {
        return this.pressed;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Width is forced to thumbWidth whatever the spec says, height to the size the parent
        // offered; the drawable bounds then match that measured size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(this.thumbWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.EXACTLY));
        thumbDrawable.setBounds(0, 0, this.thumbWidth, getMeasuredHeight());
    }
}
