/*
 * Lets a signed-in user pick one local video, pulls its audio track into an mp3 with FFmpeg on a
 * background thread, and uploads that mp3 for speech recognition. A 200 reply opens ResultActivity
 * with the file path and recognized text, then this screen finishes. Taps on the select tile gate
 * the flow: the user must be logged in, and when ZZApplication.isShowAd is set, non-VIP users get
 * a per-phone counter in DBCountHelper capped at two uses. doRequestPermission asks for storage
 * access and then calls doPassPermission, which opens the Matisse picker. onActivityResult sends
 * request code 1001 back to the permission helper and REQUEST_VIDEO_CODE into the duration check,
 * conversion and upload chain.
 */
package com.zalvitro.main.activity.video;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvitro.audioedit.R;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.BaseActivity;
import com.zalvitro.main.activity.LoginMainActivity;
import com.zalvitro.main.activity.VipPayActivity;
import com.zalvitro.main.activity.realtime.ResultActivity;
import com.zalvitro.main.util.FileSizeUtil;
import com.zalvitro.main.util.PreventDoubleClickUtil;
import com.zalvitro.main.util.SharedPreferencesSettings;
import com.zalvitro.main.util.StatusBarCompat;
import com.zalvitro.main.util.UriUtils;
import com.zalvitro.main.util.local.DBCountHelper;
import com.zalvitro.main.util.network.http.HttpException;
import com.zalvitro.main.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Native_GetTextActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private TextView tv_intro;
    private ImageView iv_left;
    private TextView tv_txt;
    private Button btn_copy;
    private ProgressDialog mProgressDialog;
    private RelativeLayout rl_tip_select_video;
    private RelativeLayout rl_video;
    /**
     * Request code passed to Matisse.forResult and matched in onActivityResult; it must differ
     * from 1001, which the permission request uses.
     */
    private final int REQUEST_VIDEO_CODE = 10;
    /**
     * Keeps a per-phone usage count for this feature, keyed by the userPhone preference.
     */
    private DBCountHelper dbHelper;
    /**
     * Source of tokenid, userPhone and vipState; tokenid is also sent as the Authorization header
     * on upload.
     */
    private SharedPreferencesSettings sps;
    private boolean isShow = false;
    /**
     * Inputs read by doInBackground: videoUrl for request code 99 and taskId for request code 100.
     */
    private String videoUrl = "";
    private String taskId;
    /**
     * videoPath is the picked video resolved from its Uri; resultVideoPath is the converted mp3
     * path, set in onNext and read by the size check.
     */
    private String videoPath ="";
    private String resultVideoPath ="";
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_text_from_native);
        // Registers this screen in the application's activity list.
        ZZApplication.getInstance().addActivity(this);

        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.de_title_bg));
        dbHelper = new DBCountHelper(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("视频转文字");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        tv_txt = findViewById(R.id.tv_txt);
        btn_copy = findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);
        rl_tip_select_video = findViewById(R.id.rl_tip_select_video);
        rl_tip_select_video.setOnClickListener(this);
        rl_video = findViewById(R.id.rl_video);
        // The video area starts hidden; the select tile is the entry point.
        rl_video.setVisibility(View.GONE);
    }

    /**
     * Lowercases the input, then joins every run of CJK unified ideographs (U+4E00 to U+9FFF) and
     * drops all other characters, so "ab你好1c世界" gives "你好世界". Empty input gives "", and a null
     * argument throws NullPointerException at toLowerCase.
     */
    public static String getChinese(String all) {
        all = all.toLowerCase();
        String regEx = "[\\u4e00-\\u9fff]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(all);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            sb.append(m.group());
        }
        return sb.toString();
    }

    /**
     * Shows a modal prompt to buy VIP; setCancelable(false) means back presses and outside taps do
     * not close it, so one of its two buttons must be used.
     */
    private void showNormalDialog2(String message) {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(Native_GetTextActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(message);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Positive button opens VipPayActivity; this screen stays underneath, so
                        // the user returns here afterwards.
                        Intent intent = new Intent(Native_GetTextActivity.this, VipPayActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        normalDialog.show();
    }

    /**
     * Runs the base class's background request by code: 99 parses videoUrl and 100 queries taskId
     * through the inherited action object. Any other code returns null.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 99:
                return action.parseVideo(videoUrl);
            case 100:
                return action.queryTask(taskId);

        }
        return null;
    }


    @Override
    public void onSuccess(int requestCode, Object result) {

    }

    /**
     * Any failed background request only closes the DialogMaker progress dialog.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }

    //开始上传文件
    public void startUploadFile(String filePath) {
        // Uploads the converted audio as a multipart POST and turns the JSON reply into a
        // ResultActivity launch or a toast. Each callback path below closes the DialogMaker
        // progress dialog.
        Log.e("xxx", "responseInfo.filePath==>" + filePath);
        RequestParams params = new RequestParams();
        // The server reads the file from the "file" part; the header is an empty string when no
        // tokenid is stored.
        params.addBodyParameter("file", new File(filePath));
        params.setHeader("Authorization", sps.getPreferenceValue("tokenid", ""));

        // Timeout is 1000 * 360 = 360000 ms, six minutes, which leaves room for large audio
        // uploads.
        HttpUtils httpUtils = new HttpUtils(1000 * 360);
        //开启上传
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://upload.example:8099/video/flashRecognizer2", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The reply must carry an int "code" and a string "message"; if either is
                    // missing, a JSONException is thrown and the catch block shows the failure
                    // toast.
                    JSONObject response = new JSONObject(responseInfo.result);
                    Log.e("xxx", "responseInfo.result==>" + responseInfo.result);
                    int code = response.getInt("code");
                    String message = response.getString("message");
                    if (code == 200) {
                        // "data" is read as a string and parsed again as an object. Only the first
                        // element of flash_result supplies text, and an empty array throws into
                        // the catch block.
                        String data = response.getString("data");
                        JSONObject object = new JSONObject(data);
                        if (object.has("flash_result")) {
                            JSONArray jsonArray = object.getJSONArray("flash_result");
                            JSONObject object2 = jsonArray.getJSONObject(0);
                            String audioText = object2.getString("text");
                            Intent intent = new Intent(Native_GetTextActivity.this, ResultActivity.class);
                            intent.putExtra("audioFilePath", filePath);
                            intent.putExtra("audioText", audioText);
                            startActivity(intent);

                        } else {
                            // A 200 reply without flash_result still opens the result screen, with
                            // empty text.
                            Intent intent = new Intent(Native_GetTextActivity.this, ResultActivity.class);
                            intent.putExtra("audioFilePath", filePath);
                            intent.putExtra("audioText", "");
                            startActivity(intent);
                        }
                        DialogMaker.dismissProgressDialog();
                        // Finishing after the launch means back from ResultActivity skips this
                        // screen.
                        finish();
                    } else {
                        // For a non-200 code the server message is shown and the screen stays open
                        // so the user can try again.
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(Native_GetTextActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogMaker.dismissProgressDialog();
                    Toast.makeText(Native_GetTextActivity.this, "提取失败", Toast.LENGTH_SHORT).show();
                }

            }

            //上传失败：HttpException 网络问题，msg 错误内容
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
                DialogMaker.dismissProgressDialog();
                Toast.makeText(Native_GetTextActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            //上传进行中，long total:总大小，  current已经上传的大小，  isUploading是否正在上传
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                //弹框显示上传进度
                int progress = (int) (((float) current / (float) total) * 100);
                if (progress > 0) {
                    DialogMaker.updateLoadingMessage("提取中.." + progress + "%");
                    Log.e("xxx", "current/total=" + current + "/" + total);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_copy:
                // With the ad flag set, copying needs vipState "1"; without it, copying is always
                // allowed.
                if (ZZApplication.isShowAd) {
                    String uuid = sps.getPreferenceValue("uuid", "");
                    String tokenId = sps.getPreferenceValue("tokenid", "");
                    String vipState = sps.getPreferenceValue("vipState", "");
                    if ("1".equals(vipState.trim())) {
                        String str = tv_txt.getText().toString().trim();
                        // A blank result is copied as an empty clip rather than skipped, and the
                        // success toast still shows.
                        if (TextUtils.isEmpty(str)) {
                            str = "";
                        }
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText("Label", str));
                        Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();

                    } else {
                        // Non-VIP users get the purchase prompt instead of a copy.
                        showNormalDialog2("开通VIP会员，解锁下载");
                    }
                } else {
                    String str = tv_txt.getText().toString().trim();
                    if (TextUtils.isEmpty(str)) {
                        str = "";
                    }
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("Label", str));
                    Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rl_tip_select_video:
                String tokenId = sps.getPreferenceValue("tokenid", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                // Rapid repeat taps are dropped, so the counter below cannot be raised twice by
                // one double tap.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (ZZApplication.isShowAd) {
                        // A stored token and phone both count as logged in; otherwise the login
                        // screen opens and nothing is counted.
                        if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(userPhone)) {
                            if (dbHelper.isExists(userPhone)) {
                                // The stored count is text; a value that is not an integer throws
                                // NumberFormatException here.
                                int count = Integer.parseInt(dbHelper.getVideoTxtCount(userPhone));
                                int videoCount = 0;
                                videoCount = videoCount + count;
                                String vipState = sps.getPreferenceValue("vipState", "");
                                // VIP users skip counting entirely.
                                if ("1".equals(vipState.trim())) {
                                    doRequestPermission();
                                } else {
                                    // Example: a stored 0 becomes 1 on the first tap and 2 on the
                                    // second, and the third tap hits this branch.
                                    if (videoCount >= 2) {
                                        showNormalDialog2("免费次数已经使用完，解锁会员可享受无限次数");
                                    } else {
                                        // The use is saved before the picker opens, so cancelling
                                        // the picker or a failed conversion still uses up a free
                                        // try.
                                        videoCount++;
                                        dbHelper.updateVideoTxtCount(userPhone, String.valueOf(videoCount));
                                        doRequestPermission();
                                    }
                                }
                            } else {
                                // For a phone with no row yet, a row is inserted and the picker
                                // opens without changing the count here.
                                dbHelper.insert(userPhone);
                                doRequestPermission();
                            }
                        } else {
                            startActivity(new Intent(Native_GetTextActivity.this, LoginMainActivity.class));
                        }
                    } else {
                        // Without the ad flag, only login is checked and use is unlimited.
                        if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(userPhone)) {
                            doRequestPermission();
                        } else {
                            startActivity(new Intent(Native_GetTextActivity.this, LoginMainActivity.class));
                        }

                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for the permission helper's request code go back to EasyPermissionHelper.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // Only a confirmed pick with data continues; a cancel leaves the screen unchanged.
        if (requestCode == REQUEST_VIDEO_CODE && resultCode == RESULT_OK && data != null) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            // Only the first Uri is used, which matches maxSelectable(1) in the picker.
            videoPath = UriUtils.getPath(this, mSelected.get(0));
            // Duration is in whole seconds. An unreadable file reports 0, which passes the limit
            // check.
            int checkDuration = getLocalVideoDuration(videoPath);
            // The limit is 60 * 60 * 2 = 7200 seconds, so 7200 passes and 7201 is rejected.
            if (checkDuration > 60 * 60 * 2) {
                Toast.makeText(this, "超过2小时视频时长限制", Toast.LENGTH_SHORT).show();
                return;
            } else {
                DialogMaker.showProgressDialog(this, "处理中...", false);
                // Output goes to an EpMedia folder under the app's external files directory, which
                // is created if missing.
                String outPutFilePath = getExternalFilesDir(null).getAbsolutePath()
                        + "/EpMedia";
                File videoFile = new File(outPutFilePath);
                if (!videoFile.exists()) {
                    videoFile.mkdirs();
                }
                // A millisecond timestamp prefix, as in "<millis>out.mp3", keeps each run from
                // overwriting earlier output.
                outPutFilePath = outPutFilePath + "/" + System.currentTimeMillis() + "out.mp3";
                audioFormatConversion(new File(videoPath), new File(outPutFilePath));

            }
        }

    }

    /**
     * Shows the progress dialog, runs FFmpeg inside map on the io scheduler, and delivers the
     * output path on the main thread. onNext then checks size and uploads, and onError closes the
     * dialog with a toast. The outer catch only sees exceptions thrown while building or
     * subscribing, not conversion errors.
     */
    public void audioFormatConversion(File tmpFile, File convertedFile) {
        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogMaker.showProgressDialog(Native_GetTextActivity.this, "处理中...", false);
                }
            });
            // The emitted 1 is ignored; just(1) only makes map run once on the io thread.
            Observable.just(1).map(integer -> {
                Log.e("xxx", "tmpFile.getPath()==>" + tmpFile.getPath());
                Log.e("xxx", "convertedFile.getPath()==>" + convertedFile.getPath());
                // 从视频中提取音轨并转为 mp3
                int code = FFmpeg.execute(new String[]{"-i", tmpFile.getPath(), "-q:a", "0", "-map", "a", convertedFile.getPath()});
                if (code != 0) {
                    // Throwing inside map ends the stream in onError instead of onNext.
                    throw new Exception("转换失败");
                }
                return convertedFile.getAbsolutePath();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(String s) {
                            Log.e("xxx", "onNext s===>" + s);
                            // Stored in a field so the runnable below can read it.
                            resultVideoPath = s;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The size is measured in the unit FileSizeUtil selects for
                                    // argument 3, and anything above 100 of that unit is rejected
                                    // before upload.
                                    double filesize = FileSizeUtil.getFileOrFilesSize(resultVideoPath, 3);
                                    if (filesize > 100) {
                                        DialogMaker.dismissProgressDialog();
                                        Toast.makeText(Native_GetTextActivity.this, "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                    } else {
                                        startUploadFile(resultVideoPath);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Because of observeOn this already runs on the main thread; the
                            // dialog is closed before the toast is posted.
                            DialogMaker.dismissProgressDialog();
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogMaker.dismissProgressDialog();
                                    Toast.makeText(Native_GetTextActivity.this, "提取音频失败!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the duration metadata in milliseconds and divides by 1000 with truncation, so 125800
     * ms gives 125. Any failure, such as a bad path or missing metadata making parseInt throw,
     * returns 0. The retriever is released in finally on every path.
     */
    public static int getLocalVideoDuration(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // 根据文件路径获取一个媒体对象
            mmr.setDataSource(videoPath);
            // duration以毫秒为单位，转换为秒
            long duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // The start offset is 0, so the result is the full duration.
            int startPosition = 0;
            int endPosition = (int) (duration / 1000);
            return (endPosition - startPosition);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * On Android 6.0 (API 23) and above, asks for read and write storage at runtime with request
     * code 1001 and opens the picker only once both are granted. Below API 23, install-time
     * permissions apply and the picker opens directly.
     */
    public void doRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0及以上申请动态权限
            EasyPermission.build().setContext(this)
                    .mRequestCode(1001)
                    .mPerms(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明",
                            "1."
                                    + "选择本地视频文件,需要访问共享存储空间,从而使用存储权限；\n"
                                    + "2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            doPassPermission();

                        }

                        // A denial ends the flow here; no picker opens. Note that the use counter
                        // in onClick was already incremented.
                        public void onPermissionsDismiss(int requestCode, @NonNull List<String> permission) {
                            super.onPermissionsDismiss(requestCode, permission);


                        }
                    })
                    .requestPermission();

        } else {
            doPassPermission();
        }
    }

    /**
     * Opens the Matisse picker for one video only, in portrait. Camera capture is offered through
     * the FileProvider authority package name + ".provider", so that provider must be declared.
     * The choice returns to onActivityResult under REQUEST_VIDEO_CODE, and the selection and check
     * listeners only log.
     */
    public void doPassPermission() {
        Matisse.from(Native_GetTextActivity.this)
                .choose(MimeType.ofVideo(), false)
                .countable(true)
                .captureStrategy(
                        new CaptureStrategy(true,
                                getPackageName()+ ".provider"))
                .maxSelectable(1)
                .gridExpectedSize(
                        getResources()
                                .getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .setOnSelectedListener(
                        (uriList, pathList) -> Log.e("onSelected",
                                "onSelected: pathList=" + pathList))
                .showSingleMediaType(true)
                .originalEnable(false)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(
                        isChecked -> Log.e("isChecked",
                                "onCheck: isChecked=" + isChecked))
                .forResult(REQUEST_VIDEO_CODE);
    }

    /**
     * Passes runtime permission results to EasyPermissionHelper so that the mResult callbacks in
     * doRequestPermission fire.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
