package com.zalvitro.audioedit.util;

import android.content.Context;

import com.zalvitro.audioedit.ZZApplication;

import java.io.File;
import java.util.List;

/**
 * Output paths in the app's audio folder, the one the recent list shows.
 */
public class AudioFileUtil {

    /**
     * name + ext in the audio folder (created if missing); if that file exists, _1, _2 ... is
     * added to the name.
     */
    public static String buildOutputPath(Context context, String name, String ext) {
        File dir = context.getExternalFilesDir(ZZApplication.wavFileName);
        dir.mkdirs();
        File file = new File(dir, name + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ext);
        }
        return file.getAbsolutePath();
    }

    public static void deleteFiles(List<String> paths) {
        for (String path : paths) {
            new File(path).delete();
        }
    }
}
