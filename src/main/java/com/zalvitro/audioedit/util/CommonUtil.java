package com.zalvitro.audioedit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvitro.audioedit.activity.realtime.AudioCutAct;
import com.zalvitro.audioedit.activity.realtime.ExecutionResultHandler;
import com.zalvitro.audioedit.activity.realtime.ResultAudioActivity;
import com.zalvitro.audioedit.activity.realtime.StatisticsProgressCallback;
import com.zalvitro.audioedit.activity.realtime.TranscriptionCallback;
import com.zalvitro.audioedit.widgets.DialogMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shared helpers: phone checks, durations, format and language lists, and the audio jobs
 * (convert, cut, audio to text, open, share) started from several screens.
 */
public class CommonUtil {

    // Parallel language arrays, read by the same index: Chinese name, English name (alias),
    // Baidu translation code, Tencent ASR engine model ("" = no speech recognition) and "1" when
    // read-aloud is offered.
    public static final String[] languageNames = {"中文", "英语", "粤语", "文言文", "日语", "韩语", "法语", "西班牙语",
            "泰语", "阿拉伯语", "俄语", "葡萄牙语", "德语", "意大利语", "希腊语", "荷兰语", "繁体中文", "越南语",
            "印尼语", "马来语", "土耳其语", "菲律宾语"};
    public static final String[] languageAliases = {"Chinese", "English", "Cantonese", "Classical Chinese", "Japanese",
            "Korean", "French", "Spanish", "Thai", "Arabic", "Russian", "Portuguese", "German", "Italian", "Greek",
            "Dutch", "Traditional Chinese", "Vietnamese", "Indonesian", "Malay", "Turkish", "Filipino"};
    public static final String[] languageCodes = {"zh", "en", "yue", "wyw", "jp", "kor", "fra", "spa", "th", "ara",
            "ru", "pt", "de", "it", "el", "nl", "cht", "vie", "id", "may", "tr", "fil"};
    public static final String[] languageTags = {"16k_zh", "16k_en", "16k_yue", "", "16k_ja", "16k_ko", "", "16k_es",
            "16k_th", "16k_ar", "", "16k_pt", "", "", "", "", "16k_zh-TW", "16k_vi", "16k_id", "16k_ms", "16k_tr",
            "16k_fil"};
    public static final String[] languageLabels = {"1", "1", "1", "0", "1", "1", "1", "1", "1", "1", "1", "1", "1",
            "1", "0", "0", "0", "0", "0", "0", "0", "0"};

    // The text-translation and voice pickers use the same languages; VoicelanguageValues orders
    // the voice list (larger first).
    public static final String[] libraLanguageNames = languageNames;
    public static final String[] libraLanguageAliases = languageAliases;
    public static final String[] libraLanguageCodes = languageCodes;
    public static final String[] libraLanguageReservedLabels = languageLabels;
    public static final String[] VoicelanguageValues = {"22", "21", "20", "19", "18", "17", "16", "15", "14", "13",
            "12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1"};

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Default nickname from the phone number, middle digits masked: 138****1234.
     */
    public static String buildNickname(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public void showMessage(String message, Activity activity) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Length of an audio or video file in milliseconds, 0 when it cannot be read.
     */
    public static long getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Delay in ms between 5 px steps of the prompter: faster with a higher speed setting and with
     * larger text (more pixels per line). Speed 3 at text size 35 gives 95 ms.
     */
    public static int getScrollInterval(int speed, int textSize) {
        return Math.max(1, 10000 / (Math.max(1, speed) * Math.max(1, textSize)));
    }

    /**
     * Upper-case audio formats the app lists, accepts and converts to.
     */
    public static ArrayList<String> getSupportedFormats() {
        return new ArrayList<>(Arrays.asList("MP3", "WAV", "M4A", "AAC", "AMR", "OGG", "FLAC"));
    }

    /**
     * Converts inputPath to targetFormat (e.g. "MP3") with FFmpeg into the app's audio folder and
     * opens ResultAudioActivity on success.
     */
    public static void convertAudioFormat(Activity activity, String inputPath, String targetFormat) {
        String name = new File(inputPath).getName();
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        String ext = targetFormat.toLowerCase();
        String outputPath = AudioFileUtil.buildOutputPath(activity, name, "." + ext);
        String[] command = "amr".equals(ext)
                ? new String[]{"-y", "-i", inputPath, "-ar", "8000", "-ab", "12.2k", "-ac", "1", outputPath}
                : new String[]{"-y", "-i", inputPath, outputPath};
        long duration = getAudioDuration(inputPath);
        DialogMaker.showCancelableProgress(activity, "转换中...(时间可能较长，请耐心等待)", false);
        long executionId = FFmpeg.executeAsync(command, new ExecutionResultHandler(activity, outputPath));
        Config.enableStatisticsCallback(new StatisticsProgressCallback(activity, executionId, duration));
    }

    public static void startAudioCut(Activity activity, String audioFilePath) {
        Intent intent = new Intent(activity, AudioCutAct.class);
        intent.putExtra("audioFilePath", audioFilePath);
        activity.startActivity(intent);
    }

    /**
     * Uploads the file for recognition; TranscriptionCallback opens ResultTextActivity with the
     * text.
     */
    public static void startAudioToText(Activity activity, String audioFilePath) {
        DialogMaker.showCancelableProgress(activity, "处理中...", false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(audioFilePath));
        params.addHeader("Authorization", new SharedPreferencesSettings(activity).getString("tokenid", ""));
        new HttpUtils(360000).send(HttpRequest.HttpMethod.POST, "http://audio-service.example:8099/video/flashRecognizer2",
                params, new TranscriptionCallback(activity, audioFilePath));
    }

    public static void openAudio(Activity activity, String audioFilePath) {
        Intent intent = new Intent(activity, ResultAudioActivity.class);
        intent.putExtra("audioFilePath", audioFilePath);
        activity.startActivity(intent);
    }

    public static void shareAudio(Activity activity, String audioFilePath) {
        File file = new File(audioFilePath);
        if (!file.exists()) {
            Toast.makeText(activity, "分享文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, "com.zalvitro.audioedit.provider", file) : Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享文件"));
    }
}
