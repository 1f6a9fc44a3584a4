/*
 * Exercises the audio tools: format conversion from the app's own folder and from the system media
 * store, and cutting a file picked through the system chooser. It also covers a file opened or
 * shared from another app with playback, a cancelled conversion and transcription, and refusals
 * for an unsupported file and for use past the free count. Each tool screen is an
 * AudioDealHomeActivity opened with a type extra, whose first fragment lists the app's files and
 * whose rows start work through a "use now" button. Shared helpers pick an item in the latest list
 * dialog, wait for the next started activity and ask ffprobe what a produced file really is. Test
 * audio comes from TestSupport.tone, and the shadowed MediaPlayer reports every file as one second
 * long.
 */
package com.zalvitro.audioedit.activity.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.fragment.AudioDeal1Fragment;
import com.zalvitro.audioedit.fragment.AudioDeal2Fragment;
import com.zalvitro.audioedit.util.local.DBCountHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Convert, cut and transcribe from AudioDealHomeActivity's tabs and from a file another app opens. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsTest {
    /**
     * The Robolectric application, used as the context for files, permissions, intents and the
     * count database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        // MediaInfo takes a duration and a preparation delay: every data source reports 1000 ms
        // and prepares without delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Granted before each test so screens that check storage access go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static String probe(String path) throws Exception {
        // With format_name and csv=p=0, ffprobe prints only the demuxer name, such as mp3 or amr,
        // so the check goes by content and not by file extension.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "csv=p=0", path).start();
        return new String(p.getInputStream().readAllBytes()).trim();
    }

    /**
     * Peeks until an activity has been started, then takes its intent out, so the next call sees
     * only a later start.
     */
    static Intent started(Activity activity) throws Exception {
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void pick(String item) {
        // The latest dialog must be an AlertDialog with a list, or the cast fails.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row equal to item is clicked, with no view and the position as id; if item is
            // missing, nothing is clicked and no screen starts.
            if (item.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
    }

    private AudioDealHomeActivity home(String type) {
        // The type extra is a string; these tests use "0" for conversion, "1" for cutting and "2"
        // for the audio-to-text path.
        return Robolectric.buildActivity(AudioDealHomeActivity.class,
                new Intent(app, AudioDealHomeActivity.class).putExtra("type", type)).setup().get();
    }

    private void clickFirstRow(AudioDealHomeActivity home) throws Exception {
        // The first fragment lists the files in the app's wav folder.
        RecyclerView list = ((AudioDeal1Fragment) home.fragments.get(0)).recyclerView;
        // Rows are not laid out right after setup, so the test waits for one.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.btn_right_now_use).performClick();
    }

    @Test
    public void convertsAnAppFileToMp3() throws Exception {
        TestSupport.loggedIn(app, "13800000701");
        // A one-second tone in the app's wav folder becomes the first row of the list.
        TestSupport.tone(new File(app.getExternalFilesDir(ZZApplication.wavFileName), "tone.wav"), 1);
        AudioDealHomeActivity home = home("0");
        clickFirstRow(home);
        pick("MP3");
        Intent result = started(home);
        assertEquals(ResultAudioActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("mp3", probe(result.getStringExtra("audioFilePath")));
        // The first row click set the double-click guard, so it is cleared before the second.
        com.zalvitro.audioedit.util.PreventDoubleClickUtil.lastClickTime = 0;
        clickFirstRow(home);
        pick("AMR"); // the 8 kHz speech command
        assertEquals("amr", probe(started(home).getStringExtra("audioFilePath")));
    }

    /** Stands in for the system's media provider: its audio table holds the one file in {@link #file}. */
    public static class MediaAudio extends ContentProvider {
        /**
         * Set by the test before the provider is created; query reads it on every call.
         */
        static File file;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns this one row whatever the uri, projection or selection: id 1,
            // the file's path, a fixed artist and title, a 1000 ms duration and the file's current
            // length.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE});
            cursor.addRow(new Object[] {1, file.getAbsolutePath(), "tester", "tone", 1000, file.length()});
            return cursor;
        }
        /**
         * These return null or zero, so any type lookup, insert, delete or update changes nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void convertsAFileOfTheMediaStore() throws Exception {
        TestSupport.loggedIn(app, "13800000705");
        MediaAudio.file = TestSupport.tone(new File(app.getCacheDir(), "music/song.wav"), 1);
        // Registered under the media store authority, so the app's media queries reach MediaAudio.
        Robolectric.buildContentProvider(MediaAudio.class).create(MediaStore.AUTHORITY);
        AudioDealHomeActivity home = home("0");
        // Page 1 is the list read from the media store.
        home.viewPager.setCurrentItem(1);
        RecyclerView list = ((AudioDeal2Fragment) home.fragments.get(1)).recyclerView;
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        // The name shown is the last part of the DATA path, song.wav, not the TITLE column tone.
        assertEquals("song.wav", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.btn_right_now_use).performClick();
        pick("MP3");
        Intent result = started(home);
        assertEquals(ResultAudioActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("mp3", probe(result.getStringExtra("audioFilePath")));
    }

    @Test
    public void cutsAPickedFile() throws Exception {
        TestSupport.loggedIn(app, "13800000702");
        File picked = TestSupport.tone(new File(app.getCacheDir(), "picked.mp3"), 1);
        AudioDealHomeActivity home = home("1");
        home.viewPager.setCurrentItem(2);
        home.findViewById(R.id.tv_file_manage).performClick();
        // Picking a file goes through a chooser intent; its result is delivered by hand below.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A content uri from the app's FileProvider authority, as a picker would return it.
        Uri uri = FileProvider.getUriForFile(app, "com.zalvitro.audioedit.provider", picked);
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        Intent cut = started(home);
        assertEquals(AudioCutAct.class.getName(), cut.getComponent().getClassName());
        // The cutter gets a copy, not the picked file: it sits in the app's wav folder under the
        // same name and has the same byte count.
        File copy = new File(cut.getStringExtra("audioFilePath"));
        assertEquals(new File(app.getExternalFilesDir(ZZApplication.wavFileName), "picked.mp3"), copy);
        assertEquals(picked.length(), copy.length());
    }

    @Test
    public void opensASharedFileCancelsAConversionAndTranscribes() throws Exception {
        TestSupport.loggedIn(app, "13800000703");
        File shared = TestSupport.tone(new File(app.getCacheDir(), "shared/voice.wav"), 30); // long enough to cancel
        // ACTION_VIEW with a file uri and a wav type, as when another app opens the file.
        FromShareActivity activity = Robolectric.buildActivity(FromShareActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "audio/wav")).setup().get();
        assertEquals("voice.wav", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.iv_player).performClick();
        // The player counts as playing once the shadowed MediaPlayer has prepared and started.
        TestSupport.waitFor(() -> activity.musicPlayer.mediaPlayer.isPlaying());

        activity.findViewById(R.id.tv_audio_format).performClick();
        pick("MP3");
        // ACTION_UP is sent for both presses on the progress dialog; the first only warns, the
        // second cancels.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        ShadowDialog.getLatestDialog().dispatchKeyEvent(back);
        assertEquals("再返回一次取消处理音频", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dispatchKeyEvent(back);
        // The cancel toast appears after the conversion is stopped, hence the wait.
        TestSupport.waitFor(() -> "取消处理".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.tv_audio2txt).performClick();
        Intent text = started(activity);
        assertEquals(ResultTextActivity.class.getName(), text.getComponent().getClassName());
        // The transcription text reports the clip's 30-second length.
        assertEquals("音频 30.0 秒", text.getStringExtra("audioText"));

        // Two uris of the same file in EXTRA_STREAM take the multiple-share path, and the title
        // still shows that file's name.
        ArrayList<Uri> several = new ArrayList<>(List.of(Uri.fromFile(shared), Uri.fromFile(shared)));
        FromShareActivity multiple = Robolectric.buildActivity(FromShareActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("audio/wav").putParcelableArrayListExtra(Intent.EXTRA_STREAM, several)).setup().get();
        assertEquals("voice.wav", ((TextView) multiple.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void refusesAnUnsupportedFormatAndTheThirdFreeUse() throws Exception {
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "x".getBytes());
        FromShareActivity share = Robolectric.buildActivity(FromShareActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notes), "audio/*")).setup().get();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.support_audio_format), ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the posted finish take effect before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isFinishing());

        TestSupport.loggedIn(app, "13800000704");
        TestSupport.tone(new File(app.getExternalFilesDir(ZZApplication.wavFileName), "tone.wav"), 1);
        // The local counter for this number is created with defaults and then set to 2 used
        // transcriptions, so the next row click is the third use.
        DBCountHelper counts = new DBCountHelper(app);
        counts.insertDefaultCounts("13800000704");
        counts.setAudioTxtCount("13800000704", "2");
        // The switch is on only for this part; finally turns it off so later tests start with it
        // off.
        ZZApplication.isReady = true;
        try {
            AudioDealHomeActivity home = home("2");
            clickFirstRow(home);
            AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
            vip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The positive button of the dialog leads to VipPayActivity once the looper has run.
            assertEquals(VipPayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ZZApplication.isReady = false;
        }
    }
}
