package com.zalvitro.audioedit.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows the time elapsed since the base (SystemClock.elapsedRealtime), as MM:SS or HH:MM:SS,
 * updated once a second while started.
 */
public class Chronometer extends AppCompatTextView {
    public long base;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            updateText();
            handler.postDelayed(this, 1000);
        }
    };

    public Chronometer(Context context) {
        this(context, null);
    }

    public Chronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        base = SystemClock.elapsedRealtime();
        updateText();
    }

    public long getBase() {
        return base;
    }

    public void setBase(long base) {
        this.base = base;
        updateText();
    }

    public void start() {
        handler.removeCallbacks(tickTask);
        handler.post(tickTask);
    }

    public void stop() {
        handler.removeCallbacks(tickTask);
        updateText();
    }

    /**
     * true counts from zero again, false stops.
     */
    public void setStarted(boolean started) {
        if (started) {
            setBase(SystemClock.elapsedRealtime());
            start();
        } else {
            stop();
        }
    }

    public void updateText() {
        long seconds = Math.max(0, SystemClock.elapsedRealtime() - base) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            setText(String.format("%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60));
        } else {
            setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tickTask);
    }
}
