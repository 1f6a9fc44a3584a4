/*
 * Lets a logged-in user pick one local video, preview it, and extract its audio track to an MP3
 * with FFmpeg. A tap on the tip area checks login, then storage permission, then opens the picker.
 * onActivityResult stores the chosen path in videoPath and starts playback. The submit button
 * applies a per-phone use count and VIP check (when ZZApplication.isReady is set) and a two-hour
 * limit before extractAudio runs FFmpeg asynchronously; statistics callbacks fill a horizontal
 * progress dialog, and success opens ResultAudioActivity. isProcessing and lastBackPressTime are
 * shared by the dialog's key and dismiss listeners so that a double back press can cancel the job.
 */
package com.zalvitro.audioedit.activity.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseAppCompatActivity;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.activity.realtime.ResultAudioActivity;
import com.zalvitro.audioedit.util.AudioFileUtil;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.UriUtils;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NativeVideo2AudioActivity extends BaseAppCompatActivity implements View.OnClickListener {

    public RelativeLayout leftBackLayout;
    public ImageView leftImageView;
    public RelativeLayout selectAudioTipLayout;
    public RelativeLayout videoLayout;
    public Button submitButton;
    public String remoteUrl;


    /**
     * No request code is handled here, so every call returns null.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissDialog();
    }

    public String audioPath = "";
    public String videoPath = "";

    public DBCountHelper countHelper;
    public SharedPreferencesSettings preferencesSettings;

    public ProgressDialog progressDialog;
    private Handler handler = new Handler();
    /**
     * Set when extractAudio shows the dialog and cleared when the dialog is dismissed or a double
     * back press cancels; onProgressKey only intercepts the back key while it is true.
     */
    public boolean isProcessing = false;

    /**
     * Starts at 0, so the first back press is always more than 1000 ms after it and only shows the
     * hint.
     */
    public long lastBackPressTime;//记录上次返回键按下时间

    public JCVideoPlayerStandard videoPlayer;//视频播放类

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_audio_from_native);
        ZZApplication.getInstance().addActivity(this);
        preferencesSettings = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        countHelper = new DBCountHelper(this);

        leftBackLayout = (RelativeLayout) findViewById(R.id.rl_left_back);
        TextView mTitle = (TextView) findViewById(R.id.tv_base_title);
        leftImageView = (ImageView) findViewById(R.id.iv_left);
        leftImageView.setOnClickListener(this);
        leftBackLayout.setOnClickListener(this);

        selectAudioTipLayout = (RelativeLayout) findViewById(R.id.rl_tip_select_video);
        selectAudioTipLayout.setOnClickListener(this);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        // Hidden until a video has been picked; onActivityResult makes it visible.
        videoLayout.setVisibility(View.GONE);

        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.playerstandard);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // Built once here and reused by every extraction. Its dismiss listener clears
        // isProcessing, and its key listener gives the back key the double-press cancel, since the
        // dialog itself is not cancelable.
        progressDialog = createProgressDialog(this, "处理中...", true, new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                onProgressDismiss(dialog);
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return onProgressKey(dialog, keyCode, event);
            }
        });

    }

    /**
     * The dialog can never be cancelled by back or by an outside touch, so onProgressKey is the
     * only way out while it shows. A dim of 0.15 and FLAG_KEEP_SCREEN_ON keep the screen lit
     * during long conversions. useProgressStyle switches to a horizontal bar that setProgress
     * fills from 0 to 100.
     */
    public static ProgressDialog createProgressDialog(Context context, String message, boolean useProgressStyle, DialogInterface.OnDismissListener onDismissListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(onDismissListener);
        try {
            Window wnd = progressDialog.getWindow();
            if (wnd != null) {
                wnd.setDimAmount(0.15f);
                wnd.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {

        }
        if (useProgressStyle) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        return progressDialog;
    }

    /**
     * Runs on every dismissal, whether after success, failure or cancel, so isProcessing never
     * stays set once the dialog is gone.
     */
    private void onProgressDismiss(DialogInterface dialog) {
        isProcessing = false;
    }

    /**
     * Only ACTION_UP is counted, so one press (down plus up) counts once. Example: with
     * lastBackPressTime at 5000, a release at 5600 is within 1000 ms and cancels; a release at
     * 6500 only stores 6500 and shows the hint. Returning true consumes the key while processing;
     * otherwise false leaves it to the non-cancelable dialog.
     */
    private boolean onProgressKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (isProcessing)) {
            long pressTime = System.currentTimeMillis();
            if (pressTime - lastBackPressTime <= 1000) {//双击关闭
                // When the stopped execution reports RETURN_CODE_CANCEL to its execute callback,
                // onExecuteResult shows the cancel toast.
                FFmpeg.cancel();
                isProcessing = false;
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgress();
                    }
                });
            } else {
                lastBackPressTime = pressTime;
                Toast.makeText(this, "再返回一次取消处理音频", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    private void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * Opens the picker for exactly one video, with camera capture through the FileProvider
     * authority built from the package name plus .provider. The result comes back to
     * onActivityResult under request code 10.
     */
    public void openVideoPicker() {
        Matisse.from(this)//打开选择器
                .choose(MimeType.ofVideo(), false)//只选择视频
                .countable(true)
                .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))//图片显示表格的大小
                .restrictOrientation(1)
                .thumbnailScale(0.85f)//缩放比例
                .imageEngine(new GlideEngine())
                .setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelected(List<Uri> uriList, List<String> pathList) {
                        String content = "onSelected: pathList=" + pathList;
                    }

                })

                .showSingleMediaType(true)
                .originalEnable(false)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(new OnCheckedListener() {
                    @Override
                    public void onCheck(boolean isChecked) {
                        String content = "onCheck: isChecked=" + isChecked;
                    }
                })
                .forResult(10);

    }

    /**
     * On API 23 and later, storage permissions are requested at runtime with request code 1001 and
     * an explanation dialog. The picker opens only from onPermissionsAccess, so a denial leaves
     * the screen unchanged. Older versions grant these permissions at install time, so the picker
     * opens directly.
     */
    public void checkPermissionAndPickVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission easyPermission = EasyPermission.build();

            easyPermission.setContext(this);
            easyPermission.mRequestCode(1001);
            easyPermission.mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            easyPermission.setAutoOpenAppDetails(true);

            easyPermission.mAlertInfo(new PermissionAlertInfo
                    (
                            "权限使用说明",
                            "1.选择本地视频文件,需要访问共享存储空间,从而使用存储权限；" + "\n" + "2.拒绝或关闭权限,将会影响功能的正常使用"
                    )
            );
            easyPermission.mResult(new EasyPermissionResult() {
                @Override
                public void onPermissionsAccess(int requestCode) {
                    super.onPermissionsAccess(requestCode);
                    openVideoPicker();
                }

                @Override
                public void onPermissionsDismiss(int requestCode, @NonNull List<String> deniedPermissions) {
                    super.onPermissionsDismiss(requestCode, deniedPermissions);
                }
            });

            easyPermission.requestPermission();
        } else {
            openVideoPicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results under 1001, the permission request code, are passed back to EasyPermissionHelper
        // so it can finish its permission flow.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // Code 10 is the picker's forResult code. maxSelectable(1) makes the first URI the only
        // one. It is turned into a file path because the player, both metadata readers and FFmpeg
        // all take a path string.
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            videoPath = UriUtils.getPath(NativeVideo2AudioActivity.this, mSelected.get(0));
            videoLayout.setVisibility(View.VISIBLE);
            // Playback starts right away as a preview; onDestroy releases it.
            videoPlayer.setUp(videoPath, 0, "");
            videoPlayer.startVideo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so EasyPermission can call back onPermissionsAccess or onPermissionsDismiss.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Stops with a toast when the file has no audio track. Otherwise it sets isProcessing, shows
     * the progress dialog and starts FFmpeg without blocking the UI thread. FFmpeg reports on its
     * own threads, so both callbacks move to the UI thread with runOnUiThread before they touch
     * dialogs or start activities.
     */
    @SuppressLint("SimpleDateFormat")
    public final void extractAudio(String videoPath) {//视频截取音频文件
        if (!hasAudioTrack(videoPath)) {
            Toast.makeText(this, "视频没有音频，换个视频试试", Toast.LENGTH_SHORT).show();
        } else {
            isProcessing = true;
            progressDialog.show();

            // Total length used as the 100% mark when onStatistics computes progress.
            final long duration = CommonUtil.getAudioDuration(videoPath);
            // ffmpeg -i in.mp4 -q:a 0 -map a -y out.mp3
            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // The name has one-second resolution, so two extractions started in the same second
            // get the same path, and -y lets the second overwrite the first.
            String newFilePath = AudioFileUtil.buildOutputPath(this, fileName, ".mp3");
            File targetFile = new File(newFilePath);
            // arguments are passed one by one so that quotes in file paths cannot break the command
            final String[] cmd = {"-i", videoPath, "-q:a", "0", "-map", "a", "-y", targetFile.getAbsolutePath()};

            // The returned execution id is captured so that onStatistics can ignore statistics
            // from any other execution.
            final long executionId = FFmpeg.executeAsync(cmd, new ExecuteCallback() {
                public void apply(long executionId, final int returnCode) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            onExecuteResult(returnCode, newFilePath);
                        }
                    });
                }

                // Dismissing the dialog here also clears isProcessing through its dismiss
                // listener. Success passes the MP3 path to ResultAudioActivity under
                // audioFilePath; cancel and every other return code only show a toast.
                private void onExecuteResult(int returnCode, String mp3FilePath) {
                    progressDialog.dismiss();
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        Intent intent = new Intent(NativeVideo2AudioActivity.this, ResultAudioActivity.class);
                        intent.putExtra("audioFilePath", mp3FilePath);
                        startActivity(intent);
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        Toast.makeText(NativeVideo2AudioActivity.this, "取消处理", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NativeVideo2AudioActivity.this, "视频处理失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            //update the progress bar from the FFmpeg statistics
            Config.enableStatisticsCallback(new StatisticsCallback() {
                public void apply(final Statistics statistics) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            onStatistics(executionId, statistics, duration);
                        }
                    });
                }

                // The statistics callback is global in Config; each extraction replaces it and
                // onDestroy clears it. Progress is time over duration scaled to 0–100: a time of
                // 30000 against a duration of 60000 gives 0.5 * 100 = 50. With a duration of 0,
                // the double division gives Infinity (or NaN at time 0), and the int cast turns
                // that into Integer.MAX_VALUE (or 0).
                private void onStatistics(long executionId, Statistics statistics, long duration) {
                    if (executionId == statistics.getExecutionId()) {
                        int progress = (int) (statistics.getTime() / (double) duration * 100);
                        progressDialog.setProgress(progress);
                    }
                }
            });
        }
    }

    /**
     * Not cancelable, so the user must choose. The positive button opens VipPayActivity; the
     * negative one only closes the dialog.
     */
    public final void showVipDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(NativeVideo2AudioActivity.this, VipPayActivity.class);
                startActivity(intent);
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

    @Override
    public void onClick(View v) {
        // Read afresh on each click, so the latest stored login values are used.
        String tokenid = preferencesSettings.getString("tokenid", "");
        String userPhone = preferencesSettings.getString("userPhone", "");
        switch (v.getId()) {
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_tip_select_video:
                // Picking needs both a stored token and a phone; if either is missing, the login
                // screen opens instead of the picker.
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                    } else {
                        checkPermissionAndPickVideo();
                    }
                }
                break;
            case R.id.btn_submit:
                // When ZZApplication.isReady is false, the whole count and VIP check is skipped
                // and only the duration limit applies, as in the else branch below.
                if (ZZApplication.isReady) {
                    if (countHelper.hasCountRecord(userPhone)) {//查询次数表存在该用户信息
                        int limitSize = 0;
                        String countStr = countHelper.getAudioGetCount(userPhone);
                        // The count is stored as a string; a value that is not a number makes
                        // parseInt throw NumberFormatException.
                        limitSize = Integer.parseInt(countStr);
                        String vipState = preferencesSettings.getString("vipState", "");
                        String newVipState = vipState.trim();
                        //检查是否是会员状态
                        if ("1".equals(newVipState)) {//会员状态
                            // Only a trimmed vipState of exactly "1" counts as VIP. VIP
                            // extractions never read or change the count.
                            long videoDuration = getVideoDuration(videoPath);
                            //检测时长
                            if (videoDuration > 7200) {//视频时长大于2小时
                                Toast.makeText(NativeVideo2AudioActivity.this, "超过2小时视频时长限制", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            extractAudio(videoPath);
                        } else {//非会员状态
                            // Two free uses per phone: counts 0 and 1 go ahead and become 1 and 2,
                            // while a count of 2 or more shows the VIP dialog.
                            if (limitSize >= 2) {
                                //弹框提示开通VIP会员，解锁功能
                                showVipDialog("开通VIP会员，解锁功能");
                            } else {
                                limitSize += 1;
                                // The incremented count is saved before the duration check, so a
                                // video over two hours still uses one free extraction. So does one
                                // that later stops in extractAudio for lack of audio.
                                countHelper.setAudioGetCount(userPhone, limitSize + "");
                                long videoDuration = getVideoDuration(videoPath);
                                //检测时长
                                if (videoDuration > 7200) {//视频时长大于2小时
                                    Toast.makeText(NativeVideo2AudioActivity.this, "超过2小时视频时长限制", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                extractAudio(videoPath);
                            }
                        }
                    } else {//次数表不存在该用户信息
                        // A phone number seen for the first time is added, and this extraction
                        // does not call setAudioGetCount.
                        countHelper.insertDefaultCounts(userPhone);
                        //检测时长
                        long videoDuration = getVideoDuration(videoPath);
                        if (videoDuration > 7200) {//视频时长大于2小时
                            Toast.makeText(NativeVideo2AudioActivity.this, "超过2小时视频时长限制", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        extractAudio(videoPath);
                    }

                } else {
                    //检测时长
                    long videoDuration = getVideoDuration(videoPath);
                    // 7200 seconds is the two-hour limit. getVideoDuration returns 0 when the file
                    // can't be read, so an empty videoPath passes here and is stopped by
                    // hasAudioTrack in extractAudio instead.
                    if (videoDuration > 7200) {//视频时长大于2小时
                        Toast.makeText(NativeVideo2AudioActivity.this, "超过2小时视频时长限制", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    extractAudio(videoPath);
                }

                break;
        }
    }

    /**
     * Returns true only when the metadata reports the audio track as "yes". Any failure to open
     * the file, such as an empty or unreadable path, releases the retriever and returns false.
     */
    public static boolean hasAudioTrack(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            String hasAudio = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            String audioDur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            mmr.close();
            return "yes".equals(hasAudio);
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    /**
     * 获取视频时长(秒,这里指的是视频文件的时长,非音频)
     */
    public static int getVideoDuration(String path) {
        // METADATA_KEY_DURATION is in milliseconds and integer division truncates: 7,250,500 ms
        // gives 7250 s, which is over the 7200 s limit, and 1,999 ms gives 1. A missing value
        // makes parseInt throw, as does an unreadable path; the exception is caught and 0 is
        // returned. The retriever is released in both cases.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(path);
            int time = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            time /= 1000;
            return time;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The statistics callback is process-wide, so it is cleared here to stop it posting
        // progress into this destroyed activity.
        Config.enableStatisticsCallback(null);
        if (videoPlayer != null) {
            // Releases every player instance of the library, not only this one.
            JCVideoPlayer.releaseAllVideos();
        }
    }

}
