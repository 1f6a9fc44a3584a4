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
 * Request callback for audio-to-text. It shows upload progress, and on code 200 opens
 * ResultTextActivity. Set audioFilePath and fragment before the request starts.
 */
public class RecentFragment$5 extends RequestCallBack<String> {
    public String audioFilePath;
    public RecentFragment fragment;


    @Override
    public void onFailure(HttpException error, String msg) {
        DialogMaker.dismissDialog();
        Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
        String failureMessage = "NativeMp3SelectActivity.startUploadImageFile.onFailure s" + msg;
    }

    @Override
    public void onLoading(long totals, long current, boolean isUploading) {
        super.onLoading(totals, current, isUploading);
        // Float division avoids truncating to zero; 512 of 2048 gives 25. Zero is not shown, so
        // the message appears only after the first bytes.
        int status = (int) (((float) current / (float) totals) * 100F);
        if (status > 0) {
            DialogMaker.updateMessage("处理中.." + status + "%");
            String progressMessage = "current/total=" + current + "/" + totals;
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        DialogMaker.dismissDialog();
        try {


            String resultMessage = "responseInfo.result====>" + responseInfo.result;


            JSONObject jsonobject = new JSONObject(responseInfo.result);
            int code = jsonobject.getInt("code");
            String message = jsonobject.getString("message");
            if (code == 200) {
                String data = jsonobject.getString("data");
                JSONObject jsonObjectData = new JSONObject(data);

                // A missing flash_result still opens the result screen, with empty text. An empty
                // array throws and falls into the failure toast below.
                if (jsonObjectData.has("flash_result")) {
                    JSONArray jsonArray = jsonObjectData.getJSONArray("flash_result");
                    JSONObject flashResultItem = jsonArray.getJSONObject(0);
                    String text = flashResultItem.getString("text");
                    Intent intent = new Intent(fragment.getActivity(), ResultTextActivity.class);
                    intent.putExtra("audioFilePath", audioFilePath);
                    intent.putExtra("audioText", text);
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
