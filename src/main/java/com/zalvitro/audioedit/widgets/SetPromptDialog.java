/*
 * Bottom dialog with three sliders for prompt text size, scroll speed and delay time, each saved
 * as an int in SharedPreferencesSettings under the keys below. initViews loads the saved values
 * (defaults 35, 3 and 3) into labels and bars, converting between stored value and bar progress
 * with a fixed offset per slider. Only text-size changes are previewed live through the listener.
 * Nothing is written until save, while reset deletes the keys and tells the listener. Every
 * dismissal, including the one after save, ends with onDismissed.
 */
package com.zalvitro.audioedit.widgets;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;

public class SetPromptDialog extends BaseBottomDialog{

    /**
     * Preference keys under which the three values are read, written and removed.
     */
    public static String textSizeKey="promptTextSize";
    public static String scrollSpeedKey="promptScrollSpeed";
    public static String delayTimeKey="promptDelayTime";

    /**
     * Receives preview, save, reset and dismiss events; it is dereferenced with no null check, so
     * the constructor must be given a non-null listener.
     */
    public onValueChangeListener listener;

    public SharedPreferencesSettings settings;

    /**
     * Settings are built from the application instance, so constructing the dialog needs no
     * context of its own.
     */
    public SetPromptDialog(onValueChangeListener listener) {
        this.listener=listener;
        settings=new SharedPreferencesSettings(ZZApplication.getInstance());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom_set_prompt;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initViews(View view) {
        final TextView textSizeView=view.findViewById(R.id.tv_text_size);
        final TextView scrollSpeedView=view.findViewById(R.id.tv_scroll_speed);
        final TextView delayTimeView=view.findViewById(R.id.tv_delay_time);
        final SeekBar textSizeBar=view.findViewById(R.id.sb_text_size);
        final SeekBar scrollSpeedBar=view.findViewById(R.id.sb_scroll_speed);
        final SeekBar delayTimeBar=view.findViewById(R.id.sb_delay_time);
        // Stored text size equals progress plus 15, so the default 35 sits at progress 20; the
        // label shows the stored value itself.
        textSizeView.setText(settings.getInt(textSizeKey,35)+"");
        textSizeBar.setProgress(settings.getInt(textSizeKey,35)-15);
        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reverse of the offset: progress 0 means size 15. Every change, whether dragged
                // or set in code, goes to onPreview so the caller can show it before saving.
                int textSize=progress+15;
                textSizeView.setText(textSize+"");
                listener.onPreview(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Speed is stored one above progress, so the default 3 is progress 2 and progress 0 means
        // speed 1; speed changes are not previewed.
        scrollSpeedView.setText(settings.getInt(scrollSpeedKey,3)+"");
        scrollSpeedBar.setProgress(settings.getInt(scrollSpeedKey,3)-1);
        scrollSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int speed=progress+1;
                scrollSpeedView.setText(speed+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Delay time uses progress directly with no offset, default 3.
        delayTimeView.setText(settings.getInt(delayTimeKey,3)+"");
        delayTimeBar.setProgress(settings.getInt(delayTimeKey,3));
        delayTimeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                delayTimeView.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Reset removes the three stored keys, then puts bars and labels at the defaults used
        // above (progress 20, 2, 3 for values 35, 3, 3); these literals must stay in step with
        // those defaults and offsets.
        view.findViewById(R.id.ll_reset).setOnClickListener(view1 -> {
            settings.remove2(textSizeKey);
            settings.remove2(scrollSpeedKey);
            settings.remove2(delayTimeKey);
            textSizeBar.setProgress(20);
            scrollSpeedBar.setProgress(2);
            delayTimeBar.setProgress(3);
            textSizeView.setText("35");
            scrollSpeedView.setText("3");
            delayTimeView.setText("3");
            listener.onReset();
        });
        // Save converts progress back with the same offsets (+15, +1, none), then dismisses, which
        // fires onDismissed after onSaved.
        view.findViewById(R.id.btn_save).setOnClickListener(view12 -> {
            settings.putInt(textSizeKey,textSizeBar.getProgress()+15);
            settings.putInt(scrollSpeedKey,scrollSpeedBar.getProgress()+1);
            settings.putInt(delayTimeKey,delayTimeBar.getProgress());
            listener.onSaved();
            dismiss();
        });
    }

    /**
     * Runs on every dismissal, so the listener gets onDismissed after save as well as after a
     * plain close.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onDismissed();
    }

    public interface onValueChangeListener{
        void onPreview(int textSize);
        void onSaved();
        void onReset();
        void onDismissed();
    }
}
