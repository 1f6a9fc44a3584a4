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
 * Upload callback for audio to text; opens ResultTextActivity for audioFilePath.
 */
public class AudioDeal2Fragment$7 extends RequestCallBack<String> {

  public String audioFilePath;
  public AudioDeal2Fragment fragment;

  @Override
  public void onFailure(HttpException e, String s) {
    DialogMaker.dismiss();
    Toast.makeText(fragment.getActivity(), s, Toast.LENGTH_SHORT).show();
    String failureLog = "NativeMp3SelectActivity.startUploadImageFile.onFailure s" + s;
  }

  @Override
  public void onLoading(long total, long current, boolean isUploading) {
    super.onLoading(total, current, isUploading);
    int progress = (int) ((float) current / total * 100);
    // At 0% nothing is shown; the message starts with the first non-zero step.
    if (progress > 0) {
      DialogMaker.updateMessage("处理中.." + progress + "%");
      String progressLog = "current/total=" + current + "/" + total;
    }
  }

  @Override
  public void onSuccess(ResponseInfo<String> responseInfo) {
    DialogMaker.dismiss();

    try {
      // Expects code, message and a data string. On 200 the text is the first flash_result entry;
      // without flash_result the result opens with empty text. Any other code shows message, and a
      // parse error shows 处理失败.
      JSONObject jsonObject = new JSONObject(responseInfo.a);
      int code = jsonObject.getInt("code");
      String message = jsonObject.getString("message");
      if (code == 200) {
        String strData = jsonObject.getString("data");
        JSONObject jsonObject1 = new JSONObject(strData);
        if (jsonObject1.has("flash_result")) {
          JSONArray jsonObject2 = jsonObject1.getJSONArray("flash_result");
          String allText = jsonObject2.getJSONObject(0).getString("text");
          Intent intent = new Intent(fragment.getActivity(), ResultTextActivity.class);
          intent.putExtra("audioFilePath", audioFilePath);
          intent.putExtra("audioText", allText);
          fragment.startActivity(intent);
        } else {
          Intent intent = new Intent(fragment.getActivity(), ResultTextActivity.class);
          intent.putExtra("audioFilePath", audioFilePath);
          intent.putExtra("audioText", "");
          fragment.startActivity(intent);
        }
      } else {
        DialogMaker.dismiss();
        Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
      DialogMaker.dismiss();
      Toast.makeText(fragment.getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
    }
  }

}
