package com.zalvitro.main.activity.deeplink;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Tells a file's type from its first bytes, whatever its name says. */
public class CheckFileTypeUtil {

    /** "jpg", "png", "gif", "bmp", "tif" or "webp"; "" when the header is none of these or unreadable. */
    public static String getFileType(String path) {
        byte[] b = new byte[12];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(b) < b.length) return "";
        } catch (IOException e) {
            return "";
        }
        String hex = String.format("%024x", new java.math.BigInteger(1, b));
        if (hex.startsWith("ffd8ff")) return "jpg";
        if (hex.startsWith("89504e47")) return "png";
        if (hex.startsWith("47494638")) return "gif";
        if (hex.startsWith("424d")) return "bmp";
        if (hex.startsWith("49492a00") || hex.startsWith("4d4d002a")) return "tif";
        if (hex.startsWith("52494646") && hex.endsWith("57454250")) return "webp";
        return "";
    }
}
