/*
 * Lets a signed-in user pick one local video, preview it, pull its audio out as an MP3 and upload
 * that MP3 so the server can return recognised text. Control runs from a tap on the select tile
 * through login and storage-permission checks to the Matisse picker. The result comes back in
 * onActivityResult, which stores videoPath and starts the preview. A submit tap applies the usage
 * gate and the two-hour length limit, then calls audioFormatConversion, which runs FFmpeg on an IO
 * thread. On success the 100 MB size check passes the file to startUploadFile, which opens
 * ResultActivity with the text and closes this screen.
 */
package com.zalvitro.main.activity.video;

import android.app.ProgressDialog;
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
import androidx.appcompat.app.AlertDialog;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvitro.audioedit.R;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.BaseAppCompatActivity;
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

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频提取音频
 */
public class Native_GetAudioActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private ImageView iv_left;
    private  Button btn_submit;

    /**
     * Request code handed to Matisse.forResult and matched again in onActivityResult to tell the
     * picker's result apart from the permission helper's code 1001.
     */
    private final int REQUEST_VIDEO_CODE = 10;
    private boolean isShow = false;

    private RelativeLayout rl_tip_select_video;
    private RelativeLayout rl_video;
    private JCVideoPlayerStandard playerstandard;
    private TextView tv_intro;

    private DBCountHelper dbHelper;

    private String taskId;

    private String videoUrl = "";
    /**
     * Filesystem path of the picked video, resolved from the picker's Uri; it stays empty until a
     * video has been chosen.
     */
    private String videoPath = "";
    /**
     * Absolute path of the MP3 that FFmpeg wrote, set in onNext just before the size check and the
     * upload read it.
     */
    private String resultVideoPath = "";

    private Handler handler = new Handler();

    private SharedPreferencesSettings sps;

    private ProgressDialog mProgressDialog;

    /**
     * Wires the back, select and submit views to this activity's onClick and keeps the preview
     * area hidden until a video is picked.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_audio_from_native);
        // Registers the activity with the application-wide list kept by ZZApplication.
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(Native_GetAudioActivity.this, getResources().getColor(R.color.de_title_bg));
        dbHelper = new DBCountHelper(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);

        rl_left_back.setOnClickListener(this);

        rl_tip_select_video = findViewById(R.id.rl_tip_select_video);
        rl_tip_select_video.setOnClickListener(this);

        rl_video = findViewById(R.id.rl_video);
        // Hidden here and shown only in onActivityResult once a video path exists, so the player
        // is never set up without a source.
        rl_video.setVisibility(View.GONE);
        playerstandard = findViewById(R.id.playerstandard);

        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

    }

    /**
     * 对话框
     */

    private void showNormalDialog2(String msg) {
        // Builds the prompt shown to non-members who have used up their free extractions; its
        // positive button leads to the VIP purchase screen.
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(Native_GetAudioActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        // With cancelable set to false, a back press or an outside tap cannot close it, so the
        // user has to pick one of the two buttons.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Native_GetAudioActivity.this, VipPayActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        // The listener is empty because AlertDialog already dismisses itself when either button is
        // pressed.
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Maps a background request code to an action call, 99 to parse videoUrl and 100 to query
        // taskId; any other code yields null.
        switch (requestCode) {
            case 99://解析链接
                return action.parseVideo(videoUrl);
            case 100://查询结果
                return action.queryTask(taskId);
            default:
                return null;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {

    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {

        // Any failed background request closes the shared progress dialog so the screen is not
        // left blocked.
        DialogMaker.dismissProgressDialog();

    }

    /**
     * Posts the MP3 as the multipart field "file" and turns the JSON reply into a ResultActivity
     * launch; it expects the progress dialog that audioFormatConversion opened to still be
     * showing.
     */
    public void startUploadFile(final String filePath) {
        Log.e("xxx", "responseInfo.filePath==>" + filePath);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(filePath));
        // The stored login token goes as the raw Authorization header value; an empty token is
        // sent as an empty header.
        params.setHeader("Authorization", sps.getPreferenceValue("tokenid", ""));
        // 360000 ms, six minutes, is passed to HttpUtils as its timeout, because long uploads and
        // recognition can take a while.
        HttpUtils http = new HttpUtils(360000);
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.example:8099/video/flashRecognizer2",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            // The reply must be a JSON object with an int "code", a string
                            // "message" and, on success, a "data" string that itself parses as
                            // JSON; any missing key throws and lands in the catch below.
                            JSONObject json = new JSONObject(responseInfo.result);
                            Log.e("xxx", "responseInfo.result==>" + (String) responseInfo.result);
                            int retCode = json.getInt("code");
                            String msg = json.getString("message");
                            // Only code 200 counts as success; for any other code the server's
                            // message is shown and the user stays on this screen to retry.
                            if (retCode == 200) {
                                String data = json.getString("data");
                                JSONObject dataJson = new JSONObject(data);

                                // Without a flash_result array the result screen still opens, with
                                // empty text, so the user keeps the extracted MP3.
                                if (dataJson.has("flash_result")) {
                                    JSONArray flashResult = dataJson.getJSONArray("flash_result");
                                    // Only the first entry's text is used; an empty array makes
                                    // getJSONObject(0) throw, which shows the "提取失败" toast.
                                    JSONObject contentObj = flashResult.getJSONObject(0);
                                    String text = contentObj.getString("text");
                                    Intent intent = new Intent(Native_GetAudioActivity.this, ResultActivity.class);
                                    intent.putExtra("audioFilePath", filePath);
                                    intent.putExtra("audioText", text);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(Native_GetAudioActivity.this, ResultActivity.class);
                                    intent.putExtra("audioFilePath", filePath);
                                    intent.putExtra("audioText", "");
                                    startActivity(intent);
                                }
                                DialogMaker.dismissProgressDialog();
                                // This screen is finished after ResultActivity starts, so going
                                // back from the result skips the extraction page.
                                finish();
                            } else {
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(Native_GetAudioActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // A JSON or parsing failure closes the dialog and shows a generic
                            // failure toast rather than crashing the callback.
                            e.printStackTrace();
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(Native_GetAudioActivity.this, "提取失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                        // On network failure the library's error string is shown as is.
                        DialogMaker.dismissProgressDialog();

                        Toast.makeText(Native_GetAudioActivity.this,
                                s, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Percent of bytes sent, computed in float to avoid integer division; for
                        // example 512 of 2048 bytes gives 0.25 × 100 = 25.
                        int currentProgress = (int) ((((float) current)
                                / ((float) total)) * 100);
                        // A 0% value is skipped so the dialog keeps its "处理中..." text until real
                        // progress arrives.
                        if (currentProgress > 0) {
                            DialogMaker.updateLoadingMessage("提取中.." + currentProgress + "%");
                            Log.e("xxx", "current/total=" + current + "/" + total);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {

        // Both values are read on every click because the login gate for selection checks them and
        // the submit gate keys its usage counter on the phone number.
        String mUserToken = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");

        switch (view.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:

                finish();

                break;

            case R.id.rl_tip_select_video:
                if (PreventDoubleClickUtil.noDoubleClick()) {

                    // Either value missing counts as signed out; the user is sent to login and no
                    // picker opens.
                    if (TextUtils.isEmpty(mUserToken) || TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                        return;
                    }

                    doRequestPermission();
                }
                break;

            case R.id.btn_submit:


                // The usage gate applies only when isShowAd is set; otherwise the else branch
                // converts at once with only the length limit.
                if (ZZApplication.isShowAd) {

                    // The local counter table is keyed by phone number; a user not in it yet goes
                    // to the insert branch below.
                    if (dbHelper.isExists(userPhone)) {

                        // The stored count is a string, so it must parse as an int; a non-numeric
                        // value would throw here.
                        int count = Integer.parseInt(dbHelper.getAudioGetCount(userPhone));

                        String vipState = sps.getPreferenceValue("vipState", "");

                        // A vipState of "1", after trimming, marks a member, who skips the counter
                        // and is limited only by the two-hour length check.
                        if ("1".equals(vipState.trim())) {
                            //会员
                            if (getLocalVideoDuration(videoPath) > (60 * 60 * 2)) {
                                Toast.makeText(Native_GetAudioActivity.this, "超过2小时视频时长限制", Toast.LENGTH_SHORT).show();

                                return;
                            }


                            DialogMaker.showProgressDialog(Native_GetAudioActivity.this, "处理中...", false);

                            // Builds the app-specific external files folder followed by "EpMedia",
                            // the same folder that every branch of this switch writes into.
                            String s = getExternalFilesDir(null).getAbsolutePath() + "/", event = "EpMedia";
                            String aubioPath = s + event;


                            // mkdirs creates the EpMedia folder, and the mp3 is written inside it
                            // as <millis>out.mp3.
                            File tmpFileFolder = new File(aubioPath);
                            if (!tmpFileFolder.exists()) {
                                tmpFileFolder.mkdirs();
                            }

                            //定义转换后的文件路径
                            final String outFilePath = aubioPath + "/" + System.currentTimeMillis() + "out.mp3";


                            //执行音频格式转换
                            audioFormatConversion(new File(videoPath), new File(outFilePath));

                        } else {

                            //非会员
                            if (count >= 2) {

                                // Two extractions are the free limit: at a stored count of 2 or
                                // more the prompt appears and no conversion runs.
                                showNormalDialog2("开通VIP会员，解锁功能");

                            } else {

                                // For example a stored count of 1 becomes 2 here and is saved, so
                                // the next submit will hit the limit.
                                count = count + 1;

                                // The new count is saved before the length check below, so a video
                                // rejected as too long still uses up one free extraction.
                                dbHelper.updateAudioGetCount(userPhone, String.valueOf(count));


                                // 60 × 60 × 2 = 7200 seconds; getLocalVideoDuration returns whole
                                // seconds, so 7200 passes and 7201 is rejected.
                                if (getLocalVideoDuration(videoPath) > (60 * 60 * 2)) {
                                    Toast.makeText(Native_GetAudioActivity.this, "超过2小时视频时长限制", Toast.LENGTH_SHORT).show();

                                    return;
                                }


                                DialogMaker.showProgressDialog(Native_GetAudioActivity.this, "处理中...", false);

                                String s = getExternalFilesDir(null).getAbsolutePath() + "/", event = "EpMedia";
                                String aubioPath = s + event;


                                File tmpFileFolder = new File(aubioPath);
                                if (!tmpFileFolder.exists()) {
                                    tmpFileFolder.mkdirs();
                                }

                                //定义转换后的文件路径
                                final String outFilePath = aubioPath + "/" + System.currentTimeMillis() + "out.mp3";


                                //执行音频格式转换
                                audioFormatConversion(new File(videoPath), new File(outFilePath));

                            }

                        }

                    } else {

                        // The first submit by a phone not yet in the table only creates its row;
                        // this call does not change any count.
                        dbHelper.insert(userPhone);


                        // A path the retriever cannot read yields a duration of 0, which always
                        // passes this check.
                        if (getLocalVideoDuration(videoPath) > (60 * 60 * 2)) {
                            Toast.makeText(Native_GetAudioActivity.this, "超过2小时视频时长限制", Toast.LENGTH_SHORT).show();

                            return;
                        }


                        DialogMaker.showProgressDialog(Native_GetAudioActivity.this, "处理中...", false);

                        String s = getExternalFilesDir(null).getAbsolutePath() + "/", event = "EpMedia";
                        String aubioPath = s + event;


                        File tmpFileFolder = new File(aubioPath);
                        if (!tmpFileFolder.exists()) {
                            tmpFileFolder.mkdirs();
                        }

                        //定义转换后的文件路径
                        final String outFilePath = aubioPath + "/" + System.currentTimeMillis() + "out.mp3";


                        //执行音频格式转换
                        audioFormatConversion(new File(videoPath), new File(outFilePath));

                    }


                } else {

                    //可以直接使用

                    if (getLocalVideoDuration(videoPath) > (60 * 60 * 2)) {
                        // Same two-hour limit as the gated branches, used when isShowAd is off.
                        Toast.makeText(Native_GetAudioActivity.this, "超过2小时视频时长限制", Toast.LENGTH_SHORT).show();

                        return;
                    }


                    DialogMaker.showProgressDialog(Native_GetAudioActivity.this, "处理中...", false);

                    String s = getExternalFilesDir(null).getAbsolutePath() + "/", event = "EpMedia";
                    String aubioPath = s + event;


                    File tmpFileFolder = new File(aubioPath);
                    if (!tmpFileFolder.exists()) {
                        tmpFileFolder.mkdirs();
                    }

                    //定义转换后的文件路径
                    final String outFilePath = aubioPath + "/" + System.currentTimeMillis() + "out.mp3";


                    //执行音频格式转换
                    audioFormatConversion(new File(videoPath), new File(outFilePath));

                }


                break;

            default:
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the code given to EasyPermission, so its result is passed back to the helper,
        // for example when the user returns from the app details screen it opens.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        // Only a confirmed pick with data continues; a cancelled picker leaves videoPath and the
        // preview as they were.
        if (requestCode == REQUEST_VIDEO_CODE && resultCode == RESULT_OK && data != null) {


            //拿到选择结果的Uri
            List<Uri> result = Matisse.obtainResult(data);

            // maxSelectable(1) in doPassPermission means the list holds one Uri, so index 0 is the
            // chosen video.
            videoPath = UriUtils.getPath(this, result.get(0));

            rl_video.setVisibility(View.VISIBLE);
            // The preview plays straight from the resolved local path with an empty title.
            playerstandard.setUp(videoPath, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");

            playerstandard.startVideo();

        }

    }


    /**
     * Turns the video's audio into an MP3 on an IO thread and routes the outcome back to the main
     * thread, where the size check and upload happen.
     */
    public void audioFormatConversion(final File tmpFile, final File convertedFile) {

        try {
            DialogMaker.showProgressDialog(Native_GetAudioActivity.this, "处理中...", false);


            // just(1) is only a trigger that gives map one call; its Integer value is ignored and
            // the emitted String is the output path.
            final Observable<String> fromsStringObservable = Observable.just(1).map(new Function<Integer, String>() {

                @Override
                public String apply(Integer integer) throws Exception {

                    // These run on the IO thread chosen by subscribeOn below, so FFmpeg never
                    // blocks the UI.
                    Log.e("xxx", "tmpFile.getPath()==>" + tmpFile.getPath());
                    Log.e("xxx", "convertedFile.getPath()==>" + convertedFile.getPath());
                    // 以参数数组传入，路径中含空格时不会被拆开
                    int rc = FFmpeg.execute(new String[]{"-i", tmpFile.getPath(), "-q:a", "0", "-map", "a", convertedFile.getPath()});


                    // Any return code other than success is turned into an exception, which RxJava
                    // passes to onError instead of onNext.
                    if (rc == Config.RETURN_CODE_SUCCESS) {

                    } else {
                        //出现错误
                        throw new Exception("转换失败");

                    }


                    // Reached only after a successful FFmpeg run, so onNext always gets a file
                    // FFmpeg reported as written.
                    return convertedFile.getAbsolutePath();
                }

            });

            // Because of observeOn(mainThread), every callback here already runs on the UI thread.
            Observer<String> stringObserver = new Observer<String>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(String s) {
                    Log.e("xxx", "onNext s===>" + s);

                    // Stored in a field so the Runnable below can read it.
                    resultVideoPath = s;
                    // Since this is already the main thread, runOnUiThread runs the block at once
                    // rather than posting it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // 以MB计的文件大小
                            if (FileSizeUtil.getFileOrFilesSize(resultVideoPath, 3) > 100) {

                                // An MP3 over 100 MB is not uploaded, and the dialog is closed
                                // here because no upload callback will close it.
                                DialogMaker.dismissProgressDialog();

                                Toast.makeText(Native_GetAudioActivity.this, "超过文件大小限制", Toast.LENGTH_SHORT).show();

                            } else {
                                startUploadFile(resultVideoPath);
                            }

                        }
                    });

                }

                @Override
                public void onError(Throwable throwable) {

                    // Closed once here and once more inside the Runnable; a second call with no
                    // dialog showing is harmless.
                    DialogMaker.dismissProgressDialog();

                    throwable.printStackTrace();

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // 此处等待框取消
                            DialogMaker.dismissProgressDialog();

                            Toast.makeText(Native_GetAudioActivity.this, "提取音频失败!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                // Nothing to do on completion; the single emission is already handled in onNext.
                @Override
                public void onComplete() {
                }
            };


            //订阅并执行转换
            fromsStringObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stringObserver);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the video length in whole seconds, or 0 when the file cannot be read.
     */
    public static int getLocalVideoDuration(String path) {
        int duration = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(path);
            // extractMetadata gives the length in milliseconds as a string; a null value makes
            // parseInt throw, and the catch then leaves duration at 0.
            duration = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Integer division drops the remainder, for example 7,200,999 ms becomes 7200 s.
            duration /= 1000;
        } catch (Exception e) {
            // Any failure is only logged, so callers cannot tell an unreadable file from a
            // zero-length one.
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the native retriever is freed whether or not the read
                // worked.
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }


    /**
     * 申请权限
     */
    public void doRequestPermission() {
        // Runtime permission prompts exist only from Android M on; older versions grant these at
        // install and go straight to the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for read and write storage under code 1001 with an explanatory alert, and opens
            // the app's settings page if the user has turned the prompt off.
            EasyPermission.build()
                    .setContext(this)
                    .mRequestCode(1001)
                    .mPerms(new String[]{
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"})

                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择本地视频文件,需要访问共享存储空间,从而使用存储权限；\n" +
                            "2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            // The picker opens only after both permissions are granted.
                            doPassPermission();

                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, List<String> permission) {
                            // On denial nothing else happens, so no picker opens and videoPath
                            // stays unchanged.
                            super.onPermissionsDismiss(requestCode, permission);
                        }

                    })
                    .requestPermission();
        } else {
            doPassPermission();
        }
    }


    /**
     * 权限通过后打开视频选择
     */
    public void doPassPermission() {
        //开启Matisse

        Matisse.from(this)

                //只选择视频
                .choose(MimeType.ofVideo(), false)

                // 选中时显示序号
                .countable(true)

                // 拍摄文件的存储策略
                .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))


                //配置最大的选择数
                .maxSelectable(1)

                //选择条目的尺寸
                .gridExpectedSize(
                        //由于每个手机 尺寸不一样，因此是需要动态获取自定义尺寸
                        getResources().getDimensionPixelSize(R.dimen.grid_expected_size)

                )

                //显示方向
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                //缩略图的比例
                .thumbnailScale(0.85f)
                //图片加载的引擎，这里选择的是Glide框架，也可以自己实现相应的接口使用别的框架
                .imageEngine(new GlideEngine())
                //添加监听回调，选择的回调监听
                .setOnSelectedListener((uriList, pathList) -> {
                    Log.e("onSelected", "onSelected: pathList=" + pathList);
                })

                // 只显示所选类型的媒体
                .showSingleMediaType(true)

                // 不启用原图选项
                .originalEnable(false)
                //原图的最大尺寸
                .maxOriginalSize(10)
                //单击时自动隐藏工具栏
                .autoHideToolbarOnSingleTap(true)
                //选择模式的回调 check判断，就是是否选择被选中了
                .setOnCheckedListener(isChecked -> {
                    Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                })


                //跳转
                .forResult(REQUEST_VIDEO_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The raw permission result must reach EasyPermissionHelper, or the onPermissionsAccess
        // callback that opens the picker never runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerstandard != null) {
            // releaseAllVideos is static and stops every JC player, not only this one; the null
            // check skips it when the view was never found.
            JCVideoPlayerStandard.releaseAllVideos();
        }
    }
}
