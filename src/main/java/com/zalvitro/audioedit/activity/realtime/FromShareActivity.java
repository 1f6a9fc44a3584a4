/*
 * Opens an audio file shared into the app through VIEW, SEND or SEND_MULTIPLE intents and resolves
 * it to a filesystem path. It then either closes on an unsupported extension or sets up a
 * MyMusicPlayer bound to the seek bar and time labels. The cut, format and speech-to-text buttons
 * require a stored token and phone, and request storage permissions on Android M and later. They
 * then go through convertAudio, which, when ZZApplication.isReady is true, counts uses in
 * DBCountHelper and sends users past two uses without vipState "1" to the VIP dialog. Format
 * conversion shows DialogMaker's progress dialog, and the processing flag links it to
 * onProgressKey, so that a second back press within one second cancels FFmpeg.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.util.AES;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.FileSizeUtil;
import com.zalvitro.audioedit.util.MyMusicPlayer;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.UriUtils;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnMyPreparedListener so the player reports prepare, completion and failure back here,
 * and answers the doInBackground, onSuccess and onFailure request cycle using the inherited action
 * field.
 */
public class FromShareActivity extends BaseActivity implements View.OnClickListener, MyMusicPlayer.OnMyPreparedListener {
    public ImageView backButton,playButton,renameButton;//返回按钮
    public TextView titleView, startTimeView, endTimeView, cutView, formatView, audioToTextView;//标题
    public SeekBar seekBar;
    /**
     * The activity's own horizontal dialog, created in onCreate; conversion progress itself is
     * shown in DialogMaker's dialog.
     */
    public ProgressDialog progressDialog;
    public MyMusicPlayer musicPlayer;
    /**
     * True while a format conversion is running; onProgressKey intercepts back presses only while
     * it is set.
     */
    public boolean processing = false;
    /**
     * Time in milliseconds of the last back press that showed the cancel hint; it starts at 0, so
     * the first press always only warns.
     */
    public long lastBackPressTime;
    /**
     * Mirrors the play button; it is flipped before the player is called and reset when playback
     * completes.
     */
    public boolean playing = false;
    public SharedPreferencesSettings preferences;
    public DBCountHelper countHelper;
    /**
     * Stays empty when the intent carries no usable URI.
     */
    public String audioPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_from_share);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
        StatusBarCompat.setLightStatusBar(this);

        preferences = new SharedPreferencesSettings(this);
        countHelper = new DBCountHelper(this);

        backButton = (ImageView) this.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        renameButton = (ImageView) this.findViewById(R.id.iv_rename);
        renameButton.setOnClickListener(this);

        playButton = (ImageView) this.findViewById(R.id.iv_player);
        playButton.setOnClickListener(this);
        seekBar = (SeekBar) this.findViewById(R.id.seek_bar);
        startTimeView = (TextView) this.findViewById(R.id.tv_start);
        endTimeView = (TextView) this.findViewById(R.id.tv_end);

        cutView = (TextView) this.findViewById(R.id.tv_cut);
        formatView = (TextView) this.findViewById(R.id.tv_audio_format);
        audioToTextView = (TextView) this.findViewById(R.id.tv_audio2txt);
        cutView.setOnClickListener(this);
        formatView.setOnClickListener(this);
        audioToTextView.setOnClickListener(this);

        // The dismiss listener clears processing; the key listener is attached separately because
        // createProgressDialog takes only the dismiss listener.
        progressDialog = createProgressDialog(this, "音频转格式中..", true, this::onProgressDismissed);
        progressDialog.setOnKeyListener(this::onProgressKey);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // VIEW takes the URI from getData, and SEND_MULTIPLE falls back to the first entry of the
        // stream list extra. They need a non-null MIME type to be handled at all.
        if ((Intent.ACTION_VIEW.equals(action) || "android.intent.action.SEND_MULTIPLE".equals(action)) && type != null) {
            Uri stream = intent.getData();
            if (null == stream && Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (streams != null && !streams.isEmpty()) {
                    stream = streams.get(0);
                }
            }
            if (null != stream) {
                audioPath = UriUtils.getPath(this, stream);
            }
        }

        // SEND reads EXTRA_STREAM only for audio/ types; any other type leaves mUri null, and
        // onCreate returns before the title and player are set up.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri mUri = null;
            if (type.startsWith("audio/")) {
                mUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else if (type.startsWith("video/")) {
            } else if (type.startsWith("*/")) {
            }
            if (mUri == null) {
                return;
            }
            audioPath = UriUtils.getPath(this, mUri);
        }

        titleView.setText(getFileName(audioPath));
        // The extension is the text after the last dot, matched in upper case: /sdcard/a.b.Mp3
        // splits into [/sdcard/a, b, Mp3], becomes mp3 and is checked as MP3. A path with no dot
        // is treated as its own extension.
        String[] fixFormatArray = audioPath.split("\\.");
        String fixFormat = fixFormatArray[fixFormatArray.length - 1].toLowerCase();
        ArrayList<String> numberFormatList = CommonUtil.getSupportedFormats();
        if (!numberFormatList.contains(fixFormat.toUpperCase())) {
            // An unsupported format gets a non-cancelable dialog whose only button finishes the
            // activity, so initPlayer is never called and musicPlayer stays null.
            AlertDialog.Builder builder = new AlertDialog.Builder(FromShareActivity.this);
            builder.setTitle("提示");
            builder.setMessage(getString(R.string.support_audio_format));
            builder.setCancelable(false);
            builder.setPositiveButton("关闭页面", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        } else {
            initPlayer();//初始化音频播放器
        }

    }

    @Override
    public void onClick(View v) {
        // Token and phone are read again on every click, so a login completed in another screen
        // counts on the next tap.
        String token = preferences.getString("tokenid", "");
        String phone = preferences.getString("userPhone", "");
        switch (v.getId()) {
            case R.id.iv_back://页面返回结束
                finish();
                break;
            case R.id.iv_player://播放暂停音频
                // The state flips first, so the icon shows the new state even when play or pause
                // throws.
                playing = !playing;
                if (playing) {
                    playButton.setImageResource(R.drawable.ic_stop_play);
                    try {
                        musicPlayer.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    playButton.setImageResource(R.drawable.ic_start_play);
                    try {
                        musicPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_audio2txt://音频转文字
                // A missing token or phone opens the login screen instead, and the tapped action
                // is not started.
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        final EasyPermission easyPermission = EasyPermission.build();
                        easyPermission.setContext(this);
                        // All three actions use request code 1001; each builds its own
                        // EasyPermission with its own result callback.
                        easyPermission.mRequestCode(1001);
                        String[] permission = new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        };
                        easyPermission.mPerms(permission);
                        easyPermission.setAutoOpenAppDetails(true);
                        {
                            String title = "权限使用说明";
                            String content = "1.访问共享媒体库,获取音频文件,用于音频转文字，需要使用存储权限;" +
                                    "\n" +
                                    "2.缺少权限或关闭权限,将影响功能的正常使用";
                            PermissionAlertInfo alertInfo = new PermissionAlertInfo(title, content);
                            easyPermission.mAlertInfo(alertInfo);
                        }
                        // Only a grant goes on to convertAudio, and a dismissal does nothing
                        // beyond the base behaviour. The phone is passed as convertAudio's first
                        // argument, so usage counts are keyed by it.
                        easyPermission.mResult(new EasyPermissionResult() {
                            @Override
                            public void onPermissionsAccess(int requestCode) {
                                super.onPermissionsAccess(requestCode);
                                convertAudio(phone, "2");
                            }

                            @Override
                            public void onPermissionsDismiss(int requestCode, @NonNull List<String> deniedPermissions) {
                                super.onPermissionsDismiss(requestCode, deniedPermissions);
                            }
                        });
                        easyPermission.requestPermission();
                    } else {
                        // Below Android M, storage permissions come with installation, so the
                        // action starts directly.
                        convertAudio(phone, "2");
                    }
                }
                break;
            case R.id.tv_audio_format://音频转格式
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        final EasyPermission easyPermission = EasyPermission.build();
                        easyPermission.setContext(this);
                        easyPermission.mRequestCode(1001);
                        String[] permission = new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        };
                        easyPermission.mPerms(permission);
                        easyPermission.setAutoOpenAppDetails(true);
                        {
                            String title = "权限使用说明";
                            String content = "1.访问共享媒体库,获取音频文件,用于音频格式转换，需要使用存储权限;" +
                                    "\n" +
                                    "2.缺少权限或关闭权限,将影响功能的正常使用";
                            PermissionAlertInfo alertInfo = new PermissionAlertInfo(title, content);
                            easyPermission.mAlertInfo(alertInfo);
                        }
                        easyPermission.mResult(new EasyPermissionResult() {
                            @Override
                            public void onPermissionsAccess(int requestCode) {
                                super.onPermissionsAccess(requestCode);
                                convertAudio(phone, "0");
                            }

                            @Override
                            public void onPermissionsDismiss(int requestCode, @NonNull List<String> deniedPermissions) {
                                super.onPermissionsDismiss(requestCode, deniedPermissions);
                            }
                        });
                        easyPermission.requestPermission();
                    } else {
                        convertAudio(phone, "0");
                    }
                }
                break;
            // Cut uses type "1" and the same login and permission steps as the two cases above.
            case R.id.tv_cut:
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        final EasyPermission easyPermission = EasyPermission.build();
                        easyPermission.setContext(this);
                        easyPermission.mRequestCode(1001);
                        String[] permission = new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        };
                        easyPermission.mPerms(permission);
                        easyPermission.setAutoOpenAppDetails(true);
                        {
                            String title = "权限使用说明";
                            String content = "1.访问共享媒体库,获取音频文件,用于音频裁剪，需要使用存储权限;" +
                                    "\n" +
                                    "2.缺少权限或关闭权限,将影响功能的正常使用";
                            PermissionAlertInfo alertInfo = new PermissionAlertInfo(title, content);
                            easyPermission.mAlertInfo(alertInfo);
                        }
                        easyPermission.mResult(new EasyPermissionResult() {
                            @Override
                            public void onPermissionsAccess(int requestCode) {
                                super.onPermissionsAccess(requestCode);
                                convertAudio(phone, "1");
                            }

                            @Override
                            public void onPermissionsDismiss(int requestCode, @NonNull List<String> deniedPermissions) {
                                super.onPermissionsDismiss(requestCode, deniedPermissions);
                            }
                        });
                        easyPermission.requestPermission();
                    } else {
                        convertAudio(phone, "1");
                    }
                }
                break;
        }
    }

    /**
     * convType selects the action: "0" shows the format chooser, "1" starts cutting and "2" starts
     * speech to text. filePath serves only as the DBCountHelper key; the action itself always
     * works on audioPath.
     */
    public void convertAudio(String filePath, String convType) {
        if ("0".equals(convType)) {
            // When isReady is false, the usage limit is skipped and the action starts at once.
            if (ZZApplication.isReady) {
                // A key seen for the first time gets default counts, so the get below has a stored
                // value to parse.
                if (!countHelper.hasCountRecord(filePath)) {
                    countHelper.insertDefaultCounts(filePath);
                }
                // Counts are stored as strings: a stored 2 becomes 3 and is saved, and because 3 >
                // 2 the user then needs vipState "1". The increment is saved before the VIP check,
                // so refused attempts also count.
                String currentCount = String.valueOf(Integer.parseInt(countHelper.getAudioFormatCount(filePath)) + 1);
                countHelper.setAudioFormatCount(filePath, currentCount);
                if (Integer.parseInt(currentCount) > 2) {
                    // vipState is trimmed, so a value with surrounding spaces around 1 also
                    // passes.
                    if ("1".equals(preferences.getString("vipState", "").trim())) {
                        showFormatChooser(audioPath);
                    } else {
                        showVipDialog("开通VIP会员，解锁功能");
                    }
                } else {
                    showFormatChooser(audioPath);
                }
            } else {
                showFormatChooser(audioPath);
            }
        } else if ("1".equals(convType)) {
            if (ZZApplication.isReady) {
                if (!countHelper.hasCountRecord(filePath)) {
                    countHelper.insertDefaultCounts(filePath);
                }
                String currentCount = String.valueOf(Integer.parseInt(countHelper.getAudioCutCount(filePath)) + 1);
                countHelper.setAudioCutCount(filePath, currentCount);
                if (Integer.parseInt(currentCount) > 2) {
                    if ("1".equals(preferences.getString("vipState", "").trim())) {
                        CommonUtil.startAudioCut(this, audioPath);
                    } else {
                        showVipDialog("开通VIP会员，解锁功能");
                    }
                } else {
                    CommonUtil.startAudioCut(this, audioPath);
                }
            } else {
                CommonUtil.startAudioCut(this, audioPath);
            }

        } else if ("2".equals(convType)) {
            if (ZZApplication.isReady) {
                if (!countHelper.hasCountRecord(filePath)) {
                    countHelper.insertDefaultCounts(filePath);
                }
                String currentCount = String.valueOf(Integer.parseInt(countHelper.getAudioTxtCount(filePath)) + 1);
                countHelper.setAudioTxtCount(filePath, currentCount);
                if (Integer.parseInt(currentCount) > 2) {
                    if ("1".equals(preferences.getString("vipState", "").trim())) {
                        // In every branch, speech to text refuses a file whose
                        // getFileSize(audioPath, 3) exceeds 100 before calling
                        // CommonUtil.startAudioToText.
                        if (FileSizeUtil.getFileSize(audioPath, 3) > 100) {
                            DialogMaker.dismissDialog();
                            Toast.makeText(FromShareActivity.this, "超过文件大小限制", Toast.LENGTH_SHORT).show();
                        } else {
                            CommonUtil.startAudioToText(this, audioPath);
                        }
                    } else {
                        showVipDialog("开通VIP会员，解锁功能");
                    }
                } else {
                    if (FileSizeUtil.getFileSize(audioPath, 3) > 100) {
                        DialogMaker.dismissDialog();
                        Toast.makeText(FromShareActivity.this, "超过文件大小限制", Toast.LENGTH_SHORT).show();
                    } else {
                        CommonUtil.startAudioToText(this, audioPath);
                    }
                }
            } else {
                if (FileSizeUtil.getFileSize(audioPath, 3) > 100) {
                    DialogMaker.dismissDialog();
                    Toast.makeText(FromShareActivity.this, "超过文件大小限制", Toast.LENGTH_SHORT).show();
                } else {
                    CommonUtil.startAudioToText(this, audioPath);
                }
            }
        }
    }

    /**
     * 选择待转换格式对话框
     */
    public String showFormatChooser(final String filePath) {
        // Lists every supported format except the file's own: for song.wav, WAV is left out.
        String[] fileNameSplit = filePath.split("\\.");
        String fileFormat = fileNameSplit[fileNameSplit.length - 1].toLowerCase();
        List<String> allFormats = CommonUtil.getSupportedFormats();
        String[] all = allFormats.toArray(new String[allFormats.size()]);
        List<String> otherFormats = new ArrayList<String>();
        for (int i = 0; i < all.length; i++) {
            String candidate = all[i];
            if (!candidate.equals(fileFormat.toUpperCase())) {
                otherFormats.add(candidate);
            }
        }
        final String[] formats = otherFormats.toArray(new String[otherFormats.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择目标格式类型");
        builder.setItems(formats, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                String format = formats[position];
                // The chosen format name is passed on as savePath to startFormatConversion.
                startFormatConversion(filePath, format);
            }
        });
        builder.show();
        // The returned value is always empty; the choice is acted on in the item listener.
        return "";
    }

    /**
     * 提示开通VIP会员
     */
    public final void showVipDialog(String tips) {
        // The dialog is non-cancelable, so the user must pick a button: 去开通 opens VipPayActivity
        // and 取消 only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(FromShareActivity.this);
        builder.setTitle("提示");
        builder.setMessage(tips);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(FromShareActivity.this, VipPayActivity.class);
                startActivity(intent);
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

    /*
     * 开始转换当前音频文件到指定格式
     */
    public void startFormatConversion(final String filePath, final String savePath) {
        CommonUtil.convertAudioFormat(this, filePath, savePath);
        // The shown dialog is DialogMaker's: a double back press on it cancels FFmpeg.
        processing = true;
        // Replacing the dismiss listener means that closing this dialog for any reason resets
        // processing.
        DialogMaker.progressDialog.setOnKeyListener(this::onProgressKey);
        DialogMaker.progressDialog.setOnDismissListener(this::onProgressDismissed);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that EasyPermission sees activity results for the requests it started.
        EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded with this activity so that EasyPermission can pass the grant or denial to the
        // mResult callback registered in onClick.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 返回当前文件名称
     */
    public String getFileName(String filePath) {
        // Returns the last path segment; an empty path gives an empty name.
        File file = new File(filePath);
        String fileName = file.getName();
        return fileName;
    }

    /**
     * 初始化播放器
     */
    public void initPlayer() {
        // The player gets the seek bar and this activity as its listener; the time labels are
        // first filled when onPrepared2 fires.
        musicPlayer = new MyMusicPlayer(this, audioPath, seekBar, this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Duration is in milliseconds, so 185000 gives 185 seconds for the end label; the
                // start label follows the player's current position, not the bar's progress value.
                int totalSeconds = getMusicPlayer(FromShareActivity.this).getDuration() / 1000;
                int currentProgress = getMusicPlayer(FromShareActivity.this).getCurrentPosition2();
                getStartTimeView(FromShareActivity.this).setText(getMusicPlayer(
                        FromShareActivity.this).formatSeconds(currentProgress / 1000));
                getEndTimeView(FromShareActivity.this).setText(getMusicPlayer(
                        FromShareActivity.this).formatSeconds(totalSeconds));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks the player as seeking for the whole drag; the flag is cleared before
                // seekTo on release.
                getMusicPlayer(FromShareActivity.this).setSeeking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getMusicPlayer(FromShareActivity.this).setSeeking(false);
                // The bar's progress is passed to seekTo unchanged, and the start label is then
                // redrawn with formatMillis from the position the player reports.
                int currentProgress = seekBar.getProgress();
                // 计算当前位置对应的播放时间
                getMusicPlayer(FromShareActivity.this).seekTo(currentProgress);
                String currentTimeStr = getMusicPlayer(FromShareActivity.this).formatMillis(getMusicPlayer(
                        FromShareActivity.this).getCurrentPosition2());
                getStartTimeView(FromShareActivity.this).setText(currentTimeStr);
            }
        });

    }

    @Override
    public void onPrepared2() {
        // Preparation closes any loading dialog, and both labels are written in whole seconds.
        DialogMaker.dismissDialog();
        endTimeView.setText(musicPlayer.formatSeconds(musicPlayer.getDuration() / 1000));
        startTimeView.setText(musicPlayer.formatSeconds(musicPlayer.getCurrentPosition2() / 1000));
    }

    @Override
    public void onPlaybackCompleted() {
        // Returns to the start state: paused at position 0 with the play icon. Each step has its
        // own try, so a failing pause still seeks.
        playing = false;
        playButton.setImageResource(R.drawable.ic_start_play);
        try {
            musicPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            musicPlayer.seekTo(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFailed() {
        // A load failure only closes the dialog; the play button keeps its state.
        DialogMaker.dismissDialog();
    }

    @Override
    public void onPlaybackError() {
        DialogMaker.dismissDialog();
    }

    @Override
    public void onDestroy() {
        // musicPlayer is null when the format check rejected the file, and the catch absorbs that
        // case.
        try {
            musicPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Request 98 fetches a federation token through the inherited action; other codes return
        // null, which onSuccess ignores.
        switch (requestCode) {
            case 98:
                return action.getTencentFederationToken();
            default:
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case 98:
                DialogMaker.dismissDialog();
                try {
                    String responResult = (String) result;
                    JSONObject resultObject = new JSONObject(responResult);
                    if (resultObject.getInt("code") == 200) {
                        // If decryption throws, the data string is parsed as it came.
                        String encryptedData = resultObject.getString("data");
                        String decryptedData = encryptedData;
                        try {
                            String AES_KEY = "YOUR_AES_KEY_16B"; //秘钥是16位
                            decryptedData = AES.decrypt(encryptedData, AES_KEY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject dataObject = new JSONObject(decryptedData);
                        // Token, TmpSecretId and TmpSecretKey are read from Credentials; a missing
                        // field throws a JSON exception that the outer catch prints.
                        if (dataObject.has("Credentials")) {
                            JSONObject credentials = dataObject.getJSONObject("Credentials");
                            String tencentToken = credentials.getString("Token");//腾讯云临时密钥
                            String tmpSecretId = credentials.getString("TmpSecretId");
                            String tmpSecretKey = credentials.getString("TmpSecretKey");
                        }
                    } else {
                        // A reply with any code other than 200 shows the server's message.
                        Toast.makeText(this, resultObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

        }
    }

    @Override
    public void onFailure(int requestCode, int status, Object result) {
        DialogMaker.dismissDialog();
    }

    /**
     * 创建加载进度框
     */
    public static ProgressDialog createProgressDialog(Context context, String message, boolean isHorizontal, DialogInterface.OnDismissListener dismissListener) {
        // The dialog is non-cancelable, so back alone does not close it; it dims the screen at
        // 0.15 and keeps it on while shown. Errors from the window are ignored, and the dialog is
        // still returned.
        ProgressDialog d = new ProgressDialog(context);
        d.setMessage(message);
        d.setCancelable(false);
        d.setOnDismissListener(dismissListener);
        try {
            Window w = d.getWindow();
            if (w != null) {
                w.setDimAmount(0.15f);
                w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
        }

        if (isHorizontal) {
            d.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        return d;
    }

    /**
     * Closes both dialogs, because the activity's own and DialogMaker's may each be showing.
     */
    private void dismissProgress() {
        progressDialog.dismiss();
        DialogMaker.dismissDialog();
    }

    private void onProgressDismissed(DialogInterface dialog) {
        // Clearing processing stops onProgressKey from catching back presses once the dialog is
        // gone.
        processing = false;
    }

    private boolean onProgressKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of back is handled, so one press counts once. A press at 5000 ms, more
        // than 1000 ms after the last, shows the hint and records 5000; a press at 5600 ms is 600
        // ms later and cancels FFmpeg. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && processing) {
            // Prevent Back Key From Closing ProgressDialog
            long currentBackPressTime = System.currentTimeMillis();
            if (currentBackPressTime - lastBackPressTime > 1000) {
                lastBackPressTime = currentBackPressTime;
                Toast.makeText(FromShareActivity.this, "再返回一次取消处理音频", Toast.LENGTH_SHORT).show();
            } else {
                FFmpeg.cancel();
                processing = false;
                runOnUiThread(this::dismissProgress);
            }
            return true;
        }
        // Other keys, or back while no conversion is running, fall through to the dialog's default
        // handling.
        return false;
    }

    /**
     * Static accessors that the seek bar listener uses to reach this activity's player and labels.
     */
    public static MyMusicPlayer getMusicPlayer(FromShareActivity fa) {
        return (fa).musicPlayer;
    }

    public static TextView getStartTimeView(FromShareActivity fa) {
        return (fa).startTimeView;
    }

    public static TextView getEndTimeView(FromShareActivity fa) {
        return (fa).endTimeView;
    }

    public static ProgressDialog getProgressDialog(FromShareActivity fa) {
        return (fa).progressDialog;
    }

}
