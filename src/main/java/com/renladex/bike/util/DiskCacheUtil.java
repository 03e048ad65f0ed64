/*
 * Resolves cache directories for images, update packages and photo uploads. Each lookup prefers
 * the app's external cache directory, then an app cache folder on a secondary SD mount listed in
 * /system/etc/vold.fstab, and for the image and update folders finally the internal cache
 * directory. Upload paths have no internal fallback and come back empty when no external location
 * exists.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.os.Environment;

import com.bratarel.loginlib.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * DiskCacheUtil
 */
public class DiskCacheUtil {
    public static final String DEFAULT_IMAGE_CACHE_DIR = "photos";
    public static final String DEFAULT_UPDATE_CACHE_DIR = "versions";
    private static final String DEFAULT_UPLOAD_IMG_DIR = "upload";

    /**
     * Mount paths found in vold.fstab, kept after the first successful parse; stays null when
     * nothing usable was found, so the file is read again on the next call.
     */
    private static List<String> sdcardList;

    public static String getFrescoImageCache(Context context) {
        File parrent = getFrescoImageCacheParrent(context);
        File contactsCacheDir = new File(parrent, DEFAULT_IMAGE_CACHE_DIR);
        contactsCacheDir.mkdirs();

        return contactsCacheDir.getAbsolutePath();
    }

    public static File getFrescoImageCacheParrent(Context context) {
        return getExternalOrInternalCacheDir(context);
    }

    private static File getExternalOrInternalCacheDir(Context context) {
        File file = getExternalCacheDir(context);
        if (file == null) {
            file = context.getCacheDir();
        }
        return file;
    }

    private static File getExternalCacheDir(Context context) {
        File file = context.getExternalCacheDir();
        if (file == null) {
            List<String> sdList = getInternalSDDirectory();
            if (sdList != null) {
                for (String path : sdList) {
                    file = new File(path,
                            "Android" + File.separator + context.getPackageName() +
                                    File.separator + "cache");
                    // The first SD path whose cache folder already exists or can be created wins;
                    // if none works, the loop's last candidate is discarded below and null is
                    // returned.
                    if (!file.exists()) {
                        if (file.mkdirs()) {
                            return file;
                        }
                    } else {
                        return file;
                    }
                }
                file = null;
            }
        }
        return file;
    }

    /**
     * 获取所有sdcard挂载的路径
     *
     * @return 挂载路径列表, 没有时为null
     */
    private static List<String> getInternalSDDirectory() {
        if (sdcardList != null) {
            return sdcardList;
        }
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/system/etc/vold.fstab"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount")) {
                    // Fields are split on single spaces and the third is the mount point:
                    // "dev_mount sdcard2 /mnt/ext_sd:auto" gives "/mnt/ext_sd" after the colon
                    // suffix is cut. A line with fewer than three fields throws, which the catch
                    // below turns into the end of the scan, keeping the paths found so far.
                    String[] lineElements = line.split(" ");
                    String path = lineElements[2];

                    if (path.contains(":")) {
                        path = path.substring(0, path.indexOf(":"));
                    }

                    // 过滤usb或android系统目录
                    if (path.contains("usb") || path.equals(Environment.getExternalStorageDirectory().getPath())) {
                        continue;
                    }

                    if (sdcardList == null) {
                        sdcardList = new ArrayList<String>(4);
                    }

                    sdcardList.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return sdcardList;
    }

    public static String getDownloadUpdateApk(Context context) {
        File file = getExternalOrInternalCacheDir(context);
        File contactsCacheDir = new File(file, DEFAULT_UPDATE_CACHE_DIR);
        if (!contactsCacheDir.exists()) {
            if (contactsCacheDir.mkdirs()) {
                // Clearing the owner-only flag (false) lets any app read and traverse the folder,
                // but only when it was just created; an existing folder keeps its permissions.
                contactsCacheDir.setReadable(true, false);
                contactsCacheDir.setExecutable(true, false);
            }
        }
        return contactsCacheDir.getAbsolutePath();
    }

    /**
     * 是否有可用的SD卡
     */
    public static boolean isSdcardEnable(Context context) {
        File file = getExternalCacheDir(context);
        return file != null;
    }

    /**
     * 获取上传照片的存储目录
     *
     * @return 目录路径, 没有外部缓存目录时为空字符串
     */
    public static String getUploadImage(Context context) {
        // Uses the external lookup only, with no internal fallback, so devices without external
        // storage get an empty string.
        File fileFolder = getExternalCacheDir(context);
        if (fileFolder == null) {
            return "";
        }
        File loadImgDir = new File(fileFolder, DEFAULT_UPLOAD_IMG_DIR);
        loadImgDir.mkdirs();
        return loadImgDir.getAbsolutePath();
    }

    /**
     * 生成一个名称为photo的jpg图片, 返回文件src
     *
     * @return 文件路径
     */
    public static String getNewPhotoFilePath(Context context) {
        String filePath = getUploadImage(context);
        if (!StringUtil.isEmpty(filePath)) {
            // Names combine "photo" with the current millisecond time; the empty file is created
            // here, and a creation failure is only logged while the path is still returned.
            final File file = new File(filePath + "/photo" + System.currentTimeMillis() + ".jpg");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (final IOException e) {
                    DebugLog.e(e.getMessage());
                }
            }
            filePath = file.getAbsolutePath();
        }
        return filePath;
    }
}
