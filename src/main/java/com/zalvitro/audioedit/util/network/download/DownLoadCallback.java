package com.zalvitro.audioedit.util.network.download;

/**
 * Download events, all called on the UI thread; override the ones needed.
 */
public class DownLoadCallback {

    /** total is -1 when the server gives no length. */
    public void onProgress(String url, int downloaded, int total) {
    }

    public void onSuccess(String url, String filePath) {
    }

    public void onFailure(String url, String reason) {
    }
}
