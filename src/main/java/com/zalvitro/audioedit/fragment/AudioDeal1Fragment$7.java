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

public class AudioDeal1Fragment$7 extends RequestCallBack<String>
{

    public String audioFilePath;
    public AudioDeal1Fragment fragment;

    @Override
    public void onFailure(HttpException error, String errorMessage) {

        DialogMaker.dismissDialog();
        Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        String logMessage = "NativeMp3SelectActivity.startUploadImageFile.onFailure s" + errorMessage;
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        int progress = (int) (((float) current / (float) total) * 100);
        if (progress > 0) {
            DialogMaker.updateMessage("处理中.." + progress + "%");
            String logMessage = "current/total=" + current + "/" + total;
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        DialogMaker.dismissDialog();
        try {
            JSONObject jsonObject = new JSONObject(responseInfo.result);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            if (code == 200) {
                String data = jsonObject.getString("data");
                JSONObject stateJSON = new JSONObject(data);
                if (stateJSON.has("flash_result")) {
                    JSONArray array = stateJSON.getJSONArray("flash_result");
                    JSONObject stateObj = array.getJSONObject(0);
                    String audioText = stateObj.getString("text");
                    Intent intent = new Intent(fragment.getActivity(), ResultTextActivity.class);
                    intent.putExtra("audioFilePath", audioFilePath);
                    intent.putExtra("audioText", audioText);
                    fragment.startActivity(intent);
                } else {
                    Intent intent = new Intent(fragment.getActivity(), ResultTextActivity.class);
                    intent.putExtra("audioFilePath", audioFilePath);
                    intent.putExtra("audioText", "");
                    fragment.startActivity(intent);
                }

            } else {
                DialogMaker.dismissDialog();
                Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogMaker.dismissDialog();
            Toast.makeText(fragment.getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
        }
    }
}
