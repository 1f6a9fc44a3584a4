/*
 * Lets the user paste or type a share link, pulls a URL out of the text and submits it to an
 * online recognizer that returns the link's text content. onCreate wires the views. onResume may
 * offer to paste a link found on the clipboard. The parse button or that prompt goes through login
 * and quota checks in requestParse, which shows a progress dialog and issues request 99.
 * doInBackground maps request codes to action calls. onSuccess shows a direct result at once; for
 * a big-file response it stores taskId and chains delayed request-100 polls on pollHandler until a
 * final status arrives, and onDestroy cancels any pending poll.
 */
package com.zalvitro.audioedit.activity.video;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.ProgressWebActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UrlParseGetTextOnlineAsyncActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout backLayout;
    public TextView titleText;
    public ImageView backImage;
    public EditText urlInput;
    public Button parseButton;
    public Button cleanButton;
    public LinearLayout usedLayout;
    public RelativeLayout videoLayout;
    public TextView resultText;
    public Button copyButton;
    public TextView introText;
    public SharedPreferencesSettings prefs;
    public DBCountHelper countHelper;
    /**
     * Set when the paste prompt first appears and never reset here, so the clipboard prompt shows
     * at most once per activity instance, even if cancelled.
     */
    public boolean dialogShown = false;
    /**
     * URL sent by request 99; both onResume's clipboard check and the parse button write it, so
     * whichever ran last decides what is submitted.
     */
    public String parsedUrl = "";
    /**
     * Server task id from a big-file response; doInBackground reads it at call time for each
     * request 100.
     */
    public String taskId = "";
    /**
     * Milliseconds between polls; the initial 10 is overwritten by every code-200 response to
     * request 99 before any poll is scheduled.
     */
    public int retryDelay = 10;
    /**
     * Created with the activity, so it uses the main looper and poll runnables run on the UI
     * thread; onDestroy clears its queue.
     */
    private final Handler pollHandler = new Handler();

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 99:
                return action.videoOnlineFlashRecognizerAsync(parsedUrl);
            case 100:
                return action.videoOnlineFlashRecognizerAsyncQuery(taskId);
            default:
                return null;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Both handled codes expect a JSON string with an integer "code" and a "data" object;
        // getString throws on a missing key, which lands in the catch blocks.
        if (result == null) return;

        switch (requestCode) {
            case 99:
                try {
                    String json = (String) result;
                    JSONObject obj = new JSONObject(json);
                    if (obj.getInt("code") == 200) {
                        // The result area is made visible here for both the direct and the polling
                        // path, before any text arrives.
                        videoLayout.setVisibility(View.VISIBLE);
                        usedLayout.setVisibility(View.GONE);

                        JSONObject data = obj.getJSONObject("data");
                        String id = data.getString("wenanTaskId");
                        String text = data.getString("wenanResultText");
                        String isBig = data.getString("isBigFile");
                        String sizeStr = data.getString("fileSize");
                        // An empty fileSize counts as 0; a non-numeric value throws
                        // NumberFormatException, caught below, which closes the dialog and drops
                        // the response.
                        long fileSize = Long.parseLong(TextUtils.isEmpty(sizeStr) ? "0" : sizeStr);

                        // 根据文件大小动态调整延迟（单位：毫秒）
                        if (fileSize <= 100 * 1024) {
                            // This first band also takes zero and negative sizes; a fileSize of
                            // 153600 (150 × 1024) fails this test and passes the next, giving
                            // 10000 ms.
                            retryDelay = 5 * 1000;
                        } else if (fileSize > 100 * 1024 && fileSize <= 200 * 1024) {
                            retryDelay = 10 * 1000;
                        } else if (fileSize > 200 * 1024 && fileSize <= 300 * 1024) {
                            retryDelay = 25 * 1000;
                        } else if (fileSize > 300 * 1024) {
                            // Together the four bands cover every long value, so retryDelay is
                            // always reassigned on this path.
                            retryDelay = 30 * 1000;
                        }

                        // Only the exact string "1" starts polling; any other isBigFile value is
                        // handled as a small file and wenanResultText is shown directly.
                        if ("1".equals(isBig)) {
                            // 大文件，需轮询
                            DialogMaker.updateMessage("提取文案中..\n文件较大\n请耐心等待");
                            // taskId must be stored before the delayed request(100) runs, because
                            // the query reads the field rather than a captured copy.
                            taskId = id;
                            // 第一次请求，延迟后发起
                            pollHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The progress dialog stays open across polls and closes only
                                    // on a terminal poll response, a non-200 code, a parse error
                                    // or onFailure.
                                    request(100);
                                }
                            }, retryDelay);
                        } else {
                            // 小文件，直接显示
                            DialogMaker.dismissDialog();
                            videoLayout.setVisibility(View.VISIBLE);
                            resultText.setText(text);
                            resultText.setMovementMethod(ScrollingMovementMethod.getInstance());
                        }
                    } else {
                        // A rejected submission shows the server message and schedules no poll, so
                        // taskId keeps its previous value.
                        DialogMaker.dismissDialog();
                        Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any cast, JSON or number error ends the flow here with the dialog closed and
                    // nothing shown to the user.
                    DialogMaker.dismissDialog();
                    e.printStackTrace();
                }
                break;

            case 100:
                try {
                    String json = (String) result;
                    JSONObject obj = new JSONObject(json);
                    if (obj.getInt("code") == 200) {
                        JSONObject data = obj.getJSONObject("data");
                        // All three keys must be present even on success; a missing one throws and
                        // ends polling through the catch below.
                        String text = data.getString("resultContext");
                        String status = data.getString("resultStatus");
                        String reason = data.getString("failureReason");

                        if ("1".equals(status)) {
                            // 成功，显示结果
                            DialogMaker.dismissDialog();
                            videoLayout.setVisibility(View.VISIBLE);
                            resultText.setText(text);
                            resultText.setMovementMethod(ScrollingMovementMethod.getInstance());
                        } else if (!TextUtils.isEmpty(reason) || !TextUtils.isEmpty(text)) {
                            // 有失败原因或结果，停止轮询
                            DialogMaker.dismissDialog();
                            // Returned text takes precedence over the failure reason: status "0"
                            // with text "abc" and reason "x" shows "abc".
                            if (!TextUtils.isEmpty(text)) {
                                videoLayout.setVisibility(View.VISIBLE);
                                resultText.setText(text);
                                resultText.setMovementMethod(ScrollingMovementMethod.getInstance());
                            } else {
                                // 无结果但有失败原因
                                videoLayout.setVisibility(View.VISIBLE);
                                resultText.setText(reason);
                                resultText.setMovementMethod(ScrollingMovementMethod.getInstance());
                            }
                        } else {
                            // 未完成，继续轮询（延迟后再次请求）
                            pollHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Each unfinished response schedules exactly one more poll, so
                                    // polls form a single chain rather than overlapping; a failed
                                    // request 100 breaks the chain because onFailure schedules
                                    // nothing.
                                    request(100);
                                }
                            }, retryDelay);
                        }
                    } else {
                        // A non-200 poll response closes the progress dialog, shows a toast and
                        // schedules no further poll.
                        DialogMaker.dismissDialog();
                        Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    DialogMaker.dismissDialog();
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Every failed request, whichever code, only closes the progress dialog; no message is
        // shown and no retry is scheduled.
        DialogMaker.dismissDialog();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable, including a scheduled request(100), so no
        // poll can fire against a destroyed activity.
        pollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urlparse_gettext);
        ZZApplication.getInstance().addActivity(this);
        prefs = new SharedPreferencesSettings(this);
        // Both result containers start hidden; only onSuccess makes videoLayout visible, and
        // nothing in this class shows usedLayout again.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        countHelper = new DBCountHelper(this);

        backLayout = (RelativeLayout) findViewById(R.id.rl_left_back);
        titleText = (TextView) findViewById(R.id.tv_base_title);
        titleText.setText("链接转文字");
        backImage = (ImageView) findViewById(R.id.iv_left);
        backImage.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        urlInput = (EditText) findViewById(R.id.et_input);
        parseButton = (Button) findViewById(R.id.btn_get);
        cleanButton = (Button) findViewById(R.id.iv_clean);
        parseButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);

        usedLayout = (LinearLayout) findViewById(R.id.iv_used);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        videoLayout.setVisibility(View.GONE);
        usedLayout.setVisibility(View.GONE);

        resultText = (TextView) findViewById(R.id.tv_txt);
        copyButton = (Button) findViewById(R.id.btn_copy);
        copyButton.setOnClickListener(this);

        introText = (TextView) findViewById(R.id.tv_intro);
        // Setting the paint flag underlines the intro text; tapping it opens the help page through
        // onClick.
        introText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        introText.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting to the decor view defers the clipboard read until the window is attached, since
        // newer Android versions return clipboard content only to the app that has input focus.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                String clipContent = readClipboard();
                if (isHttpUrl(clipContent)) {
                    parsedUrl = extractUrl(clipContent);
                    // The prompt receives the raw clipboard text, not the extracted URL, and later
                    // puts that raw text into urlInput.
                    if (!dialogShown) showPasteDialog(clipContent);
                } else if (!TextUtils.isEmpty(clipContent)) {
                    parsedUrl = extractUrl(clipContent);
                    if (!TextUtils.isEmpty(parsedUrl) && !dialogShown) showPasteDialog(clipContent);
                }
            }
        });
    }

    /**
     * Returns the first clip item's text, or "" when the clipboard is empty; an item without text
     * makes getText() return null, and the resulting exception is caught so "" is returned.
     */
    public final String readClipboard() {
        String data = "";
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                data = clip.getItemAt(0).getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public String extractUrl(String text) {
        String urlRegex = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:\\/~\\+#!\\$\\(\\)\\\\|]*[\\w\\-\\@?^=%&\\/~\\+#!\\$\\(\\)\\\\|])?";
        Pattern pattern = Pattern.compile(urlRegex);
        Matcher matcher = pattern.matcher(text);
        String url = "";
        while (matcher.find()) {
            url = matcher.group(0);
        }
        try {
            // Removes characters in the range U+4E00 to U+9FA5 from the chosen match, then trims
            // surrounding whitespace.
            url = url.replaceAll("[\\u4e00-\\u9fa5]", "").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public boolean isHttpUrl(String input) {
        if (TextUtils.isEmpty(input)) return false;
        return input.startsWith("http://") || input.startsWith("https://");
    }

    public final void showPasteDialog(final String clipContent) {
        // Set before the dialog is built so the flag holds whether the user confirms or cancels.
        dialogShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("发现链接，是否粘贴并解析");
        builder.setPositiveButton("立即解析", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                urlInput.setText(clipContent);
                String token = prefs.getString("tokenid", "");
                String phone = prefs.getString("userPhone", "");
                // Parsing needs both a non-empty tokenid and userPhone; otherwise the login screen
                // opens and nothing here resumes the parse after login.
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)) {
                    Intent intent = new Intent(UrlParseGetTextOnlineAsyncActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                } else {
                    // requestParse submits parsedUrl as set by onResume, not whatever is typed in
                    // urlInput.
                    requestParse();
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

    public final void showVipDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(text);
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must choose one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(UrlParseGetTextOnlineAsyncActivity.this, VipPayActivity.class);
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

    /**
     * With ZZApplication.isReady false every quota check is skipped; otherwise usage is counted
     * per phone number and VIP state decides whether the count is enforced.
     */
    public void requestParse() {
        if (!ZZApplication.isReady) {
            DialogMaker.showCancelableProgress(this, "正在处理\n请耐心等待", false);
            request(99);
        } else {
            String uuid = prefs.getString("uuid", "");
            String token = prefs.getString("tokenid", "");
            String phone = prefs.getString("userPhone", "");
            int num = 0;
            if (countHelper.hasCountRecord(phone)) {
                // The stored count must be a numeric string, since parseInt throws on anything
                // else.
                num += Integer.parseInt(countHelper.getAudioTxtCount(phone));
                String vipState = prefs.getString("vipState", "");
                // VIP users (vipState "1" after trimming) parse without the count being read
                // against a limit or incremented.
                if ("1".equals(vipState.trim())) {
                    DialogMaker.showCancelableProgress(this, "正在处理\n请耐心等待", false);
                    request(99);
                } else {
                    // Non-VIP users get two counted parses: a stored "1" becomes "2" and the parse
                    // runs, and the next attempt sees 2 and gets the VIP prompt instead.
                    if (num >= 2) {
                        showVipDialog("免费次数已经使用完，解锁会员可享受无限次数");
                    } else {
                        num += 1;
                        countHelper.setAudioTxtCount(phone, String.valueOf(num));
                        DialogMaker.showCancelableProgress(this, "正在处理\n请耐心等待", false);
                        request(99);
                    }
                }
            } else {
                // A phone with no record gets default counts inserted, and this first parse does
                // not increment the count here.
                countHelper.insertDefaultCounts(phone);
                DialogMaker.showCancelableProgress(this, "正在处理\n请耐心等待", false);
                request(99);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back taps finish the activity; the other cases handle parse, clear, copy and help.
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_get:
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    // The parse button re-extracts from the edit field, overwriting any URL taken
                    // from the clipboard earlier.
                    parsedUrl = extractUrl(urlInput.getText().toString());
                    if (TextUtils.isEmpty(parsedUrl)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("提示信息");
                        builder.setMessage("请您先输入视频分享链接");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    } else if (ZZApplication.isReady) {
                        // Both isReady branches apply the same login check; the isReady difference
                        // matters only inside requestParse.
                        String token = prefs.getString("tokenid", "");
                        String phone = prefs.getString("userPhone", "");
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)) {
                            Intent intent = new Intent(this, LoginMainActivity.class);
                            startActivity(intent);
                        } else {
                            requestParse();
                        }
                    } else {
                        String token = prefs.getString("tokenid", "");
                        String phone = prefs.getString("userPhone", "");
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)) {
                            Intent intent = new Intent(this, LoginMainActivity.class);
                            startActivity(intent);
                        } else {
                            requestParse();
                        }
                    }
                }
                break;
            case R.id.iv_clean:
                urlInput.setText("");
                break;
            case R.id.btn_copy:
                // With isReady false copying is always allowed; otherwise only vipState "1" may
                // copy, and everyone else gets the VIP prompt.
                if (!ZZApplication.isReady) {
                    // Copies the trimmed result text, so an empty result puts an empty string on
                    // the clipboard and still shows the success toast.
                    String content = resultText.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        content = "";
                    }
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData cd = ClipData.newPlainText("Label", content);
                    cm.setPrimaryClip(cd);
                    Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                } else {
                    prefs.getString("uuid", "");
                    prefs.getString("tokenid", "");
                    String vipState = prefs.getString("vipState", "");
                    if ("1".equals(vipState.trim())) {
                        String content = resultText.getText().toString().trim();
                        if (TextUtils.isEmpty(content)) {
                            content = "";
                        }
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData cd = ClipData.newPlainText("Label", content);
                        cm.setPrimaryClip(cd);
                        Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                    } else {
                        showVipDialog("开通VIP会员，解锁功能");
                    }
                }
                break;
            case R.id.tv_intro:
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    // Guarded against double taps so rapid taps do not open several help pages.
                    ProgressWebActivity.launch(this, "如何获取链接", ZZApplication.howToUseUrl);
                }
                break;
        }
    }
}
