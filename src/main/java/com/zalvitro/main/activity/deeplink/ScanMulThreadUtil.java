/*
 * Walks directory trees on background threads, tests each regular file against a numeric type code
 * with findSingleFileUpdateUi, and posts every match to the Handler as a what=1 Message whose
 * Bundle holds the entity under "obj". When a walk ends, a what=3 Message follows. getFiles
 * recurses depth-first on one new thread. getFilesNew uses a single-thread coordinator that
 * expands the given entries one level, then lets a fixed pool of workers drain the shared
 * ConcurrentLinkedQueue of subdirectories. Paths that isAndroidData accepts on Android 11 and
 * above are handed to DocumentfileUriAndroidDataUtils as a Uri instead of being listed as Files,
 * and getSystemPhotoList reads MediaStore images directly.
 */
package com.zalvitro.main.activity.deeplink;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.blankj.utilcode.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 搜索文件的工具函数集合类
 */
public class ScanMulThreadUtil {
    /**
     * Receives every match (what=1) and every end-of-search signal (what=3); the what=1 posts are
     * guarded against null, the what=3 posts are not.
     */
    private Handler mHandler;
    /**
     * One queue per instance, created in the constructor and shared by every worker of every
     * getFilesNew call on this instance; a directory is matched with the type of whichever worker
     * polls it.
     */
    private ConcurrentLinkedQueue<File> mFileConcurrentLinkedQueue;
    List<Runnable> runnableList = new ArrayList<>();
    /**
     * Pattern used by getFileLastModifiedTime, with 24-hour hours and seconds.
     */
    private static final String mformatType = "yyyy-MM-dd HH:mm:ss";

    /**
     * Needed for the isGrant check and for the Uri-based traversal of Android data paths.
     */
    private Context mContext;

    public ScanMulThreadUtil(Handler mHandler, Context context) {
        this.mHandler = mHandler;
        this.mContext = context;
        mFileConcurrentLinkedQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * 开启线程遍历文件夹
     *
     * @param dirfiles 遍历到的文件夹
     */
    public void getFiles(List<File> dirfiles, final String type) {
        // A new thread per call, so the method returns at once and results arrive only through
        // mHandler on the Handler's own looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File file : dirfiles) {
                    // The Android data test runs on each top-level entry here, and
                    // listFilesInDirWithFilterNew repeats it for nested directories.
                    if (DocumentfileUriAndroidDataUtils.isAndroidData(file.getAbsolutePath())) {
                        if (DocumentfileUriAndroidDataUtils.isMoreThanAndroid11()) {
                            if (DocumentfileUriAndroidDataUtils.isGrant(mContext)) {
                                Uri pathuri = DocumentfileUriAndroidDataUtils.pathToUri(file.getAbsolutePath());
                                if (Build.VERSION.SDK_INT >= 21) {
                                    // The traversal receives mHandler and type, so matches under
                                    // this path are reported through its code rather than through
                                    // findSingleFileUpdateUi.
                                    DocumentfileUriAndroidDataUtils.traverseDirectoryEntries(mContext, pathuri, mHandler, type);
                                }
                            }
                            // On Android 11 and above the File walk is skipped for this entry
                            // whether or not isGrant succeeded, so without a grant the folder
                            // yields no results at all.
                            continue;
                        }
                    }
                    ScanMulThreadUtil.this.listFilesInDirWithFilterNew(file, type);
                }
                // Sent once, after every top-level entry has been handled.
                Message message = Message.obtain();
                message.what = 3;//用于文件搜索完毕
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Depth-first recursion: each subdirectory is walked fully before its later siblings, so stack
     * depth grows with nesting depth. Matches are reported as Messages while walking.
     */
    private List<File> listFilesInDirWithFilterNew(File file, final String type) {
        List<File> lResult = new ArrayList<>();
        if (DocumentfileUriAndroidDataUtils.isAndroidData(file.getAbsolutePath())) {
            if (DocumentfileUriAndroidDataUtils.isMoreThanAndroid11()) {
                if (DocumentfileUriAndroidDataUtils.isGrant(mContext)) {
                    Uri pathuri = DocumentfileUriAndroidDataUtils.pathToUri(file.getAbsolutePath());
                    if (Build.VERSION.SDK_INT >= 21) {
                        DocumentfileUriAndroidDataUtils.traverseDirectoryEntries(mContext, pathuri, mHandler, type);
                    }
                }

                return new ArrayList<>();
            }
        }
        // On Android 11 and above an obb path returns an empty list with no traversal and no Uri
        // fallback.
        if (DocumentfileUriAndroidDataUtils.isAndroidObb(file.getAbsolutePath())) {
            if (DocumentfileUriAndroidDataUtils.isMoreThanAndroid11()) {

                return new ArrayList<>();
            }
        }
        // Only an existing directory is listed; a regular file passed in directly produces no
        // Message here, unlike getFilesNew, which matches top-level files.
        final boolean rightDir = file != null && FileUtils.isDir(file);
        if (rightDir) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read, and an empty array when it
            // has no entries; both end this level quietly.
            if (files != null && files.length != 0) {
                for (File file1 : files) {
                    if (file1.isDirectory()) {
                        lResult.addAll(listFilesInDirWithFilterNew(file1, type));
                    } else {
                        // Each file is tested against the same type code passed down from
                        // getFiles; null means no match and nothing is posted.
                        DeepLinkFileEntity entity = findSingleFileUpdateUi(file1, type);
                        if (mHandler != null && entity != null) {
                            Message message = Message.obtain();
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("obj", entity);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                    }
                }
            }
        }
        return lResult;
    }

    /**
     * 采用ConcurrentLinkedQueue进行文件搜索
     *
     * @param list 遍历到的文件夹
     */
    public void getFilesNew(List<File> list, final String type) {

        // The coordinator runs on its own executor, so the caller is not blocked; shutdown below
        // lets this one task finish and then releases its thread.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(new Runnable() {
            @Override
            public void run() {
                List<Runnable> listRunnable = new ArrayList<>();

                // Each entry is handled by kind: a directory is expanded one level, a regular file
                // is matched at once, and a null entry is skipped.
                for (File file : list) {
                    if (file != null && file.isDirectory()) {
                        File[] files = file.listFiles();
                        // An unreadable directory is skipped instead of aborting the whole list.
                        if (files == null) continue;
                        for (File file1 : files) {
                            if (file1.isDirectory()) {
                                // Each first-level subdirectory is queued and gets one worker.
                                // Example: a root with 3 subdirectories and 2 files posts the 2
                                // matches here, queues 3 directories and creates 3 runnables;
                                // because they share one queue, any worker may end up walking any
                                // of those directories.
                                mFileConcurrentLinkedQueue.offer(file1);
                                listRunnable.add(new Runnable() {
                                    @Override
                                    public void run() {
                                        listFilesInDirWithFilter(type);
                                    }
                                });
                            } else {
                                // Files directly inside a listed directory are matched on the
                                // coordinator thread before any worker starts.
                                DeepLinkFileEntity entity = findSingleFileUpdateUi(file1, type);
                                if (mHandler != null && entity != null) {
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("obj", entity);
                                    message.setData(bundle);
                                    mHandler.sendMessage(message);
                                }
                            }
                        }
                    } else if (file != null) {
                        // A top-level entry that is a regular file is matched directly.
                        DeepLinkFileEntity entity = findSingleFileUpdateUi(file, type);
                        if (mHandler != null && entity != null) {
                            Message message = Message.obtain();
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("obj", entity);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }

                    }

                }

                // The pool is sized to the processor count, so with 8 processors and 3 runnables
                // only 3 workers run; with more runnables than processors, the extra tasks wait in
                // the pool's queue.
                ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
                for (Runnable runnable : listRunnable) {
                    service.submit(runnable);
                }
                // shutdown must come before the wait, because isTerminated only turns true once
                // shutdown has been called and every submitted runnable has returned. With no
                // subdirectories, the list is empty and the pool terminates at once.
                service.shutdown();

                // 等待所有子目录搜索任务结束
                while (true) {
                    if (service.isTerminated()) {
                        break;
                    }
                }

                // Posted only after every worker has finished, so receivers can treat what=3 as
                // the end of this search.
                Message message = Message.obtain();
                message.what = 3;//用于文件搜索完毕
                mHandler.sendMessage(message);
            }
        });
        service.shutdown();

    }

    /**
     * Breadth-first drain: poll a directory, queue its subdirectories at the tail, and match its
     * files, until this worker sees the queue empty.
     */
    private void listFilesInDirWithFilter(String type) {
        while (!mFileConcurrentLinkedQueue.isEmpty()) {
            File pollDir = mFileConcurrentLinkedQueue.poll();
            // Another worker can take the last directory between isEmpty and poll, so poll may
            // return null; the loop then rechecks emptiness.
            if (pollDir == null) continue;
            File[] files = pollDir.listFiles();
            // A directory that cannot be listed is dropped and the worker moves on to the next
            // queued one.
            if (files == null) continue;
            for (File file : files) {
                if (file.isDirectory()) {
                    mFileConcurrentLinkedQueue.offer(file);
                } else {
                    DeepLinkFileEntity entity = findSingleFileUpdateUi(file, type);
                    if (mHandler != null && entity != null) {
                        Message message = Message.obtain();
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("obj", entity);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                }
            }

        }
    }


    /**
     * 单个文件按类型匹配，匹配成功返回实体，否则返回null
     *
     * @param f 文件
     * @param flg 搜索类型
     */
    public DeepLinkFileEntity findSingleFileUpdateUi(File f, final String flg) {
        // Suffix tests use the lower-cased absolute path, so "Clip.MOV" matches ".mov"; testing
        // the full path is fine because only its ending is compared.
        final String name = f.getAbsolutePath();
        String lowerName = name.toLowerCase();

        // Computed once and used both as a second test in the image branches and as the entity's
        // real type in every branch.
        final String real_type = CheckFileTypeUtil.getFileType(name);//返回类型如jpg
        final String time = ScanMulThreadUtil.getFileLastModifiedTime(f);
        File file = f;
        String FileSize = "";
        FileSize = FileUtils.getFileSize(file);
        // Codes are compared as strings; a null or unlisted code fails every branch and falls
        // through to return null. Several codes share one suffix set and differ only in the
        // fileType they stamp on the entity.
        if ("1".equals(flg) || "103".equals(flg) || "104".equals(flg) || "105".equals(flg)) {
            if (lowerName.endsWith(".mp4") || lowerName.endsWith(".avi") || lowerName.endsWith(".3gp") ||
                    lowerName.endsWith(".wmv") || lowerName.endsWith(".flv") || lowerName.endsWith(".rmvb") ||
                    lowerName.endsWith(".mov")) {
                long fileTotalSpace = f.getUsableSpace();
                // Every branch builds the same entity: the absolute path, the bare name,
                // unchecked, fileType set to the code that matched, real type, formatted time,
                // readable size, and raw length and lastModified millis as decimal strings.
                // Example: "/sdcard/Movies/Clip.MOV" with code "104" yields fileType "104".
                DeepLinkFileEntity entity = new DeepLinkFileEntity();
                String namenew = f.getName();
                entity.setFilePath(name);
                entity.setFileName(namenew);
                entity.setCheck(false);
                entity.setFileType(flg);
                entity.setFileRealType(real_type);
                entity.setFileLastModifiedTime(time);
                entity.setFileSize(FileSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(file.length()));
                entity.setLongFileLastModifiedTime(String.valueOf(file.lastModified()));
                return entity;
            }
        } else if ("2".equals(flg) || "106".equals(flg) || "107".equals(flg)) {
            // Codes "2", "106" and "107" accept the six listed audio suffixes.
            if (lowerName.endsWith(".mp3") || lowerName.endsWith(".amr") || lowerName.endsWith(".m4a") ||
                    lowerName.endsWith(".wav") || lowerName.endsWith(".aac") || lowerName.endsWith(".ogg")) {
                long fileTotalSpace = f.getUsableSpace();
                DeepLinkFileEntity entity = new DeepLinkFileEntity();
                String namenew = f.getName();
                entity.setFilePath(name);
                entity.setFileName(namenew);
                entity.setCheck(false);
                entity.setFileType(flg);
                entity.setFileRealType(real_type);
                entity.setFileLastModifiedTime(time);
                entity.setFileSize(FileSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(file.length()));
                entity.setLongFileLastModifiedTime(String.valueOf(file.lastModified()));
                return entity;
            }
        } else if ("3".equals(flg)) {//DOC
            // Code "3" accepts both the old and new Word suffixes.
            if (lowerName.endsWith(".doc") || lowerName.endsWith(".docx")) {
                long fileTotalSpace = f.getUsableSpace();
                DeepLinkFileEntity entity = new DeepLinkFileEntity();
                String namenew = f.getName();
                entity.setFilePath(name);
                entity.setFileName(namenew);
                entity.setCheck(false);
                entity.setFileType(flg);
                entity.setFileRealType(real_type);
                entity.setFileLastModifiedTime(time);
                entity.setFileSize(FileSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(file.length()));
                entity.setLongFileLastModifiedTime(String.valueOf(file.lastModified()));
                return entity;
            }
        } else if ("4".equals(flg)) {//PDF
            // Code "4" accepts only the .pdf suffix.
            if (lowerName.endsWith(".pdf")) {
                long fileTotalSpace = f.getUsableSpace();
                DeepLinkFileEntity entity = new DeepLinkFileEntity();
                String namenew = f.getName();
                entity.setFilePath(name);
                entity.setFileName(namenew);
                entity.setCheck(false);
                entity.setFileType(flg);
                entity.setFileRealType(real_type);
                entity.setFileLastModifiedTime(time);
                entity.setFileSize(FileSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(file.length()));
                entity.setLongFileLastModifiedTime(String.valueOf(file.lastModified()));
                return entity;
            }
        } else if ("5".equals(flg)) {//ppt
            // Code "5" accepts .ppt and .pptx.
            if (lowerName.endsWith(".ppt") || lowerName.endsWith(".pptx")) {
                long fileTotalSpace = f.getUsableSpace();
                DeepLinkFileEntity entity = new DeepLinkFileEntity();
                String namenew = f.getName();
                entity.setFilePath(name);
                entity.setFileName(namenew);
                entity.setCheck(false);
                entity.setFileType(flg);
                entity.setFileRealType(real_type);
                entity.setFileLastModifiedTime(time);
                entity.setFileSize(FileSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(file.length()));
                entity.setLongFileLastModifiedTime(String.valueOf(file.lastModified()));
                return entity;
            }
        } else if ("6".equals(flg)) {//xls
            // Code "6" accepts .xls and .xlsx.
            if (lowerName.endsWith(".xls") || lowerName.endsWith(".xlsx")) {
                long fileTotalSpace = f.getUsableSpace();
                DeepLinkFileEntity entity = new DeepLinkFileEntity();
                String namenew = f.getName();
                entity.setFilePath(name);
                entity.setFileName(namenew);
                entity.setCheck(false);
                entity.setFileType(flg);
                entity.setFileRealType(real_type);
                entity.setFileLastModifiedTime(time);
                entity.setFileSize(FileSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(file.length()));
                entity.setLongFileLastModifiedTime(String.valueOf(file.lastModified()));
                return entity;
            }
        } else if ("7".equals(flg)) {//压缩文件
            // Code "7" accepts the three listed archive suffixes.
            if (lowerName.endsWith(".zip") || lowerName.endsWith(".rar") || lowerName.endsWith(".7z")) {
                long fileTotalSpace = f.getUsableSpace();
                DeepLinkFileEntity entity = new DeepLinkFileEntity();
                String namenew = f.getName();
                entity.setFilePath(name);
                entity.setFileName(namenew);
                entity.setCheck(false);
                entity.setFileType(flg);
                entity.setFileRealType(real_type);
                entity.setFileLastModifiedTime(time);
                entity.setFileSize(FileSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(file.length()));
                entity.setLongFileLastModifiedTime(String.valueOf(file.lastModified()));
                return entity;
            }
        } else if ("8".equals(flg)) {//图片文件
            // A file passes on either test. Example: "photo.jpeg" has no listed suffix, yet it
            // matches if getFileType returns "jpg"; the type test only runs when no suffix
            // matched.
            if (lowerName.endsWith(".bmp") || lowerName.endsWith(".jpg") || lowerName.endsWith(".png")
                    || lowerName.endsWith(".tif") || lowerName.endsWith(".gif")
                    || lowerName.endsWith(".webp")
                    || real_type.equalsIgnoreCase("bmp") || real_type.equalsIgnoreCase("jpg")
                    || real_type.equalsIgnoreCase("png") || real_type.equalsIgnoreCase("tif")
                    || real_type.equalsIgnoreCase("gif")
                    || real_type.equalsIgnoreCase("webp")
            ) {//既有类型校验，又有后缀名校验
                long fileTotalSpace = f.getUsableSpace();
                DeepLinkFileEntity entity = new DeepLinkFileEntity();
                String namenew = f.getName();
                entity.setFilePath(name);
                entity.setFileName(namenew);
                entity.setCheck(false);
                entity.setFileType(flg);
                entity.setFileRealType(real_type);
                entity.setFileLastModifiedTime(time);
                entity.setFileSize(FileSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(file.length()));
                entity.setLongFileLastModifiedTime(String.valueOf(file.lastModified()));
                return entity;
            }
        }  else if ("9".equals(flg)) {
            // Code "9" accepts only .txt.
            if (lowerName.endsWith(".txt")) {
                long fileTotalSpace = f.getUsableSpace();
                DeepLinkFileEntity entity = new DeepLinkFileEntity();
                String namenew = f.getName();
                entity.setFilePath(name);
                entity.setFileName(namenew);
                entity.setCheck(false);
                entity.setFileType(flg);
                entity.setFileRealType(real_type);
                entity.setFileLastModifiedTime(time);
                entity.setFileSize(FileSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(file.length()));
                entity.setLongFileLastModifiedTime(String.valueOf(file.lastModified()));
                return entity;
            }
        }  else if ("10".equals(flg)) {
            // Codes "10", "101" and "102" use the same suffix-or-real-type image test as "8", but
            // each stamps its own code as fileType.
            if (lowerName.endsWith(".bmp") || lowerName.endsWith(".jpg") || lowerName.endsWith(".png")
                    || lowerName.endsWith(".tif") || lowerName.endsWith(".gif")
                    || lowerName.endsWith(".webp")
                    || real_type.equalsIgnoreCase("bmp") || real_type.equalsIgnoreCase("jpg")
                    || real_type.equalsIgnoreCase("png") || real_type.equalsIgnoreCase("tif")
                    || real_type.equalsIgnoreCase("gif")
                    || real_type.equalsIgnoreCase("webp")
            ) {//既有类型校验，又有后缀名校验
                long fileTotalSpace = f.getUsableSpace();
                DeepLinkFileEntity entity = new DeepLinkFileEntity();
                String namenew = f.getName();
                entity.setFilePath(name);
                entity.setFileName(namenew);
                entity.setCheck(false);
                entity.setFileType(flg);
                entity.setFileRealType(real_type);
                entity.setFileLastModifiedTime(time);
                entity.setFileSize(FileSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(file.length()));
                entity.setLongFileLastModifiedTime(String.valueOf(file.lastModified()));
                return entity;
            }
        }  else if ("101".equals(flg)) {
            if (lowerName.endsWith(".bmp") || lowerName.endsWith(".jpg") || lowerName.endsWith(".png")
                    || lowerName.endsWith(".tif") || lowerName.endsWith(".gif")
                    || lowerName.endsWith(".webp")
                    || real_type.equalsIgnoreCase("bmp") || real_type.equalsIgnoreCase("jpg")
                    || real_type.equalsIgnoreCase("png") || real_type.equalsIgnoreCase("tif")
                    || real_type.equalsIgnoreCase("gif")
                    || real_type.equalsIgnoreCase("webp")
            ) {//既有类型校验，又有后缀名校验
                long fileTotalSpace = f.getUsableSpace();
                DeepLinkFileEntity entity = new DeepLinkFileEntity();
                String namenew = f.getName();
                entity.setFilePath(name);
                entity.setFileName(namenew);
                entity.setCheck(false);
                entity.setFileType(flg);
                entity.setFileRealType(real_type);
                entity.setFileLastModifiedTime(time);
                entity.setFileSize(FileSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(file.length()));
                entity.setLongFileLastModifiedTime(String.valueOf(file.lastModified()));
                return entity;
            }
        }  else if ("102".equals(flg)) {
            if (lowerName.endsWith(".bmp") || lowerName.endsWith(".jpg") || lowerName.endsWith(".png")
                    || lowerName.endsWith(".tif") || lowerName.endsWith(".gif")
                    || lowerName.endsWith(".webp")
                    || real_type.equalsIgnoreCase("bmp") || real_type.equalsIgnoreCase("jpg")
                    || real_type.equalsIgnoreCase("png") || real_type.equalsIgnoreCase("tif")
                    || real_type.equalsIgnoreCase("gif")
                    || real_type.equalsIgnoreCase("webp")
            ) {//既有类型校验，又有后缀名校验
                long fileTotalSpace = f.getUsableSpace();
                DeepLinkFileEntity entity = new DeepLinkFileEntity();
                String namenew = f.getName();
                entity.setFilePath(name);
                entity.setFileName(namenew);
                entity.setCheck(false);
                entity.setFileType(flg);
                entity.setFileRealType(real_type);
                entity.setFileLastModifiedTime(time);
                entity.setFileSize(FileSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(file.length()));
                entity.setLongFileLastModifiedTime(String.valueOf(file.lastModified()));
                return entity;
            }
        }

        // Reached when the code is unknown or the file fails its branch's test; every caller
        // checks for null before posting.
        return null;
    }
    /**
     * @功能描述:文件或目录最后修改时间
     */
    public static  String  getFileLastModifiedTime(File file){
        // A file that does not exist gives lastModified 0, which formats as the epoch start in the
        // device's default time zone.
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        // A new SimpleDateFormat per call, because that class is not thread-safe and this static
        // method is called from several worker threads at once.
        SimpleDateFormat formatter = new SimpleDateFormat(mformatType);
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }



    /**
     * 获取系统相册的方法
     */
    public static void getSystemPhotoList(Context mContext, Handler mHandler){
        List<String> result = new ArrayList<>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = mContext.getContentResolver();

        // Queries every row and column of the external image collection, with no filter or sort
        // order, on the calling thread.
        Cursor cursor = mContentResolver.query(mImageUri, null,
                null, null, null);
        // Rows are only read when the cursor is non-null and holds at least one row.
        if (cursor != null && cursor.getCount() > 0){
            while (cursor.moveToNext()){
                // getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is
                // absent from the result.
                String path = cursor.getString
                        (cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                File file = new File(path);
                if (file != null) {
                    // Only paths that still exist on disk are posted, and nothing is posted
                    // without a Handler.
                    if (file.exists() && mHandler != null) {
                        Message message = Message.obtain();
                        message.what = 1;
                        long fileTotalSpace = file.getUsableSpace();
                        // This entity carries only path, name and the unchecked flag, unlike those
                        // from findSingleFileUpdateUi; no type filter is applied, and no what=3
                        // message follows the loop.
                        DeepLinkFileEntity entity = new DeepLinkFileEntity();
                        String name = file.getPath();
                        String namenew = file.getName();
                        entity.setFilePath(name);
                        entity.setFileName(namenew);
                        entity.setCheck(false);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("obj", entity);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                }
            }
        }
        // The cursor is closed after the loop whether or not it held rows.
        if (cursor != null) cursor.close();

    }
}
