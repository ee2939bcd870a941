/*
 * File helpers: getDirSize sums a directory tree recursively, formatSize turns a byte count into
 * text with 1024-based units, and deleteDir empties a tree from the bottom up.
 */
package com.zalnetia.milktea.util;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * Total length of the files under dir, sub-directories included; 0 when dir is not a directory.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        // listFiles returns null for a non-directory or an unreadable one, which counts as size 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * 512 gives "512B", 1536 gives "1.50KB", then MB and GB.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            // Locale.US keeps the decimal separator a dot whatever the device language.
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        // 1024 * 1024 * 1024 is 1073741824 and fits in an int, so the comparison with the long is
        // exact.
        if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        // Everything from 1 GB up stays in GB: 3221225472 gives "3.00GB".
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * Deletes everything inside the directory at path; the directory itself stays.
     */
    public static void deleteDir(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are emptied first, since File.delete fails on a non-empty directory;
                // its false result is ignored.
                deleteDir(file.getPath());
            }
            file.delete();
        }
    }
}
