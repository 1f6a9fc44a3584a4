/*
 * Lists the audio files kept in the app's external-files save directory for a logged-in user and
 * shows them in a single-column RecyclerView, where each row can be played, paused, shared or
 * opened in a bottom sheet for transcription, format conversion, cutting, renaming or deletion.
 * getData skips the call while a scan is running, and getAppInternalAudio fills tmpAudioEntityList
 * in its task's run step, then copies it into items and switches among four view states (progress,
 * list, no data, login needed). Playback goes through one Mp3Player, and the lifecycle callbacks
 * pause it and clear the playing flag on the row whose path matches the last remembered
 * musicEntity. When ZZApplication.isShowAd is set, the bottom-sheet actions keep a per-user use
 * count in DBCountHelper and, from the third use on, need vipState "1". A conversion runs FFmpeg
 * on an io thread and then rescans with the new file's path, so the refreshed list leads into the
 * result screen.
 */
package com.zalvitro.main.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.blankj.utilcode.utils.FileUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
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
import com.zalvitro.main.util.entity.AudioEntityHistoryViewBinder;
import com.zalvitro.main.util.entity.LoadingBean;
import com.zalvitro.main.util.entity.LoadingEndBean;
import com.zalvitro.main.util.entity.LoadingEndViewBinder;
import com.zalvitro.main.util.entity.LoadingViewBinder;
import com.zalvitro.main.util.local.DBCountHelper;
import com.zalvitro.main.util.mp3.Mp3Player;
import com.zalvitro.main.widgets.DialogMaker;
import com.zalvitro.main.widgets.InputDialog;
import com.zalvitro.main.widgets.RecyclerViewNoBugGridLayoutManager;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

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

/**
 * Relies on BaseAsyncLazyFragment to call getLayoutId, initView and initData, and handles clicks
 * on the clean icon itself through onClick.
 */
public class RecentFragment extends BaseAsyncLazyFragment implements View.OnClickListener {
    protected MultiTypeAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * Backing list for the adapter, filled only from tmpAudioEntityList in OnPostExecute and
     * shrunk in deleteFile; in the shown code it only ever holds AudioEntity rows, although
     * loading binders are also registered.
     */
    List<Object> items = new ArrayList<Object>();
    /**
     * With one column, every getSpanSize branch returns 1, so each row spans the full width.
     */
    private static final int SPAN_COUNT = 1;
    private SharedPreferencesSettings sps;
    private ProgressBar pb_progress;
    private View loading, layout_nodate;
    /**
     * Read from the "type" argument that newInstance stores.
     */
    String type;
    private ImageView ic_yellow_clean;
    private RelativeLayout rl_please_login;

    /**
     * Created and given its completion listener in initView, and released in onDestroy; playMusic
     * and pauseMusic do nothing while it is null.
     */
    Mp3Player mp3Player;
    /**
     * Scratch list that the scan's run step clears and refills, so items changes only when
     * OnPostExecute copies the finished result over.
     */
    private List<AudioEntity> tmpAudioEntityList = new ArrayList<AudioEntity>();
    /**
     * Last entity passed to startPlayer or pausePlayer; the lifecycle handlers and onCompletion
     * match rows against its file path. Until the first play it is null, and if items holds an
     * AudioEntity the path comparison throws, which the surrounding catch blocks swallow, so
     * notifyDataSetChanged is skipped.
     */
    AudioEntity musicEntity = null;
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetBehavior mDialogBehavior;
    private DBCountHelper dbCountHelper;

    /**
     * Only getConversionCommand reads this: MP3 maps to the libmp3lame codec and any other value
     * maps to libfaac.
     */
    public enum AudioFormat {
        AMR,
        MP3,

    }

    /**
     * 播放音乐
     */

    private void playMusic(String audioFilePath) {
        if (mp3Player != null) {
            mp3Player.startPlay(audioFilePath);
        }
    }

    /**
     * 暂停播放音乐
     */

    private void pauseMusic() {
        if (mp3Player != null) {
            mp3Player.pausePlay();
        }
    }

    /**
     * Loading state: only the loading container and its progress bar are visible. initView calls
     * it before the first scan.
     */
    public void showProgressBar() {
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        pb_progress.setVisibility(View.VISIBLE);
        layout_nodate.setVisibility(View.GONE);
        rl_please_login.setVisibility(View.GONE);
    }

    /**
     * List state, used when a scan or a delete leaves at least one item.
     */
    public void showNormal() {
        recyclerView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        pb_progress.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.GONE);
        rl_please_login.setVisibility(View.GONE);
    }

    /**
     * Empty state: the loading container stays visible but with its progress bar hidden and the
     * no-data layout shown.
     */
    public void showNoData() {
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        pb_progress.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.VISIBLE);
        rl_please_login.setVisibility(View.GONE);
    }

    /**
     * Shown when tokenid or userPhone is missing; getAppInternalAudio picks it instead of
     * scanning.
     */
    public void showNeedLogin() {
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        pb_progress.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.GONE);
        rl_please_login.setVisibility(View.VISIBLE);
    }


    /**
     * The type string travels in the arguments Bundle and is read back in initView.
     */
    public static Fragment newInstance(String type) {
        RecentFragment recentFragment = new RecentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        recentFragment.setArguments(bundle);
        return recentFragment;
    }

    /**
     * Marks every other row as not playing and leaves the flag on the row or rows whose path
     * matches the chosen entity, then refreshes and starts playback. this.musicEntity is assigned
     * inside the loop, so it is updated only when items holds at least one AudioEntity.
     */
    public void startPlayer(AudioEntity musicEntity) {
        if (musicEntity != null) {
            for (Object entity : items) {
                if (entity instanceof AudioEntity) {
                    this.musicEntity = musicEntity;
                    AudioEntity musicEntity2 = (AudioEntity) entity;
                    // Rows are matched by file path rather than by object reference, so every row
                    // for the same file keeps its playing flag.
                    if (musicEntity2.getFilePath().equals(this.musicEntity.getFilePath())) {
                        continue;
                    }
                    musicEntity2.setPlaying(false);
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
     * Records the entity and refreshes the rows but changes no playing flags; the row binder is
     * left to show the paused state.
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
        // 停止了
    }

    /**
     * A fragment that becomes visible while resumed reloads the list. A fragment that becomes
     * visible before it is resumed does nothing here and leaves the reload to onResume. A fragment
     * that becomes hidden pauses playback and clears the flag on the current row.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //进入该Fragment界面
        if (isVisibleToUser && isResumed()) {
            getData();
        } else if (!isVisibleToUser) {
            try {
                pauseMusic();
                for (Object entity : items) {
                    if (entity instanceof AudioEntity) {
                        AudioEntity musicEntity2 = (AudioEntity) entity;
                        // Matches by path against the last started or paused entity; when no
                        // entity has been played yet, the catch below absorbs the resulting
                        // exception.
                        if (musicEntity2.getFilePath().equals(musicEntity.getFilePath())) {
                            musicEntity2.setPlaying(false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles show and hide done through fragment transactions the same way setUserVisibleHint
     * handles pager visibility: hiding pauses and clears the flag, showing reloads.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            try {
                pauseMusic();
                for (Object entity : items) {
                    if (entity instanceof AudioEntity) {
                        AudioEntity musicEntity2 = (AudioEntity) entity;
                        if (musicEntity2.getFilePath().equals(musicEntity.getFilePath())) {
                            musicEntity2.setPlaying(false);
                        }

                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getData();
        }
    }

    /**
     * Reloads only when the fragment is the visible page; a resumed but off-screen page pauses
     * playback instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            getData();
        } else {
            try {
                pauseMusic();
                for (Object entity : items) {
                    if (entity instanceof AudioEntity) {
                        AudioEntity musicEntity2 = (AudioEntity) entity;
                        if (musicEntity2.getFilePath().equals(musicEntity.getFilePath())) {
                            musicEntity2.setPlaying(false);
                        }

                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on every pause regardless of visibility, so playback never continues while the fragment
     * is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            pauseMusic();
            for (Object entity : items) {
                if (entity instanceof AudioEntity) {
                    AudioEntity musicEntity2 = (AudioEntity) entity;
                    if (musicEntity2.getFilePath().equals(musicEntity.getFilePath())) {
                        musicEntity2.setPlaying(false);
                    }

                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Releases the player after the base class has finished its own teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mp3Player != null) {
            mp3Player.onDestroyReleasePlayer();
        }
    }

    /**
     * The player, sps and dbCountHelper are created here, and getAppInternalAudio and the bottom
     * sheet read sps and dbCountHelper, so any data load must come after this method.
     */
    @Override
    protected void initView() {
        mp3Player = new Mp3Player();
        mp3Player.onCreateInitPlayer();
        mp3Player.setMp3PlayerCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {

            // When a track ends, only the row matching the last started entity is switched back to
            // not playing.
            @Override
            public void onCompletion() {
                try {
                    for (Object entity : items) {
                        if (entity instanceof AudioEntity) {
                            AudioEntity musicEntity2 = (AudioEntity) entity;
                            if (musicEntity2.getFilePath().equals(musicEntity.getFilePath())) {
                                musicEntity2.setPlaying(false);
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
        rl_please_login = (RelativeLayout) findView(R.id.rl_please_login);
        ic_yellow_clean = (ImageView) findView(R.id.ic_yellow_clean);
        ic_yellow_clean.setOnClickListener(this);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);

        // Shows the progress state until the first scan's OnPostExecute picks the list or empty
        // state.
        showProgressBar();
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        AudioEntityHistoryViewBinder audioEntityHistoryViewBinder = new AudioEntityHistoryViewBinder();
        audioEntityHistoryViewBinder.setItemClickListener(new AudioEntityHistoryViewBinder.onItemClickListener() {

            @Override
            public void onShareClick(AudioEntity audioEntity) {
                shareFile(audioEntity.getFilePath());
            }

            @Override
            public void onMoreClick(AudioEntity audioEntity) {

                // Builds a fresh sheet bound to this entity on every tap, replacing the previous
                // bottomSheetDialog, and then shows it.
                initSheetDialog(audioEntity);
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.show();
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

            // Tapping the row body does nothing; only the share, more, play and pause controls
            // act.
            @Override
            public void onItemClick(AudioEntity audioEntity) {
            }

        });

        // The adapter chooses a binder by the runtime class of each item in items.
        adapter.register(AudioEntity.class, audioEntityHistoryViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        // A grid with SPAN_COUNT columns, which here behaves as a vertical list.
        final GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Both special item types return SPAN_COUNT, which equals 1, so every item takes
                // one full-width cell.
                Object item = items.get(position);
                if (item instanceof LoadingBean) {
                    return SPAN_COUNT;
                } else if (item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                }
                return 1;
            }

        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        getData();
    }

    /**
     * True from the moment a scan starts until its OnPostExecute finishes; getData, the
     * conversion's onNext and onClearClick check it before starting another scan.
     */
    private boolean isLoading = false;

    /**
     * An empty path tells getAppInternalAudio not to open a result screen after the scan.
     */
    public void getData() {
        if (isLoading) {
            return;
        }
        getAppInternalAudio("");
    }

    /**
     * Duration in milliseconds as a decimal string, for example "180000" for a three-minute file.
     * A source that cannot be prepared gives "0", and the player is released in finally on both
     * paths.
     */
    public String getDuration(String filePath) {
        String durationString = "0";
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);// 设置数据源
            mediaPlayer.prepare();// 准备
            int dur = mediaPlayer.getDuration();// 获取音频时长
            durationString = String.valueOf(dur);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return durationString;
    }

    /**
     * A non-empty audioFilePath marks a rescan that follows a conversion: after the list
     * refreshes, the progress dialog is dismissed and the result screen opens for that file.
     */
    private void getAppInternalAudio(final String audioFilePath) {

        // Both the token and the phone must be stored. If either is missing, the scan is skipped,
        // isLoading stays false and the login prompt is shown.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
            isLoading = true;
            // Extensions are upper-cased before they are checked against this list below.
            final List<String> audioFormatList = CommonUtil.getSupportAudioFormat();
            new CallbackAsyncTask(getActivity(), false) {

                @Override
                public void OnPostExecute() {
                    // Replaces the whole list with the fresh scan result and picks the list or
                    // empty state from its size.
                    items.clear();
                    items.addAll(tmpAudioEntityList);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    if (items.size() > 0) {
                        showNormal();
                    } else {
                        showNoData();
                    }
                    // Cleared before any result screen is started, so a later getData can scan
                    // again.
                    isLoading = false;
                    if (!TextUtils.isEmpty(audioFilePath)) {
                        DialogMaker.dismissProgressDialog();
                        Intent intent = new Intent(getActivity(), ResultForCutConversionAndSoOnActivity.class);
                        intent.putExtra("audioFilePath", audioFilePath);
                        startActivity(intent);
                    }
                }

                @Override
                public void run() {
                    // Cleared first so repeated scans don't pile up entries from earlier runs.
                    tmpAudioEntityList.clear();
                    String savePath = getActivity().getExternalFilesDir(ZZApplication.saveAudioWavFileDir + "/")
                            .getAbsolutePath();
                    File[] files = new File(savePath).listFiles();
                    // Every file, including unsupported types, is probed for duration and size
                    // before the format filter below.
                    for (File audioFile : files) {
                        // Uses the current clock as the id, so files handled within the same
                        // millisecond get equal ids.
                        Long lid = System.currentTimeMillis();
                        String path = audioFile.getAbsolutePath();
                        String fileName = audioFile.getName();
                        String fileLength = FileUtils.getFileSize(audioFile);
                        String audioLength = getDuration(path);
                        // The extension is everything after the last dot in the full path,
                        // lower-cased: "/x/rec.1.MP3" gives "mp3". A name with no dot takes text
                        // from an earlier dot in the path, such as "c/file" for "/a/b.c/file", and
                        // that text then fails the format filter.
                        String[] audioLengthString = path.split("\\.");
                        String audioExtension = audioLengthString[audioLengthString.length - 1].toLowerCase();
                        long lastModified = audioFile.lastModified();

                        AudioEntity musicEntity = new AudioEntity();
                        musicEntity.setFileLastTime(lastModified);

                        musicEntity.setFileId(lid);
                        musicEntity.setArtist("");
                        musicEntity.setTitle(toUtf8(fileName));
                        // A duration of "185000" becomes "03:05"; a failed probe gives "0", which
                        // becomes "00:00".
                        musicEntity.setFileLength(formatTime(Long.parseLong(audioLength)));
                        musicEntity.setFileSize(String.valueOf(fileLength));
                        musicEntity.setType(audioExtension);
                        musicEntity.setFilePath(path);
                        if (audioFormatList.contains(audioExtension.toUpperCase())) {
                            tmpAudioEntityList.add(musicEntity);
                        }

                        // The sort runs after each file is added, so the list is in order after
                        // every iteration and ends newest-first. The comparator swaps its
                        // arguments to get descending lastModified order.
                        Collections.sort(tmpAudioEntityList, new Comparator<AudioEntity>() {

                            // 倒序
                            @Override
                            public int compare(AudioEntity arg0, AudioEntity arg1) {
                                try {
                                    long mo1 = arg1.getFileLastTime();
                                    long mo2 = arg0.getFileLastTime();
                                    // 最大修改时间在前
                                    return Long.compare(mo1, mo2);
                                } catch (Exception e) {
                                    return 1;// 凡是出问题了，插入位置为后
                                }

                            }
                        });

                    }

                }

            }.execute();
        } else {
            showNeedLogin();
        }

    }

    /**
     * Encodes to UTF-8 bytes and decodes them again. A well-formed string comes back equal, and an
     * unpaired surrogate becomes '?' during encoding. If the encoding is unsupported, the input is
     * returned unchanged.
     */
    public String toUtf8(String str) {
        String result = null;
        try {
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
        return result;
    }

    /**
     * Formats milliseconds as minutes and whole seconds, with seconds truncated. For 185000:
     * minute = 3 gives "03"; the remainder 5000 is padded to "05000", whose first two digits "05"
     * give "03:05". Minutes of 100 or more are printed in full, and a negative input is not
     * handled specially.
     */
    public String formatTime(long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;

        long minute = ms / mi;
        String minuteString = minute + "";
        long second = ms % mi;
        String secondString = second + "";

        if (minuteString.length() < 2) {
            minuteString = "0" + minute;
        } else {
            minuteString = minute + "";
        }

        // Pads the remainder (0 to 59999) to five digits so its first two are whole seconds: 7250
        // becomes "07250", which yields "07", and 0 becomes "00000", which yields "00". Five-digit
        // values are left as they are.
        if (secondString.length() == 4) {
            secondString = "0" + second;
        } else if (secondString.length() == 3) {
            secondString = "00" + second;
        } else if (secondString.length() == 2) {
            secondString = "000" + second;
        } else if (secondString.length() == 1) {
            secondString = "0000" + second;
        }

        return minuteString + ":" + secondString.trim().substring(0, 2);
    }

    /**
     * Posts the file as a multipart "file" field with the stored token as the Authorization
     * header. With code 200, the first "text" of "flash_result" is passed to ResultActivity, or an
     * empty text when that key is absent. Any other code shows the server message as a toast.
     */
    public void startUploadImageFile(final String filePath) {

        Log.e("xxx", "UploadImageFile-filePath-->" + filePath);
        final RequestParams params = new RequestParams();// 设置上传文件的参数
        params.addBodyParameter("file", new File(filePath));
        params.setHeader("Authorization", sps.getPreferenceValue("tokenid", ""));

        // 60 * 6 * 1000 = 360000 ms, a six-minute timeout for long uploads.
        HttpUtils httpUtils = new HttpUtils(60 * 6 * 1000);

        String apiUrl = "http://audio-service.example:8099/video/flashRecognizer2";// 上传到服务器的地址

        httpUtils.send(HttpRequest.HttpMethod.POST, apiUrl, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DialogMaker.dismissProgressDialog();
                try {
                    Log.e("xxx", "responseInfo.result====>" + responseInfo.result);
                    // The response is expected to carry "code" and "message", and for code 200 a
                    // "data" field that is itself a JSON string and is parsed a second time.
                    JSONObject obj = new JSONObject(responseInfo.result);
                    int code = obj.getInt("code");
                    String message = obj.getString("message");
                    if (code == 200) {
                        String data = obj.getString("data");
                        JSONObject objData = new JSONObject(data);
                        if (objData.has("flash_result")) {
                            JSONArray flashArray = objData.getJSONArray("flash_result");
                            // Only the first recognition entry is used. An empty array throws here
                            // and ends in the catch below with the failure toast.
                            JSONObject flashObject = flashArray.getJSONObject(0);
                            String text = flashObject.getString("text");
                            Intent intent = new Intent(getActivity(), ResultActivity.class);
                            intent.putExtra("audioFilePath", filePath);
                            intent.putExtra("audioText", text);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), ResultActivity.class);
                            intent.putExtra("audioFilePath", filePath);
                            intent.putExtra("audioText", "");
                            startActivity(intent);
                        }

                    } else {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    DialogMaker.dismissProgressDialog();
                    Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure(HttpException error, String message) {
                DialogMaker.dismissProgressDialog();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                Log.e("xxx", "NativeMp3SelectActivity.startUploadImageFile.onFailure s" + message);
            }

            // Turns the byte progress into a whole percent: 512 of 2048 gives 25. A rate of 0
            // leaves the dialog text unchanged.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                int rate = (int) (((float) current / total) * 100);
                if (rate > 0) {

                    DialogMaker.updateLoadingMessage("处理中.." + rate + "%");
                    Log.e("xxx", "current/total=" + current + "/" + total);

                }

            }

        });

    }

    /**
     * Offers every supported format except the entity's own type, compared in upper case, so "wav"
     * hides "WAV". The choice arrives later in the click callback, so the method always returns ""
     * at once.
     */
    public String chooseAudioFormatDialog(AudioEntity audioEntity) {
        List<String> audioFormatList = CommonUtil.getSupportAudioFormat();
        final String[] audioFormatStr = audioFormatList
                .toArray(new String[audioFormatList.size()]);

        List<String> audioFormatList2 = new ArrayList<String>();
        for (int i = 0; i < audioFormatStr.length; i++) {
            String audioFormat = audioFormatStr[i];
            if (!audioFormat.equals(audioEntity.getType().toUpperCase())) {
                audioFormatList2.add(audioFormat);

            }
        }
        final String[] audioFormatStr2 = audioFormatList2
                .toArray(new String[audioFormatList2.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择目标格式类型");
        builder.setItems(audioFormatStr2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String audioFormat = audioFormatStr2[which];
                audioFormatConversion(audioEntity, audioFormat);

            }
        });
        builder.show();
        return "";
    }

    /**
     * Resolves the entity to its file and hands it to the File overload.
     */
    public void audioFormatConversion(AudioEntity audioEntity, String audioFormat) {

        String audioFilePath = audioEntity.getFilePath();
        File tmpFile = new File(audioFilePath);

        audioFormatConversion(tmpFile, audioFormat);
    }

    /**
     * Builds FFmpeg arguments that overwrite the output (-y) and set the audio codec: MP3 uses
     * libmp3lame and anything else uses libfaac.
     */
    private String[] getConversionCommand(String inputMP3File, String outputMP3File, AudioFormat format) {
        String codec;
        if (format == AudioFormat.MP3) {
            codec = "libmp3lame";
        } else {
            codec = "libfaac";
        }

        return new String[]{"-y", "-i", inputMP3File, "-c:a", codec, outputMP3File};
    }

    /**
     * Shows a non-cancelable progress dialog, converts on Schedulers.io and returns to the main
     * thread. On success it rescans with the new path, which dismisses the dialog and opens the
     * result screen; on error it dismisses the dialog and shows the exception message.
     */
    public void audioFormatConversion(final File tmpFile, final String audioFormat) {

        Log.e("xxx", "RecentFragment.audioFormat==>" + audioFormat);
        try {
            DialogMaker.showProgressDialog(getActivity(), "转换中...(时间可能较长，请耐心等待)", false);

            // The output name is worked out before the work starts, so both the FFmpeg call and
            // onNext use the same path.
            final File convertedAudioFile = getConvertedFile(getActivity(), tmpFile, audioFormat);

            // 转换为目标格式
            Observable.just(1).map(new Function<Integer, String>() {
                        @Override
                        public String apply(Integer integer) throws Exception {
                            Log.e("xxx", "tmpFile.getPath()==>" + tmpFile.getPath());
                            Log.e("xxx", "convertedFile.getPath()==>" + convertedAudioFile.getPath());
                            // For every target except AMR, FFmpeg picks the codec from the output
                            // file's extension, and -y overwrites an existing file of the same
                            // name.
                            if (!"amr".equals(audioFormat.toLowerCase())) {
                                // 语音格式转换
                                int rc = FFmpeg.execute(new String[]{"-y", "-i", tmpFile.getPath(), convertedAudioFile.getPath()});
                                // A nonzero FFmpeg return code becomes an exception, which is
                                // delivered to onError rather than onNext.
                                if (rc != 0) {
                                    throw new Exception("转换失败");
                                }

                            } else {
                                // AMR narrowband takes only 8000 Hz mono audio at fixed bit rates
                                // such as 12.2 kbit/s, so these options are forced for it.
                                String[] ffmpegDemo = new String[]{"-y", "-i", tmpFile.getPath(), "-ar", "8000", "-ab", "12.2k", "-ac", "1", convertedAudioFile.getPath()};
                                int rcAfter = FFmpeg.execute(ffmpegDemo);
                                if (rcAfter != 0) {
                                    throw new Exception("转换失败");
                                }

                            }

                            return convertedAudioFile.getAbsolutePath();
                        }
                    }
            ).subscribeOn(Schedulers.io())// 在子线程中进行格式转换
                    .observeOn(AndroidSchedulers.mainThread())// 回到主线程 更新ui
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(String s) {
                            Log.e("xxx", "onNext s===>" + s);
                            // When a scan is already running or the fragment is no longer
                            // attached, nothing happens here, so no result screen opens for this
                            // conversion.
                            if (!isLoading && isAdded()) {
                                getAppInternalAudio(s);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
            // Catches failures while the conversion is being set up, such as a bad output path;
            // FFmpeg failures arrive in onError instead.
            Toast.makeText(getActivity(), "请重试一次", Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }
    }

    /**
     * Keeps the source's base name, swaps its extension for the lower-cased target and always
     * places the result in the save directory: "/d/Music/song.wav" with "MP3" gives "<save
     * dir>/song.mp3".
     */
    private static File getConvertedFile(Context context, File sourceFile, String audioFormat) {
        String[] AudioLengthString = sourceFile.getPath().split("\\.");
        String audioExtension = AudioLengthString[AudioLengthString.length - 1];
        String newFile = sourceFile.getPath().replace(audioExtension, audioFormat.toLowerCase());

        // Cuts at the last dot of the whole path. A path with no dot makes substring throw, which
        // ends in audioFormatConversion's outer catch.
        newFile = sourceFile.getPath().substring(0, sourceFile.getPath().lastIndexOf(".")) + "." + audioFormat.toLowerCase();

        File newfile2 = new File(newFile);
        String newFileName = newfile2.getName();

        String path = context.getExternalFilesDir(ZZApplication.saveAudioWavFileDir).getAbsolutePath() + "/" + newFileName;

        return new File(path);
    }

    /**
     * On API 23 and above, asks for storage read and write through EasyPermission with request
     * code 1001 and calls doPassPermission once access is granted; a denial takes no further
     * action here. Older versions grant these at install, so it proceeds directly.
     */
    public void doRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(getActivity())
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.访问共享媒体库,以获取音频文件,需要使用存储权限;\n" +
                            "2.缺少权限或关闭权限,将影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            // 请求的某些权限被允许
                            doPassPermission();

                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                            super.onPermissionsDismiss(requestCode, permissions);
                            // 部分权限获取失败
                        }
                    }).requestPermission();

        } else {
            doPassPermission();
        }
    }

    /**
     * Switches to the list state and reloads, which still shows the login prompt if no credentials
     * are stored.
     */
    public void doPassPermission() {
        showNormal();
        getData();
    }

    public void shareFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }

            shareIntent.setType("audio/*");
            // setFlags replaces every flag set earlier, including the read grant added above, so
            // that grant is added again on the next line.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().startActivity(Intent.createChooser(shareIntent, "分享文件"));
        } else {
            Toast.makeText(getActivity(), "分享文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the rename dialog preloaded with the path. On success it rescans the directory so the
     * list shows the new name, then closes the dialog.
     */
    public void fileRename(String audioFilePath, AudioEntity audioEntity) {

        final InputDialog inputDialog = new InputDialog(getActivity(), audioFilePath);
        //设置按钮监听
        inputDialog.setOnButtonClickListener(new InputDialog.OnButtonClickListener() {
            @Override
            public void onCancel() {
                inputDialog.dismiss();

            }

            @Override
            public void onSuccess(String fileName, String path) {
                getData();
                adapter.notifyDataSetChanged();
                inputDialog.dismiss();

            }
        });

        //弹出对话框
        inputDialog.show();
    }

    /**
     * Renames in one step with File.renameTo; the boolean result is not returned, so callers
     * cannot tell whether it worked.
     */
    public static void renameFile(String path, String newpath) {
        File f = new File(path);
        File f2 = new File(newpath);
        f.renameTo(f2);

    }

    /**
     * Strips the last extension from the file name: "/a/rec.v2.mp3" gives "rec.v2". A name with no
     * dot makes substring throw StringIndexOutOfBoundsException.
     */
    public String getNameByFile(String filePath) {
        File file = new File(filePath);
        String fileName = file.getName();
        fileName = fileName.substring(0, fileName.lastIndexOf("."));//去掉文件后缀
        return fileName;
    }

    /**
     * Keeps the dot: "/a/rec.mp3" gives ".mp3". A name with no dot throws as in getNameByFile.
     */
    public String getSuffixByFile(String filePath) {
        File file = new File(filePath);
        String fileName = file.getName();
        fileName = fileName.substring(fileName.lastIndexOf("."));//只取文件后缀
        return fileName;
    }

    /**
     * Base names, without extensions, of every file in the save directory, including types the
     * list filters out.
     */
    public List<String> getExistedFileList() {
        List<String> existedFileList = new ArrayList<String>();
        String savePath = getActivity().getExternalFilesDir(ZZApplication.saveAudioWavFileDir + "/").getAbsolutePath();
        File[] files = new File(savePath).listFiles();
        for (File tempFile : files) {
            String name = getNameByFile(tempFile.getAbsolutePath());
            existedFileList.add(name);
        }
        return existedFileList;
    }

    /**
     * The phone number is read once, when the sheet is built, and the click handlers below use
     * that captured value.
     */
    private void initSheetDialog(final AudioEntity audioEntity) {

        String userPhone = sps.getPreferenceValue("userPhone", "");
        //初始化弹窗视图
        View dialogView = View.inflate(getActivity(), R.layout.bottomsheet_dialog, null);

        //点击“完成”，关闭弹窗
        ImageView mBtnComplete = dialogView.findViewById(R.id.dialog_bottomsheet_manger);
        mBtnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }

            }
        });

        TextView tvTitle = dialogView.findViewById(R.id.tv_file_name);
        tvTitle.setText(audioEntity.getTitle());

        LinearLayout llAudio2txt = dialogView.findViewById(R.id.ll_audio2txt);
        LinearLayout llAudioFormat = dialogView.findViewById(R.id.ll_audioformat);
        LinearLayout llAudioCut = dialogView.findViewById(R.id.ll_audio_cut);
        LinearLayout llRename = dialogView.findViewById(R.id.ll_rename);
        LinearLayout llDelete = dialogView.findViewById(R.id.ll_delete);

        // With isShowAd set, a count row is created if needed and the transcription count is
        // raised before any check, so blocked or oversized attempts still count. For example, the
        // third tap stores 3, and 3 > 2 then requires vipState "1". Without isShowAd, only the
        // size limit applies.
        llAudio2txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ZZApplication.isShowAd) {
                    // 数据库新增一条记录
                    if (!dbCountHelper.isExists(userPhone)) {
                        dbCountHelper.insert(userPhone);
                    }
                    // 查询它的值
                    String audio2txtCount = dbCountHelper.getAudioTxtCount(userPhone);
                    // 更新它的值
                    int audio2txtCountsum = Integer.parseInt(audio2txtCount) + 1;
                    audio2txtCount = String.valueOf(audio2txtCountsum);
                    dbCountHelper.updateAudioTxtCount(userPhone, audio2txtCount);
                    if (audio2txtCountsum > 2) {
                        String vipState = sps.getPreferenceValue("vipState", "").trim();
                        if ("1".equals(vipState)) {

                            // 文件大于100M认为超过文件大小限制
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
                        // 文件大于100M认为超过文件大小限制
                        if (FileSizeUtil.getFileOrFilesSize(audioEntity.getFilePath(), 3) > 100) {
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                        } else {
                            DialogMaker.showProgressDialog(getActivity(), "处理中...", false);
                            startUploadImageFile(audioEntity.getFilePath());
                        }
                    }

                } else {
                    // 文件大于100M认为超过文件大小限制
                    if (FileSizeUtil.getFileOrFilesSize(audioEntity.getFilePath(), 3) > 100) {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                    } else {
                        DialogMaker.showProgressDialog(getActivity(), "处理中...", false);
                        startUploadImageFile(audioEntity.getFilePath());
                    }
                }

                // The sheet closes after every branch, including the blocked and oversized ones.
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
            }
        });

        // Same counting rule as transcription but with the separate format-conversion count; an
        // allowed tap opens the target-format picker.
        llAudioFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ZZApplication.isShowAd) {
                    // 数据库新增一条记录
                    if (!dbCountHelper.isExists(userPhone)) {
                        dbCountHelper.insert(userPhone);
                    }
                    // 查询它的值
                    String audioFormatVipCount = dbCountHelper.getAudioFormatCount(userPhone);
                    // 更新它的值
                    int audioFormatVipCountSum = Integer.parseInt(audioFormatVipCount) + 1;
                    audioFormatVipCount = String.valueOf(audioFormatVipCountSum);
                    dbCountHelper.updateAudioFormatCount(userPhone, audioFormatVipCount);

                    if (audioFormatVipCountSum > 2) {
                        String vipState = sps.getPreferenceValue("vipState", "").trim();
                        if ("1".equals(vipState)) {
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
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
            }
        });

        // The sheet is dismissed first, then the cut count is raised and checked like the other
        // actions before AudioCutActivity opens with the file path.
        llAudioCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                if (ZZApplication.isShowAd) {
                    // 数据库新增一条记录
                    if (!dbCountHelper.isExists(userPhone)) {
                        dbCountHelper.insert(userPhone);
                    }
                    // 查询它的值
                    String audioCutCount = dbCountHelper.getAudioCutCount(userPhone);
                    // 更新它的值
                    int audioCutCountSum = Integer.parseInt(audioCutCount) + 1;
                    audioCutCount = String.valueOf(audioCutCountSum);
                    dbCountHelper.updateAudioCutCount(userPhone, audioCutCount);

                    if (audioCutCountSum > 2) {
                        String vipState = sps.getPreferenceValue("vipState", "").trim();
                        if ("1".equals(vipState)) {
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

            }
        });

        // Closes the sheet before the rename dialog opens so the two dialogs don't overlap.
        llRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                fileRename(audioEntity.getFilePath(), audioEntity);

            }
        });

        // Closes the sheet, then asks for confirmation before deleting this one file.
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                deleteFile(audioEntity.getFilePath(), audioEntity);
            }
        });

        //初始化底部弹窗
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.dialog_default_style);
        // The content view must be set before getParent below, because the dialog's sheet
        // container only becomes the parent once the view is added.
        bottomSheetDialog.setContentView(dialogView);
        //参数设置
        Window window = bottomSheetDialog.getWindow();
        window.setWindowAnimations(R.style.DialogAnimation);
        mDialogBehavior = BottomSheetBehavior.from((View) dialogView.getParent());
        mDialogBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swiping the sheet away dismisses the dialog and resets the behavior to
                // collapsed, so the next show doesn't start hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetDialog.dismiss();
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);//再拖出来时,是关闭的状态
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * A non-cancelable prompt: the positive button opens VipPayActivity, and the negative button's
     * empty listener lets the builder's default handling close the dialog.
     */
    private void showNormalDialog2(String info) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("提示");
        normalDialog.setMessage(info);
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


    /**
     * The clean icon is the only view wired to this listener. Without a stored token or phone it
     * opens the login screen instead of the clear prompt.
     */
    @Override
    public void onClick(View v) {

        String tokenid = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");

        switch (v.getId()) {
            case R.id.ic_yellow_clean: {
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));

                } else {
                    onClearClick();
                }

                break;
            }
            default: {
                break;
            }

        }
    }

    /**
     * After confirmation, deletes every file in the save directory in the task's run step and
     * ignores each delete's result. Afterwards it rescans unless a scan is already running, in
     * which case the list is not refreshed.
     */
    public void onClearClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("要删除全部文件吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                new CallbackAsyncTask(getActivity(), true) {

                    @Override
                    public void OnPostExecute() {

                        if (!isLoading) {
                            getAppInternalAudio("");


                        }
                    }

                    @Override
                    public void run() {
                        String savePath = getActivity().getExternalFilesDir(ZZApplication.saveAudioWavFileDir + "/").getAbsolutePath();
                        File[] files = new File(savePath).listFiles();
                        for (File file : files) {

                            file.delete();

                        }

                    }

                }.execute();

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();

    }

    /**
     * After confirmation, deletes the file and then removes the given entity from items without a
     * rescan, switching to the empty state when nothing is left. The success toast is shown
     * whatever FileUtils.deleteFile returned.
     */
    public void deleteFile(String audioFilePath, AudioEntity audioEntity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("要删除该文件吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                new CallbackAsyncTask(getActivity(), true) {

                    @Override
                    public void OnPostExecute() {

                        items.remove(audioEntity);
                        adapter.notifyDataSetChanged();
                        if (items.size() > 0) {
                            showNormal();
                        } else {
                            showNoData();
                        }
                        Toast.makeText(getActivity(), "文件删除成功", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void run() {
                        FileUtils.deleteFile(audioFilePath);

                    }

                }.execute();

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Layout that initView's findView lookups resolve against.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent;
    }

}
