/*
 * Creates directories and files and writes one UTF-8 line to a file; each method returns a boolean
 * instead of throwing.
 */
package com.zalvitro.audioedit.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes exported texts.
 */
public class FileUtils {

    public boolean createDirectory(String path) {
        File dir = new File(path);
        // True also when the directory already exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    public boolean createFileInDirectory(String dirPath, String fileName) {
        try {
            File file = new File(dirPath, fileName);
            // An existing file counts as success and is left as it is.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the text (UTF-8) and a line break, appending or replacing the content. */
    public boolean writeLineToFile(String dirPath, String fileName, String content, boolean append) {
        // try-with-resources closes and flushes the writer; with append false the file is
        // truncated first.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dirPath, fileName), append), "UTF-8")) {
            writer.write(content + "\n");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // I/O errors are printed and turned into false.
            return false;
        }
    }
}
