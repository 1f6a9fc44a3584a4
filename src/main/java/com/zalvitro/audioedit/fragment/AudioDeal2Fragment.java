/*
 * Lists the device's audio files from the shared media store in a one-column RecyclerView. From
 * each row the user can play or stop a file, or send it to an operation picked by the "type"
 * argument: format conversion, cutting or speech-to-text. Storage permission is requested first,
 * and a grant leads to reload. reload calls refreshList, which clears audioEntities and rebuilds
 * it through loadAudioFiles. The adapter and the span lookup both use that same list, and
 * currentEntity marks the entry last played or stopped so the pause, visibility and completion
 * paths can clear its playing flag. Row actions go through onConvert, which checks for a stored
 * login and storage permission before handleOperation applies a per-user usage count and a VIP
 * check.
 */
package com.zalvitro.audioedit.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.adapter.multitype.MultiTypeAdapter;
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
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ValidFragment")
public class AudioDeal2Fragment extends BaseAsyncLazyFragment {
    @VisibleForTesting
    public List<AudioEntity> audioEntities = new ArrayList<AudioEntity>();
    public MultiTypeAdapter adapter;
    public RecyclerView recyclerView;
    public View loadingView;
    public SharedPreferencesSettings settings;
    public DBCountHelper dbCountHelper;
    /**
     * Operation selector read from the "type" argument in initViews; "0", "1" and "2" choose
     * conversion, cutting and speech-to-text in handleOperation.
     */
    public String type;

    public ProgressDialog progressDialog;
    public Mp3Player mp3Player;
    /**
     * Last entry passed to selectEntity or stopEntity; stays null until one of them runs, and the
     * completion, pause and visibility handlers compare file paths against it.
     */
    public AudioEntity currentEntity = null;

    /**
     * loadingView doubles as the empty-state placeholder; the two views are always toggled
     * together so exactly one is visible.
     */
    public void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * VIP 功能提示
     */
    public final void showVipDialog(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), VipPayActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * 选择条目
     */
    public void selectEntity(AudioEntity entity) {
        // A null entry leaves playback, currentEntity and the list unchanged.
        if (entity == null) {
            return;
        }

        // currentEntity is assigned inside the loop, so it is updated only when audioEntities has
        // at least one AudioEntity. Every other entry, matched by file path, has its playing flag
        // cleared so at most the selected row shows as playing.
        for (Object obj : audioEntities) {
            if (obj instanceof AudioEntity) {
                currentEntity = entity;
                AudioEntity mEntity = (AudioEntity) obj;
                if (!mEntity.getFilePath().equals(currentEntity.getFilePath())) {
                    mEntity.setPlaying(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Playback errors are caught and printed so a bad file does not break the list after the
        // flags are already updated.
        try {
            playPath(entity.getFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以 UTF-8 重新编码字符串
     */
    public String toUtf8(String in) {
        // Encodes to UTF-8 bytes and decodes them back with the same charset, so for ordinary text
        // the result equals the input. UTF-8 is always supported by Java, so the catch keeps the
        // original string as a fallback.
        String out = in;
        try {
            out = new String(in.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out;
    }

    @Override
    public void onLazyLoad() {
        // The list container is shown before permission is asked. Entries appear only after reload
        // runs, either from the permission grant or directly on older Android versions.
        showList();
        requestStoragePermission();
    }

    @Override
    public void initViews() {
        // The player is created and prepared before any row can be clicked, since selectEntity and
        // stopEntity go through it.
        mp3Player = new Mp3Player();
        mp3Player.prepareMediaPlayer();
        mp3Player.setCallBackListener(new Mp3Player.Mp3PlayerCallBackListener() {
            @Override
            public void onPlayComplete() {
                // When playback ends, the finished entry's playing flag is cleared by path. If
                // currentEntity is still null, the comparison throws and the catch absorbs it,
                // leaving the list unchanged.
                try {
                    for (Object obj : audioEntities) {
                        if (obj instanceof AudioEntity) {
                            AudioEntity mEntity = (AudioEntity) obj;
                            if (mEntity.getFilePath().equals(currentEntity.getFilePath())) {
                                mEntity.setPlaying(false);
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
        // type must be read before the view binder is built, because the binder receives it in its
        // constructor.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
        loadingView = findView(R.id.loading);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        adapter = new MultiTypeAdapter();
        AudioEntityFormatConversionViewBinder mViewBinder = new AudioEntityFormatConversionViewBinder(type);
        mViewBinder.setItemClickListener(new AudioEntityFormatConversionViewBinder.onItemClickListener() {
            @Override
            public void onPlay(AudioEntity entity) {
                selectEntity(entity);
            }

            @Override
            public void onStop(AudioEntity entity) {
                stopEntity(entity);
            }

            @Override
            public void onConvert(AudioEntity entity, String type) {
                // Both a token and a phone number must be stored to count as logged in. Otherwise
                // the user is sent to LoginMainActivity and nothing else runs. The type parameter
                // here is the binder's value and shadows the fragment field.
                String tokenId = getSettings(AudioDeal2Fragment.this).getString("tokenid", "");
                String userPhone = getSettings(AudioDeal2Fragment.this).getString("userPhone", "");
                if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(userPhone)) {
                    // Only the explanation text shown with the permission request differs by type.
                    // The permissions requested and the follow-up call are the same in every
                    // branch.
                    String permissionHint = "";
                    if ("0".equals(type)) {
                        permissionHint = "1.访问共享媒体库,获取音频文件,用于音频格式转换，需要使用存储权限;\n2.缺少权限或关闭权限,将影响功能的正常使用";
                    } else if ("1".equals(type)) {
                        permissionHint = "1.访问共享媒体库,获取音频文件,用于音频裁剪，需要使用存储权限;\n2.缺少权限或关闭权限,将影响功能的正常使用";
                    } else if ("2".equals(type)) {
                        permissionHint = "1.访问共享媒体库,获取音频文件,用于音频转文字，需要使用存储权限;\n2.缺少权限或关闭权限,将影响功能的正常使用";
                    } else {
                        permissionHint = "1.访问共享媒体库,以获取音频文件,需要使用存储权限;\n2.缺少权限或关闭权限,将影响功能的正常使用";
                    }
                    // Runtime permissions exist from Android 6.0. Below that, storage access is
                    // granted at install, so handleOperation runs at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        EasyPermission easyPermission = EasyPermission.build();
                        easyPermission.setContext(getActivity());
                        easyPermission.mRequestCode(1001);
                        easyPermission.mPerms(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        );
                        easyPermission.setAutoOpenAppDetails(true);
                        easyPermission.mAlertInfo(new PermissionAlertInfo("权限使用说明", permissionHint));
                        easyPermission.mResult(new EasyPermissionResult() {
                            @Override
                            public void onPermissionsAccess(int arg) {
                                super.onPermissionsAccess(arg);
                                // The operation runs only on grant. A denial falls through to the
                                // library's default handling and starts nothing.
                                handleOperation(userPhone, entity, type);
                            }

                            @Override
                            public void onPermissionsDismiss(int requestCode, @NonNull List<String> deniedPermissions) {
                                super.onPermissionsDismiss(requestCode, deniedPermissions);
                            }
                        });
                        easyPermission.requestPermission();
                    } else {
                        handleOperation(userPhone, entity, type);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                }
            }
        });
        adapter.register(AudioEntity.class, mViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        GridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(getActivity(), 1);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every position takes one span in the one-column grid, whatever its item type.
                // The lookup reads audioEntities, which is why that list must match the adapter's
                // items.
                Object item = audioEntities.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return 1;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(manager);

        recyclerView.setAdapter(adapter);
    }

    public final void loadAudioFiles() {
        List<String> audioTypeList = CommonUtil.getSupportedFormats();
        // Rows are asked for in TITLE_KEY order, but the list is re-sorted by modification time
        // below. Because Collections.sort is stable, the title order only decides ties.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
        for (int index = 0; index < cursor.getCount(); index++) {
            cursor.moveToNext();
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));  //获取音乐id
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));  //文件地址
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));//获取音乐艺术家
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));  //音乐标题
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));//时长
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));  //文件大小
            File file = new File(filePath);
            String fileName = file.getName();
            // The extension is the text after the last dot, lower-cased. For example
            // "/music/a.b.MP3" gives "mp3", and a path without a dot gives the whole path.
            String[] split = filePath.split("\\.");
            String fileType = split[split.length - 1].toLowerCase();

            // File.lastModified returns 0 when the file does not exist or cannot be read, which
            // the filter below uses to drop stale media-store rows.
            long lastModified = file.lastModified();
            String fileLastTimeResult = "fileLastTime==>" + lastModified;
            AudioEntity entity = new AudioEntity();
            entity.setFileLastTime(lastModified);
            entity.setFileId(id);
            // A missing artist is stored as an empty string, so the entity never carries null
            // there.
            if (artist == null) {
                entity.setArtist("");
            } else {
                entity.setArtist(toUtf8(artist));
            }
            // The title shown is the file name with its extension, not the media-store TITLE
            // column read above.
            entity.setTitle(toUtf8(fileName));
            entity.setFileLength(formatDuration(duration));
            entity.setFileSize(String.valueOf(size));
            entity.setType(fileType);
            entity.setFilePath(filePath);
            // An entry is kept only if its upper-cased extension is in the supported formats list,
            // its duration is non-zero and its file exists. For example "song.flac" is dropped
            // unless "FLAC" is listed.
            if (audioTypeList.contains(fileType.toUpperCase())
                    && duration != 0
                    && lastModified != 0
            ) {
                audioEntities.add(entity);
            }
            // After each row the whole list is re-sorted newest first by comparing second against
            // first. For example times 100 and 300 sort as 300, 100.
            Collections.sort(audioEntities, new Comparator<AudioEntity>() {
                @Override
                public int compare(AudioEntity first, AudioEntity second) {
                    try {
                        long firstTime = first.getFileLastTime();
                        long secondTime = second.getFileLastTime();
                        return Long.compare(secondTime, firstTime);
                    } catch (Exception e) {
                        return 1;
                    }
                }
            });
        }
        // The cursor is closed only after every row is read, and the adapter is pointed at the
        // rebuilt list before it is notified.
        cursor.close();
        adapter.setItems(audioEntities);
        adapter.notifyDataSetChanged();
        // An empty result after filtering shows the placeholder instead of an empty list.
        if (audioEntities.size() > 0) {
            showList();
        } else {
            showEmptyView();
        }

    }

    public void convertFormat(AudioEntity entity, String type) {
        String filePath = entity.getFilePath();
        // The target format is one of the names from getSupportedFormats, as picked in
        // showFormatDialog.
        CommonUtil.convertAudioFormat(getActivity(), filePath, type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mp3Player != null) {
            // The player is released only here, so playback stays available across pause and
            // resume.
            mp3Player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses audio and clears the current entry's playing flag. If nothing
        // was ever selected, currentEntity is null, and the exception is caught so the pause still
        // happened.
        try {
            stopPlayback();
            for (Object obj : audioEntities) {
                if (obj instanceof AudioEntity) {
                    AudioEntity mEntity = (AudioEntity) obj;
                    if (mEntity.getFilePath().equals(currentEntity.getFilePath())) {
                        mEntity.setPlaying(false);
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
        // When visible, the list is reloaded from the media store on every resume so files added
        // or removed elsewhere show up. When hidden, the same pause-and-clear runs as in onPause.
        if (getUserVisibleHint()) {
            refreshList();
        } else {
            try {
                stopPlayback();
                for (Object obj : audioEntities) {
                    if (obj instanceof AudioEntity) {
                        AudioEntity mEntity = (AudioEntity) obj;
                        if (mEntity.getFilePath().equals(currentEntity.getFilePath())) {
                            mEntity.setPlaying(false);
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

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_format_conversion_multi;
    }

    public static Fragment newInstance(String type) {
        // String.valueOf turns a null type into the text "null", which matches none of the handled
        // type values.
        AudioDeal2Fragment newFragment = new AudioDeal2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", String.valueOf(type));
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * 展示 音频格式类型转换选择
     */
    public String showFormatDialog(AudioEntity audioEntity) {
        // The picker omits the file's own format, compared in upper case. For example an "mp3"
        // file is offered every supported format except "MP3".
        List<String> audioFormatsResult = CommonUtil.getSupportedFormats();
        String[] list = audioFormatsResult.toArray(new String[audioFormatsResult.size()]);
        String[] formatsList = null;
        List<String> formats = new ArrayList<>();
        for (int index = 0; index < list.length; index++) {
            String item = list[index];
            if (!item.equals(audioEntity.getType().toUpperCase())) {
                formats.add(item);
            }
        }

        formatsList = formats.toArray(new String[formats.size()]);
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getActivity());
        mAlertDialog.setTitle("请选择目标格式类型");
        final String[] finalFormatsList = formatsList;
        mAlertDialog.setItems(formatsList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the filtered array, so the chosen name maps directly to the format
                // passed to convertFormat.
                String targetFormat = finalFormatsList[which];
                convertFormat(audioEntity, targetFormat);
            }
        });
        mAlertDialog.show();

        // Always returns an empty string; the choice is delivered through the click listener, not
        // the return value.
        return "";
    }

    /**
     * 统一处理业务逻辑
     */
    public void handleOperation(String userPhone, AudioEntity entity, String type) {
        // All three branches follow one pattern. When ZZApplication.isReady is false, the
        // operation starts with no counting. Otherwise, the user's stored count is created if
        // missing, incremented, saved, and then checked.
        if ("0".equals(type)) {
            if (ZZApplication.isReady) {
                if (!dbCountHelper.hasCountRecord(userPhone)) {
                    dbCountHelper.insertDefaultCounts(userPhone);
                }
                String countOld = dbCountHelper.getAudioFormatCount(userPhone);
                // The count is stored as text. A stored value that is not a number makes parseInt
                // throw NumberFormatException before anything is saved.
                String count = String.valueOf(Integer.parseInt(countOld) + 1);
                String msg = "";

                // The new count is saved before the VIP check, so attempts that end at the VIP
                // dialog are counted too.
                dbCountHelper.setAudioFormatCount(userPhone, count);

                int countResult = Integer.parseInt(count);
                // The first two uses are free. For example, a stored "2" becomes "3", and from
                // then on vipState must be "1" (after trimming) to proceed.
                if (countResult > 2) {
                    if ("1".equals(settings.getString("vipState", "").trim())) {
                        showFormatDialog(entity);
                    } else {
                        msg = "开通VIP会员，解锁功能";
                        showVipDialog(msg);
                    }
                } else {
                    showFormatDialog(entity);
                }
            } else {
                showFormatDialog(entity);
            }
        } else if ("1".equals(type)) {
            // 音频裁剪
            if (ZZApplication.isReady) {
                if (!dbCountHelper.hasCountRecord(userPhone)) {
                    dbCountHelper.insertDefaultCounts(userPhone);
                }
                String countOld = dbCountHelper.getAudioCutCount(userPhone);
                String count = String.valueOf(Integer.parseInt(countOld) + 1);

                String msg = "";

                // Same counting rule as conversion, using the cut counter, so each operation type
                // has its own allowance of two uses.
                dbCountHelper.setAudioCutCount(userPhone, count);
                int countResult = Integer.parseInt(count);
                if (countResult > 2) {
                    if ("1".equals(settings.getString("vipState", "").trim())) {
                        CommonUtil.startAudioCut(getActivity(), entity.getFilePath());
                    } else {
                        msg = "开通VIP会员，解锁功能";
                        showVipDialog(msg);
                    }
                } else {
                    CommonUtil.startAudioCut(getActivity(), entity.getFilePath());
                }
            } else {
                CommonUtil.startAudioCut(getActivity(), entity.getFilePath());
            }

        } else if ("2".equals(type)) {
            // 音频转文字
            if (ZZApplication.isReady) {
                if (!dbCountHelper.hasCountRecord(userPhone)) {
                    dbCountHelper.insertDefaultCounts(userPhone);
                }
                String countOld = dbCountHelper.getAudioTxtCount(userPhone);
                String count = String.valueOf(Integer.parseInt(countOld) + 1);

                String msg = "";
                dbCountHelper.setAudioTxtCount(userPhone, count);
                int countResult = Integer.parseInt(count);
                if (countResult > 2) {
                    if ("1".equals(settings.getString("vipState", "").trim())) {
                        // Files whose measured size from FileSizeUtil with mode 3 is above 100 are
                        // refused with a toast, and any dialog shown through DialogMaker is
                        // dismissed.
                        double fileSize = FileSizeUtil.getFileSize(entity.getFilePath(), 3);
                        if (fileSize > 100) {
                            DialogMaker.dismissDialog();
                            Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                        } else {
                            CommonUtil.startAudioToText(getActivity(), entity.getFilePath());
                        }
                    } else {
                        msg = "开通VIP会员，解锁功能";
                        showVipDialog(msg);
                    }
                } else {
                    double fileSize = FileSizeUtil.getFileSize(entity.getFilePath(), 3);
                    if (fileSize > 100) {
                        DialogMaker.dismissDialog();
                        Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                    } else {
                        CommonUtil.startAudioToText(getActivity(), entity.getFilePath());
                    }
                }
            } else {
                double fileSize = FileSizeUtil.getFileSize(entity.getFilePath(), 3);
                if (fileSize > 100) {
                    DialogMaker.dismissDialog();
                    Toast.makeText(getActivity(), "超过文件大小限制", Toast.LENGTH_SHORT).show();
                } else {
                    CommonUtil.startAudioToText(getActivity(), entity.getFilePath());
                }
            }
        }
    }

    public void reload() {

        // Shows the list container before rebuilding, so the empty-state view only returns if
        // loadAudioFiles finds nothing.
        showList();
        refreshList();

    }

    public static SharedPreferencesSettings getSettings(AudioDeal2Fragment fragment) {
        // Static accessor used from the anonymous listener in initViews to read the fragment's
        // preferences.
        return fragment.settings;
    }

    public static ProgressDialog getProgressDialog(AudioDeal2Fragment fragment) {
        return fragment.progressDialog;
    }

    /* 访问应用程序所需的权限 */
    public void requestStoragePermission() {
        // Uses request code 1001, the same code as the per-row request in onConvert. Reload
        // happens only after a grant; a denial leaves the list empty until permission is granted
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0才用动态权限
            EasyPermission easyPermission = EasyPermission.build();
            easyPermission.setContext(getActivity());
            easyPermission.mRequestCode(1001);
            easyPermission.mPerms(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            );
            easyPermission.setAutoOpenAppDetails(true);
            easyPermission.mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.访问共享媒体库,以获取音频文件,需要使用存储权限;\n2.缺少权限或关闭权限,将影响功能的正常使用"));
            easyPermission.mResult(new EasyPermissionResult() {
                @Override
                public void onPermissionsAccess(int arg) {
                    super.onPermissionsAccess(arg);
                    reload();
                }

                @Override
                public void onPermissionsDismiss(int requestCode, @NonNull List<String> deniedPermissions) {
                    super.onPermissionsDismiss(requestCode, deniedPermissions);

                }
            });
            easyPermission.requestPermission();
        } else {
            reload();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can change before or after the fragment is resumed. Refreshing only when it
        // is also resumed avoids querying before the views and adapter exist, and onResume covers
        // the other order.
        if (isVisibleToUser && isResumed()) {
            refreshList();
        } else if (isVisibleToUser == false) {
            try {
                stopPlayback();
                for (Object obj : audioEntities) {
                    if (obj instanceof AudioEntity) {
                        AudioEntity mEntity = (AudioEntity) obj;
                        if (mEntity.getFilePath().equals(currentEntity.getFilePath())) {
                            mEntity.setPlaying(false);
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
     * 时长处理
     */
    public String formatDuration(long duration) {
        // The duration is in milliseconds. Minutes are padded to at least two digits, and seconds
        // come from the remainder padded to five digits, keeping the first two. For example 185000
        // ms gives minutes 3 → "03" and remainder 5000 → "05000" → "05", so the result is "03:05".
        long minutes = duration / 1000 / 60;
        String minutesVal = minutes + "";
        long sec = duration % (1000 * 60);
        String secVal = sec + "";
        // Only single-digit minutes get a leading zero; 120 minutes stays "120".
        if (minutesVal.length() < 2) {
            minutesVal = "0" + minutes;
        } else {
            minutesVal = minutes + "";
        }
        // Pads the millisecond remainder to five digits so its first two characters are whole
        // seconds. For example 500 ms becomes "00500", shown as "00".
        if (secVal.length() == 4) {
            secVal = "0" + sec;
        } else if (secVal.length() == 3) {
            secVal = "00" + sec;
        } else if (secVal.length() == 2) {
            secVal = "000" + sec;
        } else if (secVal.length() == 1) {
            secVal = "0000" + sec;
        }
        return minutesVal + ":" +secVal.trim().substring(0, 2);
    }

    public void refreshList() {
        // Clearing first keeps loadAudioFiles from appending duplicates to entries from an earlier
        // load.
        audioEntities.clear();
        loadAudioFiles();
    }

    /**
     * 暂停音频播放
     */
    public final void stopPlayback() {
        if (mp3Player != null) {
            // Pauses instead of stopping. Either way the player is only released in onDestroy.
            mp3Player.pause();
        }
    }

    /**
     * 停止播放音频
     */
    public void stopEntity(AudioEntity entity) {
        if (entity == null) {
            return;
        }
        // Records the entry before pausing so later handlers compare against it. This path does
        // not change any playing flag itself.
        currentEntity = entity;
        adapter.notifyDataSetChanged();
        try {
            stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放音频
     */
    public final void playPath(String path) {
        // No-op when the player has not been created yet, so a row click before initViews has no
        // effect.
        if (mp3Player != null) {
            mp3Player.playUrl(path);
        }
    }

}
