/*
 * Copies a local video file into the shared Movies collection and picks the route by API level.
 * From Android 10 (Q) it inserts a pending MediaStore row, streams the bytes into it, then clears
 * the pending flag. Before Q it copies into the public Movies directory and asks the media scanner
 * to index the new file. Any exception makes saveVideoToAlbum return false; copy is the byte loop
 * both routes share.
 */
package com.zalvitro.audioedit.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a downloaded video into the phone's album (Movies).
 */
public class SaveUtils {

    /** True when the copy was written. */
    public static boolean saveVideoToAlbum(Context context, String path) {
        File source = new File(path);
        ContentResolver resolver = context.getContentResolver();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                // IS_PENDING 1 hides the item from other apps while its bytes are still being
                // written.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // insert gives null when the row cannot be created; nothing has been written then.
                if (uri == null) return false;
                try (InputStream in = new FileInputStream(source); OutputStream out = resolver.openOutputStream(uri)) {
                    copy(in, out);
                }
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                // Reached only after both streams closed without an exception; this makes the item
                // visible.
                resolver.update(uri, values, null, null);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                dir.mkdirs();
                // The target keeps the source name, so a file of that name already in Movies is
                // overwritten.
                File target = new File(dir, source.getName());
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
                // The scan adds the file to the media database so galleries can list it.
                MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream; only the n bytes read are written, because the
        // last chunk is usually shorter than 8192. The caller's try-with-resources closes both
        // streams.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
