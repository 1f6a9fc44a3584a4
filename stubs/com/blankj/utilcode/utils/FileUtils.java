// Stand-in for blankj AndroidUtilCode's FileUtils (not served by any registry): small file queries and deletion.
package com.blankj.utilcode.utils;

import java.io.File;
import java.util.Locale;

public class FileUtils {
    public static boolean isDir(File file) {
        return file != null && file.isDirectory();
    }

    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    // Readable size, e.g. "512B", "1.50KB", "2.25MB", "1.00GB"; "" when there is no such file.
    public static String getFileSize(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        long size = file.length();
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.2f%s", value, units[unit]);
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }
}
