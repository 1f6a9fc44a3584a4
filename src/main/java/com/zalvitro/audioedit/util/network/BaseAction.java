/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the reply body as UTF-8 text.
 * post and getWithContext both go through open, which sets the timeouts and attaches the saved
 * token, and then through read, which checks the status and disconnects. Any IOException along the
 * way, a non-2xx status included, reaches the caller as an HttpException naming the method and
 * URL, so callers deal with one exception type. These calls block, so they are meant for
 * doInBackground rather than the UI thread.
 */
package com.zalvitro.audioedit.util.network;

import android.content.Context;
import android.text.TextUtils;

import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.network.http.HttpException;

import org.apache.http.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP calls for the request actions. Every call carries the login token (pref
 * "tokenid") in the Authorization header and returns the reply body as text.
 */
public class BaseAction {

    public Context mContext;
    /** The actions call through this field; it is this object. */
    public BaseAction httpClient;

    public BaseAction(Context context) {
        this.mContext = context;
        this.httpClient = this;
    }

    /** POSTs the entity's content with the given content type. */
    public String post(Context context, String url, StringEntity entity, String contentType) throws HttpException {
        try {
            HttpURLConnection conn = open(context, url);
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // The charset suffix is added here, so callers pass only the media type.
                conn.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                try {
                    if (entity != null) {
                        out.write(readAll(entity.getContent()));
                    }
                } finally {
                    // Closing the output stream ends the request body; the reply is then read by
                    // read.
                    out.close();
                }
            } catch (IOException e) {
                // Only a failure while writing the body disconnects here; on success read
                // disconnects once the reply has been consumed.
                conn.disconnect();
                throw e;
            }
            return read(conn);
        } catch (IOException e) {
            // A 404 reply, for example, surfaces as HttpException "POST <url> failed: HTTP 404".
            throw new HttpException("POST " + url + " failed: " + e.getMessage(), e);
        }
    }

    public String get(String url) throws HttpException {
        return getWithContext(mContext, url, null, null);
    }

    /** GET; the app passes no extra headers or parameters (both null). */
    public String getWithContext(Context context, String url, Map<String, String> headers, Map<String, String> params) throws HttpException {
        try {
            HttpURLConnection conn = open(context, url);
            conn.setRequestMethod("GET");
            return read(conn);
        } catch (IOException e) {
            throw new HttpException("GET " + url + " failed: " + e.getMessage(), e);
        }
    }

    public HttpURLConnection open(Context context, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        // A null context falls back to the one given to the constructor; with no saved token
        // (empty default) the Authorization header is left off instead of being sent empty.
        String token = new SharedPreferencesSettings(context != null ? context : mContext).getString("tokenid", "");
        if (!TextUtils.isEmpty(token)) {
            conn.setRequestProperty("Authorization", token);
        }
        return conn;
    }

    /** The reply body as UTF-8 text; a status other than 2xx is an IOException. */
    public String read(HttpURLConnection conn) throws IOException {
        try {
            int status = conn.getResponseCode();
            // Checked before getInputStream, so the body of an error reply is never returned as a
            // result.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            // Runs on success and on failure, so every connection that reaches read is released.
            conn.disconnect();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        // The stream is closed only after end of stream is reached; if in.read throws, it is not
        // closed here.
        in.close();
        return buffer.toByteArray();
    }
}
