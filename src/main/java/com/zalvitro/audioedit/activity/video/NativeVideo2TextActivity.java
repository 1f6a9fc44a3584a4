/*
 * Lets a signed-in user pick one local video, pulls its audio into an mp3 with FFmpeg, uploads
 * that file to a recognition endpoint and opens ResultTextActivity with the returned text. Control
 * runs from onClick, which checks login and the free-use quota, through
 * checkPermissionAndPickVideo and openVideoPicker, to onActivityResult (request code 10), then to
 * extractAudio, its FFmpeg callback and uploadAudio. The horizontal progressDialog, isProcessing,
 * lastBackPressTime and audioFilePath are shared by the extraction callbacks and the back-key
 * handler. A global FFmpeg statistics callback drives the progress bar and is cleared in
 * onDestroy.
 */
package com.zalvitro.audioedit.activity.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.activity.realtime.ResultTextActivity;
import com.zalvitro.audioedit.util.AudioFileUtil;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.FileSizeUtil;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.UriUtils;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener; onCreate registers it on the back icon, the back area,
 * the copy button and the select-video area.
 */
public class NativeVideo2TextActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout leftBackLayout;//左侧返回按钮
    public TextView titleView;//标题
    public ImageView leftIcon;
    public TextView resultTextView;
    public Button copyButton;

    /**
     * Holds per-phone counters of video-to-text uses; onClick reads and raises the counter before
     * the picker opens.
     */
    public DBCountHelper dbCountHelper;//DBCountHelper对象
    /**
     * Supplies tokenid, userPhone and vipState, which gate login, quota and copying, and the
     * Authorization header for the upload.
     */
    public SharedPreferencesSettings settings;

    //选择文件
    public RelativeLayout selectVideoLayout;
    public RelativeLayout videoLayout;
    /**
     * Set from the first URI the picker returns, then passed to the duration check and
     * extractAudio.
     */
    public String selectedVideoPath = "";
    public String pendingInput = "";
    public String pendingQuery;

    /**
     * Time of the last back press on the progress dialog, used to detect a second press within one
     * second.
     */
    public long lastBackPressTime;
    //视频转音频
    public String audioFilePath = "";
    /**
     * Built in onCreate as a non-cancelable horizontal dialog, so the back key reaches
     * onProgressKey instead of closing it.
     */
    public ProgressDialog progressDialog;
    private Handler uiHandler = new Handler();
    /**
     * True from the start of extraction until the dialog is dismissed or the run is cancelled;
     * onProgressKey only acts while it is true.
     */
    public boolean isProcessing = false;

    /**
     * 检查权限并打开相册选择视频
     */
    public void checkPermissionAndPickVideo() {
        // Below Android M, storage permissions are granted at install, so the picker opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1001 is also the code onActivityResult forwards to
            // EasyPermissionHelper, for the return from the app-details screen.
            EasyPermission.build()
                    .setContext(this)//activity
                    .mRequestCode(1001)//请求码
                    .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)//当前向要申请的权限，可同时添加多个
                    .setAutoOpenAppDetails(true)//是否调起权限不足弹窗提示用户
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择本地视频文件,需要访问共享存储空间,从而使用存储权限；\n2.拒绝或关闭权限,将会影响功能的正常使用"))//权限说明弹窗的标题和内容
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            // The picker opens only on grant; the dismiss branch only calls the
                            // library's default handling.
                            openVideoPicker();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, @NonNull List<String> deniedPermissions) {
                            super.onPermissionsDismiss(requestCode, deniedPermissions);
                        }
                    })
                    .requestPermission();
        } else {
            openVideoPicker();
        }
    }

    public void openVideoPicker() {
        // Limits the picker to a single video, with no original-size option; the result arrives in
        // onActivityResult under request code 10.
        Matisse.from(NativeVideo2TextActivity.this)
                .choose(MimeType.ofVideo(), false) // 选择mime的类型
                .countable(true)
                .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) // 列表中缩略图的大小
                .restrictOrientation(1)
                .thumbnailScale(0.85f) // 图片缩略图比例
                .imageEngine(new GlideEngine()) // 用于加载图片的图片加载器
                .setOnSelectedListener((selectResultList, pathList) -> {
                })
                .showSingleMediaType(true)
                .originalEnable(false)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(isChecked -> {
                })
                .forResult(10); // 请求码，结果在onActivityResult中处理
    }

    @SuppressLint("SimpleDateFormat")
    public final void extractAudio(String videoPath) {
        // A video without an audio track stops here, before the dialog is shown or FFmpeg starts.
        if (!hasAudioTrack(videoPath)) {
            Toast.makeText(NativeVideo2TextActivity.this, "视频没有音频，换个视频试试", Toast.LENGTH_SHORT).show();
            return;
        }
        //创建文件路径及名称
        isProcessing = true;
        progressDialog.show();
        // Denominator for the progress percentage in the statistics callback; it must be in the
        // same unit as Statistics.getTime.
        final long duration = CommonUtil.getAudioDuration(videoPath);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String strDate = sdf.format(new Date());
        // The file name comes from the current time to the second, so two runs in the same second
        // share a path, and the -y flag makes FFmpeg overwrite the file.
        final String outputPath = AudioFileUtil.buildOutputPath(this, strDate, ".mp3");
        File audioFile = new File(outputPath);
        // The arguments read the video, keep only its audio streams (-map a), use the top variable
        // audio quality (-q:a 0) and overwrite any existing file; the returned execution id is
        // used to filter statistics.
        final long executeAsync = FFmpeg
                .executeAsync(new String[]{"-i", videoPath, "-q:a", "0", "-map", "a", "-y",
                        audioFile.getAbsolutePath()}, new ExecuteCallback() {
                    // Dismissing the dialog fires its dismiss listener, which clears isProcessing.
                    // After that, only a success result stores the mp3 path and goes on to the
                    // size check and the upload.
                    private void handleResult(int returnCode, String outputPath) {
                        getProgressDialog(NativeVideo2TextActivity.this).dismiss();
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            setAudioFilePath(NativeVideo2TextActivity.this, outputPath);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the size reported for the mp3 is above 100, the upload is
                                    // skipped with a toast; otherwise the stored path is uploaded.
                                    double size = FileSizeUtil.getFileSize(getAudioFilePath(NativeVideo2TextActivity.this), 3);
                                    if (size > 100) {
                                        DialogMaker.dismissDialog();
                                        Toast.makeText(NativeVideo2TextActivity.this, "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                    } else {
                                        uploadAudio(getAudioFilePath(NativeVideo2TextActivity.this));
                                    }
                                }
                            });

                        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                            Toast.makeText(NativeVideo2TextActivity.this, "取消处理", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NativeVideo2TextActivity.this, "视频处理失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void apply(final long executionId, final int returnCode) {
                        // Hands the result to the UI thread, so the dialog and toasts are touched
                        // there whatever thread called apply.
                        runOnUiThread(() -> handleResult(returnCode, outputPath));
                    }
                });

        // The statistics callback is global and replaces any earlier one, so each update is
        // checked against this run's execution id before it moves the bar.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            private void updateProgress(long executionId, Statistics newStatistics, long duration) {
                if (executionId == newStatistics.getExecutionId()) {
                    // With getTime 30000 and duration 120000, the ratio 0.25 times 100 gives
                    // progress 25. The double cast keeps the fraction from truncating to 0 before
                    // the multiply.
                    int progress = (int) ((double) newStatistics.getTime() / duration * 100.0);
                    getProgressDialog(NativeVideo2TextActivity.this).setProgress(progress);
                }
            }

            @Override
            public void apply(Statistics newStatistics) {
                runOnUiThread(() -> updateProgress(executeAsync, newStatistics, duration));
            }
        });
    }

    /**
     * 获取视频时长
     *
     * @param videoPath
     * @return 时长，单位：秒
     */
    public static int getVideoDuration(String videoPath) {
        // Stays 0 if the data source or metadata cannot be read, and 0 passes the two-hour check
        // in onActivityResult.
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // A missing duration key gives null, and parseInt then throws; the catch leaves
            // duration at 0.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));  //时长 单位：毫秒
            // Integer division drops the remainder, so 7,199,999 ms becomes 7199 seconds.
            duration = duration / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    public static boolean hasAudioTrack(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            String audio = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            mediaMetadataRetriever.close();
            // Only the exact metadata value "yes" counts as having audio; a missing key gives null
            // and returns false.
            return "yes".equals(audio);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the retriever is released and the video is treated as having no
            // audio.
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    private void dismissProgress() {
        progressDialog.dismiss();
    }

    private void resetProcessing(DialogInterface dialogInterface) {
        isProcessing = false;
    }

    private boolean onProgressKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Reacts only to the release of the back key while extraction runs, so one press is not
        // counted twice on key-down and key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && isProcessing) {
            long now = System.currentTimeMillis();
            // Example: a press at 5000 ms after one at 4200 ms is within 1000 ms and cancels; one
            // at 5600 ms after 4200 ms only shows the hint again and restarts the window.
            if (now - lastBackPressTime > 1000) {
                lastBackPressTime = now;
                String txt = "再返回一次取消处理音频";
                Toast.makeText(NativeVideo2TextActivity.this, txt, Toast.LENGTH_SHORT).show();
            } else {
                // Cancelling makes FFmpeg report the cancel return code, which handleResult shows
                // as a toast.
                FFmpeg.cancel();
                isProcessing = false;
                runOnUiThread(() -> {
                    dismissProgress();
                });
            }
            // Returning true consumes the back key while processing, so the activity does not
            // close under a running extraction.
            return true;
        }
        return false;
    }

    /**
     * Builds the dialog that extraction uses. The listener passed in runs on every dismissal,
     * whether the run ends normally or is cancelled.
     */
    public static ProgressDialog createProgressDialog(Context context, String title,
                                                      boolean isHorizontalProgress, DialogInterface.OnDismissListener onDismissListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(title);
        // Not cancelable, so neither the back key nor an outside touch closes it; onProgressKey
        // decides instead.
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(onDismissListener);
        try {
            // Lightly dims the screen behind the dialog and keeps the screen on during long
            // extractions. Any failure here is ignored, so the dialog is still returned.
            Window window = progressDialog.getWindow();
            if (window != null) {
                //调节灰色背景透明度[0-1]
                window.setDimAmount(0.15f);
                //保持屏幕常亮
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            // ignore
        }
        // The horizontal style is what shows the numeric progress set by the statistics callback;
        // without it the value would not be seen.
        if (isHorizontalProgress) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        return progressDialog;
    }

    /**
     * Static accessors let the FFmpeg callbacks reach the activity's fields through an explicit
     * instance.
     */
    public static ProgressDialog getProgressDialog(NativeVideo2TextActivity activity) {
        return activity.progressDialog;
    }

    public static String getAudioFilePath(NativeVideo2TextActivity activity) {
        return activity.audioFilePath;
    }

    /**
     * Returns the value it has just assigned.
     */
    public static String setAudioFilePath(NativeVideo2TextActivity activity, String audioFilePath) {
        return activity.audioFilePath = audioFilePath;
    }

    /**
     * 显示VIP会员选择对话框
     *
     * @param tip 提示信息
     */
    public final void showVipDialog(String tip) {
        // The dialog cannot be cancelled, so the user must pick a button. Only "去开通" opens
        // VipPayActivity, and the empty negative handler just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(tip);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent_vip = new Intent(NativeVideo2TextActivity.this, VipPayActivity.class);
                startActivity(intent_vip);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    public void uploadAudio(String audioPath) {
        // The path is kept in a local so the success callback can pass it to ResultTextActivity
        // with the text.
        String dataFilePath = audioPath;
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(audioPath));

        // Sends the stored tokenid as the Authorization header, or an empty string if none is
        // stored.
        params.addHeader("Authorization", settings.getString("tokenid", ""));

        // 30 * 60 * 1000 gives a 1,800,000 ms (30-minute) timeout for long recordings.
        HttpUtils http = new HttpUtils(30 * 60 * 1000);
        http.send(HttpRequest.HttpMethod.POST, "http://api.example:8099/video/flashRecognizer2", params, new RequestCallBack<String>() {
            //请求失败
            @Override
            public void onFailure(HttpException error, String msg) {
                // 返回失败的提示和原因
                DialogMaker.dismissDialog();
                Toast.makeText(NativeVideo2TextActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            //上传进度
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Example: 512 of 2048 bytes gives 25, shown as "提取中..25%"; 0% is never shown.
                int progress = (int) ((float) current / total * 100);
                if (progress > 0) {
                    DialogMaker.updateMessage("提取中.." + progress + "%");
                }
            }

            //数据回调
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //返回成功的提示
                try {
                    // Expects a top-level object with integer code and string message. A missing
                    // key or non-JSON body throws and lands in the catch, which shows "提取失败".
                    JSONObject dataObject = new JSONObject(responseInfo.result);
                    int code = dataObject.getInt("code");
                    String message = dataObject.getString("message");
                    if (code == 200) {
                        // data is read as a string and parsed again, so it works both when the
                        // server nests an object and when it sends the object as a JSON string.
                        String data = dataObject.getString("data");
                        JSONObject dataObject1 = new JSONObject(data);
                        String audioText;
                        // The text is taken from the first element of flash_result. An empty array
                        // throws in getJSONObject(0) and falls to the catch. Without the key, the
                        // result screen still opens, with empty text.
                        if (dataObject1.has("flash_result")) {
                            JSONArray jsonArray = dataObject1.getJSONArray("flash_result");
                            JSONObject obj = jsonArray.getJSONObject(0);
                            audioText = obj.getString("text");
                            Intent intent = new Intent(NativeVideo2TextActivity.this, ResultTextActivity.class);
                            intent.putExtra("audioFilePath", dataFilePath);
                            intent.putExtra("audioText", audioText);
                            startActivity(intent);
                        } else {
                            audioText = "";
                            Intent intent = new Intent(NativeVideo2TextActivity.this, ResultTextActivity.class);
                            intent.putExtra("audioFilePath", dataFilePath);
                            intent.putExtra("audioText", audioText);
                            startActivity(intent);
                        }

                        // The activity finishes only after a code-200 response, so any other code
                        // or parse failure keeps the user here to try again.
                        DialogMaker.dismissDialog();
                        finish();

                    } else {
                        DialogMaker.dismissDialog();
                        Toast.makeText(NativeVideo2TextActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    DialogMaker.dismissDialog();
                    Toast.makeText(NativeVideo2TextActivity.this, "提取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_text_from_native);
        // Registers with the application's activity list so the app can manage open screens
        // together.
        ZZApplication.getInstance().addActivity(this);
        settings = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        dbCountHelper = new DBCountHelper(this);
        leftBackLayout = (RelativeLayout) findViewById(R.id.rl_left_back);
        titleView = (TextView) findViewById(R.id.tv_base_title);
        titleView.setText("视频转文字");
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        leftIcon.setOnClickListener(this);
        leftBackLayout.setOnClickListener(this);
        resultTextView = (TextView) findViewById(R.id.tv_txt);
        copyButton = (Button) findViewById(R.id.btn_copy);
        copyButton.setOnClickListener(this);
        selectVideoLayout = (RelativeLayout) findViewById(R.id.rl_tip_select_video);
        selectVideoLayout.setOnClickListener(this);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        // The video preview area starts hidden.
        videoLayout.setVisibility(View.GONE);

        // The dismiss listener clears isProcessing on every dismissal, including the one in
        // handleResult, so later back presses act normally.
        progressDialog = createProgressDialog(this, "处理中...", true, dialog -> {
            resetProcessing(dialog);
        });
        // Routes keys on the dialog to onProgressKey, which implements the press-back-twice
        // cancel.
        progressDialog.setOnKeyListener((dialog, keyCode, event) -> onProgressKey(dialog, keyCode, event));
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws com.zalvitro.audioedit.util.network.http.HttpException {
        // Every request code falls through the empty switch, so this always returns null.
        switch (requestCode) {
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        String SUCCESSread;
        switch (view.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                this.finish();
                break;
            case R.id.rl_tip_select_video: {

                // Both tokenid and userPhone must be present, or the login screen opens instead.
                String token = settings.getString("tokenid", "");
                String userPhone = settings.getString("userPhone", "");
                // Taps arriving too close together are ignored.
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    // With isReady false, a logged-in user goes straight to the picker with no
                    // quota or VIP check.
                    if (ZZApplication.isReady) {
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userPhone)) {
                            Intent intent_login = new Intent(NativeVideo2TextActivity.this, LoginMainActivity.class);
                            startActivity(intent_login);
                        } else {
                            // A phone with no record gets default counts and goes to the picker
                            // without its counter being raised.
                            if (!dbCountHelper.hasCountRecord(userPhone)) {
                                dbCountHelper.insertDefaultCounts(userPhone);
                                checkPermissionAndPickVideo();
                            } else {
                                int vidTxtCount = 0;
                                // The stored count is a string; a non-numeric value would make
                                // parseInt throw here.
                                vidTxtCount = vidTxtCount + Integer.parseInt(dbCountHelper.getVideoTxtCount(userPhone));
                                String vipState = settings.getString("vipState", "").trim();
                                if ("1".equals(vipState)) {
                                    //VIP不限次数
                                    checkPermissionAndPickVideo();
                                } else {
                                    // Non-VIP users get two uses. Example: stored "1" becomes 2
                                    // and is saved before the picker opens; on the next tap 2 >= 2
                                    // shows the VIP dialog.
                                    if (vidTxtCount >= 2) {
                                        showVipDialog("免费次数已经使用完，解锁会员可享受无限次数");
                                        return;
                                    } else {
                                        // The use is counted at tap time, before a video is
                                        // chosen, so backing out of the picker still uses one.
                                        vidTxtCount += 1;
                                        dbCountHelper.setVideoTxtCount(userPhone, String.valueOf(vidTxtCount));
                                        checkPermissionAndPickVideo();
                                    }
                                }
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userPhone)) {
                            Intent intent_login = new Intent(NativeVideo2TextActivity.this, LoginMainActivity.class);
                            startActivity(intent_login);
                        } else {
                            checkPermissionAndPickVideo();
                        }
                    }
                }
                break;
            }
            case R.id.btn_copy: {
                // With isReady true, only vipState "1" may copy. Otherwise the text is copied for
                // everyone.
                if (ZZApplication.isReady) {
                    settings.getString("uuid", "");
                    settings.getString("tokenid", "");
                    String vipState = settings.getString("vipState", "").trim();
                    if ("1".equals(vipState)) {
                        // Trimmed text is copied, and empty text copies an empty string.
                        String resultText = resultTextView.getText().toString().trim();
                        if (TextUtils.isEmpty(resultText)) {
                            SUCCESSread = "";
                        } else {
                            SUCCESSread = resultText;
                        }
                        // 获取剪切板管理器
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建一个文本剪切数据
                        ClipData clip = ClipData.newPlainText("Label", SUCCESSread);
                        // 设置主剪切数据
                        clipboard.setPrimaryClip(clip);
                        Toast toast = Toast.makeText(this, "复制成功", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        showVipDialog("开通VIP会员，解锁下载");
                    }

                } else {
                    // Same copy path as the VIP branch, with no VIP check.
                    String resultText = resultTextView.getText().toString().trim();
                    if (TextUtils.isEmpty(resultText)) {
                        SUCCESSread = "";
                    } else {
                        SUCCESSread = resultText;
                    }
                    // 获取剪切板管理器   
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建一个文本剪切数据   
                    ClipData clip = ClipData.newPlainText("Label", SUCCESSread);
                    // 设置主剪切数据   
                    clipboard.setPrimaryClip(clip);
                    Toast toast = Toast.makeText(this, "复制成功", Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the return from the permission flow's app-details screen so the library can
        // check the grant again.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // Only a confirmed pick with data continues; a cancelled picker does nothing.
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            // Only the first URI is used, matching maxSelectable(1). It is turned into a file path
            // for MediaMetadataRetriever and FFmpeg.
            selectedVideoPath = UriUtils.getPath(this, mSelected.get(0));
            int duration = getVideoDuration(selectedVideoPath);
            // The limit is 2 * 60 * 60 = 7200 seconds. A two-hour video of 7200 s passes, and 7201
            // s is refused.
            if (duration <= 2 * 60 * 60) {
                extractAudio(selectedVideoPath);
            } else {
                Toast.makeText(NativeVideo2TextActivity.this, "超过2小时视频时长限制", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results on to the library, which then calls the EasyPermissionResult
        // set in checkPermissionAndPickVideo.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Any failure reported through the base activity closes the shared DialogMaker dialog.
        DialogMaker.dismissDialog();
    }

    @Override
    public void onDestroy() {
        // Clearing the global statistics callback stops it from reaching this destroyed activity's
        // dialog after it closes.
        Config.enableStatisticsCallback(null);
        super.onDestroy();
    }
}
