package com.zalvitro.audioedit.util;

import java.io.File;

/**
 * Size of a file in B (1), KB (2), MB (3) or GB (4); 0 for a missing file.
 */
public class FileSizeUtil {

    public static double getFileSize(String path, int unit) {
        double size = new File(path).length();
        for (int i = 1; i < unit && i < 4; i++) {
            size /= 1024;
        }
        return size;
    }
}
