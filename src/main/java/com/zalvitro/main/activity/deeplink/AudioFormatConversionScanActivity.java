/*
 * Lists files found on external storage for the category named by the "type" extra, and lets the
 * user act on a row according to the "fromtype" extra: convert its audio format, open it for
 * cutting, or upload it for speech-to-text. onCreate picks root folders for the category and hands
 * them, with mhandler, to ScanMulThreadUtil. mhandler filters each reported entity into fileList,
 * notifies the adapter, and on completion shows either the empty view or the sort controls.
 * fileList is the one list that the adapter, the sort thread and the row buttons all read or
 * replace. Conversion runs FFmpeg on an RxJava io thread and opens ResultAudioActivity with the
 * output; Uri-backed entries are first copied into app storage. While ZZApplication.isReady is
 * true, a per-phone counter in DBCountHelper gates each action behind the vipState preference
 * after two uses.
 */
package com.zalvitro.main.activity.deeplink;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.blankj.utilcode.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.activity.realtime.AudioCutAct;
import com.zalvitro.audioedit.activity.realtime.ResultTextActivity;
import com.zalvitro.audioedit.activity.realtime.ResultAudioActivity;
import com.zalvitro.audioedit.util.CallbackAsyncTask;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.FileSizeUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.widgets.DialogMaker;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the sort-option bar and the back arrow, both registered in
 * onCreate; rows in the list use their own listeners set in the adapter's holder.
 */
public class AudioFormatConversionScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preference store read for userPhone (the counter key), vipState (the gate after the free
     * uses) and tokenid (the upload Authorization header); onCreate assigns it twice, and the
     * second instance is the one kept.
     */
    private SharedPreferencesSettings sps;//轻量级存储
    /**
     * Category code from the "type" extra: "1" to "10" and "101" to "107". It picks the title and
     * scan folders in onCreate, the row icon in setData and the tap action in doClick. It must be
     * present, since onCreate switches on it and a switch on a null String throws
     * NullPointerException.
     */
    private String type;
    /**
     * Action code from the "fromtype" extra: "0" format conversion, "1" cutting, "2"
     * speech-to-text upload. It labels each row's button and selects what that button's click
     * does; any other value leaves the layout's label and makes the click do nothing.
     */
    private String fromtype;
    private String name;
    private RecyclerView id_recyclerview;
    private RecyclerViewGridAdapter recyclerViewGridAdapter;
    /**
     * The one list behind the adapter. mhandler appends to it during the scan, the sort thread
     * reassigns it, and rows read it by position, so any change must be followed by the matching
     * adapter notification before the next bind.
     */
    private List<DeepLinkFileEntity> fileList = new ArrayList<>();
    private ImageView return_index;
    private TextView tv_title;
    /**
     * Empty-state view; its visibility is decided once, when the scan-complete message arrives.
     */
    private View v_empty;

    /**
     * Status text and progress bar, switched to the finished state by the scan-complete message.
     */
    private TextView tv_tips;
    private ProgressBar pb_tips;
    /**
     * Animated loading image, loaded by Glide in onCreate and hidden when the scan completes.
     */
    private ImageView loading_gif;

    /**
     * Sort bar, hidden in onCreate and revealed together with tv_option by the scan-complete
     * message; tapping it opens the sort dialog.
     */
    private LinearLayout ll_select_option;
    private TextView tv_option;
    /**
     * Keeps per-phone use counts for conversion, cutting and speech-to-text. They are read and
     * incremented on every row-button click while ZZApplication.isReady is true.
     */
    private DBCountHelper dbCountHelper;

    //通知UI刷新的handler
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Three message codes drive the screen: 1 offers one scanned entry, 3 ends the scan
            // and 4 follows a sort. The handler is given to ScanMulThreadUtil in onCreate and
            // posted to by the sort thread, so view updates happen here on the handler's thread.
            // Unknown codes fall to default and are ignored.
            switch (msg.what) {
                case 1:
                    // The entity travels in the message's Bundle under the key "obj". Both
                    // branches below apply the same name filters and differ only in how the size
                    // is measured.
                    DeepLinkFileEntity netFileBean = (DeepLinkFileEntity) msg.getData().getSerializable("obj");

                    // Entries flagged isAndroidDataSDK30File are sized by the entity's own
                    // getSize(), while all others are measured on disk with getFileSize on their
                    // filePath.
                    if (netFileBean.isAndroidDataSDK30File){
                        // An entry is kept only if its size is above zero, its name has no leading
                        // dot and the name contains none of the three marker substrings. For
                        // example, an empty file or a name like ".hidden.mp3" is dropped without
                        // any notification.
                        if (netFileBean.getSize() > 0 && !netFileBean.getFileName().startsWith(".") && !netFileBean.getFileName().contains("onlyformp3play") && !netFileBean.getFileName().contains("onlyformp4play") && !netFileBean.getFileName().contains("onlyForFilePlay")) {
                            fileList.add(netFileBean);
                            // The entry is added first and the notification sent second, so the
                            // inserted position equals size minus one; notifying before the add
                            // would point at a row that does not exist yet.
                            recyclerViewGridAdapter.notifyItemInserted(fileList.size() - 1);
                        }
                    }else {
                        File file = new File(netFileBean.getFilePath());
                        try {
                            // getFileSize yields 0 for a file that no longer exists or cannot be
                            // opened, so such entries fail the size test. The catch only logs
                            // anything else thrown by these checks.
                            if (getFileSize(file) > 0 && !netFileBean.getFileName().startsWith(".") && !netFileBean.getFileName().contains("onlyformp3play") && !netFileBean.getFileName().contains("onlyformp4play") && !netFileBean.getFileName().contains("onlyForFilePlay")) {
                                fileList.add(netFileBean);
                                recyclerViewGridAdapter.notifyItemInserted(fileList.size() - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // The list view, hidden in onCreate, becomes visible with the first accepted
                    // entry and stays hidden while every offered entry is filtered out.
                    if (fileList.size() > 0) {
                        id_recyclerview.setVisibility(View.VISIBLE);
                    } else {
                        id_recyclerview.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    // Scan finished: the empty view appears only if no entry passed the filter.
                    if (fileList.size() > 0) {
                        v_empty.setVisibility(View.GONE);
                    } else {
                        v_empty.setVisibility(View.VISIBLE);
                    }

                    loading_gif.setVisibility(View.GONE);
                    // The tips switch to the finished text in black, replacing the loading state
                    // set up in onCreate.
                    tv_tips.setText("处理完成");
                    tv_tips.setTextColor(Color.parseColor("#000000"));
                    pb_tips.setVisibility(View.GONE);

                    // The sorting controls appear only now, so the list is not reordered while
                    // case 1 may still be appending to it.
                    tv_option.setVisibility(View.VISIBLE);
                    ll_select_option.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    try {
                        // Closes the progress dialog opened by showOptionListDialog before the
                        // rebind. Any exception from the dismissal is only logged, so the refresh
                        // still happens.
                        DialogMaker.dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A full rebind is needed because the sort reassigned fileList and may have
                    // moved every entry, which single-item notifications cannot describe.
                    recyclerViewGridAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取指定文件大小
     */
    public long getFileSize(File file) {
        // Uses FileInputStream.available() on a freshly opened stream as the size. It returns 0
        // when the file does not exist or when an IOException is thrown.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_deeplink_file);
        ZZApplication.getInstance().addActivity(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
        StatusBarCompat.cancelLightStatusBar(this);
        sps = new SharedPreferencesSettings(this);
        dbCountHelper = new DBCountHelper(this);
        id_recyclerview = findViewById(R.id.id_recyclerview);
        ll_select_option = findViewById(R.id.ll_select_option);
        tv_option = findViewById(R.id.tv_option);
        ll_select_option.setOnClickListener(this);
        // The sort bar and its label start hidden; only the scan-complete message in mhandler
        // shows them.
        ll_select_option.setVisibility(View.GONE);
        tv_option.setVisibility(View.GONE);
        v_empty = findViewById(R.id.v_empty);
        // A span count of 1 makes the grid a single column of full-width rows, laid out
        // vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        id_recyclerview.setLayoutManager(gridLayoutManager);
        // The adapter is attached before the scan starts, so the insert notifications from
        // mhandler always have an adapter to reach.
        recyclerViewGridAdapter = new RecyclerViewGridAdapter(this);
        id_recyclerview.setAdapter(recyclerViewGridAdapter);

        tv_tips = findViewById(R.id.tv_tips);

        pb_tips = findViewById(R.id.pb_tips);
        // setProgressTintList needs API 21, hence the version check; older devices keep the
        // default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pb_tips.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        }
        loading_gif = findViewById(R.id.loading_gif);
        // Glide plays the animated loading drawable here, which stays on screen until the scan
        // completes.
        Glide.with(this).load(R.drawable.loading).into(loading_gif);
        // Hidden until mhandler accepts the first entry.
        id_recyclerview.setVisibility(View.GONE);
        // The extras are read before the scan starts and before any row is bound; setData and the
        // holder constructor read type and fromtype from these fields.
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        fromtype = getIntent().getStringExtra("fromtype");
        sps = new SharedPreferencesSettings(this);
        return_index = (ImageView) findViewById(R.id.return_index);
        return_index.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);

        // The scanner receives mhandler and this activity; the handler codes above are how the
        // code here consumes its results.
        ScanMulThreadUtil scanMulThreadUtil = new ScanMulThreadUtil(mhandler, AudioFormatConversionScanActivity.this);
        // Root of shared external storage. Cases 1 to 9 scan it whole; the other cases build
        // folder paths under it.
        File sdcardDir = Environment.getExternalStorageDirectory();

        // Every case sets the title, clears fileList, collects only folders that exist and starts
        // the scan with the same type code. A type not listed here sets no title and starts no
        // scan.
        switch (type) {
            //根据type,set界面title
            case "1":
                tv_title.setText("视频文件");
                fileList.clear();   //重新加载清除以前的数据//sdcard

                List<File> folderList = new ArrayList<File>();
                try {
                    // The root is added only if it exists; if it is missing, getFiles receives an
                    // empty folder list.
                    if (sdcardDir.exists()) {
                        folderList.add(sdcardDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cases 2 to 9 repeat this block with their own titles. After the title, the type
                // code passed here is all that tells them apart.
                scanMulThreadUtil.getFiles(folderList, type); // folderList是要扫描的目录，type是指扫描类型
                break;
            case "2":
                tv_title.setText("语音音频");
                fileList.clear();   //重新加载清除以前的数据//sdcard

                List<File> folderList3 = new ArrayList<File>();
                try {
                    if (sdcardDir.exists()) {
                        folderList3.add(sdcardDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(folderList3, type); // folderList3是要扫描的目录，type是指扫描类型
                break;
            case "3":
                tv_title.setText("Word文件");
                fileList.clear();   //重新加载清除以前的数据//sdcard

                List<File> folderList2 = new ArrayList<File>();
                try {
                    if (sdcardDir.exists()) {
                        folderList2.add(sdcardDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(folderList2, type); // folderList2是要扫描的目录，type是指扫描类型
                break;
            case "4":
                tv_title.setText("PDF文件");
                fileList.clear();   //重新加载清除以前的数据//sdcard

                List<File> folderList4 = new ArrayList<File>();
                try {
                    if (sdcardDir.exists()) {
                        folderList4.add(sdcardDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(folderList4, type); // folderList4是要扫描的目录，type是指扫描类型
                break;
            case "5":
                tv_title.setText("PPT文件");
                fileList.clear();   //重新加载清除以前的数据//sdcard

                List<File> folderList5 = new ArrayList<File>();
                try {
                    if (sdcardDir.exists()) {
                        folderList5.add(sdcardDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(folderList5, type); // folderList5是要扫描的目录，type是指扫描类型
                break;
            case "6":
                tv_title.setText("Excel文件");
                fileList.clear();   //重新加载清除以前的数据//sdcard

                List<File> folderList6 = new ArrayList<File>();
                try {
                    if (sdcardDir.exists()) {
                        folderList6.add(sdcardDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(folderList6, type); // folderList6是要扫描的目录，type是指扫描类型
                break;
            case "7":
                tv_title.setText("压缩文件");
                fileList.clear();   //重新加载清除以前的数据//sdcard


                List<File> folderList7 = new ArrayList<File>();
                try {
                    if (sdcardDir.exists()) {
                        folderList7.add(sdcardDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(folderList7, type); // folderList7是要扫描的目录，type是指扫描类型
                break;

            case "8":
                tv_title.setText("图片文件");
                fileList.clear();   //重新加载清除以前的数据//sdcard

                List<File> folderList8 = new ArrayList<File>();
                try {
                    if (sdcardDir.exists()) {
                        folderList8.add(sdcardDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(folderList8, type); // folderList8是要扫描的目录，type是指扫描类型
                break;
            case "9":
                tv_title.setText("文本文件");
                fileList.clear();   //重新加载清除以前的数据//sdcard

                List<File> folderList9 = new ArrayList<File>();
                try {
                    if (sdcardDir.exists()) {
                        folderList9.add(sdcardDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(folderList9, type); // folderList9是要扫描的目录，type是指扫描类型
                break;
            // Album images: a fixed set of named folders under the storage root is scanned instead
            // of the whole root. Each lookup has its own try, so one failing lookup does not stop
            // the rest.
            case "10":
                tv_title.setText("相册图片");
                fileList.clear();   //重新加载清除以前的数据//sdcard

                List<File> folderList10 = new ArrayList<File>();
                try {
                    // Each block rebuilds the path from the storage root. With root R, this one
                    // checks R/.File_Recycle, since File drops the trailing slash.
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10 +"/.File_Recycle/");
                    if (file1.exists()){
                        folderList10.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/Pictures/");
                    if (file1.exists()){
                        folderList10.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file2 = new File(path10+"/.vivocrash/");
                    if (file2.exists()){
                        folderList10.add(file2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file2 = new File(path10+"/.gallery_recycle/");
                    if (file2.exists()){
                        folderList10.add(file2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file3 = new File(path10+"/Picture/");
                    if (file3.exists()){
                        folderList10.add(file3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file2 = new File(path10+"/DCIM/");
                    if (file2.exists()){
                        folderList10.add(file2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/相机/");
                    if (file1.exists()){
                        folderList10.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Folders are passed in the order they were added; the list is empty if none of
                // them exists.
                scanMulThreadUtil.getFiles(folderList10, type); // folderList10是要扫描的目录，type是指扫描类型
                break;
            // The categories from 101 on scan chosen subfolders rather than whole roots, excluding
            // some by substrings of their absolute path.
            case "101":
                tv_title.setText("微信图片");
                fileList.clear();   //重新加载清除以前的数据//sdcard
                List<File> folderList105 = new ArrayList<File>();

                // Pictures is expanded one level down. Each subdirectory is added unless its
                // absolute path contains an excluded marker; plain files at that level are not
                // added.
                try {
                    String path100006 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path100006+"/Pictures/");
                    if (file1.exists() && file1.isDirectory()){
                        // listFiles returns null for an unreadable folder. The for-each then
                        // throws NullPointerException, which the catch absorbs, so this folder
                        // contributes nothing and the next blocks still run.
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                // The empty then-branch is the exclusion. The match is on the
                                // whole absolute path, so a marker anywhere in it excludes the
                                // subfolder. Because ".gs" is tested, paths containing ".gs_fs0"
                                // or ".gs_fs6" are already caught by it.
                                if (file2.getAbsolutePath().contains(".gs_fs0") || file2.getAbsolutePath().contains(".gs") || file2.getAbsolutePath().contains("QQ") || file2.getAbsolutePath().contains(".hwthumbnails") || file2.getAbsolutePath().contains(".gs_fs6") || file2.getAbsolutePath().contains(".thumbnails")){

                                }else {
                                    folderList105.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10005 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10005+"/DCIM/");
                    if (file1.exists() && file1.isDirectory()){
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                // DCIM subfolders are added except those whose path contains
                                // "Camera"; DCIM itself is not added whole in this case.
                                if (file2.getAbsolutePath().contains("Camera")){

                                }else {
                                    folderList105.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // These two app-specific folders are added whole, with no subfolder filter, when
                // they exist.
                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File file10 = new File(path+"/tencent/MicroMsg/");
                    if (file10.exists()){
                        folderList105.add(file10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File file10 = new File(path+"/Android/data/com.tencent.mm/");
                    if (file10.exists()){
                        folderList105.add(file10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The remaining folders are added whole when present, as in case 10.
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10 +"/.File_Recycle/");
                    if (file1.exists()){
                        folderList105.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file2 = new File(path10+"/.vivocrash/");
                    if (file2.exists()){
                        folderList105.add(file2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/相机/");
                    if (file1.exists()){
                        folderList105.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/截屏/");
                    if (file1.exists()){
                        folderList105.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(folderList105, type); // folderList105是要扫描的目录，type是指扫描类型
                break;
            // Same approach as case 101, with a different set of roots and exclusion markers.
            case "102":
                tv_title.setText("QQ图片");
                fileList.clear();   //重新加载清除以前的数据//sdcard
                List<File> folderList106 = new ArrayList<File>();

                try {
                    String path400 = Environment.getExternalStorageDirectory().getPath();
                    File file10 = new File(path400+"/Android/data/com.tencent.mobileqq/");
                    if (file10.exists()){
                        folderList106.add(file10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/tencent/");
                    // This folder is expanded one level, and each subdirectory is added unless its
                    // path contains one of the two markers tested below.
                    if (file1.exists() && file1.isDirectory()){
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                if (file2.getAbsolutePath().contains("tassistant") || file2.getAbsolutePath().contains("MicroMsg")){

                                }else {
                                    folderList106.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path300 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path300+"/Pictures/");
                    if (file1.exists() && file1.isDirectory()){
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                // This exclusion set differs from the Pictures filter in case 101
                                // in two of its markers, so each case keeps its own list.
                                if (file2.getAbsolutePath().contains(".gs_fs0") || file2.getAbsolutePath().contains(".gs") || file2.getAbsolutePath().contains("WeiXin") || file2.getAbsolutePath().contains("Screenshots") || file2.getAbsolutePath().contains(".hwthumbnails") || file2.getAbsolutePath().contains(".gs_fs6") || file2.getAbsolutePath().contains(".thumbnails")){

                                }else {
                                    folderList106.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/DCIM/");
                    if (file1.exists() && file1.isDirectory()){
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                if (file2.getAbsolutePath().contains("Camera")){

                                }else {
                                    folderList106.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10 +"/.File_Recycle/");
                    if (file1.exists()){
                        folderList106.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file2 = new File(path10+"/.vivocrash/");
                    if (file2.exists()){
                        folderList106.add(file2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/相机/");
                    if (file1.exists()){
                        folderList106.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/截屏/");
                    if (file1.exists()){
                        folderList106.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(folderList106, type); // folderList106是要扫描的目录，type是指扫描类型
                break;
            // Album videos: Download, Pictures and DCIM are added whole, along with the recycle
            // and camera folders, with no subfolder exclusions.
            case "103":
                tv_title.setText("相册视频");
                fileList.clear();   //重新加载清除以前的数据//sdcard

                List<File> folderList7007 = new ArrayList<File>();
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10 +"/Download/");
                    if (file1.exists()){
                        folderList7007.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/Pictures/");
                    if (file1.exists()){
                        folderList7007.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file2 = new File(path10+"/DCIM/");
                    if (file2.exists()){
                        folderList7007.add(file2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10 +"/.File_Recycle/");
                    if (file1.exists()){
                        folderList7007.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file2 = new File(path10+"/.gallery_recycle/");
                    if (file2.exists()){
                        folderList7007.add(file2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file2 = new File(path10+"/.vivocrash/");
                    if (file2.exists()){
                        folderList7007.add(file2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/相机/");
                    if (file1.exists()){
                        folderList7007.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/截屏/");
                    if (file1.exists()){
                        folderList7007.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(folderList7007, type); // folderList7007是要扫描的目录，type是指扫描类型
                break;
            // Unlike cases 101 and 102, this case first adds its whole folder under the storage
            // root, then adds filtered subfolders.
            case "104":
                tv_title.setText("微信视频");
                fileList.clear();   //重新加载清除以前的数据//sdcard
                List<File> folderList108 = new ArrayList<File>();


                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File file10 = new File(path+"/tencent/");
                    if (file10.exists()){
                        folderList108.add(file10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File file10 = new File(path+"/Android/data/com.tencent.mm/");
                    if (file10.exists()){
                        folderList108.add(file10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path600009 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path600009+"/Pictures/");
                    if (file1.exists() && file1.isDirectory()){
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                // A two-level test. A path matching one of the first four markers
                                // is still added when it also matches one of the last three, and a
                                // path matching none is added. For example, Pictures/Screenshots
                                // is skipped, while Pictures/.thumbnails matches none of the first
                                // four and is added by the else branch.
                                if (file2.getAbsolutePath().contains(".gs_fs0") || file2.getAbsolutePath().contains(".gs") || file2.getAbsolutePath().contains("QQ") || file2.getAbsolutePath().contains("Screenshots")){
                                    if (file2.getAbsolutePath().contains(".hwthumbnails") || file2.getAbsolutePath().contains(".gs_fs6") || file2.getAbsolutePath().contains(".thumbnails")){
                                        folderList108.add(file2);
                                    }
                                }else {
                                    folderList108.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/DCIM/");
                    if (file1.exists() && file1.isDirectory()){
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                if (file2.getAbsolutePath().contains("Camera")){

                                }else {
                                    folderList108.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10 +"/.File_Recycle/");
                    if (file1.exists()){
                        folderList108.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/.vivocrash/");
                    if (file1.exists()){
                        folderList108.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/相机/");
                    if (file1.exists()){
                        folderList108.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(folderList108, type); // folderList108是要扫描的目录，type是指扫描类型
                break;
            // Same layout as case 104, with the folders and markers for this category.
            case "105":
                tv_title.setText("QQ视频");
                fileList.clear();   //重新加载清除以前的数据//sdcard
                List<File> folderList109 = new ArrayList<File>();

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/tencent/");
                    if (file1.exists()){
                        folderList109.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path500 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path500+"/Android/data/com.tencent.mobileqq/");
                    if (file1.exists()){
                        folderList109.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path20001 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path20001+"/Pictures/");
                    if (file1.exists() && file1.isDirectory()){
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                if (file2.getAbsolutePath().contains(".gs_fs0") || file2.getAbsolutePath().contains(".gs") || file2.getAbsolutePath().contains("WeiXin") || file2.getAbsolutePath().contains("Screenshots") || file2.getAbsolutePath().contains(".hwthumbnails") || file2.getAbsolutePath().contains(".gs_fs6") || file2.getAbsolutePath().contains(".thumbnails")){

                                }else {
                                    folderList109.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/DCIM/");
                    if (file1.exists() && file1.isDirectory()){
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                // Here DCIM subfolders are excluded by either of two markers, not
                                // just "Camera".
                                if (file2.getAbsolutePath().contains("Camera") || file2.getAbsolutePath().contains("WeiXin")){

                                }else {
                                    folderList109.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10 +"/.File_Recycle/");
                    if (file1.exists()){
                        folderList109.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/.vivocrash/");
                    if (file1.exists()){
                        folderList109.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/相机/");
                    if (file1.exists()){
                        folderList109.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(folderList109, type); // folderList109是要扫描的目录，type是指扫描类型
                break;

            // Audio counterpart of case 104. The Pictures filter below tests only four markers, so
            // thumbnail folders there are added.
            case "106":
                tv_title.setText("微信音频");
                fileList.clear();   //重新加载清除以前的数据//sdcard

                List<File> folderList1110 = new ArrayList<File>();
                try {
                    String path400 = Environment.getExternalStorageDirectory().getPath();
                    File file10 = new File(path400+"/Android/data/com.tencent.mm/");
                    if (file10.exists()){
                        folderList1110.add(file10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/tencent/");
                    if (file1.exists()){
                        folderList1110.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path800007 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path800007+"/Pictures/");
                    if (file1.exists() && file1.isDirectory()){
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                // Only these four markers exclude a subfolder; any other directory
                                // under Pictures, including thumbnail folders, is scanned.
                                if (file2.getAbsolutePath().contains(".gs_fs0") || file2.getAbsolutePath().contains(".gs") || file2.getAbsolutePath().contains("QQ") || file2.getAbsolutePath().contains("Screenshots")){

                                }else {
                                    folderList1110.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/DCIM/");
                    if (file1.exists() && file1.isDirectory()){  
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                if (file2.getAbsolutePath().contains("Camera")){

                                }else {
                                    folderList1110.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10 +"/.File_Recycle/");
                    if (file1.exists()){
                        folderList1110.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/.vivocrash/");
                    if (file1.exists()){
                        folderList1110.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/相机/");
                    if (file1.exists()){
                        folderList1110.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(folderList1110, type); // folderList1110是要扫描的目录，type是指扫描类型
                break;
            // Mirror of case 106, using the other folders and markers for this category.
            case "107":
                tv_title.setText("QQ音频");
                fileList.clear();   //重新加载清除以前的数据//sdcard
                List<File> folderList11100 = new ArrayList<File>();

                try {
                    String path400 = Environment.getExternalStorageDirectory().getPath();
                    File file10 = new File(path400+"/tencent/");
                    if (file10.exists()){
                        folderList11100.add(file10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/Android/data/com.tencent.mobileqq/");
                    if (file1.exists()){
                        folderList11100.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path40000005 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path40000005+"/Pictures/");
                    if (file1.exists() && file1.isDirectory()){
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                if (file2.getAbsolutePath().contains(".gs_fs0") || file2.getAbsolutePath().contains(".gs") || file2.getAbsolutePath().contains("WeiXin") || file2.getAbsolutePath().contains("Screenshots")){

                                }else {
                                    folderList11100.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path40000005 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path40000005+"/DCIM/");
                    if (file1.exists() && file1.isDirectory()){
                        File[] files = file1.listFiles();
                        for (File file2:files){
                            if (file2.isDirectory()){
                                // Two markers exclude DCIM subfolders here, as in case 105.
                                if (file2.getAbsolutePath().contains("Camera") || file2.getAbsolutePath().contains("WeiXin")){

                                }else {
                                    folderList11100.add(file2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10 +"/.File_Recycle/");
                    if (file1.exists()){
                        folderList11100.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/.vivocrash/");
                    if (file1.exists()){
                        folderList11100.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path10 = Environment.getExternalStorageDirectory().getPath();
                    File file1 = new File(path10+"/相机/");
                    if (file1.exists()){
                        folderList11100.add(file1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(folderList11100, type); // folderList11100是要扫描的目录，type是指扫描类型
                break;
        }
    }


    public void updateSelectedShow() {

        for (DeepLinkFileEntity netFileBean : fileList) {
            if (netFileBean.isCheck) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered with this listener in onCreate arrive here. The sort bar
        // opens the sort dialog and the back arrow finishes the activity.
        switch (v.getId()) {
            case R.id.ll_select_option:
                showOptionListDialog();
                break;
            case R.id.return_index:
                finish();
                break;
            default:
                break;
        }
    }

    public void deleteSelectedFile() {
        new CallbackAsyncTask(AudioFormatConversionScanActivity.this, true) {
            @Override
            public void run() {
                for (Iterator<DeepLinkFileEntity> iterator = fileList.iterator(); iterator.hasNext(); ) {
                    DeepLinkFileEntity item = iterator.next();
                    if (item.isCheck) {
                        if (item.isAndroidDataSDK30File()){
                            DocumentfileUriAndroidDataUtils.deleteCurDocument(AudioFormatConversionScanActivity.this, item.getFileUri());
                            iterator.remove();
                        }else {
                            FileUtils.deleteFile(item.filePath);
                            iterator.remove();
                        }
                    }
                }
            }

            @Override
            public void OnPostExecute() {
                Toast.makeText(AudioFormatConversionScanActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                updateSelectedShow();
                recyclerViewGridAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * As an inner class, the adapter reads the activity's current fileList, type and fromtype
     * fields, so a list reassigned by the sort thread is picked up on the next rebind.
     */
    class RecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerViewGridAdapter.GridViewHolder> {
        private Context mContext;

        public RecyclerViewGridAdapter(Context context) {
            mContext = context;
        }

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.item_deeplink_files, null);
            return new GridViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            // The position indexes fileList directly, so the list and the notifications sent to
            // this adapter must agree on every index.
            holder.setData(fileList.get(position));
        }

        @Override
        public int getItemCount() {
            // The count follows the live list; the null check returns 0 if fileList were ever
            // null.
            return fileList != null ? fileList.size() : 0;
        }


        public class GridViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_icon;
            private ImageView icon_play;
            private ImageView checkbox;
            private TextView tv_name;

            private TextView tv_size;
            private Button btn_right_now_use;


            public GridViewHolder(View view) {
                super(view);
                iv_icon = view.findViewById(R.id.iv_icon);
                icon_play = view.findViewById(R.id.icon_play);
                checkbox = view.findViewById(R.id.checkbox);
                tv_name = view.findViewById(R.id.tv_name);
                tv_size = view.findViewById(R.id.tv_size);
                btn_right_now_use = view.findViewById(R.id.btn_right_now_use);
                // The label is set once per holder from fromtype, which does not change after
                // onCreate, so recycled holders keep the right label. Values other than "0", "1"
                // and "2" keep the layout's text.
                if ("0".equals(fromtype)){
                    btn_right_now_use.setText("转换");
                }else if ("1".equals(fromtype)){
                    btn_right_now_use.setText("裁剪");
                }else if ("2".equals(fromtype)){
                    btn_right_now_use.setText("转文字");
                }
            }

            /**
             * Every bind resets the check image, the texts and the icon, and installs fresh
             * listeners, so a recycled row never keeps a listener closed over its previous entity.
             */
            public void setData(DeepLinkFileEntity deepLinkFileEntity) {
                //根据选中状态设置checkbox图标
                if (deepLinkFileEntity.isCheck) {
                    // The checkbox image mirrors isCheck: rb_s when selected, rb_n otherwise. The
                    // checkbox click below reuses the same mapping.
                    checkbox.setImageResource(R.drawable.rb_s);
                } else {
                    checkbox.setImageResource(R.drawable.rb_n);
                }

                tv_name.setText(deepLinkFileEntity.getFileName());
                tv_size.setText(deepLinkFileEntity.getFileSize());

                // Icon choice by category. Video and picture categories load the file itself
                // through Glide, using getFileUri for Uri-backed entries and the path for the
                // others; document, archive and audio categories show a fixed icon.
                if ("1".equals(type)) {
                    if (deepLinkFileEntity.isAndroidDataSDK30File){
                        // error(ic_play) shows the play drawable if Glide cannot load a frame from
                        // the Uri; the path branch sets no error image.
                        Glide.with(AudioFormatConversionScanActivity.this).load(deepLinkFileEntity.getFileUri()).error(R.drawable.ic_play).into(iv_icon);
                    }else {
                        // Video paths are wrapped as file Uris, while picture categories pass the
                        // plain path string.
                        Glide.with(AudioFormatConversionScanActivity.this).load(Uri.fromFile(new File(deepLinkFileEntity.getFilePath()))).into(iv_icon);
                    }

                    // The play overlay is made visible for video categories, but its tap goes to
                    // doClick, which does nothing for them.
                    icon_play.setVisibility(View.VISIBLE);
                } else if ("2".equals(type)) {
                    // Audio category: a fixed voice icon plus the play overlay, whose tap opens
                    // the voice player dialog in doClick.
                    Glide.with(AudioFormatConversionScanActivity.this).load(R.mipmap.file_voice).into(iv_icon);
                    icon_play.setVisibility(View.VISIBLE);
                } else if ("3".equals(type)) {
                    Glide.with(AudioFormatConversionScanActivity.this).load(R.mipmap.file_docx).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("4".equals(type)) {
                    Glide.with(AudioFormatConversionScanActivity.this).load(R.mipmap.file_pdf).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("5".equals(type)) {
                    Glide.with(AudioFormatConversionScanActivity.this).load(R.mipmap.sobot_icon_file_ppt).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("6".equals(type)) {
                    Glide.with(AudioFormatConversionScanActivity.this).load(R.mipmap.file_xlsx).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("7".equals(type)) {
                    Glide.with(AudioFormatConversionScanActivity.this).load(R.mipmap.file_zip).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("8".equals(type)) {
                    if (deepLinkFileEntity.isAndroidDataSDK30File){
                        Glide.with(AudioFormatConversionScanActivity.this).load(deepLinkFileEntity.getFileUri()).into(iv_icon);
                    }else {
                        Glide.with(AudioFormatConversionScanActivity.this).load(deepLinkFileEntity.getFilePath()).into(iv_icon);
                    }
                    icon_play.setVisibility(View.GONE);
                } else if ("9".equals(type)) {
                    Glide.with(AudioFormatConversionScanActivity.this).load(R.mipmap.sobot_icon_file_txt).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("10".equals(type)) {
                    if (deepLinkFileEntity.isAndroidDataSDK30File){
                        Glide.with(AudioFormatConversionScanActivity.this).load(deepLinkFileEntity.getFileUri()).into(iv_icon);
                    }else {
                        Glide.with(AudioFormatConversionScanActivity.this).load(deepLinkFileEntity.getFilePath()).into(iv_icon);
                    }
                    icon_play.setVisibility(View.GONE);
                } else if ("101".equals(type)) {
                    if (deepLinkFileEntity.isAndroidDataSDK30File){
                        Glide.with(AudioFormatConversionScanActivity.this).load(deepLinkFileEntity.getFileUri()).into(iv_icon);
                    }else {
                        Glide.with(AudioFormatConversionScanActivity.this).load(deepLinkFileEntity.getFilePath()).into(iv_icon);
                    }
                    icon_play.setVisibility(View.GONE);
                } else if ("102".equals(type)) {
                    if (deepLinkFileEntity.isAndroidDataSDK30File){
                        Glide.with(AudioFormatConversionScanActivity.this).load(deepLinkFileEntity.getFileUri()).into(iv_icon);
                    }else {
                        Glide.with(AudioFormatConversionScanActivity.this).load(deepLinkFileEntity.getFilePath()).into(iv_icon);
                    }
                    icon_play.setVisibility(View.GONE);
                } else if ("103".equals(type)) {
                    if (deepLinkFileEntity.isAndroidDataSDK30File){
                        Glide.with(AudioFormatConversionScanActivity.this).load(deepLinkFileEntity.getFileUri()).error(R.drawable.ic_play).into(iv_icon);
                    }else {
                        Glide.with(AudioFormatConversionScanActivity.this).load(Uri.fromFile(new File(deepLinkFileEntity.getFilePath()))).into(iv_icon);
                    }
                    icon_play.setVisibility(View.VISIBLE);
                } else if ("104".equals(type)) {
                    if (deepLinkFileEntity.isAndroidDataSDK30File){
                        Glide.with(AudioFormatConversionScanActivity.this).load(deepLinkFileEntity.getFileUri()).error(R.drawable.ic_play).into(iv_icon);
                    }else {
                        Glide.with(AudioFormatConversionScanActivity.this).load(Uri.fromFile(new File(deepLinkFileEntity.getFilePath()))).into(iv_icon);
                    }
                    icon_play.setVisibility(View.VISIBLE);
                } else if ("105".equals(type)) {
                    if (deepLinkFileEntity.isAndroidDataSDK30File){
                        Glide.with(AudioFormatConversionScanActivity.this).load(deepLinkFileEntity.getFileUri()).error(R.drawable.ic_play).into(iv_icon);
                    }else {
                        Glide.with(AudioFormatConversionScanActivity.this).load(Uri.fromFile(new File(deepLinkFileEntity.getFilePath()))).into(iv_icon);
                    }
                } else if ("106".equals(type)) {
                    Glide.with(AudioFormatConversionScanActivity.this).load(R.mipmap.file_voice).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("107".equals(type)) {
                    Glide.with(AudioFormatConversionScanActivity.this).load(R.mipmap.file_voice).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                }

                // A tap on the play overlay delegates to doClick with the entity bound at this
                // position.
                icon_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //播放视频或者音频
                        doClick(deepLinkFileEntity);
                    }
                });

                btn_right_now_use.setOnClickListener(v -> {
                    // userPhone keys the counters; with no stored value, the empty string is used
                    // as the key.
                    String phone = sps.getString("userPhone", "");

                    if ("0".equals(fromtype)) {
                        // When ZZApplication.isReady is false, the action runs directly, with no
                        // count or VIP check.
                        if (ZZApplication.isReady) {
                            // A counter row is inserted for this phone when hasCountRecord reports
                            // none, before its count is read.
                            boolean count = dbCountHelper.hasCountRecord(phone);
                            if (!count) {
                                dbCountHelper.insertDefaultCounts(phone);
                            }
                            String audioFormatCount = dbCountHelper.getAudioFormatCount(phone);
                            // The stored count must be a decimal integer; otherwise parseInt
                            // throws NumberFormatException out of this click.
                            int i = Integer.parseInt(audioFormatCount);
                            i++;

                            String c = String.valueOf(i);

                            // The incremented count is saved before the check, so it rises even
                            // when the VIP dialog is shown instead of the action.
                            dbCountHelper.setAudioFormatCount(phone, c);

                            // Worked example: if the stored count is 0, clicks one and two give
                            // i=1 and i=2 and convert directly. Click three gives i=3, and from
                            // then on vipState must be "1".
                            if (i > 2) {
                                String vipstate = sps.getString("vipState", "");
                                // vipState is trimmed and compared with "1"; the empty default or
                                // any other value shows the VIP dialog.
                                if ("1".equals(vipstate.trim())) {
                                    // Opens the format picker; the string it returns is not used
                                    // here.
                                    chooseAudioFormatDialog(deepLinkFileEntity);
                                } else {
                                    //弹出对话框，开通vip
                                    showNormalDialog2("开通VIP会员，解锁功能");
                                }
                            } else {
                                chooseAudioFormatDialog(deepLinkFileEntity);
                            }
                        } else {
                            chooseAudioFormatDialog(deepLinkFileEntity);
                        }
                    } else if ("1".equals(fromtype)) {
                        if (ZZApplication.isReady) {
                            boolean count = dbCountHelper.hasCountRecord(phone);
                            if (!count) {
                                dbCountHelper.insertDefaultCounts(phone);
                            }
                            // Cutting keeps its own counter, so free uses of one action do not use
                            // up another's.
                            String audioCutCount = dbCountHelper.getAudioCutCount(phone);
                            int i = Integer.parseInt(audioCutCount);
                            i++;

                            String c = String.valueOf(i);

                            dbCountHelper.setAudioCutCount(phone, c);

                            if (i > 2) {
                                String vipstate = sps.getString("vipState", "");
                                if ("1".equals(vipstate.trim())) {
                                    //音频裁剪
                                    Intent intent = new Intent(AudioFormatConversionScanActivity.this, AudioCutAct.class);
                                    // AudioCutAct receives the entity's file path under
                                    // "audioFilePath"; there is no copy step here for Uri-backed
                                    // entries.
                                    intent.putExtra("audioFilePath", deepLinkFileEntity.getFilePath());
                                    startActivity(intent);
                                } else {
                                    //弹出对话框，开通vip
                                    showNormalDialog2("开通VIP会员，解锁功能");
                                }
                            } else {
                                //音频裁剪
                                Intent intent = new Intent(AudioFormatConversionScanActivity.this, AudioCutAct.class);
                                intent.putExtra("audioFilePath", deepLinkFileEntity.getFilePath());
                                startActivity(intent);
                            }
                        } else {
                            //音频裁剪
                            Intent intent = new Intent(AudioFormatConversionScanActivity.this, AudioCutAct.class);
                            intent.putExtra("audioFilePath", deepLinkFileEntity.getFilePath());
                            startActivity(intent);
                        }
                    } else if ("2".equals(fromtype)) {
                        if (ZZApplication.isReady) {
                            boolean count = dbCountHelper.hasCountRecord(phone);
                            if (!count) {
                                dbCountHelper.insertDefaultCounts(phone);
                            }
                            // Speech-to-text has a third counter with the same two-free-uses rule.
                            String audioTxtCount = dbCountHelper.getAudioTxtCount(phone);
                            int i = Integer.parseInt(audioTxtCount);
                            i++;

                            String c = String.valueOf(i);

                            dbCountHelper.setAudioTxtCount(phone, c);

                            if (i > 2) {
                                String vipstate = sps.getString("vipState", "");
                                if ("1".equals(vipstate.trim())) {
                                    // FileSizeUtil.getFileSize with unit code 3 returns the value
                                    // compared against 100. Above it, a toast is shown and no
                                    // upload starts.
                                    double fileOrFilesSize = FileSizeUtil.getFileSize(deepLinkFileEntity.getFilePath(), 3);
                                    if (fileOrFilesSize > 100) {
                                        // dismissDialog closes any progress dialog still open
                                        // before the limit toast.
                                        DialogMaker.dismissDialog();
                                        Toast.makeText(AudioFormatConversionScanActivity.this, "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The progress dialog opened here is closed by the success
                                        // or failure callback of startUploadImageFile, and its
                                        // text is updated by the upload progress callback.
                                        DialogMaker.showCancelableProgress(AudioFormatConversionScanActivity.this, "处理中...", false);
                                        startUploadImageFile(deepLinkFileEntity.getFilePath());
                                    }
                                } else {
                                    //弹出对话框，开通vip
                                    showNormalDialog2("开通VIP会员，解锁功能");
                                }
                            } else {
                                double fileOrFilesSize = FileSizeUtil.getFileSize(deepLinkFileEntity.getFilePath(), 3);
                                if (fileOrFilesSize > 100) {
                                    DialogMaker.dismissDialog();
                                    Toast.makeText(AudioFormatConversionScanActivity.this, "超过文件大小限制", Toast.LENGTH_SHORT).show();
                                } else {
                                    DialogMaker.showCancelableProgress(AudioFormatConversionScanActivity.this, "处理中...", false);
                                    startUploadImageFile(deepLinkFileEntity.getFilePath());
                                }
                            }
                        } else {
                            double fileOrFilesSize = FileSizeUtil.getFileSize(deepLinkFileEntity.getFilePath(), 3);
                            if (fileOrFilesSize > 100) {
                                DialogMaker.dismissDialog();
                                Toast.makeText(AudioFormatConversionScanActivity.this, "超过文件大小限制", Toast.LENGTH_SHORT).show();
                            } else {
                                DialogMaker.showCancelableProgress(AudioFormatConversionScanActivity.this, "处理中...", false);
                                startUploadImageFile(deepLinkFileEntity.getFilePath());
                            }
                        }
                    }
                });

                // Toggles isCheck and redraws only this row's checkbox image, without an adapter
                // notification.
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deepLinkFileEntity.isCheck()) {
                            deepLinkFileEntity.setCheck(false);
                        } else {
                            deepLinkFileEntity.setCheck(true);
                        }

                        if (deepLinkFileEntity.isCheck) {
                            checkbox.setImageResource(R.drawable.rb_s);
                        } else {
                            checkbox.setImageResource(R.drawable.rb_n);
                        }

                        updateSelectedShow();
                    }
                });

            }

            //播放视频或音频
            public void doClick(DeepLinkFileEntity deepLinkFileEntity) {
                // Only audio categories act on a tap. Case 2 has no break, so it falls through to
                // the player dialog shared with 106 and 107. Every other listed category, and any
                // unlisted type, does nothing.
                switch (type) {
                    case "1":
                        //视频
                        break;
                    case "2":
                        //语音
                    case "106":
                        //微信
                    case "107":
                        //QQ
                        new DeepLinkVoicePlayerDialog(AudioFormatConversionScanActivity.this, deepLinkFileEntity).showDialog();
                        break;
                    case "3":
                        //word
                        break;
                    case "4":
                        //pdf
                        break;
                    case "5":
                        //ppt
                        break;
                    case "6":
                        //excel
                        break;
                    case "7":
                        //压缩
                        break;
                    case "8":
                        //图片
                        break;
                    case "9":
                        //txt
                        break;
                    case "10":
                    case "101":
                    case "102":
                    case "103":
                    case "104":
                        break;
                }
            }

        }
    }


    /**
     * 弹出对话框
     *
     * @param message 对话框内容
     */
    private void showNormalDialog2(final String message) {
        // Builds a non-cancelable prompt, so the back key and taps outside it do not close it;
        // only the two buttons do.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(
                AudioFormatConversionScanActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(message);
        normalDialog.setCancelable(false);
        // The positive button opens VipPayActivity and dismisses the prompt.
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //购买会员界面
                        Intent i = new Intent(AudioFormatConversionScanActivity.this, VipPayActivity.class);
                        startActivity(i);
                        dialog.dismiss();
                    }
                });
        // The negative button has an empty listener; AlertDialog dismisses itself after a button
        // click, so this still closes the prompt.
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * @return 是否是vip用户
     */
    public boolean isVip() {
        String string = sps.getString("vipState", "");
        if (TextUtils.isEmpty(string)) {
            string = "0";
        }

        return !"0".equals(string);
    }


    //排序的的功能实现
    private void showOptionListDialog() {
        // Menu indexes map to the sorts in the worker thread: 0 and 1 sort by modification time
        // with flags false and true, and 2 and 3 sort by size with flags true and false. This
        // matches the labels' order: recent to old, old to recent, large to small, small to large.
        final String[] items = {"按时间近到远", "按时间远到近", "按文件大到小", "按文件小到大"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(AudioFormatConversionScanActivity.this);
        listDialog.setTitle("选择排序方式:");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The chosen label is shown in tv_option before sorting starts.
                tv_option.setText(items[which]);
                try {
                    // This progress dialog stays open until code 4 in mhandler dismisses it after
                    // the sort.
                    DialogMaker.showCancelableProgress(AudioFormatConversionScanActivity.this, getString(R.string.sort_load), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sorting runs on a new thread, off the main thread; its result is handed back
                // only through mhandler.
                new Thread(new Runnable() {
                    public void run() {
                        // which is effectively final, so the anonymous Runnable can capture it.
                        switch (which) {
                            case 0:
                                fileList = DeepLinkFileUtils.filterSortFileByLastModifiedTime(fileList, false);
                                break;
                            case 1:
                                fileList = DeepLinkFileUtils.filterSortFileByLastModifiedTime(fileList, true);
                                break;
                            case 2:
                                fileList = DeepLinkFileUtils.filterSortFileBySize(fileList, true);
                                break;
                            case 3:
                                fileList = DeepLinkFileUtils.filterSortFileBySize(fileList, false);
                                break;
                        }

                        //更新数据
                        Message message = Message.obtain();
                        message.what = 4;
                        mhandler.sendMessage(message);

                    }
                }).start();
            }
        });

        listDialog.show();
    }

    /**
     * Uploads the file for speech recognition and, on a successful reply, opens ResultTextActivity
     * with the path and the recognized text. Both callbacks dismiss the progress dialog opened by
     * the caller.
     */
    public void startUploadImageFile(final String filePath) {
        Log.e("xxx", "UploadImageFile-filePath-->" + filePath);
        RequestParams params = new RequestParams();
        // The file goes in a multipart body field named "file", and the stored tokenid, or an
        // empty string, is sent as the Authorization header.
        params.addBodyParameter("file", new File(filePath));
        params.setHeader("Authorization", sps.getString("tokenid", ""));
        HttpUtils http = new HttpUtils(360000);
        http.send(HttpRequest.HttpMethod.POST,
                "http://audio-api.example:8099/video/flashRecognizer2",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // arg0.result holds the response body text that is parsed below.
                        String s = arg0.result;
                        //s是返回的信息
                        DialogMaker.dismissDialog();
                        try {
                            // Expected reply: a JSON object with an int code and a string message;
                            // on 200, data holds JSON text that is parsed again. E.g.
                            // {"code":200,"message":"ok","data":"{\"flash_result\":[{\"text\":\"hi\"}]}"}
                            // opens the result screen with audioText "hi".
                            JSONObject stateJson = new JSONObject(s);
                            int codex = stateJson.getInt("code");
                            String message = stateJson.getString("message");
                            if (codex == 200) {
                                // getString also returns a nested object as its JSON text, so data
                                // may be either a string or an object and still parse on the next
                                // line.
                                String data = stateJson.getString("data");
                                JSONObject js_data = new JSONObject(data);
                                if (js_data.has("flash_result")) {
                                    JSONArray flash_result = js_data.getJSONArray("flash_result");
                                    // Only the first result's text is used. An empty flash_result
                                    // array throws here and ends in the failure toast below.
                                    JSONObject asr_result = flash_result.getJSONObject(0);
                                    String asrText = asr_result.getString("text");

                                    //跳转语音识别结果
                                    Intent intent = new Intent(AudioFormatConversionScanActivity.this, ResultTextActivity.class);
                                    intent.putExtra("audioFilePath", filePath);
                                    intent.putExtra("audioText", asrText);
                                    startActivity(intent);
                                } else {
                                    //跳转语音识别结果
                                    Intent intent = new Intent(AudioFormatConversionScanActivity.this, ResultTextActivity.class);
                                    // Without flash_result, the result screen still opens, with
                                    // empty text.
                                    intent.putExtra("audioFilePath", filePath);
                                    intent.putExtra("audioText", "");
                                    startActivity(intent);
                                }
                            } else {
                                // Any code other than 200 shows the server's message as a toast.
                                DialogMaker.dismissDialog();
                                Toast.makeText(AudioFormatConversionScanActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Non-JSON bodies, missing keys and wrong value types all end here
                            // with a generic failure toast.
                            e.printStackTrace();
                            DialogMaker.dismissDialog();
                            Toast.makeText(AudioFormatConversionScanActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String s) {
                        DialogMaker.dismissDialog();
                        // The failure string passed to onFailure is shown as it is.
                        Toast.makeText(AudioFormatConversionScanActivity.this, s, Toast.LENGTH_SHORT).show();
                        Log.e("xxx", "NativeMp3SelectActivity.startUploadImageFile.onFailure s" + s);
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Percentage of bytes sent; e.g. current 512 of total 2048 gives 25. The
                        // message is updated only for values above 0.
                        int mProgress = (int) ((float) current / (float) total * 100);
                        if (mProgress > 0) {
                            DialogMaker.updateMessage("处理中.." + mProgress + "%");
                            Log.e("xxx", "current/total=" + current + "/"
                                    + total);
                        }
                    }

                });
    }

    /**
     * 选择转换的音频格式类型
     */
    public String chooseAudioFormatDialog(DeepLinkFileEntity audioEntity) {
        // Shows a list of target formats and returns "" at once; the chosen format is acted on
        // inside the item callback, not through the return value.
        List<String> supportAudioFormat = CommonUtil.getSupportedFormats();
        String[] typeArr_ = new String[supportAudioFormat.size()];
        supportAudioFormat.toArray(typeArr_);

        //取源文件扩展名，排除与其相同的格式
        String[] s1 = audioEntity.getFilePath().split("\\.");
        // The extension is the text after the last dot of the whole path; a path with no dot
        // yields the whole path, which matches no format.
        String s = s1[s1.length - 1];
        List<String> typeArr__=new ArrayList<String>();

        for (int i = 0; i < typeArr_.length; i++) {
            // The extension is upper-cased and compared exactly, so for song.mp3 the entry "MP3"
            // is dropped only if getSupportedFormats spells it in upper case; other spellings stay
            // in the list.
            if(!typeArr_[i].equals(s.toLowerCase().toUpperCase())){
                typeArr__.add(typeArr_[i]);
            }
        }
        String[] typeArr=new String[typeArr__.size()];
        typeArr__.toArray(typeArr);


        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("请选择目标格式类型");
        builder.setItems(typeArr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This local type is the chosen format, and it shadows the category field of the
                // same name.
                String type = typeArr[which];
                // Uri-backed entries are copied into app storage before converting; others are
                // converted directly from their path.
                if (audioEntity.isAndroidDataSDK30File()){
                    audioFormatConversionBefore(audioEntity, type);
                }else {
                    audioFormatConversion(audioEntity.getFilePath(), type);
                }
            }
        });
        builder.show();
        return "";
    }

    /**
     * Path of the last copy made by audioFormatConversionBefore, empty until then. onNext compares
     * the converted input with it to decide whether to delete that input, so it must be set before
     * conversion starts.
     */
    String newfilePath="";
    /**
     * 1.复制文件到沙盒目录下
     * 2.进行音频格式转换
     *
     * @param type mp3等类型
     */
    public void audioFormatConversionBefore(DeepLinkFileEntity deepLinkFileEntity,String type) {
        // The copy is made in run(), and conversion starts from OnPostExecute, so it reads the
        // newfilePath that run() just set.
        new CallbackAsyncTask(AudioFormatConversionScanActivity.this, false) {
            @Override
            public void run() {
                String originalPath = deepLinkFileEntity.getFilePath();
                // s1 is the extension with its dot, taken from the last dot of the full path. A
                // path without a dot makes lastIndexOf return -1 and substring throw.
                String s1 = originalPath.substring(originalPath.lastIndexOf("."));
                File sdFile = new File(originalPath);
                String newFileName = sdFile.getName();
                String[] split = newFileName.split("\\.");
                String s2 = split[split.length - 1];
                // Trace: for /x/voice.m4a, s1 is ".m4a" and s2 is "m4a", so the replace gives
                // voice.m4a again and the copy keeps the source name.
                newFileName = newFileName.replace(s2, s1.substring(1));
                // The copy lands in this app's external Downloads files directory, and its path
                // overwrites the shared newfilePath field.
                newfilePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + newFileName;
                // The contents are streamed from the entity's Uri to that path by
                // DocumentfileUriAndroidDataUtils.
                DocumentfileUriAndroidDataUtils.copyFile2SDFromUri(AudioFormatConversionScanActivity.this,deepLinkFileEntity.getFileUri(), newfilePath);
            }

            @Override
            public void OnPostExecute() {
                audioFormatConversion(newfilePath, type);
            }
        }.execute();
    }


    /**
     * 进行音频格式转换
     *
     * @param filePath  原始文件的路径
     * @param type      mp3等类型
     */
    public void audioFormatConversion(String filePath,String type) {
        Log.e("xxx", "audioFormatConversion/..type===>"+type);
        File tmpFile = new File(filePath);
        // The String overload only wraps the path in a File and delegates.
        audioFormatConversion(tmpFile,type);
    }

    /**
     * 进行音频格式转换
     *
     * @param tmpFile   参考音频文件
     * @param type      mp3等类型
     */
    public void audioFormatConversion(File tmpFile,String type) {
        try {
            // The progress dialog opened here is closed in onNext or onError.
            DialogMaker.showProgress(AudioFormatConversionScanActivity.this,"转换中...(时间可能较长，请耐心等待)");

            // The output path is computed on the calling thread, before the work is scheduled.
            final File finalFile = getConvertedFile(AudioFormatConversionScanActivity.this, tmpFile,type);
            // just(1) only triggers the map, and its value is ignored. The FFmpeg call runs on
            // Schedulers.io(), and the results are observed on the main thread.
            Observable.just(1).map(new Function<Integer, String>() {
                @Override
                public String apply(Integer integer) throws Exception {
                    int rc;
                    if ("amr".equals(type.toLowerCase())) {
                        // AMR output is forced to 8000 Hz, a 12.2k bitrate and one channel; for
                        // other formats FFmpeg chooses a codec from the output extension. -y
                        // overwrites an existing output file.
                        rc = FFmpeg.execute(new String[]{"-y", "-i", tmpFile.getPath(), "-ar", "8000", "-ab", "12.2k", "-ac", "1", finalFile.getPath()});
                    } else {
                        rc = FFmpeg.execute(new String[]{"-y", "-i", tmpFile.getPath(),finalFile.getPath()});
                    }

                    // A non-zero FFmpeg return code becomes an exception, which reaches onError
                    // and shows its message as a toast.
                    if (rc != 0) {
                        throw new Exception("转换失败");
                    }
                    return finalFile.getAbsolutePath();
                }
            }).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String s) {
                            DialogMaker.dismissDialog();
                            // The input is deleted only when it is the copy from
                            // audioFormatConversionBefore. A source converted from its own path is
                            // left in place unless that path equals newfilePath.
                            if (tmpFile.getPath().equals(newfilePath)) deleteTmpFile(tmpFile);


                            Intent intent = new Intent(AudioFormatConversionScanActivity.this, ResultAudioActivity.class);
                            // ResultAudioActivity gets the converted file's absolute path under
                            // "audioFilePath".
                            intent.putExtra("audioFilePath", s);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(Throwable e) {
                            DialogMaker.dismissDialog();
                            // Shows the exception message, such as the one thrown for a non-zero
                            // return code.
                            Toast.makeText(AudioFormatConversionScanActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            // Catches failures during setup, for instance from getConvertedFile, before anything
            // is scheduled; errors in the FFmpeg step go to onError instead.
            Toast.makeText(AudioFormatConversionScanActivity.this, "请重试一次", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void deleteTmpFile(File tmpFile) {
        // File.delete() reports failure by returning false, which is ignored here; the catch
        // covers exceptions such as SecurityException.
        try {
            //删除.缓存文件
            tmpFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a source file and a format to an output File in the app's external files directory
     * named by ZZApplication.wavFileName, keeping the base name with the lower-cased format as the
     * extension.
     */
    private static File getConvertedFile(Context context, File originalFile, String type) {
        String[] split = originalFile.getPath().split("\\.");
        String voiceFormat_ = split[split.length - 1];
        String audioWavPath = originalFile.getPath().replace(voiceFormat_, type.toLowerCase());
        // The base name is the path up to its last dot; e.g. /a/b/song.flac with type "MP3" gives
        // /a/b/song.mp3. A path with no dot makes lastIndexOf return -1 and substring throw.
        audioWavPath = originalFile.getPath().substring(0, originalFile.getPath().lastIndexOf(".")) + "." + type.toLowerCase();
        File file = new File(audioWavPath);
        String filename = file.getName();
        // Only the file name is kept, so sources with the same base name from different folders
        // map to the same output, which FFmpeg's -y then overwrites.
        String opPath = context.getExternalFilesDir(ZZApplication.wavFileName).getAbsolutePath()+"/"+filename;
        return new File(opPath);
    }
}
