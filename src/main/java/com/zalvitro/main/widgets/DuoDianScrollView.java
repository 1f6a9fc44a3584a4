/*
 * Lets the user pull down a curved panel inside the scroll view. The panel springs back when
 * released and then plays a short bend of its curve. onFinishInflate finds changeView as the
 * second child of the first child and sets its curve to a resting shape. onLayout records where
 * changeView rests. dispatchTouchEvent shifts changeView while the finger drags and animates it
 * home on release. When it is nearly back, profileAnimator bends the curve's middle point and lets
 * it return.
 */
package com.zalvitro.main.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class DuoDianScrollView extends ScrollView {

    /**
     * Touch Y that drag distance is measured from. It is reset on ACTION_DOWN and whenever a move
     * arrives while no pull direction is allowed.
     */
    private float startY;
    /**
     * Resting bounds of changeView, refreshed after each layout pass. Both the drag offset and the
     * spring-back target are computed against it.
     */
    private Rect originalRect = new Rect();
    private DuoDianLayout changeView;
    private RelativeLayout contentView;
    boolean canPullDown = false;
    boolean canPullUp = false;
    boolean isMove = false;

    public DuoDianScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DuoDianScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DuoDianScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pingWith = context.getResources().getDisplayMetrics().widthPixels;
    }

    public DuoDianScrollView(Context context) {
        super(context);
    }

    /**
     * Sets the curve to its resting shape. With ly = 100 and a 1080 px width the call is setxyr(0,
     * 50, 540, 100, 1080, 52). It does nothing until onFinishInflate has found changeView.
     */
    public void initcurvepanel() {
        if (changeView != null)
            changeView.setxyr(0, ly / 2, pingWith / 2, ly, pingWith, ly / 2 + 2);
    }

    int pingWith;
    int ay1;
    int ly = 100;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.i("dddddddddddddddddd", "222222222222222222");
        // Expects a RelativeLayout whose child at index 1 is a DuoDianLayout. Other types make the
        // casts throw ClassCastException. Fewer than two children leave changeView null, so
        // touches fall through to plain scrolling.
        if (getChildCount() > 0) {
            contentView = (RelativeLayout) getChildAt(0);
            if (contentView.getChildCount() > 1) {
                changeView = (DuoDianLayout) contentView.getChildAt(1);
                initcurvepanel();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changeView != null)
            originalRect.set(changeView.getLeft(), changeView.getTop(),
                    changeView.getRight(), changeView.getBottom());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (contentView == null || changeView == null) {
            return super.dispatchTouchEvent(event);
        }
        // Every branch reaches super.dispatchTouchEvent at the end, so the ScrollView keeps
        // scrolling alongside the pull effect.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canPullUp = isCanPullUp();
                canPullDown = isCanPullDown();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that actually moved changeView springs back; a plain tap skips
                // the animation.
                if (isMove) {

                    // Runs the top from its dragged position back to originalRect.top over 300 ms,
                    // shifting the bottom by the same amount so the height is kept. For example, a
                    // view dragged to top 160 with rest 100 runs 160 → 100.
                    final ValueAnimator va = ValueAnimator.ofInt(changeView.getTop(),
                            originalRect.top);
                    va.setDuration(300);
                    va.start();
                    va.setInterpolator(new OvershootInterpolator(4.f));
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        private boolean curveStarted = false;

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            changeView.layout(originalRect.left, (Integer) va.getAnimatedValue(),
                                    originalRect.right, changeView.getBottom() + (Integer) va.getAnimatedValue() - changeView.getTop());

                            Log.i("ssssssssssssssssss", va.getAnimatedValue() + "===" + originalRect.top);
                            // True on every frame where the animated top is no more than 10 px
                            // above the resting top, including all frames still below it; the
                            // curve animation is started only on the first such frame.
                            if (!curveStarted && originalRect.top - (Integer) va.getAnimatedValue() <= 10) {
                                curveStarted = true;
                                profileAnimator();
                            }
                        }
                    });
                    canPullDown = false;
                    canPullUp = false;
                    isMove = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While no pull is allowed, each move re-checks. Once the content reaches the top,
                // startY is rebased to that point, so the offset starts at zero instead of jumping
                // by the distance already scrolled.
                if (!canPullDown && !canPullUp) {
                    startY = event.getY();
                    canPullUp = isCanPullUp();
                    canPullDown = isCanPullDown();
                } else {
                    int scrollY = (int) (event.getY() - startY);
                    boolean doTranslate = false;
                    if (canPullDown && scrollY > 0) {
                        doTranslate = true;
                    } else if (canPullUp && scrollY < 0) {
                        doTranslate = true;
                    } else if (canPullUp && canPullDown) {
                        doTranslate = true;
                    }

                    if (doTranslate) {
                        // Damped to 30% of finger travel, so a 200 px drag moves the view 60 px.
                        // Drags of 750 px or more leave the view where the last shorter drag put
                        // it, but still set isMove.
                        int offsetY = (int) (scrollY * 0.3);
                        if (scrollY < 750)
                            changeView.layout(originalRect.left, originalRect.top + offsetY, originalRect.right, originalRect.bottom + offsetY);
                        isMove = true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * True when scrolled to the very top, or when the content height is less than the visible
     * height plus the scroll offset.
     */
    private boolean isCanPullDown() {
        return getScrollY() == 0
                || contentView.getHeight() < getHeight() + getScrollY();
    }

    //触发动画
    private void profileAnimator() {
        ay1 = changeView.y1;
        // The middle y falls from ly to ly / 2 (100 → 50) in 100 ms. On reaching ly / 2 it starts
        // a second 100 ms animator with mild overshoot back to ly. Both keep the end y fixed at
        // the snapshot ay1.
        ValueAnimator va = ValueAnimator.ofInt(ly, ly / 2);
        va.setDuration(100);
        va.start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                Log.i("ttttt", value + "=" + changeView.y1 + "=" + changeView.y3);
                changeView.setxyr(0, ay1, pingWith / 2, value, pingWith, ay1);
                if (value == ly / 2) {
                    Log.i("ttttttt", "start");
                    ValueAnimator va1 = ValueAnimator.ofInt(ly / 2, ly);
                    va1.setDuration(100);
                    va1.setInterpolator(new OvershootInterpolator(1.0f));
                    va1.start();
                    va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            Log.i("ttttt", value + "=" + changeView.y1 + "=" + changeView.y3);
                            changeView.setxyr(0, ay1, pingWith / 2, value, pingWith, ay1);
                        }
                    });
                }

            }
        });
    }

    //判断是否要触发上拉动画
    private boolean isCanPullUp() {
        // Always false, so canPullUp never becomes true and only downward pulls move the view.
        return false;
    }

}
