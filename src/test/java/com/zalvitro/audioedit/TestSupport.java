package com.zalvitro.audioedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.network.SealHttpAction;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: the stub server, waiting for background work, a registered user. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Static state an earlier test leaves: FileProvider's roots (that test's folders) and the last click's time. */
    public static void forgetEarlierTests() throws Exception {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        com.zalvitro.audioedit.util.PreventDoubleClickUtil.lastClickTime = 0;
    }

    /** A tone made by ffmpeg. */
    public static File tone(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                file.getAbsolutePath()).inheritIO().start().waitFor());
        return file;
    }

    /**
     * Feeds each recording toneSamples of a 440 Hz tone at 16 kHz, then silence. Robolectric asks the provider for the
     * source on every read, so each AudioRecord keeps its own.
     */
    public static void microphone(int toneSamples) {
        Map<Object, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            int pos;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, pos++)
                    buffer[offset + i] = pos < toneSamples ? (short) (8000 * Math.sin(2 * Math.PI * 440 * pos / 16000.0)) : 0;
                return size;
            }
        }));
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Registers a user through the server's SMS and register steps, as RegisterActivity does. */
    public static void register(Context context, String phone, String password) throws Exception {
        SealHttpAction action = new SealHttpAction(context);
        String smsLsh = new JSONObject(action.sendSms(phone, 2)).getString("data");
        action.register(phone, password, "tester", StubServer.smsCode(smsLsh), smsLsh, "1", "audioedit", "1");
    }

    /** Registers and logs in, storing the session prefs as LoginMainActivity does. */
    public static void loggedIn(Context context, String phone) throws Exception {
        register(context, phone, "secret1");
        JSONObject data = new JSONObject(new SealHttpAction(context).loginWithPhone(phone, "secret1")).getJSONObject("data");
        SharedPreferencesSettings settings = new SharedPreferencesSettings(context);
        settings.putString("tokenid", data.getString("token"));
        settings.putString("userPhone", phone);
        settings.putString("vipState", data.getJSONObject("userInfo").optString("vipState"));
    }

    /**
     * Tells Robolectric's MediaMetadataRetriever (which reads no files) the length and tracks that
     * ffprobe reads from the file; returns the length in ms (0 when it reads none).
     */
    public static long media(File f) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type",
                "-of", "default=nw=1:nk=1", f.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes());
        long ms = 0;
        for (String word : out.split("\\s+")) if (word.matches("[\\d.]+")) ms = Math.round(Double.parseDouble(word) * 1000);
        String path = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        if (out.contains("audio")) ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        if (out.contains("video")) ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        return ms;
    }
}
