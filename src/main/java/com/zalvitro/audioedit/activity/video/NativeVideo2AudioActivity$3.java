package com.zalvitro.audioedit.activity.video;

import android.content.Intent;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvitro.audioedit.activity.realtime.ResultTextActivity;
import com.zalvitro.audioedit.widgets.DialogMaker;

import org.json.JSONObject;

/**
 * Upload callback for a recognition request. On success it opens ResultTextActivity with the file
 * path and the recognized text, then finishes the activity.
 */
public class NativeVideo2AudioActivity$3 extends RequestCallBack<String> {
    public NativeVideo2AudioActivity activity;
    public String audioFilePath;

    @Override
    public void onFailure(HttpException e, String s) {
        DialogMaker.dismissDialog();
        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        // Upload share as a truncated percentage, e.g. 512 of 2048 gives 25. 0% is never shown
        // because of the check below.
        int progress = (int) ((float) current / total * 100);
        if (progress > 0) {
            DialogMaker.updateMessage("提取中.." + progress + "%");
            String content = "current/total=" + current + "/" + total;
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JSONObject jsonObject = new JSONObject(responseInfo.result);
            String content = "responseInfo.result==>" + responseInfo.result;
            int code = jsonObject.getInt("code");
            // "message" is read before "code" is checked, so a reply without it falls into the
            // catch even when the code is 200.
            String message = jsonObject.getString("message");
            if (code == 200) {
                String remote_audio_item_json = jsonObject.getString("data");
                // "data" holds a JSON string that is parsed a second time.
                JSONObject json = new JSONObject(remote_audio_item_json);
                if (json.has("flash_result")) {
                    // Only the first result's "text" is used. A missing "flash_result" passes an
                    // empty text instead.
                    String flash_result = json.getJSONArray("flash_result").getJSONObject(0).getString("text");
                    Intent intent = new Intent(activity, ResultTextActivity.class);
                    intent.putExtra("audioFilePath", audioFilePath);
                    //传递值
                    intent.putExtra("audioText", flash_result);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, ResultTextActivity.class);
                    intent.putExtra("audioFilePath", audioFilePath);
                    intent.putExtra("audioText", "");
                    //传递值
                    activity.startActivity(intent);
                }
                DialogMaker.dismissDialog();
                activity.finish();
            } else {
                DialogMaker.dismissDialog();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogMaker.dismissDialog();
            Toast.makeText(activity, "提取失败", Toast.LENGTH_SHORT).show();
        }
    }
}
