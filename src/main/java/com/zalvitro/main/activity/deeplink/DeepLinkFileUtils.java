/*
 * Formats file facts for display and sorts file-entity lists for a file browser. getFileExtension,
 * getFileSize and getFileDate turn a File into text. getNowStackPathString joins a stack of path
 * segments into one path and keeps both the stack and the result in static fields. getNowPath
 * reads that stored path, and returnToParentDir pops the stored stack, so getNowStackPathString
 * must run before either of them. The two sort methods copy the list into an array, sort it with
 * directories ahead of files, and return a new list.
 */
package com.zalvitro.main.activity.deeplink;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class DeepLinkFileUtils {
    /**
     * One formatter is shared by every getFileDate call. It gives 24-hour year-month-day
     * hour:minute:second text in the default locale.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * These are binary units: MB is 1024 × 1024 and GB is 1024 × 1024 × 1024, so the thresholds in
     * getFileSize step up by factors of 1024.
     */
    private static final long KB = 1024;
    private static final long MB = 1048576;
    private static final long GB = 1073741824;

    public static String getFileExtension(File file) {
        String fileName = file.getName();
        // Takes the text after the last dot. A name with no dot, or one whose only dot is at index
        // 0 (as in .nomedia), gives empty text. archive.tar.gz gives gz, and a name ending in a
        // dot gives empty text.
        return fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0 ?
                fileName.substring(fileName.lastIndexOf(".") + 1) : "";
    }

    public static String getFileSize(File file) {
        if (file.isFile()) {
            long fileSize = file.length();
            // Picks the largest unit the size reaches. For example, 1536 bytes is under MB, so it
            // becomes 1536 / 1024 = 1.50 and prints as 1.50KB. Sizes under 1024 bytes show the raw
            // count with no decimals.
            if (fileSize < KB) {
                return fileSize + "B";
            } else if (fileSize < MB) {
                // Formatting with the default locale can print a comma instead of a point as the
                // decimal separator.
                return String.format(Locale.getDefault(), "%.2fKB", (double) fileSize / KB);
            } else if (fileSize < GB) {
                return String.format(Locale.getDefault(), "%.2fMB", (double) fileSize / MB);
            } else {
                return String.format(Locale.getDefault(), "%.2fGB", (double) fileSize / GB);
            }
        }
        // Directories and paths that do not exist fail isFile, so callers get null rather than a
        // size string.
        return null;
    }

    public static String getFileDate(File file) {
        // File.lastModified returns 0 for a missing file, so such a file shows the epoch instant
        // in the device's time zone.
        return dateFormat.format(new Date(file.lastModified()));
    }

    /**
     * Holds the last path built by getNowStackPathString; it is null until that method first runs.
     */
    private static String mNowPath;
    /**
     * 用于存放要回退的路径
     */
    private static Stack<String> mNowPathStack;

    /**
     * 获取当前真实的路径
     */
    public static String getNowStackPathString(Stack<String> nowPathStack) {
        // Keeps a reference to the caller's stack, not a copy, so a later returnToParentDir pops
        // the caller's own stack.
        mNowPathStack = nowPathStack;
        String nowPath = "";
        // Pops a copy so the caller's stack keeps its contents. Popping top-first and prepending
        // puts the bottom segment first, so a stack pushed /storage, /emulated, /0 yields
        // /storage/emulated/0. Segments are joined as they are, so each must carry its own
        // separator, and an empty stack yields empty text.
        Stack<String> pathStack = new Stack<>();
        pathStack.addAll(nowPathStack);
        while (pathStack.size() != 0) {
            nowPath = (pathStack.pop()) + nowPath;
        }
        mNowPath = nowPath;
        return nowPath;
    }

    /**
     * 获取当前的路径
     */
    public static String getNowPath() {
        // Returns null if getNowStackPathString has never run.
        return mNowPath;
    }

    /**
     * 返回到上级目录
     */
    public static String returnToParentDir() {
        // Throws if getNowStackPathString was never called or the stack is empty. The returned
        // path is rebuilt from the stack after this pop.
        mNowPathStack.pop();
        // Rebuilding the path also refreshes mNowPath, so getNowPath then matches the returned
        // parent path.
        String rootPathString = getNowStackPathString(mNowPathStack);
        return rootPathString;
    }

    /**
     * 按大小排列
     *
     * @param desc 是否降序
     */
    public static List<DeepLinkFileEntity> filterSortFileBySize(List<DeepLinkFileEntity> data, final boolean desc) {
        // 按SIZE排序
        int listSize = data.size();
        // Sorting works on an array copy, so the input list keeps its order.
        DeepLinkFileEntity[] arrData = new DeepLinkFileEntity[listSize];
        for (int i = 0; i < data.size(); i++) {
            arrData[i] = data.get(i);
        }

        Arrays.sort(arrData, new Comparator<DeepLinkFileEntity>() {
            @Override
            public int compare(DeepLinkFileEntity o1, DeepLinkFileEntity o2) {
                // Directories always come before files. Two directories compare equal, and because
                // Arrays.sort on objects is stable, they keep their input order.
                if (o1.isDirectory() && o2.isFile())
                    return -1;
                if (o1.isFile() && o2.isDirectory())
                    return 1;
                if (o1.isFile() && o2.isFile()) {
                    if (desc) {
                        // Sizes are stored as strings and parsed on every comparison, so a
                        // non-numeric value throws NumberFormatException out of the sort. With
                        // desc, the larger file comes first: 2048 versus 512 gives a positive
                        // difference and returns -1.
                        if (Long.parseLong(o1.getLongFileSize()) == Long.parseLong(o2.getLongFileSize()))
                            return 0;
                        return (Long.parseLong(o1.getLongFileSize()) - Long.parseLong(o2.getLongFileSize())) > 0 ? -1 : (Long.parseLong(o1.getLongFileSize()) - Long.parseLong(o2.getLongFileSize())) <= 0 ? 1 : -1;
                    } else {
                        if (Long.parseLong(o1.getLongFileSize()) == Long.parseLong(o2.getLongFileSize()))
                            return 0;
                        // In ascending order the smaller file comes first: 512 versus 2048 gives a
                        // negative difference and returns -1.
                        return (Long.parseLong(o1.getLongFileSize()) - Long.parseLong(o2.getLongFileSize())) > 0 ? 1 : (Long.parseLong(o1.getLongFileSize()) - Long.parseLong(o2.getLongFileSize())) <= 0 ? -1 : 0;
                    }
                } else {
                    // Two directories, or any pair where an entity is neither a file nor a
                    // directory, compare equal.
                    return 0;
                }
            }
        });
        // Returns a new list; the caller's list is not reordered.
        List<DeepLinkFileEntity> fileNamesSorts = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            fileNamesSorts.add(arrData[i]);
        }
        return fileNamesSorts;
    }

    /**
     * 按修改日期排序
     *
     * @param desc 是否降序
     */
    public static List<DeepLinkFileEntity> filterSortFileByLastModifiedTime(List<DeepLinkFileEntity> data, final boolean desc) {
        // 按修改日期排序
        int listSize = data.size();
        // As in filterSortFileBySize, sorting an array copy leaves the input list unchanged.
        DeepLinkFileEntity[] arrData = new DeepLinkFileEntity[listSize];
        for (int i = 0; i < data.size(); i++) {
            arrData[i] = data.get(i);
        }

        Arrays.sort(arrData, new Comparator<DeepLinkFileEntity>() {
            @Override
            public int compare(DeepLinkFileEntity o1, DeepLinkFileEntity o2) {
                // Both branches still put directories before files. Unlike the size sort, two
                // directories are also ordered by modification time here.
                if (desc) {
                    // 降序
                    if (o1.isDirectory() && o2.isFile())
                        return -1;
                    if (o1.isFile() && o2.isDirectory())
                        return 1;
                    if ((o1.isFile() && o2.isFile()) || (o1.isDirectory() && o2.isDirectory())) {
                        // Times are parsed from strings on each comparison. Equal times return 0
                        // and keep their input order through the stable sort.
                        if (Long.parseLong(o1.getLongFileLastModifiedTime()) == Long.parseLong(o2.getLongFileLastModifiedTime()))
                            return 0;
                        return (Long.parseLong(o2.getLongFileLastModifiedTime()) - Long.parseLong(o1.getLongFileLastModifiedTime())) > 0 ? -1 : 1;
                    } else
                        return 0;
                } else {
                    // 升序
                    if (o1.isDirectory() && o2.isFile())
                        return -1;
                    if (o1.isFile() && o2.isDirectory())
                        return 1;
                    if ((o1.isFile() && o2.isFile()) || (o1.isDirectory() && o2.isDirectory())) {
                        if (Long.parseLong(o1.getLongFileLastModifiedTime()) == Long.parseLong(o2.getLongFileLastModifiedTime()))
                            return 0;
                        return (Long.parseLong(o1.getLongFileLastModifiedTime()) - Long.parseLong(o2.getLongFileLastModifiedTime())) > 0 ? -1 : 1;
                    } else
                        return 0;
                }
            }
        });
        // The result is a fresh list in sorted order.
        List<DeepLinkFileEntity> fileNamesSorts = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            fileNamesSorts.add(arrData[i]);
        }
        return fileNamesSorts;
    }
}
