/*
 * Lists the user's saved audio recordings from the app's external files folder, plays them, and
 * offers per-file actions. A background task scans the folder, keeps files with supported
 * extensions, and publishes them newest first into the shared items list. The adapter shows that
 * list, and the view shows one of four states: loading, empty, list or login prompt. Taps on rows
 * drive a single Mp3Player and per-row playing flags. The "more" sheet opens speech-to-text,
 * format conversion, cutting, rename and delete; when ZZApplication.isReady is true, the first
 * three are counted per phone number and gated on VIP status.
 */
package com.zalvitro.audioedit.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.utils.FileUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.activity.realtime.ResultAudioActivity;
import com.zalvitro.audioedit.adapter.multitype.MultiTypeAdapter;
import com.zalvitro.audioedit.util.CallbackAsyncTask;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.FileSizeUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.entity.AudioEntity;
import com.zalvitro.audioedit.util.entity.AudioEntityHistoryViewBinder;
import com.zalvitro.audioedit.util.entity.LoadingBean;
import com.zalvitro.audioedit.util.entity.LoadingEndBean;
import com.zalvitro.audioedit.util.entity.LoadingEndViewBinder;
import com.zalvitro.audioedit.util.entity.LoadingViewBinder;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.util.mp3.Mp3Player;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zalvitro.audioedit.widgets.InputDialog;
import com.zalvitro.audioedit.widgets.RecyclerViewNoBugGridLayoutManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The static helpers near the end only read or write this fragment's fields, and the anonymous
 * listeners reach them through RecentFragment.this.
 */
@SuppressLint("ValidFragment")
public class RecentFragment extends BaseAsyncLazyFragment implements View.OnClickListener {
    /**
     * Backing list handed to the adapter; it holds only AudioEntity objects, copied from
     * audioEntities after each scan.
     */
    @VisibleForTesting
    public List<Object> items = new ArrayList<>();
    /**
     * Filled and sorted by the scan in loadAudioFiles; its contents reach the UI only when
     * OnPostExecute copies them into items.
     */
    public List<AudioEntity> audioEntities = new ArrayList<>();

    /**
     * Four of the five views toggled by showLoginPrompt, showEmptyState, showList and
     * showLoadingState; all are looked up in initViews.
     */
    public View loadingView;
    public RecyclerView recyclerView;
    public View emptyView;
    public ProgressBar progressBar;
    public RelativeLayout loginPrompt;
    public ImageView clearButton;

    /**
     * Source of "tokenid", "userPhone" and "vipState"; a value of "1" for vipState is treated as
     * VIP.
     */
    public SharedPreferencesSettings settings;
    public BottomSheetDialog bottomSheetDialog;
    public DBCountHelper dbCountHelper;
    public Mp3Player player;
    /**
     * Last row passed to onItemPlay or resetPlayback; it stays null until one is tapped, and the
     * playback-reset loops compare against it.
     */
    public AudioEntity currentEntity = null;

    /**
     * The argument is stored under the key "type", which initViews reads back from getArguments.
     */
    public static Fragment newInstance(String recent) {
        Fragment fragment = new RecentFragment();
        Bundle args = new Bundle();
        args.putString("type", recent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in initViews with one binder for each of AudioEntity, LoadingBean and
     * LoadingEndBean.
     */
    public MultiTypeAdapter adapter;
    public BottomSheetBehavior bottomSheetBehavior;

    /**
     * Opens the file in a throwaway MediaPlayer to read its length in milliseconds as a decimal
     * string; any failure is printed and the initial "0" is returned.
     */
    public String getDuration(String mFileName) {
        long mediaDuration = 0;
        String pDuration = "" + mediaDuration;
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(mFileName);
            // prepare() is the synchronous variant, so this blocks until the file is parsed; it is
            // called from the scan's run step.
            mediaPlayer.prepare();
            mediaDuration = mediaPlayer.getDuration();
            pDuration = "" + mediaDuration;

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        return pDuration;
    }

    /**
     * Turns milliseconds into "MM:SS". The remainder within the minute is left-padded to five
     * digits, and its first two digits are the seconds; for example, 83500 gives minutes 1 ("01")
     * and remainder 23500, so the result is "01:23".
     */
    public String formatDuration(long duration) {
        // 时间格式转换
        long minutes = (duration / (1000 * 60));
        String minuteText = "" + minutes;
        long millisInMinute = duration % (1000 * 60);
        String millisText = "" + millisInMinute;
        if (minuteText.length() < 2) {
            minuteText = "0" + minutes;
        }
        // Padding case, e.g. 5000 is length 4 and becomes "05000", giving seconds "05"; 0 becomes
        // "00000", giving "00".
        if (millisText.length() == 4) {
            millisText = "0" + millisInMinute;
        } else if (millisText.length() == 3) {
            millisText = "00" + millisInMinute;
        } else if (millisText.length() == 2) {
            millisText = "000" + millisInMinute;
        } else if (millisText.length() == 1) {
            millisText = "0000" + millisInMinute;
        }
        // Minutes past 99 keep all their digits, so 6000000 ms yields "100:00".
        return "" + minuteText + ":" + millisText.trim().substring(0, 2);
    }

    /**
     * Set while a scan is pending, so refreshIfIdle and the delete-all callback skip starting a
     * second one.
     */
    public boolean loading = false;


    /**
     * Rescans the recordings folder and republishes the list. Without both a token and a phone
     * number in settings, it shows the login prompt and does nothing else. A non-empty openPath
     * also opens ResultAudioActivity on that file once the list is published.
     */
    public final void loadAudioFiles(final String openPath) {
        final String tokenid = settings.getString("tokenid", "");
        final String loginphone = settings.getString("userPhone", "");
        // This early return leaves loading untouched and does not clear items, so an earlier list
        // stays in memory behind the login prompt.
        if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(loginphone)) {
            showLoginPrompt();
            return;
        }

        // Raised before the task starts and lowered only at the end of OnPostExecute.
        loading = true;
        // Compared against each file's extension upper-cased, so this list is expected to hold
        // upper-case names.
        final List audio_list_form = CommonUtil.getSupportedFormats();
        new CallbackAsyncTask(getActivity(), false) {

            // Runs after run() completes and swaps the freshly scanned entities into items before
            // choosing between the list and empty views.
            @Override
            public void OnPostExecute() {
                items.clear();
                items.addAll(audioEntities);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                if (items.size() > 0) {
                    showList();
                } else {
                    showEmptyState();
                }
                loading = false;

                // reloadFiles passes a path here; DialogMaker's dialog is dismissed before the
                // result screen is launched.
                if (!TextUtils.isEmpty(openPath)) {
                    DialogMaker.dismissDialog();
                    Intent intent = new Intent(getActivity(), ResultAudioActivity.class);
                    intent.putExtra("audioFilePath", openPath);
                    startActivity(intent);
                }
            }

            // Scanning step: it builds one AudioEntity for each file in the folder and needs
            // getActivity() to be non-null.
            @Override
            public void run() {
                // Cleared first, so the result reflects only this scan and never merges with the
                // previous one.
                audioEntities.clear();
                // Folder named by ZZApplication.wavFileName under the app's external files
                // directory; the delete-all action resolves the same path.
                String filePath = getActivity().getExternalFilesDir(ZZApplication.wavFileName + "/").getAbsolutePath();
                File file = new File(filePath);
                File[] listFileNames = file.listFiles();

                // Each entry is probed for size and duration before the extension filter, so
                // unsupported files still cost a MediaPlayer prepare.
                for (File mFile : listFileNames) {
                    // The scan time becomes the file id, so ids change on every rescan and may
                    // repeat across files scanned within the same millisecond.
                    Long currentTime = System.currentTimeMillis();

                    String fullname = mFile.getAbsolutePath();
                    String name = mFile.getName();
                    String fileSize = FileUtils.getFileSize(mFile);
                    // A file the player cannot open yields "0", which formatDuration renders as
                    // "00:00".
                    String duraiton = getDuration(fullname);
                    // The extension is the text after the last dot of the full path, e.g.
                    // "/x/rec.mp3" gives "mp3".
                    String[] prefixOfSstring = fullname.split("\\.");
                    String prefixOfString = prefixOfSstring[prefixOfSstring.length - 1];
                    String type = prefixOfString.toLowerCase();

                    long recentTime = mFile.lastModified();


                    AudioEntity audioEntity = new AudioEntity();
                    audioEntity.setFileLastTime(recentTime);
                    audioEntity.setFileId(currentTime);
                    audioEntity.setArtist("");
                    audioEntity.setTitle(toUtf8(name));
                    audioEntity.setFileLength(formatDuration(Long.parseLong(duraiton)));
                    audioEntity.setFileSize(String.valueOf(fileSize));
                    audioEntity.setType(type);
                    audioEntity.setFilePath(fullname);
                    //只保留支持格式的文件
                    if (audio_list_form.contains(type.toUpperCase())) {
                        audioEntities.add(audioEntity);

                    }
                    // The list is re-sorted after each file is examined, so it is ordered newest
                    // first by last-modified time when the loop ends.
                    Collections.sort(audioEntities, new Comparator<AudioEntity>() {
                        //按修改时间倒序
                        public int compare(AudioEntity o1, AudioEntity o2) {
                            try {
                                return Long.compare(o2.getFileLastTime(), o1.getFileLastTime());
                            } catch (Exception e) {
                                // Long.compare cannot throw on primitive longs, so this branch is
                                // reached only if a getter throws.
                                return 1;
                            }
                        }
                    });

                }
            }
        }.execute();
    }

    /**
     * Single entry point used by lifecycle, visibility and rename callbacks; it passes an empty
     * openPath, so no result screen is opened.
     */
    public void refreshIfIdle(){
        if (!loading) {
            loadAudioFiles("");

        }
    }

    /**
     * Asks for confirmation, then deletes every entry in the recordings folder and rescans;
     * cancelling does nothing.
     */
    public void showDeleteAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("温馨提示");

        builder.setMessage("要删除全部文件吗?");

        //确定按钮的响应事件
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new CallbackAsyncTask(getActivity(), true) {

                    @Override
                    public void OnPostExecute() {
                        // Rescans unless a scan is already pending; in that case the pending
                        // scan's result is what gets shown.
                        if (!isLoading(RecentFragment.this)) loadAudioFiles("");

                    }

                    @Override
                    public void run() {
                        String filePath = getActivity().getExternalFilesDir(ZZApplication.wavFileName + "/").getAbsolutePath();
                        File file = new File(filePath);
                        File[] listFileNames = file.listFiles();
                        // File.delete removes plain files and empty directories; a non-empty
                        // subdirectory stays, and its failure is ignored.
                        for (File mFile : listFileNames) {
                            mFile.delete();
                        }
                    }
                }.execute();


            }
        });

        //取消按钮的响应事件
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        //显示提示框
        builder.show();

    }


    /**
     * Both player helpers do nothing until initViews has created the player, and they are a no-op
     * again if it is null.
     */
    public final void startPlayer(String audiopath) {
        if (player != null) {
            player.playUrl(audiopath);
        }
    }

    public final void stopPlayer() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Called for the binder's stop action: it records the row, redraws so the binder can reflect
     * the change, and pauses playback.
     */
    public void resetPlayback(AudioEntity entity) {
        if (null != entity) {
            currentEntity = entity;
            adapter.notifyDataSetChanged();
            try {
                stopPlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * The four state methods each set all five views, so whichever ran last fully decides what is
     * visible.
     */
    public void showLoginPrompt() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loginPrompt.setVisibility(View.VISIBLE);
    }

    /**
     * The loading container stays visible with the spinner hidden and the no-data view shown.
     */
    public void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loginPrompt.setVisibility(View.GONE);
    }

    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loginPrompt.setVisibility(View.GONE);
    }

    /**
     * Not cancelable, so the user must choose between opening VipPayActivity and cancelling.
     */
    public final void showVipDialog(String tips) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("提示");

        builder.setMessage(tips);
        builder.setCancelable(false);

        //确定按钮的响应事件
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent toAddressManger = new Intent(getActivity(), VipPayActivity.class);
                startActivity(toAddressManger);
                dialog.dismiss();
            }
        });

        //取消按钮的响应事件
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        //显示提示框
        builder.show();

    }

    /**
     * Shown from initViews until the first scan publishes its result.
     */
    public void showLoadingState() {

        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loginPrompt.setVisibility(View.GONE);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_recent;
    }



    /**
     * Clears the playing flag on every other row, with rows matched by file path, and then starts
     * the player on the tapped file. The tapped row's own flag is left as the binder set it.
     */
    public void onItemPlay(AudioEntity entity) {
        if (null != entity) {

            for (Object item : items) {
                if (item instanceof AudioEntity) {
                    // Assigned inside the loop, so currentEntity is updated only when items holds
                    // at least one AudioEntity.
                    currentEntity = entity;

                    AudioEntity oldEntity = (AudioEntity) item;
                    if (!oldEntity.getFilePath().equals(currentEntity.getFilePath())) {

                        oldEntity.setPlaying(false);
                    }
                }
            }

            adapter.notifyDataSetChanged();

            try {
                startPlayer(entity.getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes to UTF-8 bytes and decodes them back with the same charset; for well-formed text the
     * result equals the input. UTF-8 is a charset every Java platform must support, so the catch
     * does not fire in practice.
     */
    public String toUtf8(String strInput) {
        try {
            strInput = new String(strInput.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strInput;
    }

    /**
     * First load when the lazy base fragment decides to load; the idle check prevents overlap with
     * onResume or setUserVisibleHint.
     */
    @Override
    public void onLazyLoad() {
        refreshIfIdle();
    }



    /**
     * The order matters: the player and settings must exist before any view callback or scan uses
     * them, and the adapter is attached last so that getSpanSize reads items only after setup.
     */
    @Override
    public void initViews() {
        player = new Mp3Player();
        player.prepareMediaPlayer();
        // When a track ends, the row matching currentEntity is marked not playing; the catch
        // absorbs failures such as currentEntity being null.
        player.setCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {
            @Override
            public void onPlayComplete() {
                try {
                    for (Object item : items) {
                        if (item instanceof AudioEntity) {

                            AudioEntity oldEntity = (AudioEntity) item;
                            if (oldEntity.getFilePath().equals(currentEntity.getFilePath())) {

                                oldEntity.setPlaying(false);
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
        dbCountHelper = new DBCountHelper(getActivity());
        Bundle assArgument = getArguments();
        String type = null;
        if (assArgument != null) {
            type = assArgument.getString("type");
        }
        // Every findView result is cast or used directly, so the layout must contain all these
        // ids.
        loadingView = findView(R.id.loading);
        progressBar = (ProgressBar) findView(R.id.pb_progress);
        emptyView = findView(R.id.layout_nodate);
        loginPrompt = (RelativeLayout) findView(R.id.rl_please_login);
        clearButton = (ImageView) findView(R.id.ic_yellow_clean);
        clearButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);

        // Hides the list until loadAudioFiles switches to the list or empty state.
        showLoadingState();

        // Tells RecyclerView that item changes do not resize the view itself.
        recyclerView.setHasFixedSize(true);

        adapter = new MultiTypeAdapter();
        AudioEntityHistoryViewBinder audioEntityHistoryViewBinder = new AudioEntityHistoryViewBinder();

        audioEntityHistoryViewBinder.setItemClickListener(new AudioEntityHistoryViewBinder.onItemClickListener() {
            @Override
            public void onPlay(AudioEntity entity) {
                onItemPlay(entity);
            }

            @Override
            public void onStop(AudioEntity entity) {
                resetPlayback(entity);
            }

            @Override
            public void onItemClick(AudioEntity item) {

                // Opening a file checks only the VIP flag, and only when isReady is true; unlike
                // the sheet actions it keeps no usage count.
                if (ZZApplication.isReady == true) {
                    if ("1".equals(getSettings(RecentFragment.this).getString("vipState", "").trim())) {
                        CommonUtil.openAudio(getActivity(), item.getFilePath());
                    } else {
                        promptVip(RecentFragment.this, "开通VIP会员，解锁功能");

                    }
                } else {
                    CommonUtil.openAudio(getActivity(), item.getFilePath());
                }

            }

            // showBottomSheet builds a fresh dialog into bottomSheetDialog, which is then shown if
            // it was created.
            @Override
            public void onMoreClick(AudioEntity item) {
                openBottomSheet(RecentFragment.this,item);
                if (getBottomSheetDialog(RecentFragment.this) != null) {
                    getBottomSheetDialog(RecentFragment.this).show();
                }
            }

        });
        // Each class registered here is a type that items may hold for the adapter to bind.
        adapter.register(AudioEntity.class, audioEntityHistoryViewBinder);

        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        // Span count 1, and getSpanSize returns 1 for every type, so each item fills a whole row.
        GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                if (item instanceof LoadingBean) {
                    return 1;
                }

                if (item instanceof LoadingEndBean) {
                    return 1;
                }

                return 1;

            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(adapter);


    }

    /**
     * Only the clean button is handled: it needs the same token and phone as loadAudioFiles, and
     * it sends logged-out users to LoginMainActivity.
     */
    public void onClick(View view) {


        String tokenid = settings.getString("tokenid", "");
        String loginphone = settings.getString("userPhone", "");

        switch (view.getId()) {
            case R.id.ic_yellow_clean: {

                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(loginphone))
                    showDeleteAllDialog();
                else
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                break;
            }

            default: {
                break;
            }


        }

    }

    /**
     * Static accessors that read fields, or call methods, of the given fragment.
     */
    public static SharedPreferencesSettings getSettings(RecentFragment recentFragment) {
        return recentFragment.settings;
    }

    public static void promptVip(RecentFragment recentFragment, String message) {

        recentFragment.showVipDialog(message);

    }

    public static void openBottomSheet(RecentFragment recentFragment, AudioEntity item) {

        recentFragment.showBottomSheet(item);
    }

    public static BottomSheetDialog getBottomSheetDialog(RecentFragment recentFragment) {
        return recentFragment.bottomSheetDialog;
    }


    //转文字、格式转换、剪切、重命名、删除
    public final void showBottomSheet(final AudioEntity item) {
        // The phone number read here keys the per-user usage counters in DBCountHelper for the
        // three counted actions.
        final String userPhone = settings.getString("userPhone", "");

        // bottomsheet_dialog为自定义dialog的布局
        View view = View.inflate(getActivity(), R.layout.bottomsheet_dialog, null);
        ((ImageView) view.findViewById(R.id.dialog_bottomsheet_manger)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getBottomSheetDialog(RecentFragment.this) != null) {
                    getBottomSheetDialog(RecentFragment.this).dismiss();
                }
            }
        });
        ((TextView) view.findViewById(R.id.tv_file_name)).setText(item.getTitle());

        // Each row of the sheet is wired below, and every handler closes over the same item.
        LinearLayout ll_audio2txt = view.findViewById(R.id.ll_audio2txt);
        LinearLayout ll_audioformat = view.findViewById(R.id.ll_audioformat);
        LinearLayout ll_audio_cut = view.findViewById(R.id.ll_audio_cut);
        LinearLayout ll_rename = view.findViewById(R.id.ll_rename);
        LinearLayout ll_delete = view.findViewById(R.id.ll_delete);
        // Speech-to-text: when isReady is true, the per-phone counter is incremented before the
        // check. A stored count of 0 becomes 1 and passes free, while a stored 2 becomes 3 and
        // needs vipState "1". The size limit then applies on every path that proceeds.
        ll_audio2txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ZZApplication.isReady == true) {

                    // Creates the default counter row on first use so that the get below has
                    // something to parse.
                    if (!getDbCountHelper(RecentFragment.this).hasCountRecord(userPhone)) {
                        getDbCountHelper(RecentFragment.this).insertDefaultCounts(userPhone);
                    }

                    String mCount = getDbCountHelper(RecentFragment.this).getAudioTxtCount(userPhone);
                    // Integer.parseInt throws if the stored count is not a decimal number.
                    Integer mCountnum = Integer.parseInt(mCount) + 1;
                    String mCountValue = String.valueOf(mCountnum);
                    getDbCountHelper(RecentFragment.this).setAudioTxtCount(userPhone, mCountValue);
                    // The increment is saved before this check, so taps that end in the VIP prompt
                    // still count.
                    if (Integer.parseInt(mCountValue) > 2) {
                        if ("1".equals(getSettings(RecentFragment.this).getString("vipState", "").trim())) {
                            // FileSizeUtil's size with unit selector 3; anything above 100 is
                            // refused with a toast instead of starting conversion.
                            double fileSize = FileSizeUtil.getFileSize(item.getFilePath(), 3);
                            if (fileSize > 100) {
                                DialogMaker.dismissDialog();
                                Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();

                            } else {
                                CommonUtil.startAudioToText(getActivity(), item.getFilePath());

                            }
                        } else {
                            promptVip(RecentFragment.this, "开通VIP会员，解锁功能");

                        }
                    } else {
                        double fileSize = FileSizeUtil.getFileSize(item.getFilePath(), 3);
                        if (fileSize > 100) {
                            DialogMaker.dismissDialog();
                            Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();

                        } else {
                            CommonUtil.startAudioToText(getActivity(), item.getFilePath());

                        }

                    }

                } else {
                    double fileSize = FileSizeUtil.getFileSize(item.getFilePath(), 3);
                    if (fileSize > 100) {
                        DialogMaker.dismissDialog();
                        Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();

                    } else {
                        CommonUtil.startAudioToText(getActivity(), item.getFilePath());

                    }
                }
                // This action dismisses the sheet after it runs, whereas cut, rename and delete
                // dismiss it first.
                if (getBottomSheetDialog(RecentFragment.this) != null)
                    getBottomSheetDialog(RecentFragment.this).dismiss();
            }
        });

        // Format conversion follows the same counter and VIP rule as speech-to-text but has no
        // size check; allowed taps open the target-format picker.
        ll_audioformat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ZZApplication.isReady == true) {


                    if (!getDbCountHelper(RecentFragment.this).hasCountRecord(userPhone)) {
                        getDbCountHelper(RecentFragment.this).insertDefaultCounts(userPhone);
                    }

                    String mCount = getDbCountHelper(RecentFragment.this).getAudioFormatCount(userPhone);
                    Integer mCountnum = Integer.parseInt(mCount) + 1;
                    String mCountValue = String.valueOf(mCountnum);
                    getDbCountHelper(RecentFragment.this).setAudioFormatCount(userPhone, mCountValue);


                    if (Integer.parseInt(mCountValue) > 2) {
                        if ("1".equals(getSettings(RecentFragment.this).getString("vipState", "").trim())) {

                            showFormatDialog(item);

                        } else {
                            promptVip(RecentFragment.this, "开通VIP会员，解锁功能");

                        }
                    } else {

                        showFormatDialog(item);

                    }


                } else {
                    showFormatDialog(item);
                }

                if (getBottomSheetDialog(RecentFragment.this) != null)
                    getBottomSheetDialog(RecentFragment.this).dismiss();


            }
        });

        // Audio cut: it closes the sheet first, then applies the same counter and VIP rule before
        // opening the cutter on the file.
        ll_audio_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getBottomSheetDialog(RecentFragment.this) != null)
                    getBottomSheetDialog(RecentFragment.this).dismiss();

                if (ZZApplication.isReady == true) {

                    if (!getDbCountHelper(RecentFragment.this).hasCountRecord(userPhone)) {
                        getDbCountHelper(RecentFragment.this).insertDefaultCounts(userPhone);
                    }

                    String mCount = getDbCountHelper(RecentFragment.this).getAudioCutCount(userPhone);
                    Integer mCountnum = Integer.parseInt(mCount) + 1;
                    String mCountValue = String.valueOf(mCountnum);
                    getDbCountHelper(RecentFragment.this).setAudioCutCount(userPhone, mCountValue);

                    if (Integer.parseInt(mCountValue) > 2) {

                        if ("1".equals(getSettings(RecentFragment.this).getString("vipState", "").trim())) {

                            CommonUtil.startAudioCut(getActivity(), item.getFilePath());

                        } else {
                            promptVip(RecentFragment.this, "开通VIP会员，解锁功能");

                        }
                    } else {
                        CommonUtil.startAudioCut(getActivity(), item.getFilePath());
                    }
                } else {
                    CommonUtil.startAudioCut(getActivity(), item.getFilePath());
                }
            }
        });

        // Closes the sheet and opens the rename dialog prefilled with the file's path; no counter
        // applies.
        ll_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getBottomSheetDialog(RecentFragment.this) != null) {
                    getBottomSheetDialog(RecentFragment.this).dismiss();
                }
                String pathMessage = "item.getFilePath()===>" + item.getFilePath();
                showRenameDialog(item.getFilePath(), item);
            }
        });

        // Closes the sheet and asks for confirmation before deleting this single file.
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getBottomSheetDialog(RecentFragment.this) != null) {
                    getBottomSheetDialog(RecentFragment.this).dismiss();
                }
                showDeleteDialog(item.getFilePath(), item);
            }
        });

        // A new dialog replaces the field on every call, so the static getter always returns the
        // sheet for the most recently chosen item.
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.dialog_default_style);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

        // BottomSheetBehavior is attached to the container that setContentView placed the view in,
        // not to the view itself.
        View parent = (View) view.getParent();
        bottomSheetBehavior = BottomSheetBehavior.from(parent);

        // When the sheet is swiped to hidden, the dialog is dismissed.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    getBottomSheetDialog(RecentFragment.this).dismiss();

                    // Setting the state back to collapsed means the behavior is not left in the
                    // hidden state.
                    getBottomSheetBehavior(RecentFragment.this).setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

    }

    public static BottomSheetBehavior getBottomSheetBehavior(RecentFragment recentFragment) {
        return recentFragment.bottomSheetBehavior;
    }

    public static List getAudioEntities(RecentFragment recentFragment) {

        return recentFragment.audioEntities;
    }

    public static boolean isLoading(RecentFragment recentFragment) {
        return recentFragment.loading;
    }

    /**
     * Returns the value just assigned, i.e. flag itself.
     */
    public static boolean setLoading(RecentFragment recentFragment, boolean flag) {
        return recentFragment.loading = flag;
    }

    public static DBCountHelper getDbCountHelper(RecentFragment recentFragment) {
        return recentFragment.dbCountHelper;
    }

    /**
     * Lets other code trigger a rescan that also opens ResultAudioActivity on path a, which is
     * passed through as openPath.
     */
    public static void reloadFiles(RecentFragment recentFragment, String a) {
        recentFragment.loadAudioFiles(a);
    }

    /**
     * Hands the file and the chosen suffix to CommonUtil; any result is handled there.
     */
    public void convertAudio(final AudioEntity item, String fileSuffix) {
        String path = item.getFilePath();
        CommonUtil.convertAudioFormat(getActivity(), path, fileSuffix);

    }

    /**
     * Offers every supported format except the item's own, e.g. a "mp3" item compares as "MP3" and
     * that entry is left out. Picking an entry converts the file to it. The return value is always
     * an empty string.
     */
    public String showFormatDialog(AudioEntity item) {
        List audio_list_form = CommonUtil.getSupportedFormats();
        final String[] audio_from_array = (String[]) audio_list_form.toArray(new String[audio_list_form.size()]);
        final List audio_arrayList = new ArrayList();
        for (int i = 0; i < audio_from_array.length; i++) {
            String o = audio_from_array[i];
            if (!o.equals(item.getType().toUpperCase())) {
                audio_arrayList.add(o);
            }
        }
        final String[] convert_format_form = (String[]) audio_arrayList.toArray(new String[audio_arrayList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择目标格式类型");
        builder.setItems(convert_format_form, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String str = convert_format_form[i];
                convertAudio(item, str);
            }
        });
        builder.show();
        // Callers ignore this, and it does not depend on the user's choice.
        return "";
    }

    /**
     * On confirmation, the file is deleted first, and then the entity is dropped from the shown
     * list without a rescan.
     */
    public void showDeleteDialog(final String fileName, final AudioEntity entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("温馨提示");

        builder.setMessage("要删除该文件吗?");

        //确定按钮的响应事件
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new CallbackAsyncTask(getActivity(), true) {

                    @Override
                    public void OnPostExecute() {
                        // Removes by equals, so the row disappears only if AudioEntity equality
                        // matches the instance that was bound; audioEntities itself is left
                        // unchanged until the next scan.
                        items.remove(entity);
                        adapter.notifyDataSetChanged();

                        if (items.size() > 0) {
                            showList();
                        } else {
                            showEmptyState();
                        }

                        Toast.makeText(getActivity(), "文件删除成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void run() {
                        // The outcome of deleteFile is not checked, so the success toast appears
                        // even if nothing was removed.
                        FileUtils.deleteFile(fileName);

                    }
                }.execute();


            }
        });

        //取消按钮的响应事件
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        //显示提示框
        builder.show();
    }

    /**
     * InputDialog performs the rename itself and reports back; this fragment only reacts by
     * reloading.
     */
    public void showRenameDialog(final String fileName, final AudioEntity entity) {
        final InputDialog dialog = new InputDialog(getActivity(), fileName);
        dialog.setOnButtonClickListener(new InputDialog.OnButtonClickListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();

            }

            @Override
            public void onRenamed(String newFilePath, String newFileName) {

                // The rescan is asynchronous, so the notify below redraws the old list; the
                // renamed entry appears when the scan publishes.
                refreshIfIdle();
                adapter.notifyDataSetChanged();
                dialog.dismiss();

            }
        });
        dialog.show();
    }



    /**
     * Releases the player, whose creation is in initViews; after this the player is not recreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();

        }
    }

    /**
     * 隐藏时停止播放，显示时加载数据
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, playback pauses and the current row's playing flag is cleared. Before any
        // row has played, currentEntity is null, so the comparison throws and the catch ends the
        // loop after stopPlayer has already run.
        if (hidden) {
            try {
                stopPlayer();
                for (Object item : items) {
                    if (item instanceof AudioEntity) {

                        AudioEntity oldEntity = (AudioEntity) item;
                        if (oldEntity.getFilePath().equals(currentEntity.getFilePath())) {

                            oldEntity.setPlaying(false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Becoming visible again reloads, unless a scan is already pending.
            refreshIfIdle();

        }
    }

    /**
     * Always pauses and clears the current row's flag on pause, whatever the visibility state.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            stopPlayer();
            for (Object item : items) {
                if (item instanceof AudioEntity) {

                    AudioEntity oldEntity = (AudioEntity) item;
                    if (oldEntity.getFilePath().equals(currentEntity.getFilePath())) {

                        oldEntity.setPlaying(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A visible fragment refreshes on resume, while an invisible one, such as an off-screen page,
     * stops playback instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            refreshIfIdle();

        } else {
            try {
                stopPlayer();
                for (Object item : items) {
                    if (item instanceof AudioEntity) {

                        AudioEntity oldEntity = (AudioEntity) item;
                        if (oldEntity.getFilePath().equals(currentEntity.getFilePath())) {

                            oldEntity.setPlaying(false);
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
    public void onStop() {
        super.onStop();

    }

    /**
     * Visibility changes drive the same pair of actions: refresh when shown and already resumed,
     * or stop and clear the playing flag when hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Being visible but not yet resumed does nothing here; onResume performs the refresh in
        // that case.
        if (isVisibleToUser && isResumed()) {
            refreshIfIdle();
        } else if (!isVisibleToUser) {
            try {
                stopPlayer();
                for (Object item : items) {
                    if (item instanceof AudioEntity) {

                        AudioEntity oldEntity = (AudioEntity) item;
                        if (oldEntity.getFilePath().equals(currentEntity.getFilePath())) {

                            oldEntity.setPlaying(false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
