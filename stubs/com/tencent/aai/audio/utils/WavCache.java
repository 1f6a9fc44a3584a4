// Stand-in for the Tencent cloud speech SDK's WavCache: writes recorded PCM to a file and turns that file into a WAV beside it.
package com.tencent.aai.audio.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class WavCache {
    /** Opens dir/fileName for writing (making dir); null when it cannot. */
    public static DataOutputStream creatPmcFileByPath(String dir, String fileName) {
        try {
            new File(dir).mkdirs();
            return new DataOutputStream(new FileOutputStream(new File(dir, fileName)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the first length samples as 16-bit little-endian. */
    public static void savePcmData(DataOutputStream out, short[] data, int length) {
        if (out == null || data == null || length <= 0) return;
        byte[] bytes = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            bytes[i * 2] = (byte) data[i];
            bytes[i * 2 + 1] = (byte) (data[i] >> 8);
        }
        try {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void closeDataOutputStream(DataOutputStream out) {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Makes dir/name.wav from dir/name.pcm (the PCM file stays). */
    public static void makePCMFileToWAVFile(String dir, String pcmFileName) {
        String base = pcmFileName.endsWith(".pcm") ? pcmFileName.substring(0, pcmFileName.length() - 4) : pcmFileName;
        PcmToWav.mergePCMFilesToWAVFile(Collections.singletonList(new File(dir, pcmFileName).getPath()),
                new File(dir, base + ".wav").getPath());
    }
}
