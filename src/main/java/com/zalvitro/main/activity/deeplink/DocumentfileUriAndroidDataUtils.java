package com.zalvitro.main.activity.deeplink;

import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.text.format.Formatter;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Android/data on Android 11+: File can no longer list it, so it is read through the external
 * storage documents tree that the user granted once (AudioDeal3Fragment asks for that tree).
 */
public class DocumentfileUriAndroidDataUtils {
    private static final Uri TREE = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Android/data");

    private static String root() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isAndroidData(String path) {
        return (path + "/").startsWith(root() + "/Android/data/");
    }

    public static boolean isAndroidObb(String path) {
        return (path + "/").startsWith(root() + "/Android/obb/");
    }

    public static boolean isMoreThanAndroid11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Whether the app holds a lasting read grant on the Android/data tree. */
    public static boolean isGrant(Context context) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isReadPermission() && TREE.equals(permission.getUri())) return true;
        }
        return false;
    }

    /** A path under Android/data as its document in the granted tree ("primary:" + path below the storage root). */
    public static Uri pathToUri(String path) {
        return DocumentsContract.buildDocumentUriUsingTree(TREE, "primary:" + new File(path).getAbsolutePath().substring(root().length() + 1));
    }

    /**
     * Walks the documents below uri and sends each file the scan type takes to the handler as
     * ScanMulThreadUtil does (what = 1, the entity under "obj"), with its Uri and size.
     */
    public static void traverseDirectoryEntries(Context context, Uri uri, Handler handler, String type) {
        ScanMulThreadUtil matcher = new ScanMulThreadUtil(handler, context);
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        String[] columns = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};
        try (Cursor cursor = context.getContentResolver().query(children, columns, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                Uri document = DocumentsContract.buildDocumentUriUsingTree(uri, id);
                if (Document.MIME_TYPE_DIR.equals(cursor.getString(1))) {
                    traverseDirectoryEntries(context, document, handler, type);
                    continue;
                }
                DeepLinkFileEntity entity = matcher.findSingleFileUpdateUi(new File(root(), id.substring(id.indexOf(':') + 1)), type);
                if (entity == null) continue;
                entity.isAndroidDataSDK30File = true;
                entity.fileUri = document;
                entity.size = cursor.getLong(2);
                entity.setFileSize(Formatter.formatFileSize(context, entity.size));
                entity.setLongFileSize(String.valueOf(entity.size));
                entity.setLongFileLastModifiedTime(String.valueOf(cursor.getLong(3)));
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable("obj", entity);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    public static void deleteCurDocument(Context context, Uri uri) {
        DocumentFile.fromSingleUri(context, uri).delete();
    }

    /** Copies the document's bytes to path. */
    public static void copyFile2SDFromUri(Context context, Uri uri, String path) {
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
            new File(path).delete();
        }
    }
}
