/*
 * Three static cache directory paths, empty strings until App.onCreate assigns them.
 */
package com.zalnetia.milktea.rx;

public class CachePaths {
    public static String apkDir = "";
    public static String avatarDir = "";
    public static String milkTeaDir = "";
}
