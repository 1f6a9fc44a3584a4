/*
 * Gives the user three ways to bring an audio file into one of three modes chosen by the "type"
 * argument. Picking through the system chooser returns a content URI in onActivityResult.
 * handleSelectFiles copies it into an app-specific directory, and the copy's callback checks
 * login, usage counts and VIP state before starting format conversion, AudioCutActivity or a
 * recognition upload. The scan button runs a storage-permission sequence (all-files access, an
 * optional folder grant for Android/data, or runtime permissions) before opening the scanning
 * screen, and the third button opens a tutorial page. Shared state is the mode, the token, phone
 * and vipState values in SharedPreferencesSettings, and the per-phone counters in DBCountHelper.
 */
package com.zalvitro.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvitro.audioedit.R;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.LoginMainActivity;
import com.zalvitro.main.activity.NativeProgressWebActivity;
import com.zalvitro.main.activity.VipPayActivity;
import com.zalvitro.main.activity.deeplink.AudioFormatConversionScanActivity;
import com.zalvitro.main.activity.deeplink.DocumentfileUriAndroidDataUtils;
import com.zalvitro.main.activity.realtime.AudioCutActivity;
import com.zalvitro.main.activity.realtime.ResultActivity;
import com.zalvitro.main.activity.realtime.ResultForCutConversionAndSoOnActivity;
import com.zalvitro.main.util.CallbackAsyncTask;
import com.zalvitro.main.util.CommonUtil;
import com.zalvitro.main.util.FileSizeUtil;
import com.zalvitro.main.util.HarmonyUtil;
import com.zalvitro.main.util.ScreenUtil;
import com.zalvitro.main.util.SharedPreferencesSettings;
import com.zalvitro.main.util.local.DBCountHelper;
import com.zalvitro.main.widgets.DialogMaker;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AudioDeal3Fragment extends BaseAsyncLazyFragment implements View.OnClickListener{
    private TextView tv_file_manage,tv_scan_file,tv_other_app;
    /**
     * Holds the login token under "tokenid", the phone under "userPhone" and the membership flag
     * under "vipState". Each gate in this fragment reads them fresh instead of caching them.
     */
    private SharedPreferencesSettings sps;
    /**
     * Per-phone usage counters, stored as numeric strings. They limit non-VIP users only when
     * ZZApplication.isShowAd is set.
     */
    private DBCountHelper dbCountHelper;
    /**
     * Mode taken from the "type" argument: "0" leads to format conversion, "1" to AudioCutActivity
     * and "2" to an upload for recognition. It is also forwarded as "fromtype" to the scan screen.
     * Any other value makes a picked file get copied with no further action.
     */
    String type;
    /**
     * Kept so that showPermissionDialog can refuse to open a second copy while one is already
     * showing.
     */
    private Dialog mDialog;

    public static Fragment newInstance(String type) {
        AudioDeal3Fragment audioDeal3Fragment = new AudioDeal3Fragment();
        Bundle args = new Bundle();
        // String.valueOf turns a null type into the text "null", which matches none of the modes
        // checked after a copy.
        args.putString("type", String.valueOf(type));
        audioDeal3Fragment.setArguments(args);
        return audioDeal3Fragment;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() { return R.layout.fragment_audio_format_conversion_other; }


    @Override
    protected void initView() {
        tv_file_manage = findView(R.id.tv_file_manage);
        tv_file_manage.setOnClickListener(this);
        tv_scan_file = findView(R.id.tv_scan_file);
        tv_scan_file.setOnClickListener(this);
        tv_other_app = findView(R.id.tv_other_app);
        tv_other_app.setOnClickListener(this);

        // onClick and the copy callback both use these helpers, so this must run before any click
        // is handled.
        sps = new SharedPreferencesSettings(getActivity());
        dbCountHelper = new DBCountHelper(getActivity());
        // Arguments come from newInstance; without them type stays null and no mode matches.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
    }


    @Override
    public void onClick(View v) {
        // All three buttons share the same gate: a token and a phone must both be stored,
        // otherwise the login screen opens instead.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phone = sps.getPreferenceValue("userPhone", "");
        int id = v.getId();
        if (id == R.id.tv_file_manage) {
            if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(phone)) {
                // The chooser returns a content URI under request code 1002, which
                // onActivityResult passes to handleSelectFiles.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("audio/*");
                startActivityForResult(Intent.createChooser(intent, "选择一个音频文件"), 1002);
            } else {
                //缺省，重新登录
                Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.tv_scan_file) {//浏览并扫描本地文件
            if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(phone)) {
                // requestPermission chooses between the all-files settings page, the folder-grant
                // dialog, runtime permissions or going straight to the scan screen.
                requestPermission();
            } else {
                //缺省，重新登录
                Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.tv_other_app) {//在其他第三方APP中的音频文件---观看教程
            if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(phone)) {
                // Opens the tutorial page at ZZApplication.fileopenUrl inside the in-app web
                // activity.
                Intent intent = new Intent(getActivity(), NativeProgressWebActivity.class);
                intent.putExtra("title", "其他第三方APP当中的音频文件");
                intent.putExtra("url", ZZApplication.fileopenUrl);
                startActivity(intent);
            } else {
                //缺省，重新登录
                Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                startActivity(intent);
            }
        }
    }

    // 处理选中的文件
    private void handleSelectFiles(final Uri selectedFileUri) {
        // Takes the display name the provider reports for the URI. An empty cursor leaves
        // videoName empty, and exceptions from the lookup are only logged, so the empty-name check
        // below also covers those failures.
        String videoName = "";
        Cursor returnCursor = getActivity().getContentResolver().query(selectedFileUri, null, null, null, null);
        try {
            if (returnCursor != null && returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                videoName = returnCursor.getString(nameIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (returnCursor != null)
                returnCursor.close();
        }

        if (!TextUtils.isEmpty(videoName)) {
            // getName keeps only the last path segment, so a reported name like "a/b/song.mp3"
            // becomes "song.mp3" before it is used as a file name in the copy directory.
            videoName = new File(videoName).getName();
        }

        if (TextUtils.isEmpty(videoName)) {
            Toast.makeText(getActivity(), "文件格式不支持", Toast.LENGTH_LONG).show();
            return;
        }

        List<String> list = CommonUtil.getSupportAudioFormat();

        // The suffix is whatever follows the last dot, lowercased for later use and uppercased for
        // the lookup. For example, "Song.Mp3" gives "mp3" and checks "MP3", so the supported list
        // needs uppercase entries to match. A name with no dot uses the whole name as its suffix.
        String[] videoNames = videoName.split("\\.");
        String currentSuffix = videoNames[videoNames.length - 1].toLowerCase();
        boolean containsCheck = list.contains(currentSuffix.toUpperCase());

        if (!containsCheck) {
            Toast.makeText(getActivity(), "文件格式不支持", Toast.LENGTH_LONG).show();
            return;
        }

        // Copies go to the app-specific external directory named by
        // ZZApplication.saveAudioWavFileDir; a file with the same name there is overwritten.
        String videoPath = (getActivity().getExternalFilesDir(ZZApplication.saveAudioWavFileDir)).getAbsolutePath();
        final File destFile = new File(videoPath, videoName);
        // A second guard after getName: the canonical path must still lie under the copy
        // directory. Otherwise the file is rejected with the same unsupported-format message.
        if (!isInsideDir(new File(videoPath), destFile)) {
            Toast.makeText(getActivity(), "文件格式不支持", Toast.LENGTH_LONG).show();
            return;
        }

        new CallbackAsyncTask() {
            // Set by run() when the copy fails, and read in OnPostExecute to stop any further
            // processing.
            boolean copyFailed;

            @Override
            public void run() {
                ContentResolver contentResolver = getActivity().getContentResolver();
                // try-with-resources closes both streams even when an error occurs. The copy moves
                // 1 KB at a time until read returns -1.
                try (OutputStream fileOutputStream = new FileOutputStream(destFile);
                     InputStream inputStream = contentResolver.openInputStream(selectedFileUri)) {

                    byte[] sourceByte = new byte[1024];// 创建搬运工具
                    int len = 0;// 创建长度
                    while ((len = inputStream.read(sourceByte)) != -1) {
                        fileOutputStream.write(sourceByte, 0, len);
                    }
                    fileOutputStream.flush();

                } catch (IOException e) {
                    e.printStackTrace();
                    copyFailed = true;
                    // A failed copy deletes the partial destination, so no later step sees a
                    // truncated file.
                    destFile.delete();
                }
            }

            @Override
            public void OnPostExecute() {
                if (copyFailed) {
                    Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                String tmpFilePath = destFile.getAbsolutePath();
                // The login check is repeated after the copy, before any mode starts.
                String tokenid = sps.getPreferenceValue("tokenid", "");
                String phone = sps.getPreferenceValue("userPhone", "");

                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(phone)) {
                    if ("0".equals(type)) {
                        //音频格式转换
                        if (ZZApplication.isShowAd) {
                            // The counter row is created on first use for this phone, so the
                            // getter below has a row to read.
                            boolean exists = dbCountHelper.isExists(phone);
                            if (!exists) {
                                dbCountHelper.insert(phone);
                            }
                            String audioFormatCount = dbCountHelper.getAudioFormatCount(phone);
                            // Each use is counted before the VIP check. With a stored "2" the new
                            // value is "3", which exceeds 2, so from the third use on only users
                            // whose vipState trims to "1" go ahead; the others get the membership
                            // prompt. parseInt expects numeric text here.
                            String newAudioFormatCount = String.valueOf(Integer.parseInt(audioFormatCount) + 1);
                            dbCountHelper.updateAudioFormatCount(phone, newAudioFormatCount);

                            if (Integer.parseInt(newAudioFormatCount) > 2) {
                                String vipState = sps.getPreferenceValue("vipState", "");
                                if ("1".equals(vipState.trim())) {//vip用户
                                    // The lowercase source suffix is passed so the dialog can
                                    // leave that format out of the choices.
                                    chooseAudioFormatDialog(tmpFilePath, currentSuffix);
                                } else {

                                    showNormalDialog2("开通VIP会员，解锁功能");
                                }
                            } else {
                                chooseAudioFormatDialog(tmpFilePath, currentSuffix);
                            }
                        } else {
                            chooseAudioFormatDialog(tmpFilePath, currentSuffix);
                        }
                    } else if ("1".equals(type)) {
                        //音频裁剪
                        if (ZZApplication.isShowAd) {
                            boolean exists = dbCountHelper.isExists(phone);
                            if (!exists) {
                                dbCountHelper.insert(phone);
                            }
                            String audioCutCount = dbCountHelper.getAudioCutCount(phone);
                            // Same counting rule as conversion, but kept in a separate counter, so
                            // the limits for cutting and conversion are independent.
                            String newAudioCutCount = String.valueOf(Integer.parseInt(audioCutCount) + 1);
                            dbCountHelper.updateAudioCutCount(phone, newAudioCutCount);
                            if (Integer.parseInt(newAudioCutCount) > 2) {
                                String vipState = sps.getPreferenceValue("vipState", "");
                                if ("1".equals(vipState.trim())) {//vip用户
                                    // AudioCutActivity receives the path of the copied file, not
                                    // the original content URI.
                                    Intent intentPlay = new Intent(getActivity(), AudioCutActivity.class);
                                    intentPlay.putExtra("audioFilePath", tmpFilePath);
                                    getActivity().startActivity(intentPlay);
                                } else {

                                    showNormalDialog2("开通VIP会员，解锁功能");
                                }
                            } else {
                                Intent intentPlay = new Intent(getActivity(), AudioCutActivity.class);
                                intentPlay.putExtra("audioFilePath", tmpFilePath);
                                getActivity().startActivity(intentPlay);
                            }
                        } else {
                            Intent intentPlay = new Intent(getActivity(), AudioCutActivity.class);
                            intentPlay.putExtra("audioFilePath", tmpFilePath);
                            getActivity().startActivity(intentPlay);
                        }
                    } else if ("2".equals(type)) {
                        //音频转文字
                        if (ZZApplication.isShowAd) {
                            boolean exists = dbCountHelper.isExists(phone);
                            if (!exists) {
                                dbCountHelper.insert(phone);
                            }
                            // Recognition has its own counter under the same third-use rule.
                            String audioTxtCount = dbCountHelper.getAudioTxtCount(phone);
                            String newAudioTxtCount = String.valueOf(Integer.parseInt(audioTxtCount) + 1);
                            dbCountHelper.updateAudioTxtCount(phone, newAudioTxtCount);
                            if (Integer.parseInt(newAudioTxtCount) > 2) {
                                String vipState = sps.getPreferenceValue("vipState", "");
                                if ("1".equals(vipState.trim())) {//vip用户
                                    //文件大小限制100M
                                    double fileSize = FileSizeUtil.getFileOrFilesSize(tmpFilePath, 3);
                                    // Files above 100 by this measure are refused with a toast.
                                    // Otherwise the progress dialog opens and stays until an
                                    // upload callback dismisses it.
                                    if (fileSize > 100) {
                                        DialogMaker.dismissProgressDialog();
                                        Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                    } else {
                                        DialogMaker.showProgressDialog(getActivity(), "处理中...", false);
                                        startUploadImageFile(tmpFilePath);
                                    }
                                } else {
                                    showNormalDialog2("开通VIP会员，解锁功能");
                                }
                            } else {
                                //文件大小限制100M
                                double fileSize = FileSizeUtil.getFileOrFilesSize(tmpFilePath, 3);
                                if (fileSize > 100) {
                                    DialogMaker.dismissProgressDialog();
                                    Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                } else {
                                    DialogMaker.showProgressDialog(getActivity(), "处理中...", false);
                                    startUploadImageFile(tmpFilePath);
                                }
                            }
                        } else {
                            //文件大小限制100M
                            double fileSize = FileSizeUtil.getFileOrFilesSize(tmpFilePath, 3);
                            if (fileSize > 100) {
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                            } else {
                                DialogMaker.showProgressDialog(getActivity(), "处理中...", false);
                                startUploadImageFile(tmpFilePath);
                            }
                        }
                    }
                } else {
                    //缺省，重新登录
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                }
            }
        }.execute();
    }

    /**
     * Compares canonical paths, which resolve ".." and links. Appending the separator stops a
     * sibling such as ".../wav2/a.mp3" from passing for the directory ".../wav". Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Prompt that back or outside touches cannot dismiss, shown when a non-VIP user passes the
     * free count. The positive button opens VipPayActivity; the negative one only closes the
     * prompt.
     */
    private void showNormalDialog2(String text) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("提示");
        normalDialog.setMessage(text);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳会员
                        Intent intent = new Intent(getActivity(), VipPayActivity.class);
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
        // 显示
        normalDialog.show();
    }

    /**
     * Sends the file as the multipart field "file", with the stored token as the raw Authorization
     * header value. The callbacks close the progress dialog the caller opened.
     */
    public void startUploadImageFile(String path0) {
        Log.e("xxx", "UploadImageFile-filePath-->" + path0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(path0));
        params.setHeader("Authorization", sps.getPreferenceValue("tokenid", ""));

        // The HttpUtils constructor receives 360000 as its timeout value.
        HttpUtils http = new HttpUtils(360000);
        http.send(HttpRequest.HttpMethod.POST,
                "http://audio-service.example:8099/video/flashRecognizer2",//app自己的服务器地址
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DialogMaker.dismissProgressDialog();
                        String s = responseInfo.result;
                        try {
                            // 构造方法中传入要解析的String
                            JSONObject jsonObject = new JSONObject(s);
                            // The expected reply is a JSON object with an integer "code", a
                            // "message" and, on 200, a "data" entry. "code" and "message" are both
                            // required, or parsing falls through to the catch below with the
                            // generic failure toast.
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");

                            if (code == 200) {
                                // getString returns the value as text whether "data" is a nested
                                // object or a JSON string, so both forms parse. For example, data
                                // {"flash_result":[{"text":"hello"}]} yields audioText "hello",
                                // taken from the first array element only.
                                String jsonData = jsonObject.getString("data");
                                JSONObject jsonObject2 = new JSONObject(jsonData);

                                if (jsonObject2.has("flash_result")) {
                                    String jsonFlash_result = jsonObject2.getJSONArray("flash_result").getJSONObject(0).getString("text");
                                    Intent intent = new Intent(getActivity(), ResultActivity.class);
                                    intent.putExtra("audioFilePath", path0);
                                    intent.putExtra("audioText", jsonFlash_result);
                                    startActivity(intent);
                                } else {

                                    // Without flash_result the result screen still opens, with
                                    // empty text.
                                    Intent intent = new Intent(getActivity(), ResultActivity.class);
                                    intent.putExtra("audioFilePath", path0);
                                    intent.putExtra("audioText", "");
                                    startActivity(intent);
                                }
                            } else {
                                // Replies with any code other than 200 show the server's own
                                // message.
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String s) {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                        Log.e("xxx", "NativeMp3SelectActivity.startUploadImageFile.onFailure s" + s);
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Upload progress as a whole percentage; for example, 512 of 2048 bytes
                        // gives 25. A value of zero is not shown, so the label keeps its initial
                        // text until the first measurable step.
                        int percent = (int) ((float) current / total * 100);
                        if (percent > 0) {
                            DialogMaker.updateLoadingMessage("处理中.." + percent + "%");
                            Log.e("xxx", "current/total=" + current + "/" + total);
                        }
                    }

                });
    }

    /**
     * Offers every supported format except the source one, compared without regard to case.
     * Because the source format is excluded, the output name built by getConvertedFile differs
     * from the copied input in the same directory. The chosen item goes to audioFormatConversion;
     * the returned string is always empty.
     */
    public String chooseAudioFormatDialog(String path0, String type) {
        List<String> audioFormatList = CommonUtil.getSupportAudioFormat();
        String[] arrayList = audioFormatList.toArray(new String[audioFormatList.size()]);
        List<String> audioFormatFilterList = new ArrayList<String>();
        for (int i = 0; i < arrayList.length; i++) {
            String format = arrayList[i];
            if (!format.equalsIgnoreCase(type)) {
                audioFormatFilterList.add(format);
            }
        }

        final String[] typeArr = audioFormatFilterList.toArray(new String[audioFormatFilterList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final StringBuffer sb = new StringBuffer();
        String msb = "源文件" + ":" + path0 + "\n";
        sb.append(msb);

        builder.setTitle("请选择目标文件格式");

        builder.setItems(typeArr, new DialogInterface.OnClickListener() { // 指定下拉列表的显示数据
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 'which'参数包含了选择项目的索引
                String type = typeArr[which];
                // The inner type is read from the filtered typeArr by the tapped index, so it is
                // never the source format.
                audioFormatConversion(path0, type);
            }
        });
        builder.show();

        return "";
    }

    public void audioFormatConversion(String path0, final String type) {
        Log.e("xxx", "audioFormatConversion/..type===>" + type);
        // Wraps the path in a File and forwards to the File overload.
        audioFormatConversion(new File(path0), type);
    }


    public void audioFormatConversion(final File tmpFile, final String type) {
        try {
            // Any exception while setting up, including one from getConvertedFile, ends in the
            // retry toast from the catch below.
            DialogMaker.showProgressDialog(getActivity(), "转换中...(时间可能较长，请耐心等待)", false);
            final File convertedFile = getConvertedFile(getActivity(), tmpFile, type);
            // just(1) only triggers the map. The FFmpeg call runs on an io thread because of
            // subscribeOn, and the result comes back on the main thread through observeOn.
            Observable<String> cardTypeObservable = Observable.just(1).map(new Function<Integer, String>() {
                @Override
                public String apply(Integer integer) throws Exception {
                    if ("amr".equals(type.toLowerCase())) {
                        // AMR output uses -ar 8000 for the sample rate, -ab 12.2k for the bitrate
                        // and -ac 1 for mono. A non-zero FFmpeg return code becomes an exception,
                        // delivered to onError, whose toast shows that message.
                        String[] cmd = new String[]{"-i", tmpFile.getPath(), "-ar", "8000", "-ab", "12.2k", "-ac", "1", convertedFile.getPath()};
                        if (FFmpeg.execute(cmd) != 0) {
                            throw new Exception("转换失败");
                        }
                    } else {
                        // For other formats FFmpeg picks the codec from the output extension, and
                        // -y lets it overwrite an existing output file.
                        String[] cmds = new String[]{"-y", "-i", tmpFile.getPath(), convertedFile.getPath()};
                        if (FFmpeg.execute(cmds) != 0) {
                            throw new Exception("转换失败");
                        }
                    }

                    return convertedFile.getAbsolutePath();
                }
            });

            cardTypeObservable.subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {
                    DialogMaker.dismissProgressDialog();
                    // The copied input is deleted only after a successful conversion; after an
                    // error it stays in the copy directory. The isAdded check keeps startActivity
                    // from running once the fragment has left its activity.
                    deleteTmpFile(tmpFile);
                    if (!isAdded()) return;
                    Intent intent = new Intent(getActivity(), ResultForCutConversionAndSoOnActivity.class);
                    intent.putExtra("audioFilePath", s);
                    startActivity(intent);
                }

                @Override
                public void onError(Throwable e) {
                    DialogMaker.dismissProgressDialog();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                    Log.e("xxx", "===onComplete===");
                }
            });
        } catch (Exception e) {
            Toast.makeText(getActivity(), "请重试一次", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are only logged, and a false return from delete is ignored.
     */
    public void deleteTmpFile(File tmpFile) {
        try {
            tmpFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static File getConvertedFile(Context cxt, File tmpTarget, String type) {
        String file1 = tmpTarget.getPath();
        String[] file2Arr = file1.split("\\.");
        String currentSuffix = file2Arr[file2Arr.length - 1];

        String duFile = file1.replace(currentSuffix, type.toLowerCase());
        // The last extension is swapped for the lowercase target type; for example, "/x/Song.mp3"
        // with "WAV" gives "/x/Song.wav".
        String saveFilePath = tmpTarget.getPath().substring(0, (tmpTarget.getPath().lastIndexOf("."))) + "." + type.toLowerCase();

        File duSaveFile = new File(saveFilePath);
        String filename = duSaveFile.getName();
        // Only the file name is kept, so the output always goes to the copy directory wherever the
        // input lived.
        String saveFilePath2 = cxt.getExternalFilesDir(ZZApplication.saveAudioWavFileDir).getAbsolutePath() + "/" + filename;
        File targetFile = new File(saveFilePath2);
        return targetFile;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void requestPermission() {

        // On API 30+, all-files access comes first. Once it is held, the scan screen opens
        // directly if HarmonyUtil.isHarmonyOs() is true, if
        // DocumentfileUriAndroidDataUtils.isGrant reports an earlier grant, or on API 33+;
        // otherwise showPermissionDialog asks for the folder grant. Without all-files access the
        // explanation dialog appears. Below API 30, runtime storage permissions are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//11>=30时
            if (Environment.isExternalStorageManager()) {

                if (HarmonyUtil.isHarmonyOs()) {//是鸿蒙
                    doPassPermission();
                } else if (DocumentfileUriAndroidDataUtils.isGrant(getActivity())) {//已经授权过
                    doPassPermission();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        doPassPermission();
                    } else {//非鸿蒙未授权
                        showPermissionDialog();
                    }
                }
            } else {
                showPermissionTipsForVersionR();
            }
        } else {
            doRequestPermission();
        }

    }

    public void showPermissionTipsForVersionR() {
        // 需要获取权限使用
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Explains the need, then opens the system all-files access page for this package under
        // request 1102; onActivityResult checks the outcome.
        builder.setTitle("权限使用说明");
        builder.setMessage(
                "1.深度检索找音频文件,需要您授予所有文件的管理权限;\n" +
                        "2.拒绝或关闭权限,将会影响功能的正常使用");
        builder.setCancelable(false);
        builder.setPositiveButton("授予", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, 1102);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request 1102 this path needs both read and write storage permissions. When both are
        // granted it opens the scan screen if HarmonyUtil.isHarmonyOs() is true or on API 33+, and
        // the folder dialog otherwise.
        if (requestCode == 1102) {
            boolean b = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (b) {
                if (HarmonyUtil.isHarmonyOs()) {//是鸿蒙
                    doPassPermission();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    doPassPermission();
                } else {
                    showPermissionDialog();
                }
            } else {
                Toast.makeText(getActivity(), "缺少运行权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002 is the audio picker; a cancelled pick or missing data does nothing.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
            //处理用户返回的结果
            handleSelectFiles(data.getData());
        }

        // Back from the all-files settings page, the result code is not used and access is checked
        // directly. Unlike requestPermission, isGrant is not consulted here, so the folder dialog
        // can appear again.
        if (requestCode == 1102) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//11>=30时
                if (Environment.isExternalStorageManager()) {
                    if (HarmonyUtil.isHarmonyOs()) {//是鸿蒙
                        doPassPermission();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            doPassPermission();
                        } else {
                            showPermissionDialog();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "缺少运行权限", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // 1103 is the folder picker. Taking the persistable grant keeps read and write access to
        // the chosen tree across restarts. A cancelled pick with null data grants nothing.
        if (requestCode == 1103) {
            if (data != null) {
                requireActivity().getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.i("回调事件：", "Access persist uri permission to Android/data");
            }
        }

    }


    public void startFor(Activity context) {
        // The initial location is the Android/data folder on primary storage.
        // DocumentFile.fromTreeUri only wraps the URI so it can be passed as EXTRA_INITIAL_URI,
        // which needs API 26, matching the version check in showPermissionDialog.
        DocumentFile createDirectory = DocumentFile.fromTreeUri(context,
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"));
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, createDirectory.getUri());
        // The request is started on the given activity with code 1103.
        context.startActivityForResult(intent, 1103);
    }

    public void doRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
            // On API 23+, EasyPermission asks for read and write storage under code 1001 with an
            // explanation dialog, and setAutoOpenAppDetails lets it send the user to app details
            // after a refusal. A grant opens the scan screen; a refusal does nothing more. Earlier
            // versions grant these permissions at install time, so scanning starts directly.
            EasyPermission.build().setContext(getActivity()).mRequestCode(1001).mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).setAutoOpenAppDetails(true).mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.数据深度检索,需要使用存储权限;\n" + "2.拒绝或关闭权限,将会影响功能的正常使用")).mResult(new EasyPermissionResult() {
                @Override
                public void onPermissionsAccess(int requestCode) {
                    super.onPermissionsAccess(requestCode);
                    doPassPermission();
                }

                @Override
                public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                    super.onPermissionsDismiss(requestCode, permissions);
                }
            }).requestPermission();
        } else {
            doPassPermission();
        }
    }

    public void doPassPermission() {
        // Opens the scan screen with the mode as "fromtype", plus a fixed "type" of "2" and name
        // "语音".
        Intent intent = new Intent(getActivity(), AudioFormatConversionScanActivity.class);
        intent.putExtra("fromtype", type);
        intent.putExtra("type", "2");
        intent.putExtra("name", "语音");
        startActivity(intent);
    }

    public void showPermissionDialog() {
        try {
            // Returns early while a dialog is showing, so repeated taps don't stack dialogs.
            if (mDialog != null && mDialog.isShowing()) {
                return;
            }

            mDialog = new Dialog(getActivity(), R.style.dialog_default_style);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.customview_permission_protocol, null);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.transparent)));
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Android requires requestWindowFeature before setContentView, so this order must
            // stay.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(view);
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);

            LinearLayout ll_layout = (LinearLayout) mDialog.findViewById(R.id.ll_layout);
            ViewGroup.LayoutParams layoutParams = ll_layout.getLayoutParams();
            // The content width comes from ScreenUtil after it is initialised with this activity.
            ScreenUtil.init(getActivity());
            layoutParams.width = ScreenUtil.getDialogWidth();
            ll_layout.setLayoutParams(layoutParams);

            TextView content_import = (TextView) mDialog.findViewById(R.id.content_import);
            String text1 = "请在接下来的页面中，您无需额外操作，请直接点击‘使用此文件夹’按钮进行授权";
            SpannableString span1 = new SpannableString(text1);
            // Offsets count characters of text1 with the end exclusive, so characters 10 to 16 and
            // 23 to 29 become bold black. Any edit to the sentence means these offsets must move
            // with it.
            span1.setSpan(new ForegroundColorSpan(Color.BLACK), 10, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span1.setSpan(new StyleSpan(Typeface.BOLD), 10, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span1.setSpan(new ForegroundColorSpan(Color.BLACK), 23, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span1.setSpan(new StyleSpan(Typeface.BOLD), 23, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content_import.setText(span1);


            // "yes" launches the folder picker on API 26+ and then closes the dialog; on older
            // versions it only closes it.
            mDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//26
                        startFor(getActivity());
                    }
                    mDialog.dismiss();
                }
            });
            // The cancel button is made visible here. It skips the folder grant and goes straight
            // to the scan screen.
            mDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPassPermission();
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        } catch (Exception e) {
            // Any error while building the dialog is only logged, and no dialog is shown.
            e.printStackTrace();
        }
    }
}
