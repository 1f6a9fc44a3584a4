/*
 * Adds a pull-down bounce to a scroll view. dispatchTouchEvent shifts a DuoDianLayout down by 30%
 * of a drag that begins at the top, and on release animates it back to the bounds saved in
 * onLayout. Near the end of that return it calls animateBack, which moves the layout's curve
 * control point from bounceHeight to half and back. onFinishInflate must first find the views: the
 * DuoDianLayout is the second child of the first child. Every event still reaches ScrollView, so
 * normal scrolling keeps working.
 */
package com.zalvitro.audioedit.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.RequiresApi;

public class DuoDianScrollView extends ScrollView {
    public RelativeLayout content;
    public DuoDianLayout duoLayout;
    /**
     * Resting bounds of duoLayout, used as the base of every shift and the target of every return.
     */
    public Rect originalBounds = new Rect();
    public float touchStartY;
    public int initialY;
    /**
     * Set only by the two-argument constructor, from the display width in pixels; the other
     * constructors leave it 0.
     */
    public int screenWidth;
    public boolean startAtEdge = false;
    public boolean endAtEdge = false;
    public boolean hasMoved = false;
    public int bounceHeight = 100;

    public static Rect getOriginalBounds(DuoDianScrollView view) {
        return view.originalBounds;
    }

    public static DuoDianLayout getDuoLayout(DuoDianScrollView view) {
        return view.duoLayout;
    }

    public static void recoverLayout(DuoDianScrollView view) {
        view.animateBack();
    }

    public DuoDianScrollView(Context context) {
        super(context);
    }

    public void updateLayoutCurve() {
        if (duoLayout != null) {
            // Example with bounceHeight 100 and screenWidth 1080: start (0, 50), control (540,
            // 100), end (1080, 52).
            duoLayout.setCurve(0, bounceHeight / 2, screenWidth / 2, bounceHeight, screenWidth, bounceHeight / 2 + 2);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without the inflated content child this behaves as a plain ScrollView.
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                endAtEdge = isAtEnd();
                startAtEdge = isAtEdge();
                touchStartY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:/* 在手指滑动时的操作 */
                // Until the scroll reaches an edge, the start point keeps following the finger, so
                // the drag distance counts only from where the edge was reached.
                if (!startAtEdge && !endAtEdge) {
                    touchStartY = ev.getY();
                    startAtEdge = isAtEdge();
                    endAtEdge = isAtEnd();
                } else {
                    int delta = (int) (ev.getY() - touchStartY);
                    boolean move = false;
                    // A positive delta means the finger moved down. isAtEnd always returns false,
                    // so in practice only a downward pull that began at an edge shifts the layout.
                    if (startAtEdge && delta > 0) {
                        move = true;
                    }
                    if (endAtEdge && delta < 0) {
                        move = true;
                    }
                    if (endAtEdge && startAtEdge) {
                        move = true;
                    }
                    if (move) {
                        // Example: a 200 px pull moves the layout 60 px. Pulls of 750 px or more
                        // leave it where it was, so the shift never exceeds 224 px.
                        int deltaList = (int) (delta * 0.3);
                        if (delta < 750 ) {
                            duoLayout.layout(originalBounds.left, originalBounds.top + deltaList,
                                    originalBounds.right, originalBounds.bottom + deltaList);
                        }
                        hasMoved = true;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                /* 手指离开后恢复图 */

                if (hasMoved) {
                    // Runs from the current shifted top back to the resting top;
                    // OvershootInterpolator(4) carries it past the resting top before it settles.
                    ValueAnimator animator = ValueAnimator.ofInt(duoLayout.getTop(), originalBounds.top);
                    animator.setDuration(300);
                    animator.start();
                    // 设置插值器：可以添加 弹跳/抖动/回弹 等效果
                    animator.setInterpolator(new OvershootInterpolator(4));
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        private boolean recovered = false;

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Keeps the layout's height, because the bottom moves by the same
                            // amount as the top.
                            getDuoLayout(DuoDianScrollView.this).layout(getOriginalBounds(DuoDianScrollView.this).left, (Integer) animation.getAnimatedValue(), getOriginalBounds(DuoDianScrollView.this).right, getDuoLayout(DuoDianScrollView.this).getBottom() + (Integer) animation.getAnimatedValue() - getDuoLayout(DuoDianScrollView.this).getTop());
                            String className = animation.getAnimatedValue() + "===" + getOriginalBounds(DuoDianScrollView.this).top;
                            // 接近原位时触发曲线回弹
                            if (!recovered && (Integer) animation.getAnimatedValue() - getOriginalBounds(DuoDianScrollView.this).top <= 10) {
                                recovered = true;
                                recoverLayout(DuoDianScrollView.this);
                            }
                        }
                    });
                    // The flags reset only after a shift; otherwise the next ACTION_DOWN sets them
                    // again.
                    startAtEdge = false;
                    endAtEdge = false;
                    hasMoved = false;
                }

                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    // 是否滑到了边缘
    public final boolean isAtEdge() {
        // True at the top, or when scrolled so the view's bottom passes the content's bottom.
        // Example: with content 2000 and view 800, scrollY 1300 gives true and 1200 gives false.
        boolean res = getScrollY() == 0 || content.getHeight() < getHeight() + getScrollY();
        return res;
    }

    // 底端判断，目前始终为false
    public final boolean isAtEnd() {
        return false;
    }

    public final void animateBack() {
        // Both curve end points use the layout's current start Y, so the edge stays level at that
        // height while only the control point moves.
        initialY = duoLayout.startY;
        int maxBack = bounceHeight / 2;
        ValueAnimator animator = ValueAnimator.ofInt(bounceHeight, maxBack);
        animator.setDuration(100);
        animator.start();

        // 回弹分为前后两段动画
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int ctrY = (Integer) animation.getAnimatedValue();
                String name = ctrY + "=" + getDuoLayout(DuoDianScrollView.this).startY + "=" + getDuoLayout(DuoDianScrollView.this).endY;
                getDuoLayout(DuoDianScrollView.this).setCurve(0, initialY, screenWidth / 2, ctrY, screenWidth, initialY);

                // 前半弹到达终点后做后半弹的动画
                if (ctrY == bounceHeight / 2) {
                    // 后半弹
                    ValueAnimator animator2 = ValueAnimator.ofInt(bounceHeight / 2, bounceHeight);
                    animator2.setDuration(100);
                    animator2.setInterpolator(new OvershootInterpolator(1));
                    animator2.start();
                    animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int ctrY = (Integer) animation.getAnimatedValue();
                            String name = ctrY + "=" + getDuoLayout(DuoDianScrollView.this).startY + "=" + getDuoLayout(DuoDianScrollView.this).endY;
                            getDuoLayout(DuoDianScrollView.this).setCurve( 0, initialY, screenWidth / 2, ctrY, screenWidth, initialY);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // The casts throw ClassCastException if the first child is not a RelativeLayout or its
            // second child is not a DuoDianLayout.
            content = (RelativeLayout) getChildAt(0);
            if (content.getChildCount() > 1) {
                duoLayout = (DuoDianLayout) content.getChildAt(1);
                updateLayoutCurve();
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (duoLayout != null) {
            // duoLayout.layout() calls made during a drag do not run this method, so the saved
            // bounds stay at the resting position.
            originalBounds.set(duoLayout.getLeft(), duoLayout.getTop(), duoLayout.getRight(), duoLayout.getBottom());
        }
    }

    public DuoDianScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    public DuoDianScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DuoDianScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
