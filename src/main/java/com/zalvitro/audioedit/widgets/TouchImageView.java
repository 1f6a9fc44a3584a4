/*
 * Image view supporting pinch zoom between minZoom and maxZoom, one-finger panning and tap clicks,
 * all by editing one Matrix drawn with ScaleType MATRIX. onMeasure fits the drawable into the
 * view, centers it and records the fitted size in contentWidth and contentHeight; zoom and pan
 * code multiply these by currentZoom to know the displayed size. Each touch goes first to the
 * ScaleGestureDetector, whose listener scales the matrix, then to the drag and click handling.
 * After each change fixTranslation clamps the offset so the image cannot be pulled away from the
 * view's edges. touchMode is shared by both paths and decides whether movement pans.
 */
package com.zalvitro.audioedit.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    /**
     * Current gesture, NONE, DRAG or ZOOM; the scale listener sets ZOOM so that ACTION_MOVE stops
     * panning during a pinch.
     */
    public int touchMode = 0;         // Touch mode
    static private final int NONE = 0;     // No touch
    static private final int DRAG = 1;     // Drag
    static private final int ZOOM = 2;     // Scale
    // Maximum movement in pixels that still counts as a click
    static private final int CLICK = 3;
    //
    // scaleDetector
    //
    public PointF lastTouch = new PointF();
    public ScaleGestureDetector scaleDetector;
    public Matrix imageMatrix;                            //  Matrix of the image
    /**
     * Size at the last handled measure, so onMeasure redoes its work only when the size actually
     * changes.
     */
    public int lastViewHeight;
    private int lastViewWidth;
    public PointF startTouch = new PointF();
    /**
     * Zoom is relative to the fitted size, so 1 means the image exactly fits the view.
     */
    public float minZoom = 1.f;
    public float maxZoom = 3.f;
    // Size of the image after fitting it to the view.
    public float contentWidth, contentHeight;
    public int viewWidth;
    public int viewHeight;
    /**
     * Accumulated zoom since the fit; onMeasure refits the image only while this is still exactly
     * 1.
     */
    public float currentZoom = 1.f;
    /**
     * Reused 9-element buffer that fixTranslation reads the matrix into.
     */
    public float[] matrixValues;
    /**
     * scaleDetector listener;
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        private ScaleListener() {}

        /**
         * The detector's factor is relative to the previous event, so currentZoom accumulates the
         * product; on overshoot deltaScale is recomputed so the matrix lands exactly on the bound.
         * Example: at zoom 2.8 with factor 1.2, zoom would be 3.36, so it is capped at 3 and the
         * applied factor becomes 3 / 2.8, about 1.07.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Gradual change scale factor
            float deltaScale = detector.getScaleFactor();
            float previousZoom = currentZoom;
            // Zoom the current scale, and limit the scale range to minZoom - maxZoom
            currentZoom *= deltaScale;
            // If the current scale exceeds the maximum or minimum scale range, modify deltaScale
            if(currentZoom > maxZoom){
                currentZoom = maxZoom;
                deltaScale = maxZoom / previousZoom;
            }else if(currentZoom < minZoom){
                currentZoom = minZoom;
                deltaScale = minZoom / previousZoom;
            }
            // While either scaled dimension still fits inside the view, scaling is anchored at the
            // view center so the image stays centered; once both overflow, it scales around the
            // point between the fingers.
            if(contentWidth * currentZoom <= viewWidth ||
                    contentHeight * currentZoom <= viewHeight){
                imageMatrix.postScale(deltaScale, deltaScale, viewWidth / 2 , viewHeight / 2);
            }else{
                // The scale center is the center of the scaleGestureDetector, which corresponds to the center of the two fingers
                imageMatrix.postScale(deltaScale, deltaScale, detector.getFocusX(), detector.getFocusY());
            }
            // After performing the post operation, fix the offset again
            fixTranslation();
            return true;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Setting ZOOM stops the drag branch of the touch listener until the next ACTION_DOWN.
            touchMode = ZOOM;
            return  true;
        }
    }
    public TouchImageView(Context context) {
        super(context);
        initialize(context);
    }
    public TouchImageView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        initialize(context);
    }
    /**
     * Reads the current translation and shifts it just enough to fall within the range getFixTrans
     * allows for the displayed size contentWidth or contentHeight times currentZoom; no
     * translation is posted when both axes are already in range.
     */
    public void fixTranslation(){
        imageMatrix.getValues(matrixValues);
        float transformX = matrixValues[Matrix.MTRANS_X];
        float transformY = matrixValues[Matrix.MTRANS_Y];
        float fixTransformX = getFixTrans(transformX, viewWidth,
                contentWidth * currentZoom);
        float fixTransformY = getFixTrans(transformY, viewHeight,
                contentHeight * currentZoom);
        if(fixTransformX != 0 || fixTransformY != 0){
            imageMatrix.postTranslate(fixTransformX, fixTransformY);
        }
    }
    /**
     * Returns the correction to add to trans. Smaller content must stay inside the view, trans in
     * [0, viewSize - contentSize]; larger content must cover it, trans in [viewSize - contentSize,
     * 0]. Example: view 1000, content 1500, trans 100 gives range [-500, 0] and correction -100.
     */
    public float getFixTrans(float trans, float viewSize, float contentSize){
        float minTrans, maxTrans;
        if(contentSize <= viewSize){
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        }else{
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if(trans < minTrans)
            return -trans + minTrans;
        if(trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }
    /**
     * Drops drag movement along an axis where the displayed content fits in the view, so such an
     * image cannot be panned along that axis.
     */
    public float getFixDragTrans(float delta, float viewSize, float contentSize){
        if(contentSize <= viewSize){
            return 0;
        }
        return delta;
    }
    public void setMaxZoom(float maxZoom){
        this.maxZoom = maxZoom;
    }
    /**
     * Marks the view clickable, builds the detector, matrix and value buffer all later gestures
     * use, and switches to MATRIX scaling so imageMatrix controls drawing.
     */
    public final void initialize(Context context){
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // x y coordinate of event
                scaleDetector.onTouchEvent(event);
                // The scale detector has already seen this event, so an onScaleBegin on it sets
                // ZOOM before the switch below reads touchMode.
                PointF currentTouch = new PointF(event.getX(), event.getY());
                switch(event.getAction()){
                    // first finger touch screen
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(currentTouch);
                        // startTouch keeps the down position for click detection while lastTouch
                        // advances with each drag step.
                        startTouch.set(lastTouch);
                        touchMode = DRAG;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(touchMode == DRAG){
                            // Move distance
                            float deltaX = currentTouch.x - lastTouch.x;
                            float deltaY = currentTouch.y - lastTouch.y;
                            // Movement since the previous event, dropped per axis where content
                            // fits, then clamped by fixTranslation; lastTouch is updated
                            // afterwards so each delta is incremental.
                            float fixTransX = getFixDragTrans(deltaX, viewWidth, contentWidth * currentZoom);
                            float fixTransY = getFixDragTrans(deltaY, viewHeight, contentHeight * currentZoom);
                            imageMatrix.postTranslate(fixTransX, fixTransY);
                            fixTranslation();
                            lastTouch.set(currentTouch.x, currentTouch.y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchMode = NONE;
                        // A release within 3 pixels of the down point on both axes counts as a
                        // click, e.g. ending 2 px right and 1 px down still clicks.
                        int xDiff = (int)Math.abs(currentTouch.x - startTouch.x);
                        int yDiff = (int)Math.abs(currentTouch.y - startTouch.y);
                        if(xDiff < CLICK && yDiff < CLICK){
                            performClick();
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = NONE;
                        break;
                }
                // The matrix is reapplied and the view redrawn after each event so the edits made
                // above become visible.
                setImageMatrix(imageMatrix);
                invalidate();
                return true;
            }
        });
    }

    /**
     * onMeasure is called before onLayout. When a view is not in the onLayout,
     * the return of getWidth and getHeight in the view is 0.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Work is redone only when the size changed and both dimensions are nonzero.
        if(lastViewWidth != viewWidth || lastViewHeight != viewHeight){
            if(viewWidth != 0 && viewHeight != 0){
                lastViewWidth = viewWidth;
                lastViewHeight = viewHeight;
                // Fit only while unzoomed: scale by the smaller ratio so the whole image fits,
                // then center. Example: a 1080x1920 view and a 2000x1000 image give scaleX 0.54
                // and scaleY 1.92, so scale 0.54, display 1080x540, with 690 px left above and
                // below.
                if(currentZoom == 1){
                    Drawable drawable = getDrawable();
                    if(drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0){
                        return;
                    }
                    int bmWidth = drawable.getIntrinsicWidth();
                    int bmHeight = drawable.getIntrinsicHeight();
                    float scaleX = (float)viewWidth / (float)bmWidth;
                    float scaleY = (float)viewHeight / (float)bmHeight;
                    float scale = Math.min(scaleX, scaleY);
                    imageMatrix.setScale(scale, scale);
                    // Center the image
                    float redundantYSpace = (float)viewHeight - scale * bmHeight;
                    float redundantXSpace = (float)viewWidth - scale * bmWidth;
                    redundantXSpace /= 2;
                    redundantYSpace /= 2;
                    imageMatrix.postTranslate(redundantXSpace, redundantYSpace);
                    // Equals scale times the bitmap size, derived from the leftover space; 1080
                    // and 540 in the example above.
                    contentWidth = viewWidth - (2* redundantXSpace);
                    contentHeight = viewHeight - (2 * redundantYSpace);
                    setImageMatrix(imageMatrix);
                }
                // Also reclamps the translation when zoomed and the view size changed.
                fixTranslation();
            }
        }
    }

}
