/*
 * Lists the device's audio files from the shared media store and lets the user play, pause and
 * process each one. The processing depends on a type string from the fragment arguments: "0"
 * converts the format with FFmpeg, "1" opens the cutting screen and "2" uploads the file for
 * speech recognition. Loading starts in initData with a storage permission request; a grant calls
 * doPassPermission and then getData, which rebuilds the items list that the adapter and the span
 * lookup both read. Lifecycle and visibility callbacks pause the one Mp3Player and clear the
 * playing flag of the row matching musicEntity. When ZZApplication.isShowAd is set, a per-phone
 * counter in DBCountHelper gates each action behind a VIP state after two uses.
 */
package com.zalvitro.main.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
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
 * 音频处理
 *
 */

public class AudioDeal2Fragment extends BaseAsyncLazyFragment {

    /**
     * Empty-state view: showNoData makes it visible when the scan keeps no file, and showNormal
     * hides it again.
     */
    private View loading;
    protected RecyclerView recyclerView;
    /**
     * Draws items through the binders registered in initView; Audio hands it the same items list
     * on every reload.
     */
    protected MultiTypeAdapter adapter;
    /**
     * With one span every row fills the full width, so all branches of the span lookup give the
     * same size of 1.
     */
    private static final int SPAN_COUNT = 1;

    /**
     * Action selector, read from the arguments in initView and passed to the row binder;
     * newInstance stores String.valueOf(type), so a null argument arrives here as the text "null".
     */
    String type;
    /**
     * Cleared and refilled by getData and given to the adapter in Audio; the span lookup indexes
     * it directly, so its positions must match what the adapter shows.
     */
    List<AudioEntity> items = new ArrayList<>();

    /**
     * Entry last set by startPlayer or pausePlayer; lifecycle callbacks and the completion
     * listener compare its file path to find the row whose playing flag to clear. It stays null
     * until one of those methods sets it.
     */
    AudioEntity musicEntity = null;
    /**
     * One player for all rows, created and given its completion listener in initView and released
     * in onDestroy.
     */
    Mp3Player mp3Player;

    /**
     * Read on every action tap for the login token, the phone number and the VIP state.
     */
    private SharedPreferencesSettings sps;
    /**
     * Keeps per-phone usage counts for conversion, cutting and recognition as strings; the tap
     * handler parses, increments and writes them back.
     */
    private DBCountHelper dbCountHelper;




    /**
     * 播放
     */
    private void playMusic(String filePath) {
        // The null check makes calls that come before initView has created the player do nothing.
        if (mp3Player != null) {
            mp3Player.startPlay(filePath);
        }
    }

    /**
     * 暂停
     */
    private void pauseMusic() {
        // Same null guard as playMusic, so lifecycle callbacks that run before initView skip the
        // pause.
        if (mp3Player != null) {
            mp3Player.pausePlay();
        }
    }


    /**
     * Puts the type under the key "type"; String.valueOf turns a null type into the text "null"
     * rather than a missing value.
     */
    public static Fragment newInstance(String type) {
        AudioDeal2Fragment contentFragment = new AudioDeal2Fragment();

        Bundle bundle = new Bundle();
        bundle.putString("type", String.valueOf(type));
        contentFragment.setArguments(bundle);

        return contentFragment;
    }


    // 开始播放
    public void startPlayer(final AudioEntity musicEntity) {
        // A null entry is ignored: the list, the stored entry and the player stay untouched.
        if (musicEntity == null) {
            return;
        }


        // Clears the playing flag on every row whose path differs from the tapped one, so only
        // rows sharing that path keep theirs. this.musicEntity is assigned inside the loop, so it
        // changes only when the list holds at least one AudioEntity.
        for (Object ob : items) {
            if (ob instanceof AudioEntity) {
                this.musicEntity = musicEntity;
                if (((AudioEntity) ob).getFilePath().equals(this.musicEntity.getFilePath())) {
                    continue;
                }
                ((AudioEntity) ob).setPlaying(false);
            }
        }
        adapter.notifyDataSetChanged();

        // Playback starts after the list refresh; an exception from the player is printed and
        // swallowed, and the already updated flags stay as they are.
        try {
            playMusic(musicEntity.getFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // 暂停播放
    public void pausePlayer(final AudioEntity musicEntity) {
        if (musicEntity == null) {
            return;
        }

        // Unlike startPlayer, the other rows' flags are left alone; the refresh only redraws rows
        // with their current flags before the player pauses.
        this.musicEntity = musicEntity;
        adapter.notifyDataSetChanged();
        try {
            pauseMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Becoming visible while resumed reloads the list; becoming hidden pauses playback and clears
     * the flag of the row matching musicEntity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //setUserVisibleHint()有可能在fragment的生命周期外被调用
        if (isVisibleToUser && isResumed()) {
            //fragment可见时执行加载数据或者其他操作
            getData();
        } else if (!isVisibleToUser) {
            try {
                pauseMusic();

                // If musicEntity is still null, the path comparison throws; the catch absorbs it,
                // so the pause above has still run but the adapter is not refreshed.
                for (Object ob : items) {
                    if (ob instanceof AudioEntity) {
                        if (((AudioEntity) ob).getFilePath().equals(musicEntity.getFilePath())) {
                            ((AudioEntity) ob).setPlaying(false);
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
        // Reloads only when this page is the visible one; a page that is resumed but hidden pauses
        // and clears the current row's flag, as setUserVisibleHint does.
        if (getUserVisibleHint()) {
            //fragment可见时执行加载数据或者其他操作
            getData();
        } else {
            try {
                pauseMusic();

                for (Object ob : items) {
                    if (ob instanceof AudioEntity) {
                        if (((AudioEntity) ob).getFilePath().equals(musicEntity.getFilePath())) {
                            ((AudioEntity) ob).setPlaying(false);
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
        // Runs on every fragment pause, visible or not, pausing the player and clearing the
        // current row's flag; a null musicEntity again skips only the refresh.
        try {
            pauseMusic();

            for (Object ob : items) {
                if (ob instanceof AudioEntity) {
                    if (((AudioEntity) ob).getFilePath().equals(musicEntity.getFilePath())) {
                        ((AudioEntity) ob).setPlaying(false);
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
        // Frees the player's resources when the fragment is destroyed; playMusic and pauseMusic do
        // not clear the field.
        if (mp3Player != null) {
            mp3Player.onDestroyReleasePlayer();
        }
    }

    @Override
    protected void initView() {
        // The player is initialised and given its completion listener before the list exists, so
        // no row can be tapped before it is ready.
        mp3Player = new Mp3Player();
        mp3Player.onCreateInitPlayer();
        mp3Player.setMp3PlayerCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {

            @Override
            public void onCompletion() {
                try {
                    // When a track ends, only rows whose path equals musicEntity's lose their
                    // playing flag; a null musicEntity makes the comparison throw, and the catch
                    // skips the refresh.
                    for (Object ob : items) {
                        if (ob instanceof AudioEntity) {
                            if (((AudioEntity) ob).getFilePath().equals(musicEntity.getFilePath())) {
                                ((AudioEntity) ob).setPlaying(false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The settings store and the counter helper are built before the binder's listener, which
        // reads them on the first tap.
        sps = new SharedPreferencesSettings(getActivity());
        dbCountHelper = new DBCountHelper(getActivity());

        Bundle bundle = getArguments();
        // Without arguments type stays null, and the binder below receives that null.
        if (bundle != null) {
            type = bundle.getString("type");
        }
        loading = findView(R.id.loading);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        // Row changes never resize the RecyclerView, so it can skip relayout of its own bounds.
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        AudioEntityFormatConversionViewBinder audioEntityViewBinder = new AudioEntityFormatConversionViewBinder(type);

        audioEntityViewBinder.setItemClickListener(new AudioEntityFormatConversionViewBinder.onItemClickListener() {


            // Every tap first needs a stored token and phone number; if either is empty the login
            // screen opens and nothing else happens. After that the type decides: "0" opens the
            // target-format dialog, "1" opens the cutting screen with the file path, "2" uploads
            // the file for recognition, and any other value does nothing.
            @Override
            public void onUseClick(final AudioEntity audioEntity, String type) {


                String tokenid = sps.getPreferenceValue("tokenid", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");


                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                } else {
                    if ("0".equals(type)) {
                        if (ZZApplication.isShowAd) {

                            // The row for this phone is created on first use so the count read
                            // below exists. The counter is incremented and saved before the limit
                            // check, so taps that end at the VIP prompt also count. Example: a
                            // stored "2" becomes 3, which is over 2, so only a VIP state of "1"
                            // reaches the dialog; a stored "0" or "1" gives 1 or 2 and goes
                            // straight on.
                            if (!dbCountHelper.isExists(userPhone)) {
                                dbCountHelper.insert(userPhone);
                            }

                            String audioFormatCount = dbCountHelper.getAudioFormatCount(userPhone);
                            int nowCount = Integer.parseInt(audioFormatCount);
                            nowCount = nowCount + 1;

                            String newCount = String.valueOf(nowCount);
                            dbCountHelper.updateAudioFormatCount(userPhone, newCount);

                            if (nowCount > 2) {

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
                            // Outside ad mode no count is kept and the format dialog always opens.
                            chooseAudioFormatDialog(audioEntity);
                        }


                    } else if ("1".equals(type)) {
                        if (ZZApplication.isShowAd) {

                            // Same counting rule as type "0" but on the separate cut counter, so
                            // using one action does not use up another's free turns.
                            if (!dbCountHelper.isExists(userPhone)) {
                                dbCountHelper.insert(userPhone);
                            }

                            String audioFormatCount = dbCountHelper.getAudioCutCount(userPhone);
                            int nowCount = Integer.parseInt(audioFormatCount);
                            nowCount = nowCount + 1;

                            String newCount = String.valueOf(nowCount);
                            dbCountHelper.updateAudioCutCount(userPhone, newCount);

                            if (nowCount > 2) {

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


                    } else if ("2".equals(type)) {


                        if (ZZApplication.isShowAd) {

                            // Recognition keeps its own counter with the same limit of two free
                            // uses before VIP is needed.
                            if (!dbCountHelper.isExists(userPhone)) {
                                dbCountHelper.insert(userPhone);
                            }

                            String audioFormatCount = dbCountHelper.getAudioTxtCount(userPhone);
                            int nowCount = Integer.parseInt(audioFormatCount);
                            nowCount = nowCount + 1;

                            String newCount = String.valueOf(nowCount);
                            dbCountHelper.updateAudioTxtCount(userPhone, newCount);

                            if (nowCount > 2) {

                                String vipState = sps.getPreferenceValue("vipState", "").trim();
                                if ("1".equals(vipState)) {

                                    // The size that FileSizeUtil returns for unit argument 3 must
                                    // not exceed 100; larger files get a toast instead of an
                                    // upload. The progress dialog is shown before the upload
                                    // starts and is closed by the upload callbacks.
                                    double fileOrFilesSize = FileSizeUtil.getFileOrFilesSize(audioEntity.getFilePath(), 3);
                                    if (fileOrFilesSize > 100) {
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
                                // Under the free-use limit the same size check and upload run
                                // without looking at the VIP state.
                                double fileOrFilesSize = FileSizeUtil.getFileOrFilesSize(audioEntity.getFilePath(), 3);
                                if (fileOrFilesSize > 100) {
                                    DialogMaker.dismissProgressDialog();
                                    Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                } else {
                                    DialogMaker.showProgressDialog(getActivity(), "处理中...", false);
                                    startUploadImageFile(audioEntity.getFilePath());
                                }
                            }


                        } else {
                            // Outside ad mode recognition only applies the size check, with no
                            // counting.
                            double fileOrFilesSize = FileSizeUtil.getFileOrFilesSize(audioEntity.getFilePath(), 3);
                            if (fileOrFilesSize > 100) {
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                            } else {
                                DialogMaker.showProgressDialog(getActivity(), "处理中...", false);
                                startUploadImageFile(audioEntity.getFilePath());
                            }
                        }

                    }
                }

            }


            @Override
            public void onPlayerClick(final AudioEntity audioEntity) {
                // Row play and pause buttons go through the fragment, which owns the player and
                // the shared list of flags.
                startPlayer(audioEntity);

            }

            @Override
            public void onPauseClick(final AudioEntity audioEntity) {
                pausePlayer(audioEntity);
            }


        });


        // Each item class gets its own binder; the list may carry loading and end markers,
        // although Audio adds only AudioEntity rows.
        adapter.register(AudioEntity.class, audioEntityViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Indexes the fragment's own list rather than the adapter's, which works because
                // Audio hands the adapter this same list.
                final Object item = AudioDeal2Fragment.this.items.get(position);
                if (item instanceof LoadingBean) {
                    // 底部加载更多
                    return SPAN_COUNT;
                } else if (item instanceof LoadingEndBean) {
                    // 底部到底了
                    return SPAN_COUNT;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

    }

    // 开通VIP会员提示
    private void showNormalDialog2(String msg) {
        // The dialog cannot be cancelled by back or outside taps, so the user must pick a button;
        // the positive one opens VipPayActivity, and the negative one only closes the dialog,
        // which AlertDialog buttons do on their own.
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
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
    protected int getLayoutId() {
        // The layout must contain the loading and recycler_view ids that initView looks up.
        return R.layout.fragment_audio_format_conversion_multi;
    }


    @Override
    protected void initData() {
        // The list is not filled here; it waits for the storage permission and is loaded only from
        // the grant path.
        doRequestPermission();
    }

    //刷新数据
    public void getData() {
        // Clearing first makes each reload start empty, so repeated visibility changes do not
        // append the same files again.
        items.clear();
        Audio();
    }

    /**
     * 列表
     */
    public void showNormal() {
        recyclerView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    /**
     * 没有数据
     */
    public void showNoData() {
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }


    // 获取音频文件到列表中
    private void Audio() {

        // A file is kept only if its upper-cased extension appears in this list, and the same list
        // supplies the format dialog's choices.
        List<String> supportAudioFormat = CommonUtil.getSupportAudioFormat();


        ContentResolver resolver = getActivity().getContentResolver();
        //uri, 类似于数据库的表名
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        //projection 类似于查询的字段
        //selection 查询条件
        //selectionArgs 查询条件的实际值
        //sortOrder 排序
        final Cursor cursor = resolver.query(uri, null, null, null, MediaStore.Audio.AudioColumns.TITLE_KEY);


        // All columns are fetched, sorted by title key; moveToNext inside a loop bounded by
        // getCount visits each row once, starting from before the first row.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();

            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));// 音乐id
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));// 路径

            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));// 歌手

            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));// 文件名

            final long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));// 时长

            long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));// 大小

            // The title and the type come from the file path, not the media store's title column;
            // the type is the text after the last dot, lower-cased. Example: /music/Song.MP3 gives
            // type mp3 and title Song.MP3.
            File file = new File(filePath);
            String mainfilename = file.getName();
            // 判断类型
            String[] split = filePath.split("\\.");
            String type = split[split.length - 1].toLowerCase();

            // File.lastModified returns 0 when the file is missing or cannot be read, and the
            // filter below drops such entries.
            long fileLastTime = file.lastModified();
            Log.e("xxx", "fileLastTime==>" + fileLastTime);

            AudioEntity audioEntity = new AudioEntity();
            audioEntity.setFileLastTime(fileLastTime);

            audioEntity.setFileId(id);
            // toUtf8 would throw on null, so a missing artist is stored as an empty string.
            if (artist == null) {
                audioEntity.setArtist("");
            } else {
                audioEntity.setArtist(toUtf8(artist));
            }
            audioEntity.setTitle(toUtf8(mainfilename));
            // The duration in milliseconds becomes mm:ss text; the size is kept as the raw byte
            // count from the SIZE column, in string form.
            audioEntity.setFileLength(formatTime(duration));
            audioEntity.setFileSize(String.valueOf(fileSize));
            audioEntity.setType(type);
            audioEntity.setFilePath(filePath);

            // A row is added only when its format is supported, its duration is not zero and its
            // file has a modification time.
            if (supportAudioFormat.contains(type.toUpperCase())) {
                if (!(duration == 0)) {
                    if (!(fileLastTime == 0)) {
                        items.add(audioEntity);

                    }
                }
            }


            // Sorts newest first by modification time, since s2 is compared before s1. Because the
            // sort runs after every row, the list is ordered at each step; Collections.sort is
            // stable, so files with equal times keep the title-key order of the query.
            Collections.sort(items, new Comparator<AudioEntity>() {
                @Override

                public int compare(AudioEntity s1, AudioEntity s2) {
                    try {
                        long a = s2.getFileLastTime();
                        long b = s1.getFileLastTime();
                        return Long.compare(a, b);
                    } catch (Exception e) {
                        return 1;
                    }
                }

            });


        }
        // The cursor is closed before the adapter is updated; the scan reads everything it needs
        // inside the loop.
        cursor.close();


        // The adapter gets the same list object on every reload, and the list's size alone decides
        // between the list and the empty-state view.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        if (items.size() > 0) {
            showNormal();
        } else {
            showNoData();
        }

    }

    /**
     * Encodes to UTF-8 bytes and decodes them with the same charset, which for well-formed text
     * gives back equal text. UTF-8 is a standard charset on every Java platform, so the fallback
     * that returns the input unchanged is not reached in practice.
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
     * Minutes are whole milliseconds over 60000, padded to two digits; the remainder is
     * left-padded to five digits, and its first two characters are the whole seconds. Example:
     * 125300 ms gives min "2" → "02" and remainder 5300 → "05300" → "05", so "02:05". A remainder
     * of 0 becomes "00000", giving "00"; 100 minutes or more give three minute digits.
     */
    public String formatTime(long time) {
        String min = time / (1000 * 60) + "";
        String sec = time % (1000 * 60) + "";
        if (min.length() < 2) {
            min = 0 + min;
        }
        switch (sec.length()) {
            case 4:
                sec = "0" + sec;
                break;
            case 3:
                sec = "00" + sec;
                break;
            case 2:
                sec = "000" + sec;
                break;
            case 1:
                sec = "0000" + sec;
                break;
            default:
                break;
        }
        return min + ":" + sec.trim().substring(0, 2);
    }


    /**
     * 上传音频文件进行识别
     */
    public void startUploadImageFile(final String filePath) {
        // Sends the file as a multipart field named "file" and the stored token as the
        // Authorization header; the HttpUtils timeout is 6 × 60 × 1000 = 360000 ms.
        Log.e("xxx", "UploadImageFile-filePath-->" + filePath);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(filePath));
        params.setHeader("Authorization", sps.getPreferenceValue("tokenid", ""));

        //超时，设置6分钟
        HttpUtils http = new HttpUtils(6 * 60 * 1000);

        http.send(HttpRequest.HttpMethod.POST, "http://api.example:8099/video/flashRecognizer2",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // Every outcome of this callback closes the progress dialog that the tap
                        // handler opened before the upload.
                        DialogMaker.dismissProgressDialog();

                        try {
                            // The data field holds JSON as a string and is parsed a second time.
                            // When flash_result exists, the text of its first element goes to
                            // ResultActivity; without it ResultActivity opens with empty text. An
                            // empty flash_result array makes getJSONObject(0) throw, which ends in
                            // the failure toast.
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            if (code == 200) {
                                String data = jsonObject.getString("data");

                                JSONObject jsonObject1 = new JSONObject(data);

                                if (jsonObject1.has("flash_result")) {
                                    JSONArray jsonArray = jsonObject1.getJSONArray("flash_result");
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                                    String text = jsonObject2.getString("text");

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
                                // A code other than 200 shows the server's message field as the
                                // toast.
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Any parse or key error ends in a generic failure toast instead of a
                            // result screen.
                            e.printStackTrace();
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
                            return;
                        }


                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                        Log.e("xxx", "NativeMp3SelectActivity.startUploadImageFile.onFailure s" + s);
                    }


                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // The percentage is current over total, times 100, cut to an int. Example:
                        // 512 of 2048 bytes gives 25%. Progress under 1% rounds to 0 and leaves
                        // the dialog text unchanged.
                        float progress = (float) current / (float) total;
                        int current_progress = (int) (progress * 100);
                        if (current_progress > 0) {
                            DialogMaker.updateLoadingMessage("处理中.." + current_progress + "%");
                            Log.e("xxx", "current/total=" + current + "/" + total);
                        }
                    }


                });
    }


    /**
     * Offers every supported format except the file's own, matched by upper-cased extension. The
     * local items array hides the field of the same name. The returned value is always an empty
     * string, and the work happens in the click listener.
     */
    public String chooseAudioFormatDialog(final AudioEntity audioEntity) {


        List<String> supportAudioFormat = CommonUtil.getSupportAudioFormat();
        final String[] items1 = supportAudioFormat.toArray(new String[supportAudioFormat.size()]);

        List<String> list = new ArrayList<>();
        for (int i = 0; i < items1.length; i++) {
            String item = items1[i];
            if (item.equals(audioEntity.getType().toUpperCase())) {
                continue;
            }
            list.add(item);
        }
        final String[] items = list.toArray(new String[list.size()]);

        AlertDialog.Builder listDialog =
                new AlertDialog.Builder(getActivity());
        listDialog.setTitle("请选择目标格式类型");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the filtered array, so the chosen format is never the source
                // format; the upper-case name is passed on.
                String type = items[which];
                audioFormatConversion(audioEntity, type);

            }
        });
        listDialog.show();

        return "";
    }


    public void audioFormatConversion(final AudioEntity audioEntity, final String type) {

        Log.e("xxx", "audioFormatConversion/..type===>" + type);

        String filePath = audioEntity.getFilePath();
        File oldFile = new File(filePath);


        // Wraps the entry's path in a File and goes to the overload that does the conversion.
        audioFormatConversion(oldFile, type);

    }


    public void audioFormatConversion(final File tmpFile, final String audioFormat) {

        try {
            // The dialog opens before the output path is built, so a failure there reaches the
            // outer catch after the dialog is already showing.
            DialogMaker.showProgressDialog(getActivity(), "转换中...(时间可能较长，请耐心等待)", false);
            final File convertedFile = getConvertedFile(getActivity(), tmpFile, audioFormat);

            // 在IO线程中执行转换
            Observable.just(1).map(new Function<Integer, String>() {
                @Override
                public String apply(Integer integer) throws Exception {
                    // AMR output is resampled to 8000 Hz, 12.2k bitrate, mono; other formats use
                    // FFmpeg's defaults for the output extension, and -y overwrites an existing
                    // file. A non-zero FFmpeg return code becomes an exception, which RxJava
                    // delivers to onError.
                    if ("amr".equals(audioFormat.toLowerCase())) {
                        String[] cmd = new String[]{"-i", tmpFile.getPath(), "-ar", "8000", "-ab", "12.2k", "-ac", "1", convertedFile.getPath()};
                        int i = FFmpeg.execute(cmd);
                        if (i != 0) {
                            throw new Exception("转换失败");
                        }
                    } else {
                        int i = FFmpeg.execute(new String[]{"-y", "-i", tmpFile.getPath(), convertedFile.getPath()});
                        if (i != 0) {
                            throw new Exception("转换失败");
                        }
                    }
                    // The map runs on the io scheduler and the observer on the main thread, so
                    // FFmpeg never blocks the UI while the dialogs and toasts still run on the
                    // main thread.
                    return convertedFile.getAbsolutePath();
                }
            }).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(String s) {
                    Log.e("xxx", "onNext s===>" + s);
                    // The dialog is closed before the isAdded check, so it goes away even if the
                    // fragment has been detached; starting the result activity needs an attached
                    // fragment.
                    DialogMaker.dismissProgressDialog();

                    if (!isAdded()) return;


                    Intent intent = new Intent(getActivity(), ResultForCutConversionAndSoOnActivity.class);// 跳转到结果页面
                    intent.putExtra("audioFilePath", s);
                    startActivity(intent);


                }

                @Override
                public void onError(Throwable e) {
                    // A failed conversion shows the exception message, which is "转换失败" for a
                    // non-zero FFmpeg code.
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
            // Only exceptions from the synchronous setup reach this catch; errors during the
            // conversion arrive in onError.
            Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Replaces the text after the last dot with the lower-cased format and puts that file name in
     * the app's external files directory named by ZZApplication.saveAudioWavFileDir. Example:
     * /music/song.mp3 with "WAV" becomes song.wav in that directory. A path without a dot makes
     * substring throw.
     */
    private static File getConvertedFile(Context context, File audioEntity, String audioFormat) {
        String[] split = audioEntity.getPath().split("\\.");
        String replace = audioEntity.getPath().replace(split[split.length - 1], audioFormat.toLowerCase());
        String path = audioEntity.getPath().substring(0, audioEntity.getPath().lastIndexOf(".")) + "." + audioFormat.toLowerCase();
        String name = new File(path).getName();
        String allPath = context.getExternalFilesDir(ZZApplication.saveAudioWavFileDir).getAbsolutePath() + "/" + name;
        return new File(allPath);
    }


    /**
     * 请求权限
     */
    public void doRequestPermission() {
        // Runtime permissions exist only from API 23; below that the install-time grant applies
        // and the list loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
            final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // Asks for storage read and write with request code 1001 and a rationale text;
            // setAutoOpenAppDetails lets the library open the app's settings page after a denial.
            EasyPermission.build()
                    .setContext(getActivity())
                    .mRequestCode(1001)
                    .mPerms(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.访问共享媒体库,以获取音频文件,需要使用存储权限;\n2.缺少权限或关闭权限,将影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            // Only a grant loads the list; a dismissal runs just the library's
                            // default handling, so the list stays unfilled.
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, @NonNull List<String> permissions) {
                            super.onPermissionsDismiss(requestCode, permissions);
                        }
                    }).requestPermission();
        } else {
            doPassPermission();
        }
    }

    /**
     * 通过权限检测
     */
    public void doPassPermission() {
        // Shows the list view first; getData then switches to the empty-state view if the scan
        // keeps no file.
        showNormal();
        getData();
    }


}
