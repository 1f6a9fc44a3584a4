/*
 * Lists the audio files stored in one subfolder of the app's external files directory, plays them,
 * and sends each item's actions (format conversion, cutting, speech to text) through a login check
 * and a usage counter kept per phone number. Loading runs on a CallbackAsyncTask: run() scans the
 * folder into audioEntities in the background, and OnPostExecute copies that list into items,
 * which the adapter and the span lookup share, then switches between the list and the empty view.
 * The loading flag keeps onLazyLoad, onResume and setUserVisibleHint from starting overlapping
 * scans. Playback state is held in currentEntity plus each entity's playing flag, which is cleared
 * on completion, pause, or when the fragment becomes invisible.
 */
package com.zalvitro.audioedit.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.utils.FileUtils;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.adapter.multitype.MultiTypeAdapter;
import com.zalvitro.audioedit.util.CallbackAsyncTask;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.FileSizeUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.entity.AudioEntity;
import com.zalvitro.audioedit.util.entity.AudioEntityFormatConversionViewBinder;
import com.zalvitro.audioedit.util.entity.LoadingBean;
import com.zalvitro.audioedit.util.entity.LoadingEndBean;
import com.zalvitro.audioedit.util.entity.LoadingEndViewBinder;
import com.zalvitro.audioedit.util.entity.LoadingViewBinder;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.util.mp3.Mp3Player;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zalvitro.audioedit.widgets.RecyclerViewNoBugGridLayoutManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ValidFragment")
public class AudioDeal1Fragment extends BaseAsyncLazyFragment {

    /**
     * Read from the "type" argument in initViews and handed to the item view binder, so arguments
     * must be set (see newInstance) before the views are built.
     */
    public String type;
    public Mp3Player player;
    public SharedPreferencesSettings settings;
    public DBCountHelper dbHelper;
    public View loadingView, emptyView;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;

    public ProgressDialog progressDialog;

    /**
     * Backing list of the adapter and of the span lookup; its contents are replaced only in
     * OnPostExecute, so positions seen by the lookup match what the adapter shows.
     */
    @VisibleForTesting
    public List<Object> items = new ArrayList<>();
    /**
     * Filled on the background thread by run() and copied into items on completion; the adapter
     * never reads it directly.
     */
    public List<AudioEntity> audioEntities = new ArrayList<>();
    /**
     * Null until the first play or stop. If items holds an AudioEntity while this is null, the
     * reset loops in onPause, onResume, setUserVisibleHint and onPlayComplete throw
     * NullPointerException, which their try blocks catch, so the adapter refresh is skipped.
     */
    public AudioEntity currentEntity = null;

    /**
     * True from the start of loadAudioFiles until the end of OnPostExecute; loadIfNeeded skips
     * while it is set.
     */
    public boolean loading = false;


    /**
     * Static accessors used by the anonymous click listener in initViews to reach this fragment's
     * fields.
     */
    public static SharedPreferencesSettings getSettings(AudioDeal1Fragment fragment) {
        return fragment.settings;
    }

    public static DBCountHelper getDbHelper(AudioDeal1Fragment fragment) {
        return fragment.dbHelper;
    }

    public static ProgressDialog getProgressDialog(AudioDeal1Fragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * Stores the type under the "type" key, which initViews reads back.
     */
    public static Fragment newInstance(String type) {
        Fragment fragment = new AudioDeal1Fragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Called from the binder's stop action: records the entity as current, redraws the list and
     * pauses playback; it leaves the playing flags as they are.
     */
    public void selectEntity(AudioEntity entity) {
        if (entity != null) {
            this.currentEntity = entity;
            adapter.notifyDataSetChanged();
            try {
                stopPlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing before initViews has created the player.
     */
    public final void playPath(String absolutePath) {
        if (player != null) {
            player.playUrl(absolutePath);
        }
    }

    /**
     * Reuses the loading container, hiding the spinner and showing the empty layout instead of the
     * list.
     */
    public void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showListView() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }


    /**
     * The dialog cannot be dismissed by back or outside taps; the positive button opens
     * VipPayActivity, and the negative button only closes it.
     */
    public final void showVipDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", (dialog, which) -> {

            Intent intent;
            intent = new Intent(getActivity(), VipPayActivity.class);
            startActivity(intent);
            dialog.dismiss();
        });
        builder.setNegativeButton("取消", (dialog, which) -> {

        });
        builder.show();

    }

    public void showLoadingView() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Clears the playing flag on every entity whose path differs from the tapped one and leaves
     * the tapped entity's flag untouched. currentEntity is assigned inside the loop, so it is
     * updated only when items holds at least one AudioEntity.
     */
    public void playEntity(AudioEntity entity) {
        if (entity != null) {
            for (Object s : items) {
                if (s instanceof AudioEntity) {
                    currentEntity = entity;
                    if (!((AudioEntity) s).getFilePath().equals(currentEntity.getFilePath())) {
                        ((AudioEntity) s).setPlaying(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            try {
                playPath(entity.getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the name to UTF-8 and decodes it again; on the checked encoding exception the
     * original name is returned.
     */
    public String toUtf8(String name) {
        String str = name;
        try {
            str = new String(name.getBytes("UTF-8"), "UTF-8");
            return str;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }

    }

    @Override
    public void onLazyLoad() {
        loadIfNeeded();
    }

    /**
     * Order matters here: the arguments are read before the binder is built because the binder
     * takes type, and showLoadingView runs before any load so the spinner is shown until
     * OnPostExecute switches views.
     */
    @Override
    public void initViews() {

        player = new Mp3Player();
        player.prepareMediaPlayer();
        player.setCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {
            @Override
            public void onPlayComplete() {
                try {
                    for (Object s : items) {
                        if (s instanceof AudioEntity) {
                            if (((AudioEntity) s).getFilePath().equals(currentEntity.getFilePath())) {
                                ((AudioEntity) s).setPlaying(false);
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        settings = new SharedPreferencesSettings(getActivity());
        dbHelper = new DBCountHelper(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }

        loadingView = findView(R.id.loading);
        progressBar = (ProgressBar) findView(R.id.pb_progress);
        emptyView = findView(R.id.layout_nodate);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        showLoadingView();


        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();

        AudioEntityFormatConversionViewBinder mAudioEntityViewBinder = new AudioEntityFormatConversionViewBinder(type);
        mAudioEntityViewBinder.setItemClickListener(new AudioEntityFormatConversionViewBinder.onItemClickListener() {
            @Override
            public void onPlay(AudioEntity entity) {
                playEntity(entity);
            }

            @Override
            public void onStop(AudioEntity entity) {
                selectEntity(entity);
            }

            @Override
            public void onConvert(AudioEntity entity, String code) {
                // Both the stored token and the phone number must be non-empty; otherwise the
                // login screen opens and no action runs.
                String rememberToken = getSettings(AudioDeal1Fragment.this).getString("tokenid", "");
                String phoneNumber = getSettings(AudioDeal1Fragment.this).getString("userPhone", "");
                if (!TextUtils.isEmpty(rememberToken) && !TextUtils.isEmpty(phoneNumber)) {
                    // after two free uses per feature, a VIP state is required
                    if ("0".equals(code)) {
                        if (ZZApplication.isReady) {
                            // Creates the default counter row for this phone before reading it, so
                            // the read below finds a value to parse.
                            if (!getDbHelper(AudioDeal1Fragment.this).hasCountRecord(phoneNumber)) {
                                getDbHelper(AudioDeal1Fragment.this).insertDefaultCounts(phoneNumber);
                            }
                            String temp = getDbHelper(AudioDeal1Fragment.this).getAudioFormatCount(phoneNumber);
                            // The count is incremented and saved before the limit check, so an
                            // attempt that ends in the VIP dialog still counts. Example: stored
                            // "2" becomes "3", which is greater than 2, so vipState must be "1" to
                            // continue.
                            temp = String.valueOf((Integer.parseInt(temp) + 1));
                            getDbHelper(AudioDeal1Fragment.this).setAudioFormatCount(phoneNumber, temp);
                            if (Integer.parseInt(temp) > 2) {
                                String vipState = getSettings(AudioDeal1Fragment.this).getString("vipState", "").trim();
                                if ("1".equals(vipState)) {
                                    chooseTargetFormat(entity);
                                } else {
                                    showVipDialog("开通VIP会员，解锁功能");
                                }
                            } else {
                                chooseTargetFormat(entity);
                            }
                        } else {
                            chooseTargetFormat(entity);
                        }
                    } else if ("1".equals(code)) {
                        if (ZZApplication.isReady) {
                            if (!getDbHelper(AudioDeal1Fragment.this).hasCountRecord(phoneNumber)) {
                                getDbHelper(AudioDeal1Fragment.this).insertDefaultCounts(phoneNumber);
                            }
                            String temp = getDbHelper(AudioDeal1Fragment.this).getAudioCutCount(phoneNumber);
                            temp = String.valueOf((Integer.parseInt(temp) + 1));
                            getDbHelper(AudioDeal1Fragment.this).setAudioCutCount(phoneNumber, temp);
                            if (Integer.parseInt(temp) > 2) {
                                String vipState = getSettings(AudioDeal1Fragment.this).getString("vipState", "").trim();
                                if ("1".equals(vipState)) {
                                    CommonUtil.startAudioCut(getActivity(), entity.getFilePath());
                                } else {
                                    showVipDialog("开通VIP会员，解锁功能");
                                }
                            } else {
                                CommonUtil.startAudioCut(getActivity(), entity.getFilePath());
                            }
                        } else {
                            CommonUtil.startAudioCut(getActivity(), entity.getFilePath());
                        }
                    } else if ("2".equals(code)) {
                        if (ZZApplication.isReady) {
                            if (!getDbHelper(AudioDeal1Fragment.this).hasCountRecord(phoneNumber)) {
                                getDbHelper(AudioDeal1Fragment.this).insertDefaultCounts(phoneNumber);
                            }
                            String temp = getDbHelper(AudioDeal1Fragment.this).getAudioTxtCount(phoneNumber);
                            temp = String.valueOf((Integer.parseInt(temp) + 1));
                            getDbHelper(AudioDeal1Fragment.this).setAudioTxtCount(phoneNumber, temp);
                            if (Integer.parseInt(temp) > 2) {
                                String vipState = getSettings(AudioDeal1Fragment.this).getString("vipState", "").trim();
                                if ("1".equals(vipState)) {
                                    // The file size is read with unit argument 3; above 100 the
                                    // open dialog is dismissed and a size-limit toast is shown
                                    // instead of starting the feature.
                                    if (FileSizeUtil.getFileSize(entity.getFilePath(), 3) > 100) {
                                        DialogMaker.dismissDialog();
                                        Toast.makeText(AudioDeal1Fragment.this.getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                    } else {
                                        CommonUtil.startAudioToText(getActivity(), entity.getFilePath());
                                    }
                                } else {
                                    showVipDialog("开通VIP会员，解锁功能");
                                }
                            } else {
                                if (FileSizeUtil.getFileSize(entity.getFilePath(), 3) > 100) {
                                    DialogMaker.dismissDialog();
                                    Toast.makeText(AudioDeal1Fragment.this.getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                } else {
                                    CommonUtil.startAudioToText(getActivity(), entity.getFilePath());
                                }
                            }
                        } else {
                            if (FileSizeUtil.getFileSize(entity.getFilePath(), 3) > 100) {
                                DialogMaker.dismissDialog();
                                Toast.makeText(AudioDeal1Fragment.this.getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                            } else {
                                CommonUtil.startAudioToText(getActivity(), entity.getFilePath());
                            }
                        }

                    }

                } else {
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                }

            }
        });
        // Three item types are registered; loadAudioFiles only ever puts AudioEntity objects into
        // items.
        adapter.register(AudioEntity.class, mAudioEntityViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        // One span per row, and the lookup returns 1 for every item type, so the grid behaves as a
        // single-column list.
        RecyclerViewNoBugGridLayoutManager mLayoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), 1);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Indexes items directly, so items must stay in step with the adapter's list.
                Object item = items.get(position);
                if (item instanceof LoadingBean) {
                    return 1;
                } else if (item instanceof LoadingEndBean) {
                    return 1;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onDestroy() {
        // Releases the player only here; pause elsewhere keeps it reusable.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onPause() {
        // Pauses playback and clears the current entity's playing flag so the list does not show a
        // playing item after returning.
        super.onPause();
        try {
            stopPlayer();
            for (Object s : items) {
                if (s instanceof AudioEntity) {
                    if (((AudioEntity) s).getFilePath().equals(currentEntity.getFilePath())) {
                        ((AudioEntity) s).setPlaying(false);
                    }
                }
            }

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A visible fragment reloads on resume, which picks up files written while it was paused;
        // a hidden one is paused and reset.
        if (getUserVisibleHint()) {
            loadIfNeeded();
        } else {
            try {
                stopPlayer();
                for (Object s : items) {
                    if (s instanceof AudioEntity) {
                        if (((AudioEntity) s).getFilePath().equals(currentEntity.getFilePath())) {
                            ((AudioEntity) s).setPlaying(false);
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
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Passes the source path and chosen format to CommonUtil.convertAudioFormat.
     */
    public void convertFormat(AudioEntity entity, String targetFormat) {
        String srcFilePath = entity.getFilePath();
        CommonUtil.convertAudioFormat(getActivity(), srcFilePath, targetFormat);
    }

    /**
     * Offers every supported format except the entity's own, compared in upper case; for an entity
     * of type "mp3" the entry "MP3" is removed. The return value is "" in every case; the
     * conversion runs from the dialog's click handler.
     */
    public String chooseTargetFormat(AudioEntity entity) {
        List<String> formats = CommonUtil.getSupportedFormats();
        String[] items = formats.toArray(new String[formats.size()]);
        List<String> itemsList = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (!item.equals(entity.getType().toUpperCase())) {
                itemsList.add(item);
            }

        }
        final String[] itemsRefactor = itemsList.toArray(new String[itemsList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择目标格式类型");
        builder.setItems(itemsRefactor, (dialog, which) -> {
            String targetFormat = itemsRefactor[which];
            convertFormat(entity, targetFormat);
        });
        builder.show();

        return "";

    }

    /**
     * Loads only when visible and already resumed; when visible but not yet resumed, onResume does
     * the load. Becoming hidden pauses playback and resets the flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            loadIfNeeded();
        } else if (!isVisibleToUser) {
            try {
                stopPlayer();
                for (Object s : items) {
                    if (s instanceof AudioEntity) {
                        if (((AudioEntity) s).getFilePath().equals(currentEntity.getFilePath())) {
                            ((AudioEntity) s).setPlaying(false);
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
     * Turns milliseconds into minutes and the first two digits of the zero-padded millisecond
     * remainder, so seconds are truncated. Example: 125000 gives minutes 2 as "02", remainder 5000
     * padded to "05000", first two digits "05", result "02:05"; a remainder of 500 becomes "00500"
     * and shows "00".
     */
    public String formatDuration(long duration) {
        long longaTime = duration / (60 * 1000);
        String time = "" + longaTime;
        String gisecond = "" + duration % (60 * 1000);
        String time2 = "";
        // Minutes get a leading zero only below 10; 100 minutes or more print three digits.
        if (time.length() < 2) {
            time2 = "0" + longaTime;
        } else {
            time2 = "" + longaTime;
        }
        if (gisecond.length() == 4) {
            gisecond = "0" + duration % (60 * 1000);
        } else if (gisecond.length() == 3) {
            gisecond = "00" + duration % (60 * 1000);
        } else if (gisecond.length() == 2) {
            gisecond = "000" + duration % (60 * 1000);
        } else if (gisecond.length() == 1) {
            gisecond = "0000" + duration % (60 * 1000);
        }
        return time2 + ":" + gisecond.trim().substring(0, 2);
    }

    /**
     * The scan works in the background and the view switch happens in OnPostExecute; loading is
     * set before the task starts so a second call during the scan is skipped.
     */
    public final void loadAudioFiles() {
        loading = true;
        final List<String> formats = CommonUtil.getSupportedFormats();
        new CallbackAsyncTask(getActivity(), false) {

            @Override
            public void run() {
                // Cleared on the worker thread, so the previous results are discarded before the
                // rescan.
                audioEntities.clear();
                // The folder comes from getExternalFilesDir with ZZApplication.wavFileName as
                // subdirectory; if listFiles returns null the list stays empty and the empty view
                // is shown.
                String audioFilePath = AudioDeal1Fragment.this.getActivity().getExternalFilesDir(ZZApplication.wavFileName + "/").getAbsolutePath();
                File fileP = new File(audioFilePath);
                File[] files = fileP.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // The id is the current time in milliseconds, so files handled within the
                        // same millisecond share an id.
                        Long id = System.currentTimeMillis();
                        String filePath = file.getAbsolutePath();
                        String fileName = file.getName();
                        String fileSize = FileUtils.getFileSize(file);
                        // Prepares each file with a MediaPlayer, so scan time grows with the
                        // number of files; unreadable files report duration "0".
                        String fileLength = getAudioDuration(filePath);
                        // The type is the text after the last dot, lowercased; a name with no dot
                        // yields the whole path, which will not match any supported format.
                        String[] s = filePath.split("\\.");
                        String type = s[s.length - 1].toLowerCase();
                        long lastModified = file.lastModified();

                        AudioEntity entity = new AudioEntity();
                        entity.setFileLastTime(lastModified);
                        entity.setFileId(id);
                        entity.setArtist("");
                        entity.setTitle(toUtf8(fileName));
                        // getAudioDuration returns either the duration in digits or "0", so
                        // parseLong gets a numeric string.
                        entity.setFileLength(formatDuration(Long.parseLong(fileLength)));
                        entity.setFileSize(String.valueOf(fileSize));
                        entity.setType(type);
                        entity.setFilePath(filePath);
                        // Files whose extension, upper-cased, is not a supported format are built
                        // but not kept.
                        if (formats.contains(type.toUpperCase())) {
                            audioEntities.add(entity);
                        }

                        // The sort runs after every file, and the final pass leaves the list
                        // newest first by last-modified time.
                        Collections.sort(audioEntities, new Comparator<AudioEntity>() {
                            @Override
                            public int compare(AudioEntity o1, AudioEntity o2) {
                                try {
                                    return Long.compare(o2.getFileLastTime(), o1.getFileLastTime());
                                } catch (Exception e) {
                                    return 1;
                                }
                            }
                        });


                    }

                }

            }

            @Override
            public void OnPostExecute() {
                // Replaces the shared list in place and resets loading last, so a new load can
                // start only after the views are switched.
                items.clear();
                items.addAll(audioEntities);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                if (items.size() > 0) {
                    showListView();
                } else {
                    showEmptyView();
                }
                loading = false;
            }
        }
                .execute();
    }

    public void loadIfNeeded() {
        if (!loading) {
            loadAudioFiles();
        }
    }

    /**
     * Returns the duration in milliseconds as a string, or "0" when setting the source or
     * preparing throws; the player is released in finally on both paths.
     */
    public String getAudioDuration(String filePath) {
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

    /**
     * Pauses instead of stopping, so the same player can play the next path.
     */
    public final void stopPlayer() {
        if (player != null) {
            player.pause();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_format_conversion_multi;
    }
}
