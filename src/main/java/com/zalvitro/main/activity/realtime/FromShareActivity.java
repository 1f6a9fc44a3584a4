/*
 * Receives an audio file opened or shared from another app, shows its name with a seek-bar player,
 * and offers three features: speech-to-text upload, format conversion and cutting. onCreate
 * resolves the incoming Uri to a file path and, when the file's extension is in the supported
 * list, builds the player through updatePlayerShow. Every click handler except back and play first
 * requires a stored token and phone number, then applies a per-user usage counter from
 * DBCountHelper before running the feature. Upload results go to ResultActivity, conversions run
 * FFmpeg off the main thread and hand the new file to ResultForCutConversionAndSoOnActivity, and
 * cutting hands the path to AudioCutActivity.
 */
package com.zalvitro.main.activity.realtime;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvitro.audioedit.R;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.BaseActivity;
import com.zalvitro.main.activity.LoginMainActivity;
import com.zalvitro.main.activity.VipPayActivity;
import com.zalvitro.main.fragment.AudioDeal1Fragment;
import com.zalvitro.main.util.AES;
import com.zalvitro.main.util.CommonUtil;
import com.zalvitro.main.util.FileSizeUtil;
import com.zalvitro.main.util.MyMusicPlayer;
import com.zalvitro.main.util.SharedPreferencesSettings;
import com.zalvitro.main.util.StatusBarCompat;
import com.zalvitro.main.util.UriUtils;
import com.zalvitro.main.util.local.DBCountHelper;
import com.zalvitro.main.util.network.http.HttpException;
import com.zalvitro.main.widgets.DialogMaker;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FromShareActivity extends BaseActivity implements View.OnClickListener, MyMusicPlayer.OnMyPreparedListener  {
    /**
     * Stays empty when the intent is neither ACTION_VIEW nor ACTION_SEND with a type; every
     * feature reads this one path.
     */
    private String audioFilePath = "";
    private ImageView iv_back,iv_rename,iv_player;
    private TextView tv_title,tv_start,tv_end,tv_cut,tv_audio_format,tv_audio2txt;
    private SeekBar seek_bar;
    private MyMusicPlayer mMyMusicPlayer;
    private SharedPreferencesSettings sps;
    /**
     * Holds per-phone-number usage counts, stored as strings, for the transcription, conversion
     * and cut features.
     */
    private DBCountHelper dbCountHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_from_share);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
        StatusBarCompat.changeToLightStatusBar(this);
        sps=new SharedPreferencesSettings(this);
        dbCountHelper=new DBCountHelper(this);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);

        iv_rename = findViewById(R.id.iv_rename);
        iv_rename.setOnClickListener(this);

        iv_player = findViewById(R.id.iv_player);
        iv_player.setOnClickListener(this);
        seek_bar = findViewById(R.id.seek_bar);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        tv_cut = findViewById(R.id.tv_cut);
        tv_audio_format = findViewById(R.id.tv_audio_format);
        tv_audio2txt = findViewById(R.id.tv_audio2txt);
        tv_cut.setOnClickListener(this);
        tv_audio_format.setOnClickListener(this);
        tv_audio2txt.setOnClickListener(this);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // For ACTION_VIEW the file comes from getData(); for ACTION_SEND it comes from
        // EXTRA_STREAM, and only when the MIME type starts with "audio/".
        Uri audioUri = null;
        if (Intent.ACTION_VIEW.equals(action) && type != null) {
            audioUri = intent.getData();
            if (audioUri!=null){
                audioFilePath = UriUtils.getFileFromUri(FromShareActivity.this,audioUri);
            }
        }
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("audio/")) {
                audioUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else if (type.startsWith("video/")) {
            } else if (type.startsWith("*/")) {
            }

            if (audioUri == null) {
                return;
            }
            audioFilePath = UriUtils.getFileFromUri(FromShareActivity.this,audioUri);
        }


        String name = getNameByFile(audioFilePath);
        tv_title.setText(name);
        // The extension is the text after the last dot, e.g. "/music/a.b/Song.MP3" splits to [...,
        // "MP3"], giving "mp3"; it is then upper-cased to match the supported-format list.
        String[] tmps = audioFilePath.split("\\.");
        String audioFormat = tmps[tmps.length - 1].toLowerCase();
        List<String> list = CommonUtil.getSupportAudioFormat();
       
        // An unsupported extension shows a non-cancelable dialog whose only button closes the
        // screen, so the player is never built and mMyMusicPlayer stays null.
        if (!list.contains(audioFormat.toUpperCase())){//不支持这个格式
        	AlertDialog.Builder dialog = new AlertDialog.Builder(FromShareActivity.this);
			dialog.setTitle("提示");
			dialog.setMessage(getString(R.string.support_audio_format));
			dialog.setCancelable(false);
			dialog.setPositiveButton("关闭页面", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
	                  finish();
				}
			});
			dialog.show();
        } else {
          updatePlayerShow();
        }
    }


 /**
  * Returns the file name without its last extension, e.g. "/x/a.b.mp3" gives "a.b"; a name with no
  * dot, such as "README", is returned whole.
  */
 public String getNameByFile(String audioFilePath) {
        File f = new File(audioFilePath);
        String name = f.getName();
        int dot = name.lastIndexOf(".");
        if (dot < 0) {
            return name;
        }
        String name2 = name.substring(0,dot);
        return name2 ;
}


/**
 * Builds the player on the resolved path with the seek bar and this activity as the prepared,
 * completion and error listener, then wires the seek bar so that dragging is handed back to the
 * player.
 */
public void updatePlayerShow() {
mMyMusicPlayer = new MyMusicPlayer(FromShareActivity.this,audioFilePath, seek_bar,this);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Clearing the dragging flag before seeking hands the bar back to the player; the
                // position is only applied when the finger lifts, not on every move.
                mMyMusicPlayer.setSeekbarChaning(false);
                mMyMusicPlayer.setSeekto(arg0.getProgress());
                tv_start.setText(mMyMusicPlayer.formattime(mMyMusicPlayer.getCurrentPosition()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Set while the user drags, so the player's own progress updates can tell a user
                // drag apart from playback.
                mMyMusicPlayer.setSeekbarChaning(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The labels show the player's own position rather than the progress argument;
                // both values are divided by 1000 before formatting, so 65000 becomes 65.
                int duration = mMyMusicPlayer.getDuration();
                int currentPosition = mMyMusicPlayer.getCurrentPosition();

                //更新进度的时候，文本 始终设置为 正在播放的音频的 当前的播放位置以及总时长
                tv_start.setText(mMyMusicPlayer.calculateTime(currentPosition / 1000));
                tv_end.setText(mMyMusicPlayer.calculateTime(duration / 1000));
            }
        });
    }
    /**
     * Tracks the play/pause toggle; onCompletion resets it so the next tap plays again.
     */
    boolean isPlaying = false;
    @Override
    public void onClick(View v) {
        // The token and phone are re-read on every click, so a login finished in LoginMainActivity
        // takes effect on return without restarting this screen.
        final String tokenid = sps.getPreferenceValue("tokenid","");
        final String userPhone = sps.getPreferenceValue("userPhone","");
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
           
            case R.id.iv_player :
                // Pause and Play are wrapped in try/catch, so a player that failed to prepare only
                // logs instead of crashing; the icon still flips either way.
                if(isPlaying){
                    isPlaying = false;
                    iv_player.setImageResource(R.drawable.ic_start_play);
                    try {
                        mMyMusicPlayer.Pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }else{
                    isPlaying = true;
                    iv_player.setImageResource(R.drawable.ic_stop_play);
                    try {
                        mMyMusicPlayer.Play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_audio2txt:
              // Missing login data sends the user to the login screen and runs nothing.
              if(TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)){
                  startActivity(new Intent(FromShareActivity.this, LoginMainActivity.class));
              }else{
                  // With the isShowAd flag set, the use is counted before the check: stored "0"
                  // becomes "1" (free), while stored "2" becomes "3", which is over 2 and needs
                  // vipState "1"; the count rises even when the VIP dialog is shown instead.
                  if (ZZApplication.isShowAd == true) {
                      if (dbCountHelper.isExists(userPhone)==false){//如果这个用户还没有数据
                          dbCountHelper.insert(userPhone);
                      }
                      String count = dbCountHelper.getAudioTxtCount(userPhone);
                      // Integer.parseInt throws NumberFormatException if the stored count is not
                      // numeric; nothing here catches it.
                      String newcount = String.valueOf(Integer.parseInt(count)+1);
                      dbCountHelper.updateAudioTxtCount(userPhone,newcount);
                      if (Integer.parseInt(newcount)>2) {
                          String vipstate = sps.getPreferenceValue("vipState","").trim();
                          if (vipstate.equals("1")){//说明充值了
                              // Each branch applies the same size limit: FileSizeUtil with unit
                              // argument 3 must not report more than 100, or a toast is shown and
                              // no upload starts.
                              if (FileSizeUtil.getFileOrFilesSize(audioFilePath, 3) > 100) {
                                  DialogMaker.dismissProgressDialog();
                                  Toast.makeText(FromShareActivity.this, "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                  return;
                              }
                              // The progress dialog opened here is closed by the upload callbacks,
                              // and its text is updated by onLoading.
                              DialogMaker.showProgressDialog(FromShareActivity.this,"处理中...",false);
                              startUploadImageFile(audioFilePath);
                          } else {
                              showNormalDialog2("开通VIP会员，解锁功能");
                          }
                      } else {//小于3次,继续免费使用
                          if (FileSizeUtil.getFileOrFilesSize(audioFilePath, 3) > 100) {
                              DialogMaker.dismissProgressDialog();
                              Toast.makeText(FromShareActivity.this, "超过文件大小限制", Toast.LENGTH_SHORT).show();
                              return;
                          }
                          DialogMaker.showProgressDialog(FromShareActivity.this,"处理中...",false);
                          startUploadImageFile(audioFilePath);
                      }

                  } else { //免费的时候
                      if (FileSizeUtil.getFileOrFilesSize(audioFilePath, 3) > 100) {
                          DialogMaker.dismissProgressDialog();
                          Toast.makeText(FromShareActivity.this, "超过文件大小限制", Toast.LENGTH_SHORT).show();
                          return;
                      }
                      DialogMaker.showProgressDialog(FromShareActivity.this,"处理中...",false);
                      startUploadImageFile(audioFilePath);
                  }
              }

                break;
            case R.id.tv_audio_format:
                if(TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)){
                    startActivity(new Intent(FromShareActivity.this, LoginMainActivity.class));
                }else{
                    // Same login, counter and VIP rule as transcription, but using the
                    // format-conversion counter and with no size limit.
                    if (ZZApplication.isShowAd == true) {
                        if (dbCountHelper.isExists(userPhone)==false){//如果这个用户还没有数据
                            dbCountHelper.insert(userPhone);
                        }
                        String count = dbCountHelper.getAudioFormatCount(userPhone);
                        String newcount = String.valueOf(Integer.parseInt(count)+1);
                        dbCountHelper.updateAudioFormatCount(userPhone,newcount);
                        if (Integer.parseInt(newcount)>2) {
                            String vipstate = sps.getPreferenceValue("vipState","").trim();
                            if (vipstate.equals("1")){//说明充值了
                                // Only opens the format picker; the conversion itself starts when
                                // an item in that list is picked.
                                chooseAudioFormatDialog(audioFilePath);
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {//小于3次,继续免费使用
                            chooseAudioFormatDialog(audioFilePath);
                        }

                    } else { //免费的时候
                        chooseAudioFormatDialog(audioFilePath);
                    }
                }
                break;
            case R.id.tv_cut:
                if(TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)){
                    startActivity(new Intent(FromShareActivity.this, LoginMainActivity.class));
                }else{
                    // Same gate again on the cut counter; a passing user is sent to
                    // AudioCutActivity with the current path under "audioFilePath".
                    if (ZZApplication.isShowAd == true) {
                        if (dbCountHelper.isExists(userPhone)==false){//如果这个用户还没有数据
                            dbCountHelper.insert(userPhone);
                        }

                        String count = dbCountHelper.getAudioCutCount(userPhone);
                        String newcount = String.valueOf(Integer.parseInt(count)+1);
                        dbCountHelper.updateAudioCutCount(userPhone,newcount);
                        if (Integer.parseInt(newcount)>2) {
                            String vipstate = sps.getPreferenceValue("vipState","").trim();
                            if (vipstate.equals("1")){//说明充值了
                                Intent intent = new Intent(FromShareActivity.this, AudioCutActivity.class);
                                intent.putExtra("audioFilePath",audioFilePath);
                                startActivity(intent);
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {//小于3次,继续免费使用
                            Intent intent = new Intent(FromShareActivity.this, AudioCutActivity.class);
                            intent.putExtra("audioFilePath",audioFilePath);
                            startActivity(intent);
                        }

                    } else { //免费的时候
                        Intent intent = new Intent(FromShareActivity.this, AudioCutActivity.class);
                        intent.putExtra("audioFilePath",audioFilePath);
                        startActivity(intent);
                    }
                }
                break;

        }
    }

    /**
     * Non-cancelable prompt shown when the free uses are spent: the positive button opens
     * VipPayActivity, and the negative button only closes the dialog.
     */
    private void showNormalDialog2(String msg){
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(FromShareActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(FromShareActivity.this,VipPayActivity.class);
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
        normalDialog.show();
    }



    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 98:
                return action.getTencentFederationToken();

        }

        return null;
    }
    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result is ignored, so in that case the progress dialog is not closed here.
        if (null == result) {
            return;
        }

        switch (requestCode) {
            case 98:
                DialogMaker.dismissProgressDialog();
                try {
                    String resultStr = (String) result;
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int code = jsonObject.getInt("code");
                    // On code 200 the "data" string is AES-decrypted from Base64 and parsed; if
                    // decryption fails, data keeps the encrypted text, the JSONObject constructor
                    // throws, and the outer catch only logs it.
                    if (code == 200) {
                        String data = jsonObject.getString("data");
                        try {
                            data = AES.decryptFromBase64(data, "YOUR_AES_KEY_16B");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject jsonObject2 = new JSONObject(data);
                        // Reads Token, TmpSecretId and TmpSecretKey from the "Credentials" object
                        // into local variables.
                        if (jsonObject2.has("Credentials")){
                            JSONObject jsonObject3 = jsonObject2.getJSONObject("Credentials");
                            String TmpToken = jsonObject3.getString("Token");
                            String TmpSecretId = jsonObject3.getString("TmpSecretId");
                            String TmpSecretKey = jsonObject3.getString("TmpSecretKey");
                        }
                    } else {
                        // Any other code shows the server's "message" text as a toast.
                        String message = jsonObject.getString("message");
                        Toast.makeText(FromShareActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Only closes the progress dialog; no message is shown.
        DialogMaker.dismissProgressDialog();

    }
    @Override
    protected void onDestroy() {
        // The catch also covers mMyMusicPlayer being null when onCreate returned early or rejected
        // the format.
        try {
            mMyMusicPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
    /**
     * Called when the player is ready: closes any progress dialog and fills both time labels,
     * using the same divide-by-1000 as the seek listener.
     */
    @Override
    public void onMyPrepared() {
        DialogMaker.dismissProgressDialog();
        tv_end.setText(mMyMusicPlayer.calculateTime(mMyMusicPlayer.getDuration() / 1000));
        tv_start.setText(mMyMusicPlayer.calculateTime(mMyMusicPlayer.getCurrentPosition() / 1000));
    }
    @Override
    public void onCompletion() {
        // Resets to the stopped state and rewinds to 0, so the next tap on play starts from the
        // beginning; each step is guarded on its own so a failed pause still rewinds.
        isPlaying = false;
        iv_player.setImageResource(R.drawable.ic_start_play);
        try {
            mMyMusicPlayer.Pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mMyMusicPlayer.setSeekto(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onInitPlayerFailure() {
        DialogMaker.dismissProgressDialog();

    }
    @Override
    public void onPlayError() {
        DialogMaker.dismissProgressDialog();

    }
    /**
     * Sends the file as a multipart POST part named "file", with the stored token as the
     * Authorization header, and routes the recognized text to ResultActivity.
     */
    public void startUploadImageFile(final String filePath) {
        Log.e("xxx", "UploadImageFile-filePath-->" + filePath);
        RequestParams params = new RequestParams();
        File file = new File(filePath);
        params.addBodyParameter("file", file);
        params.setHeader("Authorization", sps.getPreferenceValue("tokenid",""));

        // The xUtils RequestCallBack methods run on the main thread, so they update dialogs and
        // start activities directly.
        new HttpUtils(360000).send(HttpRequest.HttpMethod.POST,
                "http://audio-service.example:8099/video/flashRecognizer2",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("message");
                            // On code 200, "data" is itself a JSON string; its "flash_result"
                            // array's first element supplies "text", and a missing "flash_result"
                            // opens ResultActivity with empty text.
                            if (code == 200) {
                                String data = jsonObject.getString("data");
                                JSONObject jsonObject2 = new JSONObject(data);
                                String audioText = "";
                                if (jsonObject2.has("flash_result")){
                                    JSONArray jsonArray = jsonObject2.getJSONArray("flash_result");
                                    // An empty "flash_result" array makes getJSONObject(0) throw,
                                    // which the catch below turns into the "处理失败" toast.
                                    JSONObject firstResult = jsonArray.getJSONObject(0);
                                    audioText = firstResult.getString("text");
                                    Intent intent = new Intent(FromShareActivity.this, ResultActivity.class);
                                    intent.putExtra("audioFilePath",filePath);
                                    intent.putExtra("audioText",audioText);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(FromShareActivity.this, ResultActivity.class);
                                    intent.putExtra("audioFilePath",filePath);
                                    intent.putExtra("audioText","");
                                    startActivity(intent);
                                }


                            } else {
                                // 请求失败
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(FromShareActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(FromShareActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Percent of bytes sent, e.g. 512 of 2048 gives 25; the check below skips
                        // updates while the value is 0.
                        int progress = (int) (((float) current / (float) total) * 100);
                        if (progress > 0){
                            DialogMaker.updateLoadingMessage("处理中.." + progress + "%");
                            Log.e("xxx", "current/total=" + current + "/" + total);
                        }

                    }
                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(FromShareActivity.this, msg, Toast.LENGTH_SHORT).show();
                        Log.e("xxx", "NativeMp3SelectActivity.startUploadImageFile.onFailure s" + msg);
                    }

                });
    }

    /**
     * Offers every supported format except the file's current one, e.g. a list of MP3, WAV and AMR
     * for "song.mp3" shows WAV and AMR; picking one starts the conversion. The return value is
     * always "".
     */
    public String chooseAudioFormatDialog(String audioFilePath) {
        String[] tmps = audioFilePath.split("\\.");
        final String oldAudioFormat = tmps[tmps.length - 1].toLowerCase();
        List<String> list = CommonUtil.getSupportAudioFormat();
        String[] types = list.toArray(new String[list.size()]);
        List<String> list2 = new ArrayList<String>();
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            // The comparison is on the upper-cased extension, matching the case used by the
            // support check in onCreate.
            if (!type.equals(oldAudioFormat.toUpperCase())) {
                list2.add(type);
            }
        }
        final String[] typeArr = list2.toArray(new String[list2.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择目标格式类型");
        builder.setItems(typeArr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String type = typeArr[which];
                // which indexes typeArr, the filtered array, so positions line up with the items
                // shown.
                audioFormatConversion(audioFilePath, type);
            }
        });
        builder.show();
        return "";
    }

    /**
     * Convenience overload that wraps the path in a File and delegates to the File-based
     * conversion.
     */
    public void audioFormatConversion(String audioFilePath,String audioFormat) {
        File file = new File(audioFilePath);
        audioFormatConversion(file,audioFormat);
    }

    /**
     * Builds an FFmpeg argument list that overwrites the output (-y) and picks libmp3lame for MP3
     * and libfaac for every other value.
     */
    private String[] getConversionCommand(String fromPath, String toPath, AudioDeal1Fragment.AudioFormat audioFormat) {
        String[] command = {
                "-y", "-i", fromPath, "-c:a", audioFormat == AudioDeal1Fragment.AudioFormat.MP3 ? "libmp3lame" : "libfaac", toPath
        };
        return command;
    }

    /**
     * Shows a progress dialog, works out the output path, runs FFmpeg on the io scheduler and
     * delivers the result on the main thread, where the success handler opens the result screen.
     */
    public void audioFormatConversion(final File tmpFile,final String audioFormat) {
         try {
             DialogMaker.showProgressDialog(FromShareActivity.this,"转换中...(时间可能较长，请耐心等待)");
             // 本地保存目录
             final File convertedFile  = getConvertedFile(this,tmpFile,audioFormat);
             Observable.just(1)
                     .map(new Function<Integer, String>() {
                         @Override
                         public String apply(@NonNull Integer integer) throws Exception {
                             int resultCode = 0;
                             // For non-AMR targets FFmpeg chooses the encoder from the output
                             // extension; -y lets a file left by an earlier conversion be
                             // overwritten.
                             if (!"amr".equals(audioFormat.toLowerCase())) { //不是amr的格式.
                                 String[] command ={"-y", "-i", tmpFile.getPath(), convertedFile.getPath()};
                                 resultCode = FFmpeg.execute(command);
                             } else {
                                 // AMR output is forced to 8000 Hz mono at 12.2k bitrate, settings
                                 // that AMR narrowband encoding accepts.
                                 String[] cmd = {"-y", "-i", tmpFile.getPath(), "-ar", "8000", "-ab", "12.2k", "-ac", "1", convertedFile.getPath()};
                                 resultCode = FFmpeg.execute(cmd);
                             }
                             // FFmpeg.execute returns 0 on success; any other code becomes an
                             // exception that RxJava routes to onError.
                             if (resultCode != 0) {
                                 throw new Exception("转换失败");
                             }
                             return convertedFile.getAbsolutePath();
                         }

                     }).subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Observer<String>(){
                         @Override
                         public void onSubscribe(@NonNull Disposable dispo) {
                         }
                         @Override
                         public void onNext(@NonNull String s) {
                             Log.e("xxx","onNext s===>" + s);
                             DialogMaker.dismissProgressDialog();
                             deleteTmpFile(tmpFile);
                             Intent intent  = new Intent(FromShareActivity.this,ResultForCutConversionAndSoOnActivity.class);
                             intent.putExtra("audioFilePath",s);
                             startActivity(intent);
                             finish();
                         }
                         @Override
                         public void onError(@NonNull Throwable e) {
                             DialogMaker.dismissProgressDialog();
                             Toast.makeText(FromShareActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                             e.printStackTrace();
                         }
                         @Override
                         public void onComplete() {
                             // 全部完成
                             Log.e("xxx","===onComplete===");
                         }

                     });
        } catch (Exception e) {
            Toast.makeText(this, "请重试一次", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * File.delete reports failure through its return value, which is ignored here; the catch only
     * logs exceptions such as a SecurityException.
     */
    public void deleteTmpFile(File tmpFile) {
        try {
           tmpFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the base name, swaps in the lower-cased target extension and places the file in the
     * app's external files subfolder named by ZZApplication.saveAudioWavFileDir, e.g.
     * "/music/song.mp3" with "WAV" becomes "<that folder>/song.wav".
     */
    private static File getConvertedFile(Context context,File originFile, String audioFormat) {
        String[] tmps = originFile.getPath().split("\\.");
        String oldAudioFormat = tmps[tmps.length - 1];
        String newPath = originFile.getPath().replace(oldAudioFormat, audioFormat.toLowerCase());
        // lastIndexOf(".") runs on the whole path, so the path must contain a dot or substring
        // throws StringIndexOutOfBoundsException.
        newPath = originFile.getPath().substring(0, originFile.getPath().lastIndexOf(".")) + "." + audioFormat.toLowerCase();
        String fileName = new File(newPath).getName();
        String saveAudioWavPath = context.getExternalFilesDir(ZZApplication.saveAudioWavFileDir).getAbsolutePath();
        String cutPath = saveAudioWavPath + "/" + fileName;
        File file = new File(cutPath);
        return file;
    }
    /**
     * Nested two-constant enum; getConversionCommand takes the AudioFormat enum declared in
     * AudioDeal1Fragment rather than this one.
     */
    public enum AudioFormat {
        AMR,
        MP3,
    }

}
