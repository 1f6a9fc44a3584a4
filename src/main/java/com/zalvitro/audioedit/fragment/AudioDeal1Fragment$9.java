package com.zalvitro.audioedit.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.zalvitro.audioedit.activity.realtime.ResultAudioActivity;

public class AudioDeal1Fragment$9 implements ExecuteCallback
{

    public AudioDeal1Fragment fragment;
    public String audioFilePath;

    private void showResult(int rc, String audioFilePath) {
        AudioDeal1Fragment.getProgressDialog(fragment).dismiss();
        if (rc == 0) {


            Intent intent = new Intent(fragment.getActivity(), ResultAudioActivity.class);
            intent.putExtra("audioFilePath", audioFilePath);
            fragment.startActivity(intent);
        } else if (rc == 255) {
            Toast.makeText(fragment.getActivity(), "取消处理", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getActivity(), "音频处理失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void apply(long executionId, int returnCode) {
        fragment.getActivity().runOnUiThread(() -> showResult(returnCode, audioFilePath));
    }
}
