/*
 * Shows a recognized transcript next to its source audio file, lets the user edit the text, and
 * plays the audio with a seek bar through MyMusicPlayer. onCreate reads the file path and text
 * from the launching Intent, builds the player, and routes every button to onClick, which
 * dispatches on the view id to rename, cut, translate, copy or share. Copy, audio share and text
 * export are gated: when ZZApplication.isShowAd is true they run only if the "vipState" preference
 * is "1", otherwise a dialog offers the VIP screen. Text export writes the edited transcript to a
 * timestamped .txt file and hands it, like the audio file, to the system share chooser. Playback
 * state lives in isPlaying and is changed both by the play button and by the player's completion
 * callback.
 */
package com.zalvitro.main.activity.realtime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalvitro.audioedit.R;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.BaseActivity;
import com.zalvitro.main.activity.VipPayActivity;
import com.zalvitro.main.util.AES;
import com.zalvitro.main.util.FileUtils;
import com.zalvitro.main.util.MyMusicPlayer;
import com.zalvitro.main.util.PreventDoubleClickUtil;
import com.zalvitro.main.util.SharedPreferencesSettings;
import com.zalvitro.main.util.StatusBarCompat;
import com.zalvitro.main.util.entity.AudioEntity;
import com.zalvitro.main.util.network.http.HttpException;
import com.zalvitro.main.widgets.DialogMaker;
import com.zalvitro.main.widgets.InputDialog;

import java.io.File;

import org.json.JSONObject;

/**
 * Implements the player's listener so that prepare, completion and failure events from
 * MyMusicPlayer arrive in the callbacks near the end of this class.
 */
public class ResultActivity extends BaseActivity implements
        OnClickListener, MyMusicPlayer.OnMyPreparedListener {
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_rename;
    private ImageView iv_player;
    private SeekBar seek_bar;
    private TextView tv_start;
    private TextView tv_end;
    private LinearLayout ll_cut;
    private LinearLayout ll_trans;
    private LinearLayout ll_copy;
    private LinearLayout ll_share;
    private LinearLayout ll_export_txt_and_share;
    private EditText recognize_result;
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetBehavior mDialogBehavior;

    /**
     * Starts empty but is replaced in onCreate by the Intent extra; a successful rename swaps in
     * the new path, so later cut and share actions use the renamed file.
     */
    private String audioFilePath = "";// 音频文件路径
    private MyMusicPlayer mMyMusicPlayer;
    /**
     * Held as "" rather than null when the extra is missing, so the edit field always receives a
     * string.
     */
    private String audioText="";
    private ScrollView scrollView_recognize_result;
    private SharedPreferencesSettings sps ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);

        iv_rename = findViewById(R.id.iv_rename);
        iv_rename.setOnClickListener(this);
        iv_player = findViewById(R.id.iv_player);
        iv_player.setOnClickListener(this);
        seek_bar = findViewById(R.id.seek_bar);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);

        ll_cut = findViewById(R.id.ll_cut);
        ll_trans = findViewById(R.id.ll_trans);
        ll_copy = findViewById(R.id.ll_copy);
        ll_share = findViewById(R.id.ll_share);
        ll_export_txt_and_share = findViewById(R.id.ll_export_txt_and_share);

        ll_cut.setOnClickListener(this);
        ll_trans.setOnClickListener(this);
        ll_copy.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_export_txt_and_share.setOnClickListener(this);
        recognize_result = findViewById(R.id.recognize_result);

        // Must be read before updatePlayerShow below, because the player is built from this path.
        audioFilePath = getIntent().getStringExtra("audioFilePath");

        audioText = getIntent().getStringExtra("audioText");
        if (TextUtils.isEmpty(audioText)) {
            audioText = "";
        }
        recognize_result.setText(audioText);

        // Puts the cursor after the last character so typing continues the transcript.
        recognize_result.setSelection(recognize_result.getText().length());

        // The title shows the bare file name, e.g. "/sdcard/rec/meeting.mp3" becomes "meeting".
        tv_title.setText(getNameByFile(audioFilePath));
        // Relies on seek_bar, tv_start and tv_end having been found above and on audioFilePath
        // being set.
        updatePlayerShow();
        scrollView_recognize_result= findViewById(R.id.scrollView_recognize_result);
        // The listener is never removed, so it fires after every layout pass; posting the scroll
        // defers it until layout has finished, which keeps the long transcript scrolled to its
        // end, including when edits make it grow.
        scrollView_recognize_result.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView_recognize_result.post(new Runnable() {
                    public void run() {
                        scrollView_recognize_result.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        String tokenId = sps.getPreferenceValue(
                "tokenid", "");
        String myPhone = sps.getPreferenceValue(
                "userPhone", "");
        switch (v.getId()) {
            case R.id.iv_back:
                ResultActivity.this.finish();
                break;
            case R.id.iv_player:
                // noDoubleClick filters rapid repeated taps so one burst cannot start and pause
                // the player several times.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // isPlaying and the icon are flipped before the player call; an exception from
                    // Pause or Play is only printed and the flipped state is kept.
                    if (isPlaying) {// 暂停播放
                        isPlaying = false;
                        iv_player.setImageResource(R.drawable.ic_start_play);
                        try {
                            mMyMusicPlayer.Pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {// 开始播放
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
            case R.id.iv_rename:
                Log.e("xxx", "audioFilePath===>" + audioFilePath);
                // The dialog is given the current path and reports the new path and name through
                // onSuccess.
                final InputDialog inputDialog = new InputDialog(this, audioFilePath);
                inputDialog.setOnButtonClickListener(new InputDialog.OnButtonClickListener() {
                    @Override
                    public void onCancel() {
                        inputDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String newFilePath, String name) {
                        Log.e("xxx", "newFilePath===>" + newFilePath);
                        // Only the path and the title change here; the dialog itself is dismissed
                        // by either callback.
                        audioFilePath = newFilePath;
                        tv_title.setText(getNameByFile(newFilePath));
                        inputDialog.dismiss();
                    }
                });
                inputDialog.show();
                break;
            case R.id.ll_cut:
                // The cut screen receives whatever path is current, including a renamed one.
                Intent cut = new Intent(this, AudioCutActivity.class);
                cut.putExtra("audioFilePath", audioFilePath);
                startActivity(cut);

                break;
            case R.id.ll_trans:
                Intent myintent = new Intent(this, TextFanYiActivity.class);
                // This sends the current contents of the edit field, as copy and export do.
                myintent.putExtra("fanyi_content", recognize_result.getText().toString());
                startActivity(myintent);
                break;
            case R.id.ll_copy:
                // Gate shared by copy, share and export: with isShowAd false the action runs
                // directly; with it true the trimmed "vipState" must equal "1", so " 1 " passes
                // while "0" or a missing value ("") opens the VIP dialog.
                if(ZZApplication.isShowAd){
                    if ("1".equals(sps.getPreferenceValue(
                            "vipState", "").trim())){
                        copyContent();
                    }else{
                        showNormalDialog2("开通VIP会员，解锁功能");
                    }
                }else{
                    copyContent();
                }

                break;
            case R.id.ll_share:
                if(ZZApplication.isShowAd){
                    if ("1".equals(sps.getPreferenceValue(
                            "vipState", "").trim())){
                        // Shares the audio file itself; the text export below goes through doShare
                        // instead.
                        shareFile(audioFilePath);
                    }else{
                        showNormalDialog2("开通VIP会员，解锁功能");
                    }
                }else{
                    shareFile(audioFilePath);
                }
                break;
            case R.id.ll_export_txt_and_share:
                if(ZZApplication.isShowAd) {
                    if ("1".equals(sps.getPreferenceValue(
                            "vipState", "").trim())){
                        // Writes the edited text to a file first, then shares that file.
                        doShare();
                    }else{
                        showNormalDialog2("开通VIP会员，解锁功能");
                    }
                }else {
                    doShare();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a non-cancelable prompt whose positive button opens VipPayActivity; the negative
     * button's empty listener still closes the dialog, since AlertDialog dismisses itself on any
     * button press.
     */
    private void showNormalDialog2(String msg) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        // Back presses and outside touches are ignored, so the user must pick one of the two
        // buttons.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myintent = new Intent(ResultActivity.this,VipPayActivity.class);
                        startActivity(myintent);
                        dialog.dismiss();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }
    /**
     * Maps a request code to a call on action; only code 98 fetches the federation token, and any
     * other code returns null, which onSuccess skips.
     */
    @Override
    public Object doInBackground(int requestCode, String id)
            throws HttpException {
        Object result = null;
        switch (requestCode) {
            case 98:
                result = action.getTencentFederationToken();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result skips all handling, including the progress-dialog dismissal done inside
        // case 98.
        if (result != null) {
            switch (requestCode) {
                case 98:
                    DialogMaker.dismissProgressDialog();
                    try {
                        String json = (String) result;
                        JSONObject response = new JSONObject(
                                json);
                        // Only code 200 is treated as success; any other code shows the server's
                        // "message" text as a toast.
                        if (response.getInt("code") == 200) {
                            String serData = response.getString("data");
                            try {
                                // If decryption throws, serData keeps the raw Base64 string and
                                // the JSON parse below then runs on that string.
                                serData = AES.decryptFromBase64(serData,
                                        "AES_KEY_PLACEHOLDER");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONObject serDataJsonObject = new JSONObject(
                                    serData);
                            // The three credential strings are read only when a "Credentials"
                            // object is present; a missing field throws JSONException, which is
                            // caught and printed by the outer catch.
                            if (serDataJsonObject.has("Credentials")) {
                                JSONObject Credentials = serDataJsonObject.getJSONObject("Credentials");
                                String Token = Credentials.getString("Token");
                                String TmpSecretId = Credentials.getString("TmpSecretId");
                                String TmpSecretKey = Credentials.getString("TmpSecretKey");
                            }
                        } else {
                            Toast.makeText(
                                    this,
                                    response.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Any failure, for any request code, just closes the progress dialog.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Strips the last extension: "a.b.mp3" gives "a.b". The name must contain a dot; with none,
     * lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    public String getNameByFile(String filepath) {
        File mfile = new File(filepath);
        String name = mfile.getName();
        name = name.substring(0, name.lastIndexOf("."));
        return name;
    }

    /**
     * Copies the current, trimmed edit-field text, not the original Intent text, and an empty
     * field copies an empty string.
     */
    public void copyContent() {
        String audioTextNow = recognize_result.getText().toString().trim();
        if (TextUtils.isEmpty(audioTextNow)) {
            audioTextNow = "";
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData myClip = ClipData.newPlainText("Label", audioTextNow);
        cm.setPrimaryClip(myClip);
        Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
    }

    /**
     * 调用系统Intent分享文件的方法
     */
    public void doShare() {
        // Exports the edited text with surrounding whitespace trimmed, so an all-blank field
        // produces an empty file.
        String audioTextNow = recognize_result.getText().toString().trim();
        if (TextUtils.isEmpty(audioTextNow)) {
            audioTextNow = "";
        }
        FileUtils fileUtils = new FileUtils();
        // Naming by the current millisecond count keeps exports apart, e.g. 123456789 gives
        // "123456789.txt".
        String filename =  System.currentTimeMillis() + "";
        filename = filename + ".txt";
        // The export folder sits in the app-specific external files directory under the
        // ZZApplication.platSign subfolder, and is created before the file is created and written.
        String filepath = getExternalFilesDir(null).getAbsolutePath() + File.separator + ZZApplication.platSign;
        fileUtils.mkdir(filepath);
        fileUtils.createFile(filepath, filename);
        fileUtils.writeFile(filepath, filename, audioTextNow, false);
        // The ".txt" suffix makes shareFile choose the text/plain type.
        shareFile(filepath + File.separator + filename);
    }


    /**
     * 调用系统Intent分享文件的方法
     */
    public void shareFile(String filePath) {
        // Shares only an existing file; a missing one gives a toast and no chooser.
        File audioEntityShare = new File(filePath);
        if (audioEntityShare.exists()) {
            Intent it = new Intent("android.intent.action.SEND");
            if (Build.VERSION.SDK_INT >= 24) {
                Uri contentUri = FileProvider.getUriForFile(ResultActivity.this, "com.zalvitro.audioedit.provider", audioEntityShare);
                it.putExtra(Intent.EXTRA_STREAM, contentUri);
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioEntityShare));
            }
            it.setType(filePath.endsWith(".txt") ? "text/plain" : "audio/*");
            // setFlags replaces every flag set so far, including the read grant added in the API
            // 24 branch, which is why the grant is added again on the next line.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(it, "分享文件"));
        } else {
            Toast.makeText(this, "分享文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True while the button shows the stop icon; set by onClick and cleared by onCompletion.
     */
    boolean isPlaying = false;

    /**
     * Builds the player for the current audioFilePath with this activity as listener, then
     * attaches the seek-bar handler that keeps both time labels in step.
     */
    public void updatePlayerShow() {
        mMyMusicPlayer = new MyMusicPlayer(this, audioFilePath, seek_bar,
                this);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Both labels are recomputed from the player, not from the progress argument; a
                // 125000 ms duration becomes 125 seconds before calculateTime formats it.
                int Tminute_total = mMyMusicPlayer.getDuration() / 1000;
                int currentPosition = mMyMusicPlayer.getCurrentPosition();
                int current = currentPosition / 1000;
                tv_start.setText(mMyMusicPlayer.calculateTime(current));
                tv_end.setText(mMyMusicPlayer.calculateTime(Tminute_total));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {// 开始拖动
                // Tells the player a drag is in progress; it is cleared again when the finger
                // lifts.
                mMyMusicPlayer.setSeekbarChaning(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {// 停止拖动
                // 让当前歌曲播放进度变成当前条的进度
                mMyMusicPlayer.setSeekbarChaning(false);
                // Seeks to the bar's progress, then refreshes the start label with formattime on
                // the raw millisecond position rather than calculateTime on seconds.
                mMyMusicPlayer.setSeekto(seekBar.getProgress());
                tv_start.setText(mMyMusicPlayer
                        .formattime(mMyMusicPlayer.getCurrentPosition()));
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Release is wrapped so a player error cannot stop super.onDestroy from running.
        try {
            mMyMusicPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onMyPrepared() {
        // Once prepared, the end label shows the total length and the start label the current
        // position, both converted from milliseconds to seconds first.
        DialogMaker.dismissProgressDialog();
        tv_end.setText(mMyMusicPlayer.calculateTime(mMyMusicPlayer.getDuration() / 1000));
        tv_start.setText(mMyMusicPlayer.calculateTime(mMyMusicPlayer.getCurrentPosition() / 1000));
    }

    @Override
    public void onCompletion() {
        // Resets to the stopped state and rewinds to 0, so the next tap on the play button starts
        // from the beginning.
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
        // A player that fails to initialize only closes the progress dialog; the button state is
        // left as it is.
        DialogMaker.dismissProgressDialog();
    }

    @Override
    public void onPlayError() {
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Builds a bottom sheet showing the entity's title; the close icon and both buttons all just
     * dismiss it.
     */
    private void initSheetDialog(final AudioEntity mAudioEntity) {
        View view = View.inflate(this,
                R.layout.bottomsheet_input_dialog, null);
        ImageView dialog_bottomsheet_manger = view
                .findViewById(R.id.dialog_bottomsheet_manger);
        dialog_bottomsheet_manger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null)
                    bottomSheetDialog.dismiss();
            }
        });
        TextView tv_file_name = (TextView) view
                .findViewById(R.id.tv_file_name);
        tv_file_name.setText(mAudioEntity.getTitle());
        Button tv_cancel = (Button) view.findViewById(R.id.tv_cancel);
        Button tv_ok = (Button) view.findViewById(R.id.tv_ok);
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null)
                    bottomSheetDialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null)
                    bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog = new BottomSheetDialog(this,
                R.style.dialog_default_style);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.getWindow().setWindowAnimations(
                R.style.DialogAnimation); // 添加动画
        // BottomSheetBehavior.from needs the sheet's parent view, which exists only after
        // setContentView has attached the layout.
        mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
        mDialogBehavior
                .setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet,
                                               int newState) {
                        // When the sheet is dragged fully away, the dialog is dismissed and the
                        // state reset to collapsed so the sheet does not stay hidden the next time
                        // this dialog is shown.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            bottomSheetDialog.dismiss();
                            mDialogBehavior
                                    .setState(BottomSheetBehavior.STATE_COLLAPSED);// 再设置回原来状态
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet,
                                        float slideOffset) {
                    }
                });
    }
}
