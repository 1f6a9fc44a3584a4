/*
 * Fetches a URL into a file on a cached thread pool and reports progress, success and failure to a
 * DownLoadCallback through the main looper. One process-wide instance holds the target folder and
 * the callback, and each getInstance or setDownLoadCallback call replaces them for later
 * downloads. download reads both at the moment it is called, so a download already queued keeps
 * its own folder and callback. Bytes are written to a ".part" file, which is renamed to the final
 * name only after the whole body is written and is deleted on any failure.
 */
package com.zalvitro.audioedit.util.network.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a URL into a folder on a background thread and reports progress and the result to
 * the callback on the UI thread.
 */
public class DownloadManager {

    public static DownloadManager instance;

    public Context context;
    /** Target folder; the app's external files dir ("download") unless getInstance names one. */
    public String downloadDir;
    public DownLoadCallback callback = new DownLoadCallback();
    public ExecutorService executor = Executors.newCachedThreadPool();
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadManager getInstance(Context context) {
        return getInstance(context, null);
    }

    public static synchronized DownloadManager getInstance(Context context, String dir) {
        if (instance == null) {
            // Later calls reuse the first instance whatever context they pass; only the folder
            // comes from the arguments.
            instance = new DownloadManager(context);
        }
        if (TextUtils.isEmpty(dir)) {
            File base = instance.context.getExternalFilesDir("download");
            // When getExternalFilesDir returns null, for example because external storage is
            // unavailable, the "download" folder under the internal files dir is used instead.
            dir = (base != null ? base : new File(instance.context.getFilesDir(), "download")).getAbsolutePath();
        }
        // Set on every call, so a later getInstance(context) with no folder puts a folder named
        // earlier back to the default.
        instance.downloadDir = dir;
        return instance;
    }

    public void setDownLoadCallback(DownLoadCallback callback) {
        // Passing null installs an empty callback, so the download code never needs a null check.
        this.callback = callback != null ? callback : new DownLoadCallback();
    }

    /** The file is named after the last path segment of the URL (or the time when there is none). */
    public void download(final String url) {
        final DownLoadCallback cb = callback;
        final String dir = downloadDir;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    String name = Uri.parse(url).getLastPathSegment();
                    // For example, a URL ending in "/" has no last segment, so the current epoch
                    // milliseconds become the file name.
                    if (TextUtils.isEmpty(name)) name = String.valueOf(System.currentTimeMillis());
                    new File(dir).mkdirs();
                    File target = new File(dir, name);
                    // Writing under name + ".part" keeps a half-written file from appearing under
                    // the final name.
                    file = new File(dir, name + ".part");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    int status = conn.getResponseCode();
                    if (status < 200 || status >= 300) {
                        conn.disconnect();
                        throw new Exception("HTTP " + status);
                    }
                    // getContentLength is -1 when the server sends no length, and that value is
                    // passed to onProgress unchanged.
                    final int total = conn.getContentLength();
                    int downloaded = 0;
                    long lastReport = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            downloaded += n;
                            long now = System.currentTimeMillis();
                            // At most one progress post every 200 ms, so a fast stream does not
                            // flood the UI thread; the first chunk always reports because
                            // lastReport starts at 0.
                            if (now - lastReport > 200) {
                                lastReport = now;
                                postProgress(cb, url, downloaded, total);
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }
                    // This report after the loop makes the last progress event carry the full byte
                    // count, even when the last chunks fell inside the 200 ms window.
                    postProgress(cb, url, downloaded, total);
                    // If the rename fails, the catch deletes the .part file and onFailure gets
                    // "rename failed".
                    if (!file.renameTo(target)) throw new Exception("rename failed");
                    final String path = target.getAbsolutePath();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess(url, path);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    // file is set before the connection opens, so an HTTP error or a broken stream
                    // also removes any .part file; delete on a file that was never created just
                    // returns false.
                    if (file != null) file.delete();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The reason is "下载失败: " followed by the exception message, for
                            // example "HTTP 404" for a rejected request.
                            cb.onFailure(url, "下载失败: " + e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Each event is its own post, so events reach the UI thread in the order they were posted, and
     * onSuccess, posted after them, comes last.
     */
    public void postProgress(final DownLoadCallback cb, final String url, final int downloaded, final int total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onProgress(url, downloaded, total);
            }
        });
    }
}
