/*
 * Lets a signed-in user pick an audio file, copies it into the app's external files directory and
 * then hands the copy to format conversion, audio cutting or audio-to-text, chosen by the "type"
 * argument. Control runs from onClick, which starts the system picker with request code 1002,
 * through onActivityResult to handleSelectedFile. handleSelectedFile checks the name and
 * extension, copies the data in a CallbackAsyncTask and dispatches in OnPostExecute. Sign-in means
 * both the "tokenid" and "userPhone" settings are non-empty; it is checked on each click and again
 * after the copy. When ZZApplication.isReady is true, each use bumps a per-phone counter in
 * DBCountHelper and requires VIP state once that counter exceeds 2.
 */
package com.zalvitro.audioedit.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.NativeProgressWebActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.util.CallbackAsyncTask;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.FileSizeUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.widgets.DialogMaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 其他应用转换格式
 */
@SuppressLint("ValidFragment")
public class AudioDeal3Fragment extends BaseAsyncLazyFragment implements View.OnClickListener {
    public ProgressDialog progressDialog;
    public TextView fileManageView;
    public SharedPreferencesSettings settings;
    public DBCountHelper countHelper;
    /**
     * Copy of the "type" argument: "0" selects format conversion, "1" audio cutting and "2"
     * audio-to-text. It stays null without arguments, and then OnPostExecute does nothing after
     * the copy beyond the sign-in check.
     */
    public String type;
    public TextView otherAppView;

    /**
     * Static accessors that let code outside the fragment reach its settings, counter database,
     * upgrade dialog and progress dialog by passing the instance.
     */
    public static SharedPreferencesSettings getSettings(AudioDeal3Fragment fragment) {
        return fragment.settings;
    }

    public static DBCountHelper getCountHelper(AudioDeal3Fragment fragment) {
        return fragment.countHelper;
    }

    public static void showVipDialog(AudioDeal3Fragment fragment, String popupMsg) {
        fragment.showUpgradeDialog(popupMsg);
    }

    public static ProgressDialog getProgressDialog(AudioDeal3Fragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * The argument goes through String.valueOf, so a null type arrives as the string "null" and
     * matches none of the "0", "1" or "2" branches.
     */
    public static Fragment newInstance(String type) {
        Fragment fragment = new AudioDeal3Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", String.valueOf(type));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_format_conversion_other;
    }

    @Override
    public void initViews() {
        // findView reads from the inflated root, so this must run after inflation; settings and
        // countHelper are created here because onClick and OnPostExecute read them.
        fileManageView = findView(R.id.tv_file_manage);
        fileManageView.setOnClickListener(this);
        otherAppView = findView(R.id.tv_other_app);
        otherAppView.setOnClickListener(this);

        settings = new SharedPreferencesSettings(getActivity());
        countHelper = new DBCountHelper(getActivity());
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            type = mBundle.getString("type");
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker started in onClick with code 1002 is handled; a cancelled pick or a
        // missing result Intent is ignored.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    //处理选择的文件
                    handleSelectedFile(data.getData());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both values must be non-empty to count as signed in; otherwise either button opens the
        // login screen instead of its action.
        final String tokenId = settings.getString("tokenid", "");
        final String userPhone = settings.getString("userPhone", "");
        switch (v.getId()) {
            case R.id.tv_file_manage: //文件管理选择
                if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    // CATEGORY_OPENABLE limits the picker to content that can be opened as a
                    // stream, which handleSelectedFile relies on when it calls openInputStream.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("audio/*");//选择音频
                    startActivityForResult(Intent.createChooser(intent, "选择一个音频文件"), 1002);
                }
                break;
            case R.id.tv_other_app://其他第三方APP中的音频文件
                if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    // Shows a tutorial page about audio held by other apps; no file is picked on
                    // this path.
                    Intent intent = new Intent(getActivity(), NativeProgressWebActivity.class);
                    intent.putExtra("title", "其他第三方APP当中的音频文件");
                    intent.putExtra("url", ZZApplication.fileOpenTutorialUrl);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Called from the format dialog with one entry of the supported-format list; the conversion
     * itself is done by CommonUtil.convertAudioFormat.
     */
    public void openConversion(String input, String extensionName) {
        String tag = "audioFormatConversion/..type===>" + extensionName;
        CommonUtil.convertAudioFormat(getActivity(), input, extensionName);
    }

    /**
     * Offers every supported format except the source's own, compared in upper case: for
     * currentExtension "mp3" the "MP3" entry is dropped, so a file is not offered its current
     * format. Tapping an item passes it to openConversion; the returned string is always empty.
     */
    public String showFormatChoice(String input, String currentExtension) {
        List extensions = CommonUtil.getSupportedFormats();
        String[] typeArray = new String[extensions.size()];
        final String[] types = (String[]) extensions.toArray(typeArray);
        List choices = new ArrayList();
        for (int i = 0; i < typeArray.length; i++) {
            final String extensionName = typeArray[i];
            if (!extensionName.equals(currentExtension.toUpperCase())) {
                choices.add(extensionName);
            }
        }
        final String[] stTypes = (String[]) choices.toArray(new String[choices.size()]);
        final StringBuffer tips = new StringBuffer();
        tips.append("源文件:" + input + "\n");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择目标文件格式");
        builder.setItems(stTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String stType = stTypes[which];
                openConversion(input, stType);
            }
        });
        builder.show();
        return "";
    }

    /**
     * 文件管理选择文件回调处理
     */
    public final void handleSelectedFile(Uri data) {
        // Reads the display name from the content provider; if the query returns no row or throws,
        // fileName stays empty and the pick is rejected below.
        String fileName = "";
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor1 = resolver.query(data, null, null, null, null);
        try {
            if (cursor1 != null && cursor1.moveToFirst()) {
                fileName = cursor1.getString(cursor1.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        if (!TextUtils.isEmpty(fileName)) {
            // Keeps only the last path segment so separators in the display name cannot steer the
            // copy elsewhere; "." and ".." are rejected next for the same reason.
            fileName = new File(fileName).getName();
        }
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
            Toast.makeText(getActivity(), "文件格式不支持", Toast.LENGTH_LONG).show();
            return;
        }

        List<String> supportExtensions = CommonUtil.getSupportedFormats();
        // The extension is the text after the last dot: "Song.Mp3" gives "mp3", which is checked
        // as "MP3". A name with no dot such as "song" yields "song" itself, and "abc." yields
        // "abc" because split drops trailing empty strings.
        String[] sts = fileName.split("\\.");
        String extension = sts[sts.length - 1].toLowerCase();
        if (!supportExtensions.contains(extension.toUpperCase())) {
            Toast.makeText(getActivity(), "文件格式不支持", Toast.LENGTH_LONG).show();
            return;
        }
        String savePathToDirectory = getActivity().getExternalFilesDir(ZZApplication.wavFileName).getAbsolutePath();
        final File destinationFile = new File(savePathToDirectory, fileName);
        try {
            // The resolved destination must lie strictly inside the save directory, not equal it;
            // any failure to resolve a path is reported as unsupported as well.
            String basePath = new File(savePathToDirectory).getCanonicalPath();
            if (!destinationFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                Toast.makeText(getActivity(), "文件格式不支持", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "文件格式不支持", Toast.LENGTH_LONG).show();
            return;
        }
        // run copies the data and sets copied; OnPostExecute then reads that flag to decide
        // whether to go on.
        new CallbackAsyncTask() {
            private boolean copied;

            @Override
            public void run() {
                // try-with-resources closes both streams even on failure; copied becomes true only
                // after the whole stream was written and flushed, so a partial copy is never
                // handed on.
                try (OutputStream fileOutputStream = new FileOutputStream(destinationFile);
                     InputStream inputStream = getActivity().getContentResolver().openInputStream(data)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                    fileOutputStream.flush();
                    copied = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnPostExecute() {
                // A failed copy may leave a partial or empty file at the destination, so it is
                // deleted and the flow ends without a message.
                if (!copied) {
                    destinationFile.delete();
                    return;
                }
                String filePath = destinationFile.getAbsolutePath();

                // Sign-in is checked again after the copy; if either value is now empty the user
                // is sent to login instead.
                final String tokenId = settings.getString("tokenid", "");
                final String userPhone = settings.getString("userPhone", "");
                if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(userPhone)) {
                    if ("0".equals(type)) {//格式转换
                        // Usage gate, the same for all three types: the stored count is
                        // incremented and saved before the check. From a stored "0", the first use
                        // gives 1 and the second 2, and both run freely; the third gives 3 and
                        // needs vipState "1". The new count is saved even when the VIP dialog is
                        // shown instead. With isReady false nothing is counted.
                        if (ZZApplication.isReady) {
                            // A per-phone row is inserted first so the get that follows has a
                            // record to read.
                            boolean existRecord = countHelper.hasCountRecord(userPhone);
                            if (!existRecord) {
                                countHelper.insertDefaultCounts(userPhone);
                            }
                            String formatConversionCount = countHelper.getAudioFormatCount(userPhone);
                            int conversionCount = Integer.parseInt(formatConversionCount) + 1;
                            String formatCount = String.valueOf(conversionCount);
                            countHelper.setAudioFormatCount(userPhone, formatCount);
                            if (conversionCount > 2) {
                                String vipState = settings.getString("vipState", "").trim();
                                if ("1".equals(vipState)) {
                                    showFormatChoice(filePath, extension);
                                } else {
                                    showVipDialog(AudioDeal3Fragment.this, "开通VIP会员，解锁功能");
                                }
                            } else {
                                showFormatChoice(filePath, extension);
                            }
                        } else {
                            showFormatChoice(filePath, extension);
                        }
                    } else if ("1".equals(type)) {
                        // Same gate as for conversion, but with the separate audio-cut counter.
                        if (ZZApplication.isReady) {
                            boolean existRecord = countHelper.hasCountRecord(userPhone);
                            if (!existRecord) {
                                countHelper.insertDefaultCounts(userPhone);
                            }
                            String formatConversionCount = countHelper.getAudioCutCount(userPhone);
                            int conversionCount = Integer.parseInt(formatConversionCount) + 1;
                            String formatCount = String.valueOf(conversionCount);
                            countHelper.setAudioCutCount(userPhone, formatCount);
                            if (conversionCount > 2) {
                                String vipState = settings.getString("vipState", "").trim();
                                if ("1".equals(vipState)) {
                                    CommonUtil.startAudioCut(getActivity(), filePath);
                                } else {
                                    showVipDialog(AudioDeal3Fragment.this, "开通VIP会员，解锁功能");
                                }
                            } else {
                                CommonUtil.startAudioCut(getActivity(), filePath);
                            }
                        } else {
                            CommonUtil.startAudioCut(getActivity(), filePath);
                        }
                    } else if ("2".equals(type)) {
                        // Same gate with the audio-to-text counter; every path that starts
                        // audio-to-text first rejects files whose FileSizeUtil size, taken with 3
                        // as the second argument, is above 100.
                        if (ZZApplication.isReady) {
                            boolean existRecord = countHelper.hasCountRecord(userPhone);
                            if (!existRecord) {
                                countHelper.insertDefaultCounts(userPhone);
                            }
                            String formatConversionCount = countHelper.getAudioTxtCount(userPhone);
                            int conversionCount = Integer.parseInt(formatConversionCount) + 1;
                            String formatCount = String.valueOf(conversionCount);
                            countHelper.setAudioTxtCount(userPhone, formatCount);
                            if (conversionCount > 2) {
                                String vipState = settings.getString("vipState", "").trim();
                                if ("1".equals(vipState)) {
                                    double fileMaxSize = 100;
                                    double fileSize = FileSizeUtil.getFileSize(filePath, 3);
                                    if (fileSize > fileMaxSize) {
                                        // Closes the DialogMaker dialog, shows the size-limit
                                        // toast and returns without starting audio-to-text.
                                        DialogMaker.dismissDialog();
                                        Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    CommonUtil.startAudioToText(getActivity(), filePath);
                                } else {
                                    showVipDialog(AudioDeal3Fragment.this, "开通VIP会员，解锁功能");
                                }
                            } else {
                                double fileMaxSize = 100;
                                double fileSize = FileSizeUtil.getFileSize(filePath, 3);
                                if (fileSize > fileMaxSize) {
                                    DialogMaker.dismissDialog();
                                    Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                CommonUtil.startAudioToText(getActivity(), filePath);
                            }
                        } else {
                            double fileMaxSize = 100;
                            double fileSize = FileSizeUtil.getFileSize(filePath, 3);
                            if (fileSize > fileMaxSize) {
                                DialogMaker.dismissDialog();
                                Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            CommonUtil.startAudioToText(getActivity(), filePath);
                        }
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                }
            }
        }.execute();
    }

    /**
     * 弹出系统会员提示Popup
     *
     * @param popupMsg
     */
    public final void showUpgradeDialog(String popupMsg) {
        // Non-cancelable, so back presses and outside taps do not close it; "去开通" opens
        // VipPayActivity and "取消" only closes the dialog through the default button behaviour.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("提示");
        normalDialog.setMessage(popupMsg);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), VipPayActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        normalDialog.show();
    }
}
