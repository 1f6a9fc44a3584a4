/*
 * Shows a full-screen dialog that plays one audio file with MediaPlayer. showDialog creates a
 * fresh player each time the dialog is shown. It wires the player so that preparation starts
 * playback and completion or dismissal stops and releases it. It then loads the audio straight
 * from the entity's path, or through playUri for entities flagged by isAndroidDataSDK30File.
 * playUri copies the content behind the entity's URI to a file in the app's external Downloads
 * directory, then prepares the player from that copy, passing the copy's path between its two
 * steps in newfilePath.
 */
package com.zalvitro.main.activity.deeplink;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.util.CallbackAsyncTask;

import java.io.File;
import java.io.IOException;

public class DeepLinkVoicePlayerDialog {
    /**
     * Supplies the path, the URI and the flag that together choose how the audio is loaded.
     */
    private DeepLinkFileEntity fileEntity;
    private Context context;
    /**
     * Reused across calls; while it is non-null and showing, a second showDialog call does
     * nothing.
     */
    private Dialog mDialog;
    private ImageView im_voice_play;

    public DeepLinkVoicePlayerDialog(Context context, DeepLinkFileEntity fileEntity) {
        this.fileEntity = fileEntity;
        this.context = context;
    }

    public void showDialog() {
        // Returning here, before a MediaPlayer is built, means a repeat call never creates a
        // second player.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        // Declared final so the anonymous listeners below can capture it; each showing owns its
        // own player.
        final MediaPlayer mediaPlayer = new MediaPlayer();

        mDialog = new Dialog(context, R.style.pub_dialog);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_voice_play, null);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the next line.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView);
        mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        mDialog.getWindow().getAttributes();
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, including the one triggered by onCompletion below, stops and
                // releases the player. An exception from stop or release is printed and swallowed,
                // so the dismissal is not interrupted.
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //初始化
        im_voice_play = mDialog.findViewById(R.id.im_voice_play);

        // Glide loads the play icon into the dialog's image view.
        Glide.with(context).load(R.mipmap.icon_voice_play).into(im_voice_play);

        //开始播放音频
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins only once the player reports it is prepared, on both the
                // direct-path route and the copied-file route.
                mediaPlayer.start();
            }
        });

        //完成播放完成后的监听
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On completion it shows a toast, frees the player and closes the dialog, which
                // also fires the dismiss listener above.
                Toast.makeText(context, "播放完成", Toast.LENGTH_SHORT).show();
                mediaPlayer.stop();
                mediaPlayer.release();
                mDialog.dismiss();
            }
        });

        //设置监听 准备播放音频
        try {
            mediaPlayer.reset();
            String filePath = this.fileEntity.getFilePath();
            // Flagged entities are read through their URI by way of a local copy; all others are
            // prepared synchronously from the file path.
            if (this.fileEntity.isAndroidDataSDK30File()) {
                playUri(mediaPlayer);
            } else {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
            }
        } catch (Exception e) {
            // A load failure is only logged; the dialog still shows, with nothing playing.
            e.printStackTrace();
        }

        mDialog.show();
    }

    public void playUri(MediaPlayer mediaPlayer) {
        new CallbackAsyncTask(context, false) {
            @Override
            public void run() {
                String extensionName = fileEntity.getFilePath();
                // Keeps the dot, as in ".mp3". A path with no dot gets no extension.
                extensionName = extensionName.lastIndexOf(".") >= 0
                        ? extensionName.substring(extensionName.lastIndexOf(".")) : "";
                // The file name is always the same, so every URI playback reuses one file:
                // song.m4a becomes onlyformp3play.m4a in the app's external Downloads directory.
                // Any old copy is deleted before the new one is written.
                newfilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                        + File.separator + "onlyformp3play" + extensionName;
                File file = new File(newfilePath);
                if (file.exists()) {
                    file.delete();
                }

                DocumentfileUriAndroidDataUtils.copyFile2SDFromUri(context,
                        fileEntity.getFileUri(),
                        newfilePath);
            }

            @Override
            public void OnPostExecute() {
                try {
                    // Prepares from the copy written in run; an IOException here is logged and
                    // nothing plays.
                    mediaPlayer.setDataSource(newfilePath);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Written in run and read in OnPostExecute, linking the copy step to the prepare step; it
     * starts empty.
     */
    String newfilePath = "";
}
