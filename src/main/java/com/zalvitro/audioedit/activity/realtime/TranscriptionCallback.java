/*
 * Handles the xUtils response to a speech-to-text upload by parsing the JSON reply. On code 200 it
 * opens ResultTextActivity with the audio path and the recognized text, or with empty text when
 * flash_result is absent. Any other code, a parse error or a request failure closes DialogMaker's
 * dialog and shows a toast.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvitro.audioedit.widgets.DialogMaker;

import org.json.JSONObject;

public class TranscriptionCallback extends RequestCallBack<String> {
    public Activity activity;
    public String audioPath;

    public TranscriptionCallback(Activity activity, String audioPath) {
        this.activity = activity;
        this.audioPath = audioPath;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // 请求成功后，返回音频转文字的结果
        DialogMaker.dismissDialog();
        try {
            String responResult = responseInfo.result;
            JSONObject resultObject = new JSONObject(responResult);
            int code = resultObject.getInt("code");
            // message is read before code is checked, so a reply without message lands in the
            // catch even when its code is 200.
            String message = resultObject.getString("message");
            if (code == 200) {
                String encryptedData = resultObject.getString("data");
                JSONObject decryptedObject = new JSONObject(encryptedData);
                if (decryptedObject.has("flash_result")) {
                    // Only the text of the first flash_result entry is used; an empty array throws
                    // and ends in the 处理失败 toast.
                    String resultText = decryptedObject.getJSONArray("flash_result")
                            .getJSONObject(0).getString("text");
                    Intent intent = new Intent(activity, ResultTextActivity.class);
                    intent.putExtra("audioFilePath", audioPath);
                    intent.putExtra("audioText", resultText);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, ResultTextActivity.class);
                    intent.putExtra("audioFilePath", audioPath);
                    intent.putExtra("audioText", "");
                    activity.startActivity(intent);
                }
            } else {
                DialogMaker.dismissDialog();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogMaker.dismissDialog();
            Toast.makeText(activity, "处理失败", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onFailure(HttpException e, String s) {
        // 请求失败后，显示错误信息
        DialogMaker.dismissDialog();
        // The toast shows the failure text that xUtils passes in.
        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        // Progress is current over total as a percentage, for example 512 of 2048 bytes gives 25.
        // A result of 0 is skipped, so the dialog keeps its earlier text until progress shows, and
        // uploads and downloads are treated alike.
        float percentage = (float) current / total * 100;
        int percentageInt = (int) (percentage);
        if (percentageInt > 0) {
            DialogMaker.updateMessage("处理中.." + percentageInt + "%");
        }
    }
}
