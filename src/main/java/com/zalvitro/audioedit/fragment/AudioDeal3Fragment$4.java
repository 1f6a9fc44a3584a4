package com.zalvitro.audioedit.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvitro.audioedit.activity.realtime.ResultTextActivity;
import com.zalvitro.audioedit.widgets.DialogMaker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upload callback for speech-to-text. The fragment and audioFilePath must be set before the
 * request starts.
 */
public class AudioDeal3Fragment$4 extends RequestCallBack<String> {
    public AudioDeal3Fragment fragment;
    public String audioFilePath;

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        // Converts bytes sent into a percentage. For example, 512 of 2048 gives 25. A result of 0
        // is not shown.
        int progress = (int) (((float) current) / ((float) total) * 100.0f);
        if (progress > 0) {
            DialogMaker.updateMessage("处理中.." + progress + "%");
            String str = "current/total=" + current + "/" + total;
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        DialogMaker.dismissProgressDialog();
        try {
            JSONObject jsonObjectAll = new JSONObject(responseInfo.result);
            int code = jsonObjectAll.getInt("code");
            String message = jsonObjectAll.getString("message");
            String resultData = "";
            // Only code 200 is treated as success. Any other code shows the server's message.
            if (code == 200) {
                // The "data" field holds JSON as a string, so it is parsed a second time.
                resultData = jsonObjectAll.getString("data");
                JSONObject jsonObj = new JSONObject(resultData);
                if (jsonObj.has("flash_result")) {
                    JSONArray flashResultArray = jsonObj.getJSONArray("flash_result");
                    // Only the first recognition result is used. An empty array throws, which is
                    // caught and shown as "处理失败".
                    JSONObject filterJsonObject = flashResultArray.getJSONObject(0);
                    String audioText = filterJsonObject.getString("text");
                    //这里跳转语音识别结果页面
                    Intent intent = new Intent(fragment.getActivity(), ResultTextActivity.class);
                    intent.putExtra("audioFilePath", this.audioFilePath);
                    intent.putExtra("audioText", audioText);
                    fragment.startActivity(intent);
                } else {
                    Intent intent = new Intent(fragment.getActivity(), ResultTextActivity.class);
                    intent.putExtra("audioFilePath", this.audioFilePath);
                    intent.putExtra("audioText", "");
                    fragment.startActivity(intent);
                }
            } else {
                DialogMaker.dismissProgressDialog();
                // A duration of 0 here equals Toast.LENGTH_SHORT.
                Toast.makeText(fragment.getActivity(), message, 0).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogMaker.dismissProgressDialog();
            Toast.makeText(fragment.getActivity(), "处理失败", 0).show();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        DialogMaker.dismissProgressDialog();
        Toast.makeText(fragment.getActivity(), msg, 0).show();
        String str = "NativeMp3SelectActivity.startUploadImageFile.onFailure s" + msg;
    }
}
