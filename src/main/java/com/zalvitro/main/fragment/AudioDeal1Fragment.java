/*
 * Lists the audio files in the app's own external files subdirectory, plays them, and runs one
 * action on a chosen file: FFmpeg format conversion, opening the cut screen, or uploading it for
 * speech recognition, chosen by the type string the row binder reports. initView builds the
 * player, the adapter and its binder. initData, onResume and setUserVisibleHint call getData,
 * which scans the directory in a CallbackAsyncTask and publishes the newest-first entries into the
 * shared items list. Playback state lives in musicEntity and the entries' playing flags, and is
 * reset when the fragment pauses, is hidden or a track completes. Every action needs a saved token
 * and phone, and when ads are enabled a per-phone counter allows two free uses before VIP state is
 * required.
 */
package com.zalvitro.main.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.blankj.utilcode.utils.FileUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvitro.audioedit.R;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.LoginMainActivity;
import com.zalvitro.main.activity.VipPayActivity;
import com.zalvitro.main.activity.realtime.AudioCutActivity;
import com.zalvitro.main.activity.realtime.ResultActivity;
import com.zalvitro.main.activity.realtime.ResultForCutConversionAndSoOnActivity;
import com.zalvitro.main.adapter.multitype.MultiTypeAdapter;
import com.zalvitro.main.util.CallbackAsyncTask;
import com.zalvitro.main.util.CommonUtil;
import com.zalvitro.main.util.FileSizeUtil;
import com.zalvitro.main.util.SharedPreferencesSettings;
import com.zalvitro.main.util.entity.AudioEntity;
import com.zalvitro.main.util.entity.AudioEntityFormatConversionViewBinder;
import com.zalvitro.main.util.entity.LoadingBean;
import com.zalvitro.main.util.entity.LoadingEndBean;
import com.zalvitro.main.util.entity.LoadingEndViewBinder;
import com.zalvitro.main.util.entity.LoadingViewBinder;
import com.zalvitro.main.util.local.DBCountHelper;
import com.zalvitro.main.util.mp3.Mp3Player;
import com.zalvitro.main.widgets.DialogMaker;
import com.zalvitro.main.widgets.RecyclerViewNoBugGridLayoutManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioDeal1Fragment extends BaseAsyncLazyFragment {
    /**
     * One column, so the grid manager lays rows out as a plain vertical list.
     */
    private final static int SPAN_COUNT = 1;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * Backing list handed to the adapter; OnPostExecute clears and refills it from
     * tmpAudioEntityList, and the playback handlers walk it to reset playing flags.
     */
    List<Object> items = new ArrayList<>();
    private View loading;
    private ProgressBar pb_progress;
    private View layout_nodate;
    private SharedPreferencesSettings sps;
    private DBCountHelper dbCountHelper;
    /**
     * Read from the "type" argument in initView and passed to the binder; the click callback gets
     * its own type value from the binder rather than reading this field.
     */
    String type;

    /**
     * Scratch list rebuilt by each directory scan, then copied into items, so items itself only
     * changes in OnPostExecute.
     */
    private List<AudioEntity> tmpAudioEntityList = new ArrayList<>();
    Mp3Player mp3Player;
    /**
     * Last entry played or paused; the pause, hide and completion handlers match rows against its
     * file path. It stays null until a row has been played or paused.
     */
    AudioEntity musicEntity = null;
    /**
     * Set before a scan starts and cleared in OnPostExecute, so getData ignores calls while a scan
     * runs, e.g. onResume and setUserVisibleHint firing close together.
     */
    private boolean isLoading = false;

    /**
     * Both player helpers do nothing until initView has created mp3Player.
     */
    private void playMusic(String filePath) {
        if (mp3Player != null) {
            mp3Player.startPlay(filePath);
        }
    }

    private void pauseMusic() {
        if (mp3Player != null) {
            mp3Player.pausePlay();
        }
    }


    /**
     * Loading state with only the container and spinner shown. showNormal and showNoData switch
     * the same four views; the loading container also stays visible in the no-data state, with the
     * spinner swapped for the empty layout.
     */
    public void showProgressBar() {
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        pb_progress.setVisibility(View.VISIBLE);
        layout_nodate.setVisibility(View.GONE);
    }

    public void showNormal() {
        recyclerView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        pb_progress.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.GONE);
    }

    public void showNoData() {
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        pb_progress.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.VISIBLE);
    }

    /**
     * Stores type under the "type" key that initView reads back; a fragment created without
     * arguments leaves type null.
     */
    public static Fragment newInstance(String type) {
        Fragment fragment = new AudioDeal1Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Rows whose path equals the chosen entry keep their playing flag as the binder left it, and
     * every other row is marked not playing; then the list is redrawn and the file started.
     * musicEntity is only recorded when items holds at least one AudioEntity, and a null argument
     * does nothing.
     */
    public void startPlayer(AudioEntity musicEntity) {
        if (musicEntity != null) {
            for (Object o : items) {
                if (o instanceof AudioEntity) {
                    this.musicEntity = musicEntity;
                    if (((AudioEntity) o).getFilePath().equals(this.musicEntity.getFilePath())) {

                    } else {
                        ((AudioEntity) o).setPlaying(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            try {
                playMusic(musicEntity.getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike startPlayer, leaves every playing flag as it is: it only records the entry, redraws
     * and pauses the player.
     */
    public void pausePlayer(AudioEntity musicEntity) {
        if (musicEntity != null) {
            this.musicEntity = musicEntity;
            adapter.notifyDataSetChanged();
            try {
                pauseMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            getData();
        } else if (!isVisibleToUser) {//fragment不可见
            // Until a row has been played, musicEntity is null and getFilePath throws; the catch
            // absorbs that after pauseMusic has already run, so the flag reset and redraw are
            // skipped.
            try {
                pauseMusic();
                for (Object o : items) {
                    if (o instanceof AudioEntity) {
                        if (((AudioEntity) o).getFilePath().equals(musicEntity.getFilePath())) {
                            ((AudioEntity) o).setPlaying(false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            getData();
        } else {
            try {
                pauseMusic();
                for (Object o : items) {
                    if (o instanceof AudioEntity) {
                        if (((AudioEntity) o).getFilePath().equals(musicEntity.getFilePath())) {
                            ((AudioEntity) o).setPlaying(false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses no matter whether the fragment is visible, so pausePlay is called every time the
        // fragment is paused.
        try {
            pauseMusic();
            for (Object o : items) {
                if (o instanceof AudioEntity) {
                    if (((AudioEntity) o).getFilePath().equals(musicEntity.getFilePath())) {
                        ((AudioEntity) o).setPlaying(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player that initView created with onCreateInitPlayer.
        if (mp3Player != null) {
            mp3Player.onDestroyReleasePlayer();
        }
    }


    @Override
    protected void initView() {
        // Player, helpers, type and views are created here; the adapter and views set up below are
        // used by every later refresh and view-state switch.
        mp3Player = new Mp3Player();
        mp3Player.onCreateInitPlayer();
        // When a track finishes, only the row matching musicEntity is marked not playing; the
        // catch also covers musicEntity still being null.
        mp3Player.setMp3PlayerCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {
            @Override
            public void onCompletion() {
                try {
                    for (Object o : items) {
                        if (o instanceof AudioEntity) {
                            if (((AudioEntity) o).getFilePath().equals(musicEntity.getFilePath())) {
                                ((AudioEntity) o).setPlaying(false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sps = new SharedPreferencesSettings(getActivity());
        dbCountHelper = new DBCountHelper(getActivity());
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getString("type");
        }

        loading = findView(R.id.loading);
        pb_progress = (ProgressBar) findView(R.id.pb_progress);
        layout_nodate = findView(R.id.layout_nodate);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        // The list starts in the loading state until the first scan's OnPostExecute picks
        // showNormal or showNoData.
        showProgressBar();
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        // The binder receives the fragment's type and reports it back in onUseClick, where "0",
        // "1" and "2" select conversion, cutting and speech-to-text.
        AudioEntityFormatConversionViewBinder binder = new AudioEntityFormatConversionViewBinder(type);
        binder.setItemClickListener(new AudioEntityFormatConversionViewBinder.onItemClickListener() {
            @Override
            public void onUseClick(AudioEntity audioEntity, String type) {
                String tokenId = sps.getPreferenceValue("tokenid", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                // Both a token and a phone number must be saved; otherwise the login screen opens
                // and no counter is touched.
                if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(userPhone)) {
                    if ("0".equals(type)) {//格式转换
                        // With ads enabled each use is counted per phone; the row is inserted
                        // first so the count lookup finds it. The counter is incremented and
                        // stored before the check, even when the user is then refused. With ads
                        // disabled the action runs at once and nothing is counted.
                        if (ZZApplication.isShowAd) {
                            if(!dbCountHelper.isExists(userPhone)) {
                                dbCountHelper.insert(userPhone);
                            }
                            String audioFormatCount = dbCountHelper.getAudioFormatCount(userPhone);
                            // Integer.parseInt throws NumberFormatException if the stored count is
                            // not a decimal integer.
                            int i = Integer.parseInt(audioFormatCount);
                            i = (i + 1);
                            String newCount = String.valueOf(i);
                            dbCountHelper.updateAudioFormatCount(userPhone, newCount);

                            // Two free uses per phone: a stored 0 becomes 1 and a stored 1 becomes
                            // 2, both allowed; from a stored 2 onward i is 3 or more, and only
                            // vipState "1" (after trimming) passes, while everyone else gets the
                            // VIP prompt.
                            if (i > 2) {
                                if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                                    chooseAudioFormatDialog(audioEntity);
                                } else {
                                    showNormalDialog2("开通VIP会员，解锁功能");
                                }
                            } else {
                                chooseAudioFormatDialog(audioEntity);
                            }
                        } else {
                            chooseAudioFormatDialog(audioEntity);
                        }

                    } else if ("1".equals(type)) {//音频剪切
                        // Cutting follows the same two-free-uses rule with its own counter, then
                        // hands the path to AudioCutActivity under "audioFilePath".
                        if (ZZApplication.isShowAd) {
                            if(!dbCountHelper.isExists(userPhone)) {
                                dbCountHelper.insert(userPhone);
                            }
                            String audioFormatCount = dbCountHelper.getAudioCutCount(userPhone);
                            int i = Integer.parseInt(audioFormatCount);
                            i = (i + 1);
                            String newCount = String.valueOf(i);
                            dbCountHelper.updateAudioCutCount(userPhone, newCount);
                            if (i > 2) {
                                if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                                    Intent intent = new Intent(getActivity(), AudioCutActivity.class);
                                    intent.putExtra("audioFilePath", audioEntity.getFilePath());
                                    getActivity().startActivity(intent);
                                } else {
                                    showNormalDialog2("开通VIP会员，解锁功能");
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), AudioCutActivity.class);
                                intent.putExtra("audioFilePath", audioEntity.getFilePath());
                                getActivity().startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), AudioCutActivity.class);
                            intent.putExtra("audioFilePath", audioEntity.getFilePath());
                            getActivity().startActivity(intent);
                        }
                    } else if ("2".equals(type)) {//语音转文字
                        // Speech-to-text uses its own counter under the same rule; allowed files
                        // still pass the size check below before upload.
                        if (ZZApplication.isShowAd) {
                            if(!dbCountHelper.isExists(userPhone)) {
                                dbCountHelper.insert(userPhone);
                            }
                            String audioFormatCount = dbCountHelper.getAudioTxtCount(userPhone);
                            int i = Integer.parseInt(audioFormatCount);
                            i = (i + 1);
                            String newCount = String.valueOf(i);
                            dbCountHelper.updateAudioTxtCount(userPhone, newCount);
                            if (i > 2) {
                                if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                                    // A file whose FileSizeUtil size for unit argument 3 is above
                                    // 100 is refused with a toast and not uploaded. Otherwise the
                                    // progress dialog is shown first, because
                                    // startUploadImageFile's callbacks update and dismiss it.
                                    if (FileSizeUtil.getFileOrFilesSize(audioEntity.getFilePath(), 3) > 100) {
                                        DialogMaker.dismissProgressDialog();
                                        Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                    } else {
                                        DialogMaker.showProgressDialog(getActivity(), "处理中...", false);
                                        startUploadImageFile(audioEntity.getFilePath());
                                    }
                                } else {
                                    showNormalDialog2("开通VIP会员，解锁功能");
                                }
                            } else {
                                if (FileSizeUtil.getFileOrFilesSize(audioEntity.getFilePath(), 3) > 100) {
                                    DialogMaker.dismissProgressDialog();
                                    Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                } else {
                                    DialogMaker.showProgressDialog(getActivity(), "处理中...", false);
                                    startUploadImageFile(audioEntity.getFilePath());
                                }
                            }
                        } else {
                            if (FileSizeUtil.getFileOrFilesSize(audioEntity.getFilePath(), 3) > 100) {
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                            } else {
                                DialogMaker.showProgressDialog(getActivity(), "处理中...", false);
                                startUploadImageFile(audioEntity.getFilePath());
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onPlayerClick(AudioEntity audioEntity) {
                startPlayer(audioEntity);
            }

            @Override
            public void onPauseClick(AudioEntity audioEntity) {
                pausePlayer(audioEntity);
            }

        });
        adapter.register(AudioEntity.class, binder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        // Loading and end-of-list rows take the full span; with SPAN_COUNT at 1, every item is one
        // span wide.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                if (item instanceof LoadingBean) {
                    //网格布局中一行的item是1个
                    return SPAN_COUNT;
                } else if (item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Modal prompt that back or outside taps cannot dismiss; the positive button opens
     * VipPayActivity, and the negative one needs no body because AlertDialog closes itself on a
     * button click.
     */
    private void showNormalDialog2(String tips) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("提示");
        normalDialog.setMessage(tips);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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


    @Override
    protected void initData() {
        Log.e("xxx", "=====initData====");

        // First load; later loads come from onResume and setUserVisibleHint through the same
        // isLoading guard.
        getData();
    }


    /**
     * Entry point for every refresh. A call made while a scan is running is dropped rather than
     * queued, so the list shows the directory as that earlier scan saw it.
     */
    public void getData() {
        if (!isLoading) {
            getAppInternalAudio();
        }
    }

    /**
     * Prepares a MediaPlayer synchronously just to read the length in milliseconds, returned as a
     * string. Any failure leaves "0", which formatTime shows as 00:00, and the player is released
     * in finally on both paths.
     */
    public String getDuration(String filePath) {
        String duration = "0";
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            duration = String.valueOf(mediaPlayer.getDuration());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return duration;
    }

    private void getAppInternalAudio() {
        // Raised before the task is built, so a second getData in the meantime is ignored.
        isLoading = true;
        // Supported formats are held in upper case; each file's lower-case extension is
        // upper-cased before the lookup.
        List supportAudioFormatList = CommonUtil.getSupportAudioFormat();
        new CallbackAsyncTask(getActivity(), false) {
            @Override
            public void run() {
                // Cleared at the start of each scan so entries from an earlier scan do not carry
                // over.
                tmpAudioEntityList.clear();

                // Scans the app's external files subdirectory named by
                // ZZApplication.saveAudioWavFileDir, the same directory getConvertedFile writes
                // to, so converted files appear on the next scan.
                String file_dir = getActivity().getExternalFilesDir(ZZApplication.saveAudioWavFileDir + "/").getAbsolutePath();
                File fileAll2 = new File(file_dir);
                File[] files = fileAll2.listFiles();
                for (File file : files) {
                    // The id is the clock time at this loop step, so files read within the same
                    // millisecond get the same id.
                    Long fileId = System.currentTimeMillis();//用时间戳来定义fileId
                    String filePath = file.getAbsolutePath();
                    String fileName = file.getName();
                    String fileSize = FileUtils.getFileSize(file);
                    String duration = getDuration(filePath);
                    // The extension is the text after the last dot of the whole path, lower-cased;
                    // e.g. /a/b/Song.MP3 gives mp3. A path with no dot yields the whole path
                    // lower-cased.
                    String[] strings = filePath.split("\\.");
                    String extension = strings[strings.length - 1].toLowerCase();

                    long lastModified = file.lastModified();

                    AudioEntity audioEntity = new AudioEntity();
                    audioEntity.setFileLastTime(lastModified);
                    audioEntity.setFileId(fileId);
                    audioEntity.setArtist("");
                    audioEntity.setTitle(toUtf8(fileName));
                    // getDuration gives milliseconds, and formatTime renders them as mm:ss.
                    audioEntity.setFileLength(formatTime(Long.parseLong(duration)));
                    audioEntity.setFileSize(String.valueOf(fileSize));
                    audioEntity.setType(extension);
                    audioEntity.setFilePath(filePath);

                    // Only supported formats are listed; other files are dropped after their
                    // duration has already been read.
                    if (supportAudioFormatList.contains(extension.toUpperCase())) {
                        tmpAudioEntityList.add(audioEntity);
                    }

                    // Orders by lastModified descending, newest first; e.g. files modified at 2000
                    // and 1000 come out 2000 then 1000.
                    Collections.sort(tmpAudioEntityList, new Comparator<AudioEntity>() {
                        @Override
                        public int compare(AudioEntity o1, AudioEntity o2) {
                            try {
                                return Long.compare(o2.getFileLastTime(), o1.getFileLastTime());
                            }catch (Exception e) {
                                return 1;
                            }
                        }
                    });

                }


            }

            @Override
            public void OnPostExecute() {
                items.clear();
                items.addAll(tmpAudioEntityList);

                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                Log.e("xxx", "items.size()==>" + items.size());
                if (items.size() > 0) {
                    showNormal();
                } else {
                    showNoData();
                }
                isLoading = false;
            }
        }.execute();


    }

    /**
     * Encodes to UTF-8 and decodes back; for a well-formed string the result equals the input, and
     * the input is returned unchanged if UTF-8 were unsupported.
     */
    public String toUtf8(String chineseStr) {
        try {
            return new String(chineseStr.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return chineseStr;
        }
    }

    /**
     * Turns milliseconds into mm:ss. Minutes are ms/60000, padded to at least two digits; the
     * remainder ms%60000 is padded to five digits and its first two kept as seconds. E.g. 125000
     * gives a=2 and b=5000, padded to "05000", so "02:05"; 3456 gives "00:03"; 0 gives "00:00".
     * Minutes of 100 or more keep all their digits.
     */
    public String formatTime(long footbollTimeShowVoiceMinLong) {
        long a = footbollTimeShowVoiceMinLong / 60000;//voiceMinStr（60000毫秒=1分钟）(实际上1分钟是60秒，1秒是1000毫秒)
        String voiceMinStr = "" + a;
        long b = footbollTimeShowVoiceMinLong % 60000;
        String voiceSecStr = "" + b;
        String fenzhong = null;
        if (voiceMinStr.length() < 2) {//minute
            fenzhong = "0" + a;
        } else {
            fenzhong = "" + a;
        }
        // Padding to five digits makes the first two characters the whole seconds for any
        // remainder from 0 to 59999; a five-digit remainder is left as it is.
        if (voiceSecStr.length() == 4) {//second
            voiceSecStr = "0" + b;
        } else if (voiceSecStr.length() == 3) {
            voiceSecStr = "00" + b;
        } else if (voiceSecStr.length() == 2) {
            voiceSecStr = "000" + b;
        } else if (voiceSecStr.length() == 1) {
            voiceSecStr = "0000" + b;
        }
        return fenzhong + ":" + voiceSecStr.trim().substring(0, 2);
    }


    /**
     * Uploads the file as the multipart field "file" with the saved token in the Authorization
     * header. Every callback path (success, server error, bad body and failure) dismisses the
     * progress dialog the caller opened.
     */
    public void startUploadImageFile(final String filePath) {
        Log.e("xxx", "UploadImageFile-filePath-->" + filePath);
        RequestParams params = new RequestParams();
        File file = new File(filePath);
        params.addBodyParameter("file", file);
        params.setHeader("Authorization", sps.getPreferenceValue("tokenid", ""));
        HttpUtils httpUtils = new HttpUtils(360000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://audio-service.example:8099/video/flashRecognizer2", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DialogMaker.dismissProgressDialog();
                try {
                    // Expects JSON with code and message. On 200, data is itself a JSON string
                    // holding flash_result, and the text of its first element goes to
                    // ResultActivity; without flash_result, ResultActivity still opens with empty
                    // text.
                    JSONObject json = new JSONObject(responseInfo.result);
                    int resultcode = json.getInt("code");
                    String resultmessage = json.getString("message");
                    if (resultcode == 200) {
                        String data = json.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        if (jsonObject1.has("flash_result")) {
                            JSONArray flash_result = jsonObject1.getJSONArray("flash_result");
                            // An empty flash_result array makes getJSONObject(0) throw, which
                            // lands in the catch and shows the generic failure toast.
                            JSONObject jsonObject = flash_result.getJSONObject(0);
                            String s = jsonObject.getString("text");
                            Intent intent = new Intent(getActivity(), ResultActivity.class);
                            intent.putExtra("audioFilePath", filePath);
                            intent.putExtra("audioText", s);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), ResultActivity.class);
                            intent.putExtra("audioFilePath", filePath);
                            intent.putExtra("audioText", "");
                            startActivity(intent);
                        }
                    } else {
                        // Any code other than 200 shows the server's message as a toast.
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(getActivity(), resultmessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogMaker.dismissProgressDialog();
                    Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s1) {
                // Network or HTTP failures show the library's message string as a toast.
                DialogMaker.dismissProgressDialog();
                Toast.makeText(getActivity(), s1, Toast.LENGTH_SHORT).show();
                Log.e("xxx", "NativeMp3SelectActivity.startUploadImageFile.onFailure s" + s1);
            }


            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Percent is current/total truncated to an int, e.g. 500000 of 2000000 gives 25; a
                // result of 0 leaves the dialog text unchanged.
                float dd = (float) current / (float) total;
                int v = (int) (dd * 100);
                if (v > 0) {
                    DialogMaker.updateLoadingMessage("处理中.." + v + "%");
                    Log.e("xxx", "current/total=" + current + "/" + total);
                }

            }
        });
    }


    public enum AudioFormat {
        AMR, MP3;
    }


    /**
     * Offers every supported format except the entry's own, compared in upper case; e.g. with a
     * list of MP3, WAV and AAC and an entry of type mp3, the dialog shows WAV and AAC. The local
     * items array shadows the items field, which is not touched. The returned string is always
     * empty.
     */
    public String chooseAudioFormatDialog(AudioEntity audioEntity) {
        List supportAudioFormatList = CommonUtil.getSupportAudioFormat();
        final String[] items = (String[]) supportAudioFormatList.toArray(new String[supportAudioFormatList.size()]);

        List itemsList2 = new ArrayList();
        for (int i = 0; i < items.length; i++) {
            String type = items[i];
            if (!type.equals(audioEntity.getType().toUpperCase())) {
                itemsList2.add(type);
            }
        }

        final String[] items2 = (String[]) itemsList2.toArray(new String[itemsList2.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择目标格式类型");
        builder.setItems(items2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the filtered array items2, not the full format list.
                String type = items2[which];
                audioFormatConversion(audioEntity, type);
            }
        });
        builder.show();

        return "";
    }


    public void audioFormatConversion(AudioEntity entity, String toType) {

        // Converts by path alone; the entity's other fields are not used.
        String filePath = entity.getFilePath();
        audioFormatConversion(new File(filePath), toType);

    }

    private String[] getConversionCommand(final String inFilePath, final String outFilePath,
                                          final AudioFormat audioFormatType) {
        String encoder = audioFormatType == AudioFormat.MP3 ? "libmp3lame" : "libfaac";
        return new String[]{"-y", "-i", inFilePath,
                "-c:a", encoder,
                outFilePath};
    }

    /**
     * The output path is computed on the calling thread; FFmpeg runs inside map on the io
     * scheduler, and results arrive on the main thread, where the progress dialog is dismissed on
     * both success and error.
     */
    public void audioFormatConversion(File tmpFile, final String toType) {
        try {
            DialogMaker.showProgressDialog(getActivity(), "转换中...(时间可能较长，请耐心等待)", false);
            File convertedFile = getConvertedFile(getActivity(), tmpFile, toType);
            Observable.just(1).map(new Function<Integer, String>() {
                @Override
                public String apply(Integer integer) throws Exception {
                    // AMR output is forced to an 8000 Hz sample rate, 12.2k bitrate and one
                    // channel; any other target lets FFmpeg pick settings from the output
                    // extension. Both commands pass -y so an existing file of the same name is
                    // overwritten.
                    if ("amr".equals(toType.toLowerCase())) {
                        String[] sb = new String[]{"-y", "-i", tmpFile.getPath(), "-ar", "8000", "-ab", "12.2k", "-ac", "1", convertedFile.getPath()};
                        // FFmpeg.execute returns 0 on success; any other code becomes an exception
                        // so onError shows its message.
                        if (FFmpeg.execute(sb) == 0) {
                        } else {
                            throw new Exception("转换失败");
                        }
                    } else {
                        int result = FFmpeg.execute(new String[]{"-y", "-i",  tmpFile.getPath(), convertedFile.getPath()});
                        if (result == 0) {
                        } else {
                            throw new Exception("转换失败");
                        }
                    }
                    return convertedFile.getAbsolutePath();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(String s) {
                    Log.e("xxx", "onNext s===>" + s);
                    DialogMaker.dismissProgressDialog();
                    // The fragment may have been detached while FFmpeg ran; without this check
                    // getActivity() could be null when the Intent is built.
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
            // Only exceptions thrown while building the chain, such as from getConvertedFile,
            // reach this catch; conversion failures go to onError instead.
            Toast.makeText(getActivity(), "请重试一次", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Builds the output path: the input's file name with everything after its last dot replaced by
     * the lower-case target, placed in the saveAudioWavFileDir directory whatever the input's
     * directory. E.g. /x/Song.wav to "MP3" gives that directory plus /Song.mp3. The path must
     * contain a dot; otherwise lastIndexOf returns -1 and substring throws.
     */
    private static File getConvertedFile(Context context, File tmpFile, String toType) {

        File outputFile;

        String[] strings = tmpFile.getPath().split("\\.");
        String s1 = tmpFile.getPath().replace(strings[strings.length - 1], toType.toLowerCase());
        String s2 = tmpFile.getPath().substring(0, tmpFile.getPath().lastIndexOf(".")) + "." + toType.toLowerCase();
        String fileName = new File(s2).getName();
        String convertedFilePath = context.getExternalFilesDir(ZZApplication.saveAudioWavFileDir).getAbsolutePath() + "/" +
                fileName;
        outputFile = new File(convertedFilePath);

        return outputFile;
    }


    @Override
    protected int getLayoutId() {
        // The layout must provide the loading, pb_progress, layout_nodate and recycler_view ids
        // that initView looks up.
        return R.layout.fragment_audio_format_conversion_multi;
    }
}
