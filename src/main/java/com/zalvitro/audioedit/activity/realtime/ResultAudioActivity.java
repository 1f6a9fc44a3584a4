/*
 * Shows a finished audio file with playback, rename, share and location tips. onCreate reads the
 * path from the "audioFilePath" intent extra, wires the views, then builds a MyMusicPlayer bound
 * to the seek bar, and the player's callbacks refresh the time labels and reset the play button
 * when playback ends. The filePath field is read by the name label, share, path tip and rename
 * dialog, so a rename changes it for all later actions. Sharing is gated by ZZApplication.isReady
 * and the stored vipState, and request code 98 parses and decrypts a credential payload returned
 * by the inherited action object.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.util.AES;
import com.zalvitro.audioedit.util.MyMusicPlayer;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zalvitro.audioedit.widgets.InputDialog;

import java.io.File;

import org.json.JSONObject;

/**
 * Acts as its own click listener for every clickable view and as the player's listener, so
 * playback events arrive in the callbacks at the bottom.
 */
public class ResultAudioActivity extends BaseActivity implements View.OnClickListener, MyMusicPlayer.OnMyPreparedListener {
    public ImageView backButton, playButton;
    public SeekBar seekBar;
    public TextView startTimeView, endTimeView, fileNameView;
    public View renameLayout, shareLayout, filePathLayout, howToFindLayout;
    public String filePath = "";
    /**
     * Mirrors the play button's state: the play click flips it, and onPlaybackCompleted sets it
     * back to false so the icon and the next play or pause call stay in step.
     */
    public boolean playing = false;
    public MyMusicPlayer player;
    public SharedPreferencesSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_for_and_so_on);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        settings=new SharedPreferencesSettings(this);
        backButton=(ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.tv_title);

        playButton = (ImageView) findViewById(R.id.iv_player);
        playButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        startTimeView = (TextView) findViewById(R.id.tv_start);
        endTimeView = (TextView) findViewById(R.id.tv_end);
        renameLayout = findViewById(R.id.ll_rename);
        renameLayout.setOnClickListener(this);
        shareLayout = findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(this);
        filePathLayout = (View) findViewById(R.id.ll_filepath);
        filePathLayout.setOnClickListener(this);
        howToFindLayout = (View) findViewById(R.id.ll_how2find);
        howToFindLayout.setOnClickListener(this);

        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        // filePath must be set before updateFileName and initPlayer, because both read it.
        filePath = getIntent().getStringExtra("audioFilePath");
        updateFileName();
        initPlayer();
    }

    public void updateFileName() {
        // Only the last path segment is shown, so a path like /a/b/song.mp3 displays as song.mp3.
        fileNameView.setText(new File(filePath).getName());
    }

    /**
     * A single-button dialog that cannot be dismissed by tapping outside; used for the path and
     * how-to-find tips.
     */
    public final void showTip(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("温馨提示");
        builder.setMessage(message);
        //点击提示框以外不取消
        builder.setCancelable(false);

        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.show();
    }
    /**
     * Two-button prompt whose positive button opens VipPayActivity, while the negative button does
     * nothing beyond the dialog closing itself.
     */
    public final void openVipPayDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        //点击提示框以外不取消
        builder.setCancelable(false);

        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(ResultAudioActivity.this, VipPayActivity.class);
                startActivity(i);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    public void initPlayer() {
        // Passing this as the listener routes onPrepared2, onPlaybackCompleted, onPlaybackError
        // and onLoadFailed back to this activity.
        player = new MyMusicPlayer(this, filePath, seekBar, this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The end label shows the whole duration in seconds, so 95000 ms becomes 95 before
                // formatting, and the start label converts the current position the same way.
                int stop = player.getDuration() / 1000;
                int start = player.getCurrentPosition2();
                startTimeView.setText(player.formatSeconds(start / 1000));
                endTimeView.setText(player.formatSeconds(stop));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks the player as seeking while the thumb is dragged, which
                // onStopTrackingTouch clears before it seeks.
                player.setSeeking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                player.setSeeking(false);
                // The seek happens only on release, using the bar's progress, and the label is
                // then refreshed with formatMillis from the player's new position.
                player.seekTo(seekBar.getProgress());
                startTimeView.setText(player.formatMillis(player.getCurrentPosition2()));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releasing the player before super.onDestroy stops playback with the screen; any
        // exception is only logged so destruction still completes.
        try {
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        settings.getString("tokenid", "");
        settings.getString("userPhone", "");
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_player:
                // Play and pause toggles go through the double-click guard, so a rapid second tap
                // is ignored and cannot flip the state twice.
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    // The flag and icon change before the player call, so if pause or play throws,
                    // the icon still shows the new state.
                    if (playing) {
                        playing = false;
                        playButton.setImageResource(R.drawable.ic_start_play);
                        try {
                            player.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        playing = true;
                        playButton.setImageResource(R.drawable.ic_stop_play);
                        try {
                            player.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.ll_rename:
                showInputDialog();
                break;
            case R.id.ll_share:
                // When ZZApplication.isReady is set, sharing requires vipState equal to "1" after
                // trimming and otherwise opens the VIP prompt; when it is not set, sharing is
                // always allowed.
                if (ZZApplication.isReady) {
                    if("1".equals(settings.getString("vipState","").trim())){
                        shareAudioFile(filePath);
                    }else {
                        openVipPayDialog("开通VIP会员，解锁功能");
                    }
                }else {
                    shareAudioFile(filePath);
                }
                break;
            case R.id.ll_filepath:
                showTip("文件路径存储位置:" + filePath);
                break;
            case R.id.ll_how2find:
                showTip("在APP主界面-“最近”页面，通过文件名称，找到文件。");
                break;
        }
    }

    public void shareAudioFile(String path) {
        File file = new File(path);
        // A missing file only produces a toast, and no chooser is opened.
        if (file.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.zalvitro.audioedit.provider", file));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            shareIntent.setType("audio/*");
            // setFlags replaces all flags, including the read grant added for API 24 and up, so
            // the read-permission flag is added again on the next line.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "分享文件"));
        } else {
            Toast.makeText(this, "分享文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    public void showInputDialog() {
        // The dialog gets the current path; renaming reports back through onRenamed.
        InputDialog dialog = new InputDialog(this, filePath);
        dialog.setOnButtonClickListener(new InputDialog.OnButtonClickListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onRenamed(String filePath, String fileName) {
                // The activity field is assigned explicitly because the callback parameter of the
                // same name shadows it; later shares and tips then use the renamed path.
                ResultAudioActivity.this.filePath = filePath;
                updateFileName();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 98:
                return action.getTencentFederationToken();
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result ends handling early, so for code 98 the loading dialog is not dismissed
        // here.
        if (result == null)
            return;
        switch (requestCode) {
            case 98:
                DialogMaker.dismissDialog();
                //字符串转成jsonObject类型
                {
                    try {
                        JSONObject as = new JSONObject((String) result);
                        try {
                            // Only a "code" of 200 proceeds to decryption; any other code shows
                            // the server's "message" as a toast.
                            if (as.getInt("code") == 200) {
                                String tokenUrl = as.getString("data");
                                try {
                                    // If decryption throws, tokenUrl keeps the raw "data" string
                                    // and is parsed as JSON as is; a parse failure is caught and
                                    // logged by the enclosing handlers.
                                    tokenUrl = AES.decrypt(tokenUrl, "YOUR_AES_KEY_16B");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                JSONObject ideData = new JSONObject(tokenUrl);

                                // Token, TmpSecretId and TmpSecretKey are read only when a
                                // "Credentials" object is present, and a missing key inside it
                                // throws into the logging catch.
                                if (ideData.has("Credentials")) {
                                    JSONObject credentials = ideData.getJSONObject("Credentials");
                                    String token = credentials.getString("Token");
                                    String tmpSecretId = credentials.getString("TmpSecretId");
                                    String tmpSecretKey = credentials.getString("TmpSecretKey");
                                }
                            } else {
                                Toast.makeText(this, as.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

        }
    }

    @Override
    public void onFailure(int errno, int requestCode, Object result) {
        // Failure paths only close the DialogMaker dialog; no message is shown to the user.
        DialogMaker.dismissDialog();
    }

    @Override
    public void onLoadFailed() {
        DialogMaker.dismissDialog();
    }

    @Override
    public void onPrepared2() {
        DialogMaker.dismissDialog();
        // Called once the player is prepared, it fills both labels in seconds, for example a 95000
        // ms duration shows as 95 seconds.
        endTimeView.setText(player.formatSeconds(player.getDuration() / 1000));
        startTimeView.setText(player.formatSeconds(player.getCurrentPosition2() / 1000));
    }

    @Override
    public void onPlaybackError() {
        DialogMaker.dismissDialog();
    }

    @Override
    public void onPlaybackCompleted() {
        // Completion resets the flag and icon, then pauses and rewinds to 0, each call guarded
        // separately so a failed pause still attempts the rewind.
        playing = false;
        playButton.setImageResource(R.drawable.ic_start_play);
        try {
            player.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            player.seekTo(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
