/*
 * Takes a video share link, typed in or offered from the clipboard, and sends it to a backend
 * parser. It plays the video URL that comes back and can then save that video to the phone's
 * album. The get button and the clipboard prompt both check for a login and then call startParse,
 * which applies a per-phone free-use limit before request(99). doInBackground sends shareUrl to
 * the parser, and onSuccess reads the JSON reply into videoUrl. Saving runs saveVideo, then
 * requestStoragePermission, then downloadVideo, which copies the finished file into the album on a
 * background task.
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
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseAppCompatActivity;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.ProgressWebActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.util.CallbackAsyncTask;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SaveUtils;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.util.network.download.DownLoadCallback;
import com.zalvitro.audioedit.util.network.download.DownloadManager;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 *
 * 链接解析视频下载
 */
public class UrlParseVideoActivity extends BaseAppCompatActivity implements View.OnClickListener{

  public RelativeLayout leftBackLayout;
  public TextView titleText;
  public ImageView leftImage;
  public JCVideoPlayerStandard videoPlayer;
  public EditText urlInput;
  public Button getButton, saveButton, cleanButton;
  public LinearLayout usedLayout;
  public RelativeLayout videoLayout;
  /**
   * Only a code-200 parse response sets this, and downloadVideo downloads whatever it holds.
   */
  public String videoUrl = "";
  public ProgressDialog progressDialog;
  public TextView introText;
  /**
   * Holds the stored login values tokenid and userPhone, plus uuid and vipState, all read as
   * strings.
   */
  public SharedPreferencesSettings settings;
  /**
   * Keeps usage counts per phone number in a local database; startParse reads and raises the video
   * download count here.
   */
  public DBCountHelper countHelper;
  public AlertDialog.Builder dialogBuilder;

  // 剪贴板监听
  public boolean linkPrompted = false;
  /**
   * This is the link the background request sends. It must be set before request(99), and onResume
   * can overwrite it from the clipboard, so the latest value written is the one parsed.
   */
  public String shareUrl = "";

  @Override
  @SuppressLint("WrongViewCast")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_urlparse_getvideo);
    ZZApplication.getInstance().addActivity(this);
    settings = new SharedPreferencesSettings(this);
    StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
    countHelper = new DBCountHelper(this);
    leftBackLayout = (RelativeLayout) findViewById(R.id.rl_left_back);
    titleText = (TextView) findViewById(R.id.tv_base_title);
    titleText.setText("视频提取");
    leftImage = (ImageView) findViewById(R.id.iv_left);

    leftImage.setOnClickListener(this);
    leftBackLayout.setOnClickListener(this);

    usedLayout = (LinearLayout) findViewById(R.id.iv_used);
    urlInput = (EditText) findViewById(R.id.et_input);
    getButton = (Button) findViewById(R.id.btn_get);
    cleanButton = (Button) findViewById(R.id.iv_clean);
    getButton.setOnClickListener(this);
    cleanButton.setOnClickListener(this);
    videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
    // Both result areas start hidden, and onSuccess shows the video area only after a code-200
    // response.
    videoLayout.setVisibility(View.GONE);
    usedLayout.setVisibility(View.GONE);
    saveButton = (Button) findViewById(R.id.btn_save);
    saveButton.setOnClickListener(this);
    videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.playerstandard);

    introText = (TextView) findViewById(R.id.tv_intro);
    // Draws the intro text underlined so it reads as a link to the how-to page.
    introText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    introText.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_left:
        finish();
        break;
      case R.id.rl_left_back:
        finish();
        break;
      case R.id.tv_intro:
        // 点击「如何获取链接」
        if (PreventDoubleClickUtil.isClickAllowed()) {
          ProgressWebActivity.launch(this,"如何获取链接", ZZApplication.howToUseUrl);
        }
        break;
      case R.id.btn_get:
        if (PreventDoubleClickUtil.isClickAllowed()) {

          // extractUrl keeps only the link, so a share message with words around it still gives a
          // clean URL.
          shareUrl = extractUrl(urlInput.getText().toString());
          //判断输入的转换链接
          if (TextUtils.isEmpty(shareUrl)) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("提示信息");
            builder1.setMessage("请您先输入视频分享链接");
            builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {

              }
            });
            builder1.show();
            return;
          }
          // A login counts only when both a token and a phone number are stored. If either is
          // missing, the user is sent to login and nothing is parsed.
          String token = settings.getString("tokenid", "");
          String userPhone = settings.getString("userPhone", "");
          if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userPhone)) {
            startParse();

          } else {
            Intent intent = new Intent(this, LoginMainActivity.class);
            startActivity(intent);
          }
        }
        break;
      case R.id.iv_clean:
        urlInput.setText("");
        break;
      case R.id.btn_save:
        if (PreventDoubleClickUtil.isClickAllowed()) {
          saveVideo();
        }
        break;
    }
  }

  /**
   * If the application is not ready, parsing skips the usage check entirely. Otherwise a VIP user
   * parses without limit, and others get two free parses per phone number. For example, a stored
   * count of 0 becomes 1 and is allowed, 1 becomes 2 and is allowed, and at 2 the VIP dialog shows
   * and no request is sent. When no record exists yet, a default row is inserted and this parse
   * goes ahead without raising the count here.
   */
  public void startParse() {

    if (!ZZApplication.isReady) {
      DialogMaker.showCancelableProgress(this, "解析中", false);
      request(99);
      return;
    }
    String uid = settings.getString("uuid", "");
    String token = settings.getString("tokenid", "");
    String userPhone = settings.getString("userPhone", "");

    //判断使用次数
    if ( countHelper.hasCountRecord(userPhone)) { // 存在数据
      // The count is stored as a string, so a value that is not numeric makes parseInt throw a
      // NumberFormatException.
      int videoDCount = Integer.parseInt(countHelper.getVideoDownloadCount(userPhone));

      String vipState = settings.getString("vipState", "").trim(); //是否是vip
      // Only the exact value "1", after trimming, counts as VIP, and a VIP parse leaves the count
      // unchanged.
      if ("1".equals(vipState)) { // vip
        DialogMaker.showCancelableProgress(this, "解析中", false);
        request(99);

      } else { // 普通用户
        // 使用次数已满
        if (videoDCount >= 2 ) {

          showVipDialog("免费次数已经使用完，解锁会员可享受无限次数");

          return;
        }

        // 使用次数未满
        videoDCount++;
        // The count rises before the request is sent, so a parse that later fails still uses up a
        // free try.
        countHelper.setVideoDownloadCount(userPhone, String.valueOf(videoDCount));
        DialogMaker.showCancelableProgress(this, "解析中", false);
        request(99);
      }
    } else { //不存在数据
      countHelper.insertDefaultCounts(userPhone);
      DialogMaker.showCancelableProgress(this, "解析中", false);
      request(99);
    }
  }

  /**
   * Returns the text of the first clip item, or "" when the clipboard is empty. Any exception,
   * such as a null getText for a clip that is not text, is caught and also gives "".
   */
  public final String readClipboard() {
    String clipText = "";
    try {
      ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clipData = cm.getPrimaryClip();
      if (null != clipData && clipData.getItemCount() > 0) {
        ClipData.Item item = clipData.getItemAt(0);
        clipText = item.getText().toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return clipText;
  }

  /**
   * Scans for every http, https or ftp URL match and keeps the last one, so text holding two links
   * gives the second. With no match the result is "". The final character class leaves out '.',
   * ',' and ':', so a period closing a sentence is not taken into the link.
   */
  public String extractUrl(String text) {
    String result = "";
    String urlRegex = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:\\/~\\+#!\\$\\(\\)\\\\|]*[\\w\\-\\@?^=%&\\/~\\+#!\\$\\(\\)\\\\|])?";
    Pattern p = Pattern.compile(urlRegex);
    Matcher mat = p.matcher(text);
    while (mat.find()) {
      result = mat.group(0);
    }
    try {
      // 去掉链接中的中文字符
      result = result.replaceAll("[\\u4e00-\\u9fa5]", "").trim();
    }catch (Exception e){
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Checks only the prefix, so text with words before a link returns false; onResume then falls
   * back to extractUrl.
   */
  public boolean isHttpUrl(String text) {
    if (TextUtils.isEmpty(text)) {
      return false;
    }
    return text.startsWith("http://") || text.startsWith("https://");
  }

  /**
   * Static so the background save task can call it with the activity passed as context; it hands
   * the file's absolute path to SaveUtils.
   */
  public static void saveFileToAlbum(Context context, File file) {
    SaveUtils.saveVideoToAlbum(context, file.getAbsolutePath());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (videoPlayer != null) {
      // releaseAllVideos is a static call, so playback stops for every player when this screen is
      // destroyed.
      JCVideoPlayer.releaseAllVideos();
    }
  }


  @Override
  public void onResume() {
    super.onResume();
    // The clipboard read is posted to run after the window is up, because recent Android versions
    // return clipboard contents only to the app that has input focus.
    getWindow().getDecorView().post(new Runnable() {
      @Override
      public void run() {
        String clipboardText = readClipboard();
        // Either branch sets shareUrl whenever the clipboard holds text, even if the user then
        // declines the prompt. The get button later re-extracts the link from the input box.
        if (isHttpUrl(clipboardText)) {
          shareUrl = extractUrl(clipboardText);

          // linkPrompted is set only inside showLinkPrompt and is not cleared in this class, so
          // the prompt appears at most once per activity instance.
          if (!linkPrompted) {
            showLinkPrompt(clipboardText);
          }
        } else if(!TextUtils.isEmpty(clipboardText)){
          shareUrl =  extractUrl(clipboardText);
          if (!TextUtils.isEmpty(shareUrl)){
            if (!linkPrompted) {
              showLinkPrompt(clipboardText);
            }
          }

        }
      }
    });
  }

  /**
   * Puts the whole clipboard text into the input box. The parse itself uses the shareUrl that
   * onResume extracted. The accept button repeats the get button's login check.
   */
  public final void showLinkPrompt(final String url) {
    linkPrompted = true;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("提示");
    builder.setMessage("发现链接，是否粘贴并解析");
    builder.setPositiveButton("立即解析", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        urlInput.setText(url);
        String token = settings.getString("tokenid", "");
        String userPhone = settings.getString("userPhone", "");
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userPhone)) {
          startParse();
        } else {
          Intent intent = new Intent(UrlParseVideoActivity.this, LoginMainActivity.class);
          startActivity(intent);
        }

      }
    });
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    builder.show();
  }

  @Override
  public void onSuccess(int requestCode, Object result) {
    // The spinner from startParse is closed first, whatever the outcome; a null result then
    // returns silently.
    DialogMaker.dismissDialog();
    if (null == result) {
      return;
    }

    switch(requestCode) {
      case 99:
        try {
          String ret = (String) result;
          JSONObject jo = new JSONObject(ret);
          // Expects JSON with an integer "code", a "data" video URL on success, and a "message"
          // otherwise. A missing key or bad JSON falls to the catch and shows the generic failure
          // toast.
          int code = jo.getInt("code");
          if (code == 200) {
            videoLayout.setVisibility(View.VISIBLE);
            usedLayout.setVisibility(View.GONE);
            videoUrl = jo.getString("data");
            videoPlayer.setUp(videoUrl, 0, "");
            videoPlayer.startVideo();
          } else {
            Toast.makeText(this, jo.getString("message"), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(this, "解析失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
        break;
    }
  }

  public final void showVipDialog(String message){
    // Non-cancelable, so the user must choose a button. Each call replaces the builder held in
    // this field.
    dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setTitle("提示");
    dialogBuilder.setMessage(message);
    dialogBuilder.setCancelable(false);
    dialogBuilder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // 点击去开通
        Intent intent = new Intent(UrlParseVideoActivity.this, VipPayActivity.class);
        startActivity(intent);
        dialogInterface.dismiss();
      }
    });
    dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {

      }
    });
    dialogBuilder.show();
  }

  @Override
  public void onFailure(int requestCode, int responseCode, Object content) {
    // A failed request only closes the spinner and shows no message.
    DialogMaker.dismissDialog();
  }

  @Override
  public Object doInBackground(int requestCode, String id) throws HttpException {
    // Only request code 99 does any work; any other code returns null.
    if (requestCode != 99) {
      return null;
    }
    return action.parseVideo(shareUrl);
  }

  /**
   * The progress dialog is built here but shown only from the first progress callback. The
   * callback is registered on the shared DownloadManager instance before download(videoUrl), so it
   * is in place when progress starts arriving.
   */
  public void downloadVideo() {
    try {
      progressDialog = new ProgressDialog(UrlParseVideoActivity.this);
      progressDialog.setTitle("提示");
      progressDialog.setMessage("下载中, 请稍后...");
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setCancelable(false);
    } catch (Exception e) {
      e.printStackTrace();
    }


    DownloadManager downloadManager = DownloadManager.getInstance(this);
    downloadManager.setDownLoadCallback(new DownLoadCallback() {
      @Override
      public void onProgress(String url, int bytesWritten, int totalSize) {
        super.onProgress(url, bytesWritten, totalSize);
        try {
          // The maximum is reset from totalSize on every callback. For example, 1,250,000 bytes
          // written of 5,000,000 shows a quarter-full bar.
          progressDialog.setMax(totalSize);
          progressDialog.show();
          progressDialog.setIndeterminate(false);
          progressDialog.setProgress(bytesWritten);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(String url, String error) {
        super.onFailure(url, error);
        // The error text comes from the download manager and is shown as it is.
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        try {
          progressDialog.dismiss();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onSuccess(String url, final String filePath) {
        super.onSuccess(url, filePath);

        // The album copy runs in CallbackAsyncTask.run, and OnPostExecute then closes the progress
        // dialog and shows the completion dialog.
        progressDialog.setMessage("下载已完成,保存到相册中,请稍后..");
        new CallbackAsyncTask() {

          @Override
          public void OnPostExecute() {
            try {
              progressDialog.dismiss();
            } catch (Exception e) {
              e.printStackTrace();
            }
            showSavedDialog();
          }

          @Override
          public void run() {
            saveFileToAlbum(UrlParseVideoActivity.this, new File(filePath));
          }
        }.execute();

      }
    });
    downloadManager.download(videoUrl);

  }

  /**
   * 权限申请
   */
  public void requestStoragePermission() {
    // Runtime permissions exist only from API 23. Below that they are granted at install, so the
    // download starts directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      EasyPermission easyPermission = EasyPermission.build();
      easyPermission.setContext(this);
      // Request code 1001 must match the check in onActivityResult so that the library receives
      // the settings-screen result.
      easyPermission.mRequestCode(1001);
      easyPermission.mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      easyPermission.setAutoOpenAppDetails(true);
      easyPermission.mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.保存视频文件到相册时,需要使用存储权限；\n2.拒绝或关闭权限,将会影响功能的正常使用"));
      easyPermission.mResult(new EasyPermissionResult() {

        @Override
        public void onPermissionsAccess(int requestCode) {
          super.onPermissionsAccess(requestCode);
          // The download starts only when access is granted; a denial ends the save with nothing
          // more done.
          downloadVideo();
        }

        @Override
        public void onPermissionsDismiss(int requestCode, @NonNull List<String> deniedPermissions) {
          super.onPermissionsDismiss(requestCode, deniedPermissions);
        }
      });
      easyPermission.requestPermission();
    } else {
      downloadVideo();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Results are forwarded to the library's helper so that the mResult callbacks set in
    // requestStoragePermission can fire.
    EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults,this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1001) {
      EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Closes the progress dialog again inside a try, since OnPostExecute has usually closed it
   * already. It uses the framework AlertDialog rather than the androidx one used elsewhere.
   */
  public final void showSavedDialog() {
    try {
      progressDialog.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

    builder.setTitle("提示");
    builder.setMessage("视频下载完成，已保存到手机相册");

    builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    builder.show();
  }

  /**
   * Uses the same readiness check as startParse. When the application is not ready, saving skips
   * the VIP check. When it is ready, only vipState "1" may save, and everyone else gets the VIP
   * dialog.
   */
  public void saveVideo(){
    if (ZZApplication.isReady) {

      String uid = settings.getString("uuid", "");
      String token = settings.getString("tokenid", "");
      String vipState = settings.getString("vipState", "").trim(); //是否vip
      if ("1".equals(vipState)) { // vip
        requestStoragePermission();
      } else {
        showVipDialog("开通VIP会员，解锁功能");
      }
    }else {
      requestStoragePermission();
    }
  }
}
