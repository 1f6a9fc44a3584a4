/*
 * Shows the result of an audio edit. The path from the "audioFilePath" intent extra is shown as a
 * name and a path, loaded into a MyMusicPlayer bound to the seek bar, and can be played, paused,
 * renamed through an input dialog or shared. The activity is the player's listener, so
 * preparation, completion and errors come back through onMyPrepared, onCompletion,
 * onInitPlayerFailure and onPlayError. audioFilePath is the shared state: a rename replaces it,
 * and later shares use the new value. A request numbered 98 runs through doInBackground and is
 * handled in onSuccess or onFailure.
 */
package com.zalvitro.main.activity.realtime;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalvitro.audioedit.R;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.BaseActivity;
import com.zalvitro.main.util.AES;
import com.zalvitro.main.util.MyMusicPlayer;
import com.zalvitro.main.util.PreventDoubleClickUtil;
import com.zalvitro.main.util.SharedPreferencesSettings;
import com.zalvitro.main.util.StatusBarCompat;
import com.zalvitro.main.util.network.http.HttpException;
import com.zalvitro.main.widgets.DialogMaker;
import com.zalvitro.main.widgets.InputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResultForCutConversionAndSoOnActivity extends BaseActivity implements View.OnClickListener, MyMusicPlayer.OnMyPreparedListener {

    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_player;
    private SeekBar seek_bar;
    private TextView tv_start, tv_end;
    private View ll_rename, ll_share;
    private TextView tv_file_name, tv_file_path, tv_answer3;
    private String audioFilePath = "";
    private MyMusicPlayer mMyMusicPlayer;
    /**
     * True while playback runs; the button then shows ic_stop_play, so the next tap pauses.
     */
    boolean isPlaying = false;
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_for_and_so_on);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);

        iv_player = (ImageView) findViewById(R.id.iv_player);
        iv_player.setOnClickListener(this);
        seek_bar = (SeekBar) findViewById(R.id.seek_bar);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        ll_rename = findViewById(R.id.ll_rename);
        ll_rename.setOnClickListener(this);
        ll_share = findViewById(R.id.ll_share);
        ll_share.setOnClickListener(this);
        tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        tv_file_path = (TextView) findViewById(R.id.tv_file_path);
        tv_answer3 = (TextView) findViewById(R.id.tv_answer3);
        tv_file_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_file_path.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_answer3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        // Read before showFileInfo and updatePlayerShow, because both build on this path.
        audioFilePath = getIntent().getStringExtra("audioFilePath");

        showFileInfo();
        updatePlayerShow();
    }

    public void showFileInfo() {
        // File.getName keeps only the last path segment, e.g. "/a/b/out.mp3" shows as "out.mp3".
        tv_file_name.setText(new File(this.audioFilePath).getName());
        tv_file_path.setText(this.audioFilePath);
    }

    @Override
    public void onClick(View v) {
        sps.getPreferenceValue("tokenid", "");
        sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_player:
                // A tap that comes too soon after the previous one is dropped, so a quick double
                // tap cannot toggle twice.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // The flag and icon change before the player call, and a failing Pause or Play
                    // is only printed, so the icon changes even when the player call throws.
                    if (isPlaying) {
                        isPlaying = false;
                        iv_player.setImageResource(R.drawable.ic_start_play);
                        try {
                            mMyMusicPlayer.Pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        isPlaying = true;
                        iv_player.setImageResource(R.drawable.ic_stop_play);
                        try {
                            mMyMusicPlayer.Play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;
            case R.id.ll_rename:
                fileRename();
                break;
            case R.id.ll_share:
                // Uses the current audioFilePath, which fileRename may have replaced.
                shareFile(audioFilePath);
                break;
        }
    }

    @Override
    public Object doInBackground(int what, String id) throws HttpException {
        Object res = null;
        switch (what) {
            case 98:
                res = action.getTencentFederationToken();
                break;
        }
        return res;
    }

    @Override
    public void onSuccess(int what, Object result) {
        // A null result, or any what other than 98, is ignored.
        if (result != null) {
            switch (what) {
                case 98: {
                    DialogMaker.dismissProgressDialog();
                    try {
                        String json = (String) result;
                        JSONObject objResult = new JSONObject(json);
                        // The reply is JSON with an integer "code"; 200 means success, and any
                        // other value shows the reply's "message" as a toast.
                        int code = objResult.getInt("code");
                        if (code == 200) {
                            String data = objResult.getString("data");
                            try {
                                // "data" arrives Base64 encoded and AES encrypted; if decryption
                                // throws, data keeps the raw string and the JSON parse below runs
                                // on it.
                                data = AES.decryptFromBase64(data, "AES_KEY_16_BYTES");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONObject dataResult = new JSONObject(data);
                            // Token, TmpSecretId and TmpSecretKey are read only when "Credentials"
                            // is present; a missing key inside it throws and lands in the outer
                            // catch.
                            if (dataResult.has("Credentials")) {
                                JSONObject Credentials = dataResult.getJSONObject("Credentials");
                                String Token = Credentials.getString("Token");
                                String TmpSecretId = Credentials.getString("TmpSecretId");
                                String TmpSecretKey = Credentials.getString("TmpSecretKey");
                            }
                        } else {
                            String message = objResult.getString("message");
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

            }
        }

    }

    @Override
    public void onFailure(int what, int error, Object message) {
        // Only closes the progress dialog; no message is shown.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Returns the file name without its last extension, e.g. "take.final.mp3" gives "take.final".
     * If the name has no dot, lastIndexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public String getNameByFile(String filePath) {
        String fileName = new File(filePath).getName();
        String face = fileName.substring(0, fileName.lastIndexOf("."));
        return face;
    }

    /**
     * Returns the extension with its dot, e.g. ".mp3" for "take.final.mp3"; with no dot,
     * lastIndexOf gives -1 and substring throws.
     */
    public String getSuffixByFile(String filePath) {
        String fileName = new File(filePath).getName();
        String suffix = fileName.substring(fileName.lastIndexOf("."));
        return suffix;
    }

    /**
     * The dialog gets the current path. On confirm, its first argument becomes the new
     * audioFilePath and the name and path labels are redrawn; cancel just closes the dialog.
     */
    public void fileRename() {
        InputDialog inputDialog = new InputDialog(this, audioFilePath);
        inputDialog.setOnButtonClickListener(new InputDialog.OnButtonClickListener() {

            @Override
            public void onCancel() {
                inputDialog.dismiss();
            }

            @Override
            public void onSuccess(String dir, String inputString) {
                audioFilePath = dir;
                showFileInfo();
                inputDialog.dismiss();
            }

        });
        inputDialog.show();
    }

    /**
     * The boolean from renameTo is not checked, so the caller gets no sign of whether the move
     * happened.
     */
    public static void renameFile(String oldPathStr, String newPathStr) {
        File oldFile = new File(oldPathStr);
        File newFile = new File(newPathStr);
        oldFile.renameTo(newFile);
    }

    /**
     * Lists the base names, extensions removed by getNameByFile, of every entry in the app's
     * external directory named by ZZApplication.saveAudioWavFileDir. Each entry must have a dot in
     * its name.
     */
    public List<String> getExistedFileList() {
        List<String> existedAudioFileList = new ArrayList<String>();
        File file = new File(getExternalFilesDir(ZZApplication.saveAudioWavFileDir + "/").getAbsolutePath());
        File[] tempList = file.listFiles();
        for (File tmpFile : tempList) {
            existedAudioFileList.add(getNameByFile(tmpFile.getAbsolutePath()));
        }
        return existedAudioFileList;
    }

    public void shareFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ResultForCutConversionAndSoOnActivity.this, "com.zalvitro.audioedit.provider", file));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            share.setType("audio/*");
            // setFlags replaces all flags and drops the read grant added in the N branch, so the
            // next line adds it back.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "分享文件"));
        } else {
            // A missing file only produces a toast and no chooser.
            Toast.makeText(this, "分享文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    public void updatePlayerShow() {
        // The player takes the path, the seek bar and this activity as its listener, and is built
        // once, here.
        mMyMusicPlayer = new MyMusicPlayer(ResultForCutConversionAndSoOnActivity.this, audioFilePath, seek_bar, this);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Both values are divided by 1000 before calculateTime, e.g. a duration of 95000
                // gives 95.
                int totaltime = mMyMusicPlayer.getDuration() / 1000;
                int currenttime = mMyMusicPlayer.getCurrentPosition();
                tv_start.setText(mMyMusicPlayer.calculateTime(currenttime / 1000));//当前进度时间
                tv_end.setText(mMyMusicPlayer.calculateTime(totaltime));


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The flag stays set from touch start until release, telling the player that the
                // user is dragging.
                mMyMusicPlayer.setSeekbarChaning(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mMyMusicPlayer.setSeekbarChaning(false);
                // The seek happens once, on release, using the bar's final progress rather than
                // each intermediate change.
                mMyMusicPlayer.setSeekto(seekBar.getProgress());
                // Here formattime receives the position without the division by 1000 used in the
                // other label updates.
                tv_start.setText(mMyMusicPlayer.formattime(mMyMusicPlayer.getCurrentPosition()));

            }
        });

    }

    @Override
    protected void onDestroy() {
        try {
            // Exceptions from release are only printed, so super.onDestroy still runs.
            mMyMusicPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onMyPrepared() {
        // Runs once the player is ready. It fills the end label with the total length and the
        // start label with the current position, both divided by 1000.
        DialogMaker.dismissProgressDialog();
        tv_end.setText(mMyMusicPlayer.calculateTime(mMyMusicPlayer
                .getDuration() / 1000));
        tv_start.setText(mMyMusicPlayer.calculateTime(mMyMusicPlayer
                .getCurrentPosition() / 1000));
    }

    @Override
    public void onCompletion() {
        // At the end of the track, the button and flag go back to the stopped state, and the
        // player is paused and moved to 0 so the next tap plays from the start.
        isPlaying = false;
        iv_player.setImageResource(R.drawable.ic_start_play);
        try {
            mMyMusicPlayer.Pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mMyMusicPlayer.setSeekto(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitPlayerFailure() {
        // A setup or playback error only closes the progress dialog; isPlaying and the icon stay
        // as they are.
        DialogMaker.dismissProgressDialog();
    }

    @Override
    public void onPlayError() {
        DialogMaker.dismissProgressDialog();
    }


}
