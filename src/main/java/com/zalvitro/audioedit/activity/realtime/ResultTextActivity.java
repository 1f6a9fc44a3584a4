/*
 * Shows the recognized text for one audio file in an editable field, plays that audio with a seek
 * bar, and offers cut, rename, translate, copy, export-to-txt-and-share and audio share actions.
 * onCreate reads the path and text from the intent extras and stores a text record when the helper
 * finds none for the path. It then builds the MyMusicPlayer through initSeekBar, and the player
 * calls back into onPrepared2, onPlaybackCompleted and onPlaybackError. The seek bar listener
 * reads that same player to keep the two time labels current, and the playing flag tracks the play
 * button icon across clicks and completion. When ZZApplication.isReady is true, translate, copy,
 * export, share and text editing need the stored vipState preference to equal "1"; otherwise a
 * dialog offers VipPayActivity.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.util.AES;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.FileUtils;
import com.zalvitro.audioedit.util.MyMusicPlayer;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.local.DBAudio2TextHelper;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zalvitro.audioedit.widgets.InputDialog;

import java.io.File;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for every action view and is passed to MyMusicPlayer as
 * its listener, so the playback callbacks arrive on this instance.
 */
public class ResultTextActivity extends BaseActivity implements View.OnClickListener, MyMusicPlayer.OnMyPreparedListener {
    public ImageView backView;
    public TextView titleView;
    public ImageView renameView;
    public ImageView playerButton;
    public SeekBar seekBar;
    public LinearLayout cutLayout;
    public LinearLayout transLayout;
    public LinearLayout copyLayout;
    public LinearLayout shareLayout;
    public LinearLayout exportShareLayout;


    /**
     * Set from the intent extra in onCreate and replaced after a rename; the title, database
     * lookup, player, cut and share actions all read it.
     */
    public String audioFilePath = "";//音频文件路径
    /**
     * Normalized to an empty string in onCreate when the extra is missing, so setText and
     * insertRecord receive "" rather than null.
     */
    public String audioText = "";
    public MyMusicPlayer player;
    /**
     * True while the button shows the stop icon; flipped by iv_player clicks and cleared in
     * onPlaybackCompleted.
     */
    public boolean playing = false;
    public TextView startTimeView;
    public TextView endTimeView;


    public BottomSheetBehavior bottomSheetBehavior;
    public DBAudio2TextHelper dbHelper;
    /**
     * Read through getBottomSheetDialog by SheetDismissListener, which checks it for null before
     * dismissing, and by SheetHiddenCallback.
     */
    public BottomSheetDialog bottomSheetDialog;


    //编辑框
    public EditText resultEdit;



    /**
     * Holds the vipState value that gates the actions in onClick and the editing state in
     * onResume.
     */
    public SharedPreferencesSettings prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        dbHelper = new DBAudio2TextHelper(this);
        prefs = new SharedPreferencesSettings(this);


        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);

        renameView = findViewById(R.id.iv_rename);
        renameView.setOnClickListener(this);

        playerButton = findViewById(R.id.iv_player);
        playerButton.setOnClickListener(this);
        seekBar = findViewById(R.id.seek_bar);

        startTimeView = findViewById(R.id.tv_start);

        endTimeView = findViewById(R.id.tv_end);
        cutLayout = findViewById(R.id.ll_cut);
        transLayout = findViewById(R.id.ll_trans);
        copyLayout = findViewById(R.id.ll_copy);
        shareLayout = findViewById(R.id.ll_share);
        exportShareLayout = findViewById(R.id.ll_export_txt_and_share);
        cutLayout.setOnClickListener(this);
        transLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        exportShareLayout.setOnClickListener(this);



        resultEdit = findViewById(R.id.recognize_result);




        // getStringExtra returns null for an absent extra; only audioText is normalized below.
        audioFilePath = getIntent().getStringExtra("audioFilePath");
        audioText = getIntent().getStringExtra("audioText");
        if (TextUtils.isEmpty(audioText)) {
            audioText = "";
        }

        // A record is inserted only when none exists for this path, so reopening the same file
        // adds no duplicate; the inserted text is the intent text, with type "text".
        if (dbHelper.queryByFilePath(audioFilePath) == null) {
            dbHelper.insertRecord(audioFilePath, audioText, "text");
        }
        resultEdit.setText(audioText);
        // Moves the cursor after the last character so typing continues at the end of the
        // recognized text.
        resultEdit.setSelection(resultEdit.getText().length());

        // Only the last path segment is shown, e.g. a path ending in /rec/a1.m4a gives the title
        // a1.m4a.
        titleView.setText(new File(audioFilePath).getName());
        // Runs after audioFilePath is assigned, because the player is constructed from that path.
        initSeekBar();

        ScrollView scrollView = findViewById(R.id.scrollView_recognize_result);

    }

    /**
     * Static accessors let the listeners and the nested classes reach fields through an explicit
     * activity reference.
     */
    public static TextView getTitleView(ResultTextActivity activity) {
        return activity.titleView;
    }


    /**
     * Returns the value just assigned; the rename callback ignores the return value.
     */
    public static String setAudioFilePath(ResultTextActivity activity, String path) {
        activity.audioFilePath = path;
        return activity.audioFilePath;
    }


    public static BottomSheetDialog getBottomSheetDialog(ResultTextActivity activity) {
        return activity.bottomSheetDialog;
    }

    public static BottomSheetBehavior getBottomSheetBehavior(ResultTextActivity activity) {
        return activity.bottomSheetBehavior;
    }



    public static MyMusicPlayer getPlayer(ResultTextActivity activity) {
        return activity.player;
    }

    public static TextView getStartTimeView(ResultTextActivity activity) {
        return activity.startTimeView;
    }

    public static TextView getEndTimeView(ResultTextActivity activity) {
        return activity.endTimeView;
    }

    /**
     * 复制文本到剪贴板
     */
    public void copyText() {
        // Trimmed, so leading and trailing whitespace is not copied; an empty field still places
        // an empty plain-text clip on the clipboard.
        String copyContent = resultEdit.getText().toString().trim();
        if (TextUtils.isEmpty(copyContent)) {
            copyContent = "";
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", copyContent);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
    }

    /***
     *导出文本TXT文件并分享
     */
    public void exportAndShareText() {
        String copyContent = resultEdit.getText().toString().trim();
        if (TextUtils.isEmpty(copyContent)) {
            copyContent = "";
        }
        FileUtils util = new FileUtils();
        // The current time in milliseconds names each export, so repeated exports create separate
        // files instead of overwriting one.
        String fileName = System.currentTimeMillis() + "";
        String saveFileName = fileName + ".txt";
        // Exports go into the app-specific external files directory, under the subfolder named by
        // ZZApplication.recordTextFileName.
        String saveFilePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + ZZApplication.recordTextFileName;
        util.createDirectory(saveFilePath);
        util.createFileInDirectory(saveFilePath, saveFileName);
        util.writeLineToFile(saveFilePath, saveFileName, copyContent, false);
        // Built from the same directory and file name used to write the text, so shareFile finds
        // the file that was just created.
        String shareFilePath = saveFilePath + File.separator + saveFileName;
        shareFile(shareFilePath);
    }


    /**
     * 分享文件
     */
    public void shareFile(String filePath) {
        File file = new File(filePath);
        // A missing file shows a toast and no share intent is sent.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //将file转换成uri
                //授予目录临时共享权限
                String authority = "com.zalvitro.audioedit.provider";
                Uri uri = FileProvider.getUriForFile(this, authority, file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri uri = Uri.fromFile(file);
                // 分享单个文件
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            intent.setType("text/plain");
            // setFlags replaces every flag set so far, including the read grant added in the API
            // 24 branch, which is why the grant is added again on the next line.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "分享文件"));
        } else {
            Toast.makeText(this, "分享文件不存在", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Not cancelable, so only the two buttons close it; the positive button opens VipPayActivity,
     * and the negative button relies on the dialog dismissing itself after the click.
     */
    public final void showVipDialog(String tipMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(tipMessage);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent1 = new Intent(ResultTextActivity.this, VipPayActivity.class);
                startActivity(intent1);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // 用户取消按钮，dialog消失
            }
        });
        builder.show();
    }


    //使用MyMusicPlayer时初始化进度
    public void initSeekBar() {
        // The activity is passed as the listener, so onPrepared2, onPlaybackCompleted and
        // onPlaybackError run here; the seek bar is handed to the player as well.
        player = new MyMusicPlayer(this, audioFilePath, seekBar, this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Duration is reduced to whole seconds right away, while the position stays in
                // milliseconds until the next line divides it, e.g. 125400 ms gives 125 s and
                // 61999 ms shows as 61 s.
                int allTime = getPlayer(ResultTextActivity.this).getDuration() / 1000;
                int currentTimeMilliSeconds = getPlayer(ResultTextActivity.this).getCurrentPosition2();
                getStartTimeView(ResultTextActivity.this).setText(getPlayer(ResultTextActivity.this).formatSeconds(currentTimeMilliSeconds / 1000));
                getEndTimeView(ResultTextActivity.this).setText(getPlayer(ResultTextActivity.this).formatSeconds(allTime));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While seeking is true the player is told a drag is in progress; the position
                // only changes on release.
                getPlayer(ResultTextActivity.this).setSeeking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getPlayer(ResultTextActivity.this).setSeeking(false);
                // The bar's progress is passed straight to seekTo, so it uses the same unit the
                // player uses for the bar.
                getPlayer(ResultTextActivity.this).seekTo(seekBar.getProgress());
                // This label uses formatMillis on the raw position, while onProgressChanged and
                // onPrepared2 use formatSeconds on a value divided by 1000.
                getStartTimeView(ResultTextActivity.this).setText(getPlayer(ResultTextActivity.this).formatMillis(getPlayer(ResultTextActivity.this).getCurrentPosition2()));
            }
        });

    }

    @Override
    public void onPrepared2() {
        // Closes the loading dialog and fills both time labels once the duration is known.
        DialogMaker.dismissDialog();
        endTimeView.setText(player.formatSeconds(player.getDuration() / 1000));
        startTimeView.setText(player.formatSeconds(player.getCurrentPosition2() / 1000));
    }

    @Override
    public void onPlaybackError() {
        // Only closes the loading dialog; the labels and the playing flag are left as they are.
        DialogMaker.dismissDialog();
    }

    @Override
    public void onPlaybackCompleted() {
        // Flag and icon are reset first so the screen shows the idle state even if pause or seek
        // throws; each call has its own try, so a failing pause still rewinds to 0.
        playing = false;
        playerButton.setImageResource(R.drawable.ic_start_play);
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

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Only request code 98 makes a call; any other code yields null, which onSuccess ignores.
        switch (requestCode) {
            case 98:
                return action.getTencentFederationToken();
            default:
                return null;
        }
    }

    @Override
    public void onLoadFailed() {
        DialogMaker.dismissDialog();
    }


    @Override
    public void onSuccess(int requestCode, Object result) {
        // Null results, including those for codes doInBackground does not handle, return here
        // before any dialog is dismissed.
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case 98:
                DialogMaker.dismissDialog();
                try {
                    // The response is JSON with an int code: 200 carries an encrypted data field,
                    // and any other code shows the message field as a toast. Cast and parse
                    // failures are caught and printed below.
                    String resultString = (String) result;
                    JSONObject jObject = new JSONObject(resultString);
                    int code = jObject.getInt("code");
                    if (code == 200) {
                        String data_decode = jObject.getString("data");
                        try {
                            // If decryption throws, data_decode keeps the raw string, which the
                            // next line then parses as JSON; a parse failure lands in the outer
                            // catch.
                            data_decode = AES.decrypt(data_decode, "YOUR_AES_KEY_16B");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject jObject_data_decode = new JSONObject(data_decode);
                        // getString throws JSONException when Token, TmpSecretId or TmpSecretKey
                        // is missing, and the outer catch prints it.
                        if (jObject_data_decode.has("Credentials")) {
                            JSONObject jObject_credentials = jObject_data_decode.getJSONObject("Credentials");
                            jObject_credentials.getString("Token");
                            jObject_credentials.getString("TmpSecretId");
                            jObject_credentials.getString("TmpSecretKey");
                        }
                    } else {
                        Toast.makeText(this, jObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int error, Object result) {
        DialogMaker.dismissDialog();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        prefs.getString("tokenid", "");
        prefs.getString("userPhone", "");
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_player:
                // Taps that the util rejects leave the playing state and the icon unchanged.
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    // Flag and icon switch before the player call, so if pause or play throws the
                    // flag has still flipped.
                    if (playing) {
                        playing = false;
                        playerButton.setImageResource(R.drawable.ic_start_play);
                        try {
                            player.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        playing = true;
                        playerButton.setImageResource(R.drawable.ic_stop_play);
                        try {
                            player.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.iv_rename:
                // The dialog starts from the current path; onRenamed stores the new path, so later
                // cut and share actions use the renamed file.
                InputDialog dialog2 = new InputDialog(this, audioFilePath);
                dialog2.setOnButtonClickListener(new InputDialog.OnButtonClickListener() {
                    @Override
                    public void onCancel() {
                        dialog2.dismiss();
                    }

                    @Override
                    public void onRenamed(String path, String name) {
                        ResultTextActivity.setAudioFilePath(ResultTextActivity.this, path);
                        ResultTextActivity.this.getTitleView(ResultTextActivity.this).setText(new File(path).getName());
                        dialog2.dismiss();
                    }
                });
                dialog2.show();
                break;

            case R.id.ll_cut://剪辑
                CommonUtil.startAudioCut(ResultTextActivity.this, audioFilePath);
                break;
            case R.id.ll_trans:


                // Shared gate for translate, copy, export and share. When ZZApplication.isReady is
                // true, the trimmed vipState preference must equal "1", and a missing value
                // defaults to "" and fails the check. When isReady is false, the action runs with
                // no check.
                if (ZZApplication.isReady) {
                    String membershipActivations = prefs.getString("vipState", "").trim();
                    if ("1".equals(membershipActivations)) {
                        intent = new Intent(ResultTextActivity.this, TextFanYiActivity.class);
                        // The translation screen receives the current contents of resultEdit, as
                        // copy and export do.
                        intent.putExtra("fanyi_content", resultEdit.getText().toString());
                        startActivity(intent);
                    } else {
                        showVipDialog("开通VIP会员，解锁功能");
                    }
                } else {
                    // Uses the same extra key as the VIP branch, so TextFanYiActivity receives the
                    // same input either way.
                    intent = new Intent(ResultTextActivity.this, TextFanYiActivity.class);
                    intent.putExtra("fanyi_content", resultEdit.getText().toString());
                    startActivity(intent);
                }

                break;
            case R.id.ll_copy://复制文本
                if (ZZApplication.isReady) {
                    String beanMembershipActivations = prefs.getString("vipState", "").trim();
                    if ("1".equals(beanMembershipActivations)) {
                        //复制
                        copyText();
                    } else {
                        showVipDialog("开通VIP会员，解锁功能");
                    }
                } else {
                    //复制
                    copyText();
                }
                break;
            case R.id.ll_export_txt_and_share://导出txt文件分享
                if (ZZApplication.isReady) {
                    String beanMembershipActivations = prefs.getString("vipState", "").trim();
                    if ("1".equals(beanMembershipActivations)) {
                        exportAndShareText();
                    } else {
                        showVipDialog("开通VIP会员，解锁功能");
                    }
                } else {
                    exportAndShareText();
                }
                break;

            // Shares the audio file at audioFilePath, not the text, behind the same gate.
            case R.id.ll_share:
                if (ZZApplication.isReady) {
                    String beanMembershipActivations = prefs.getString("vipState", "").trim();
                    if ("1".equals(beanMembershipActivations)) {
                        CommonUtil.shareAudio(ResultTextActivity.this, audioFilePath);
                    } else {
                        showVipDialog("开通VIP会员，解锁功能");
                    }
                } else {
                    CommonUtil.shareAudio(ResultTextActivity.this, audioFilePath);
                }

                break;
            default:
                break;

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The same gate decides whether the text can be edited. It is checked on every resume, so
        // a vipState that changed to "1" while the screen was away takes effect without recreating
        // the activity.
        if (ZZApplication.isReady) {
            String beanMembershipActivations = prefs.getString("vipState", "").trim();
            if ("1".equals(beanMembershipActivations)) {
                resultEdit.setEnabled(true);
                resultEdit.setClickable(true);

            } else {
                resultEdit.setEnabled(false);
                resultEdit.setClickable(false);
            }
        } else {
            resultEdit.setEnabled(true);
            resultEdit.setClickable(true);

        }

    }


    @Override
    public void onDestroy() {
        // Released before super.onDestroy; the catch covers a player that throws on release.
        try {
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Click listener that dismisses the activity's bottom sheet dialog when one exists; the
     * constructor is package-private.
     */
    public static class SheetDismissListener implements View.OnClickListener {
        public ResultTextActivity activity;

        SheetDismissListener(
                ResultTextActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if (ResultTextActivity.getBottomSheetDialog(this.activity) != null) {
                ResultTextActivity.getBottomSheetDialog(this.activity).dismiss();
            }
        }
    }

    /**
     * Once the sheet reaches the hidden state, it dismisses the dialog and puts the behavior back
     * to collapsed so it is not left hidden.
     */
    public static class SheetHiddenCallback extends BottomSheetBehavior.BottomSheetCallback {
        public ResultTextActivity activity;

        SheetHiddenCallback(
                ResultTextActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                ResultTextActivity.getBottomSheetDialog(this.activity).dismiss();
                ResultTextActivity.getBottomSheetBehavior(this.activity).setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }
}
