/*
 * Resolves a Uri to a readable file path. A file Uri gives its own path. A content Uri first tries
 * the MediaStore DATA column; otherwise its bytes are copied into the cache directory. The query
 * also supplies the display name that the copy uses. Other schemes, a null Uri and a failed copy
 * give null.
 */
package com.zalvitro.audioedit.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File path of a picked or shared Uri.
 */
public class UriUtils {

    /**
     * file: gives its path; content: gives the MediaStore DATA path when that file can be read,
     * otherwise the content is copied into the app's cache dir and the copy's path is returned.
     * Null when neither works.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // The path is returned without checking that it exists or can be read.
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        // A null projection asks for all columns; try-with-resources closes the cursor.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    String data = cursor.getString(dataIndex);
                    // The readability check matters because the provider can list a DATA path that
                    // this app cannot open.
                    if (!TextUtils.isEmpty(data) && new File(data).canRead()) {
                        return data;
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) name = cursor.getString(nameIndex);
            }
        } catch (Exception e) {
            // A failed query is not fatal: the code falls through to copying under a time-based
            // name.
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(name)) {
            // Gives the copy a name when the provider gave none.
            name = String.valueOf(System.currentTimeMillis());
        }
        // getName drops any directory parts of the display name, so the copy stays in the cache
        // dir. A later copy with the same name overwrites the earlier one.
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
