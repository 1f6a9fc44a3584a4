/*
 * Plays an audio file from a path in a full-screen, transparent, untitled dialog showing an image,
 * and closes when playback completes. show builds a new MediaPlayer and dialog each call unless a
 * dialog is already showing. The dismiss listener stops and releases the player, so closing by any
 * route ends playback. The dialog is shown only when setting the source and preparing succeed;
 * otherwise the player is released and nothing appears.
 */
package com.zalvitro.audioedit.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvitro.audioedit.R;

public class VoicePlayerDialog {
    public String mp3Path;
    public Context context;
    public Dialog dialog;
    public ImageView voiceImage;
    public VoicePlayerDialog(Context context, String mp3Path){
        this.mp3Path = mp3Path;
        this.context=context;
    }
    public void show() {
        // While a dialog is visible, another show neither restarts playback nor creates a second
        // player.
        if((dialog != null) && dialog.isShowing()) {
            return ;
        }
        final MediaPlayer mediaPlayer=new MediaPlayer();
        dialog = new Dialog(context, R.style.pub_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_voice_play, null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The platform requires requestWindowFeature before setContentView, so this call must stay
        // ahead of it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Any dismissal, from completion or by the user, stops and frees the player; errors here
        // are only logged.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    ((VoicePlayerDialog.this).dialog).dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The image view is looked up in the dialog after setContentView, so the layout must
        // contain im_voice_play.
        voiceImage = (ImageView) dialog.findViewById(R.id.im_voice_play);
        Glide.with(context).load(R.mipmap.icon_voice_play).into(voiceImage);
        // Playback starts from the prepared callback rather than directly after prepare.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
        // Completion closes the dialog, which in turn runs the dismiss listener's cleanup.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                dialog.dismiss();
            }
        });
        // If setDataSource or prepare throws, the player is released and the dialog is never
        // shown, so the dismiss cleanup does not run for it.
        try {
            String msg="=======mp3Path=="+mp3Path;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mp3Path);
            mediaPlayer.prepare();
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
            mediaPlayer.release();
        }

    }

}
