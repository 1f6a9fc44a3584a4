/*
 * Robolectric tests of AudioFormatConversionScanActivity's scan-and-convert flow over a folder
 * used as external storage. Setup registers StorageDocuments under the external storage documents
 * authority and takes a persisted tree grant on Android/data, so files there are reachable as
 * documents. It then writes two tones, a text file and an .m4a holding plain text. convert starts
 * the activity with the scan extras, waits for the scan to end, clicks the use button on the named
 * row and picks MP3. Each test then checks the result activity, the kept source file or the
 * failure toast; the last test checks DeepLinkFileUtils' path stack on its own.
 */
package com.zalvitro.main.activity.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;
import com.zalvitro.audioedit.activity.realtime.ResultAudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Stack;

/** The deep scan, started as AudioDeal3Fragment (of the other version) starts it: finds audio files, Android/data through the granted tree. */
@RunWith(RobolectricTestRunner.class)
public class AudioFormatConversionScanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File sdcard;

    /** Stands in for the system's external storage documents provider: document "primary:a/b" is the file a/b of the storage. */
    public static class StorageDocuments extends DocumentsProvider {
        /**
         * Static and shared by every provider call; storage sets it before the provider is
         * created, and each document id resolves under it.
         */
        static File root;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor queryRoots(String[] projection) { return new MatrixCursor(projection); }
        /**
         * A plain prefix test on ids: primary:Android/data/x is a child of primary:Android/data,
         * but primary:Android/database is not, because of the added slash.
         */
        @Override public boolean isChildDocument(String parent, String id) { return id.startsWith(parent + "/"); }
        @Override public Cursor queryDocument(String id, String[] projection) { return rows(projection, file(id)); }
        /**
         * sortOrder is ignored, so children come in whatever order listFiles gives.
         */
        @Override public Cursor queryChildDocuments(String parent, String[] projection, String sortOrder) {
            return rows(projection, file(parent).listFiles());
        }
        /**
         * Every open is read-only, whatever mode the caller asks for.
         */
        @Override public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Strips the fixed eight-character prefix, e.g. primary:Android/data/x maps to
         * root/Android/data/x.
         */
        private static File file(String id) { return new File(root, id.substring("primary:".length())); }
        private static Cursor rows(String[] projection, File... files) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File f : files) cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, "primary:" + root.toPath().relativize(f.toPath()))
                    .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "audio/*").add(Document.COLUMN_DISPLAY_NAME, f.getName())
                    .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
            return cursor;
        }
    }

    @Before
    public void storage() throws Exception {
        sdcard = new File(app.getCacheDir(), "sdcard");
        // Environment.getExternalStorageDirectory now returns this folder inside the cache dir.
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        StorageDocuments.root = sdcard;
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.externalstorage.documents";
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // Registers the provider under the same authority the system provider uses, guarded by
        // MANAGE_DOCUMENTS, so tree URIs built for that authority reach it.
        Robolectric.buildContentProvider(StorageDocuments.class).create(info);
        // the grant AudioDeal3Fragment asks the user for (ACTION_OPEN_DOCUMENT_TREE on Android/data)
        app.getContentResolver().takePersistableUriPermission(DocumentsContract.buildTreeDocumentUri(info.authority, "primary:Android/data"),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        TestSupport.tone(new File(sdcard, "Music/tone.wav"), 1);
        TestSupport.tone(new File(sdcard, "Android/data/com.tencent.mm/MicroMsg/voice.wav"), 1);
        // The scan leaves this text file out; the count in convert stays three.
        Files.write(new File(sdcard, "Music/notes.txt").toPath(), "x".getBytes());
        // Listed like audio, but its bytes are text, so the conversion fails; the failure test
        // uses it.
        Files.write(new File(sdcard, "Music/broken.m4a").toPath(), "not audio".getBytes());
    }

    /** Scans for voice files (type "2") to convert (fromtype "0"), then picks MP3 for the row named name. */
    private AudioFormatConversionScanActivity convert(String name) throws Exception {
        Intent intent = new Intent(app, AudioFormatConversionScanActivity.class).putExtra("fromtype", "0").putExtra("type", "2").putExtra("name", "语音");
        AudioFormatConversionScanActivity activity = Robolectric.buildActivity(AudioFormatConversionScanActivity.class, intent).setup().get();
        // The scan runs in the background, so the test waits until tv_tips shows the finishing
        // text.
        TestSupport.waitFor(() -> "处理完成".contentEquals(((TextView) activity.findViewById(R.id.tv_tips)).getText()));
        RecyclerView list = activity.findViewById(R.id.id_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount()); // tone.wav, voice.wav (Android/data), broken.m4a
        for (int i = 0; i < 3; i++) {
            // Rows are bound only when laid out, so each position is scrolled to and the looper
            // idled before its view holder is read; otherwise findViewHolderForAdapterPosition can
            // return null.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) row.findViewById(R.id.btn_right_now_use).performClick();
        }
        ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks every list item equal to MP3, passing the position as the id and no view.
        for (int i = 0; i < formats.getCount(); i++) if ("MP3".equals(formats.getItemAtPosition(i))) formats.performItemClick(null, i, i);
        return activity;
    }

    @Test
    public void findsAudioFilesAndConvertsOneFromAndroidData() throws Exception {
        AudioFormatConversionScanActivity activity = convert("voice.wav");
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultAudioActivity.class.getName(), result.getComponent().getClassName());
        // Checks the output with the host's ffprobe, which must be on the PATH; csv=p=0 prints
        // only the format name, and trim drops the newline.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "csv=p=0",
                result.getStringExtra("audioFilePath")).start();
        assertEquals("mp3", new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void aFileOutsideAndroidDataIsConvertedAndKept() throws Exception {
        AudioFormatConversionScanActivity activity = convert("tone.wav");
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The wait ensures the conversion has finished before the source is checked.
        assertTrue(new File(sdcard, "Music/tone.wav").exists()); // only a copy out of Android/data is deleted
    }

    @Test
    public void aFileFFmpegCannotReadShowsConversionFailed() throws Exception {
        convert("broken.m4a");
        // A failed run shows a toast instead of starting the result activity, so the test waits
        // for the toast text.
        TestSupport.waitFor(() -> "转换失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void goingUpOneFolderGivesTheParentPath() {
        Stack<String> path = new Stack<>();
        path.addAll(Arrays.asList("/sdcard", "/Music", "/Voice"));
        // returnToParentDir takes no argument, so the stack reaches it only through this earlier
        // call; it answers with all but the last part joined, /sdcard plus /Music.
        DeepLinkFileUtils.getNowStackPathString(path);
        assertEquals("/sdcard/Music", DeepLinkFileUtils.returnToParentDir());
    }
}
