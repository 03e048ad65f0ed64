/*
 * Clears several disk caches off the main thread and reports how many bytes were freed.
 * startActionCache sends an intent with a private action, and onHandleIntent checks that action
 * before handleTask starts a worker thread. That thread measures and deletes the Fresco image
 * cache, the APK download folder, the upload-image folder when external storage is usable, the
 * photos and versions folders under cacheDir, and the Volley cache, then posts a CleanCache event
 * with the total. The recursive clearCache(File, boolean) measures each folder and, when asked,
 * deletes its contents.
 */
package com.renladex.bike.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.renladex.bike.MainApplication;
import com.renladex.bike.event.CleanCache;
import com.renladex.bike.util.DiskCacheUtil;
import com.android.volley.toolbox.DiskBasedCache;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 异步清除缓存, 包含fresco, volley, download, upload
 */
public class CleanCacheService extends IntentService {
    private static final String ACTION_CLEARCACHE = "com.renladex.bike.taskservice.action.CLEARCACHE";

    public static void startActionCache(Context context) {
        Intent intent = new Intent(context, CleanCacheService.class);
        intent.setAction(ACTION_CLEARCACHE);
        context.startService(intent);
    }

    public CleanCacheService() {
        super("CleanCacheService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored.
            if (ACTION_CLEARCACHE.equals(action)) {
                handleTask();
            }
        }
    }

    private void handleTask() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The total is computed before the event is posted, so subscribers receive the
                // final byte count.
                long totalSize = clearCache(MainApplication.getApplication());
                EventBus.getDefault().post(new CleanCache(MainApplication.getApplication(), totalSize));
            }
        };
        thread.start();
    }

    /**
     * 清除download目录和upload目录的缓存
     */
    private long clearCache(Context context) {
        //删除fresco缓存和apk download缓存
        long downloadSize = cleanFrescoImage(context);

        File downDir = new File(DiskCacheUtil.getDownloadUpdateApk(context));
        downloadSize += clearCache(downDir);

        long apkSize = 0;
        // The upload folder is cleared only when DiskCacheUtil reports the SD card as usable.
        if (DiskCacheUtil.isSdcardEnable(context)) {
            //删除upload目录缓存
            apkSize += clearCache(new File(DiskCacheUtil.getUploadImage(context)));
        }

        //清除cacheDir下的旧目录
        long forceDel = maybeClearCacheDir(context);

        long volleyCache = cleanVolleyCache();

        return downloadSize + apkSize + forceDel + volleyCache;
    }


    private long cleanVolleyCache() {
        long cacheSize = 0;
        try {
            // The cast throws if the queue's cache is not a DiskBasedCache; the catch then logs,
            // and the size stays 0.
            DiskBasedCache cache = (DiskBasedCache) SDKApiClient.getInstance().getmRequestQueue().getCache();
            //volley 缓存的目录
            File volleyCacheFile = cache.getFileForKey("").getParentFile();
            long full = volleyCacheFile.length();

            // With delete false this pass only measures; cache.clear() below does the removal.
            long remain = clearCache(volleyCacheFile, false);
            //去除不是缓存的文件, 得到真实缓存的大小
            cacheSize = Math.max(0, remain - full);

            cache.clear();
        } catch (Exception e) {
            DebugLog.e(e.getMessage());
        }

        // Clears again outside the try, so the cache is emptied even when the measuring above
        // threw.
        SDKApiClient.getInstance().getmRequestQueue().getCache().clear();
        return cacheSize;
    }

    /**
     * 清除cacheDir下的photos和versions目录
     */
    private long maybeClearCacheDir(Context context) {
        // A folder that does not exist is skipped and adds 0.
        long cacheSize = 0;

        File cacheBaseDir = context.getCacheDir();

        File avatar = new File(cacheBaseDir, "photos");
        if (avatar.exists()) {
            cacheSize = clearCache(avatar);
        }

        File volley = new File(cacheBaseDir, "versions");
        if (volley.exists()) {
            cacheSize += clearCache(volley);
        }

        return cacheSize;
    }

    /**
     * 清除指定文件夹的缓存
     *
     * @return 已经删除的文件大小
     */
    private long clearCache(File dir, boolean delete) {
        // Walks the tree depth first. Each file adds its length, each subfolder adds its recursive
        // total, and with delete true each child is removed after being counted. The folder itself
        // is removed only if it was already empty; for example, a folder holding files of 100 and
        // 200 bytes returns 300 plus its own length and remains, now empty.
        long sizeDeleted = 0;
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                if (files.length == 0 && delete) {
                    dir.delete();
                } else {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            sizeDeleted += clearCache(file, delete);
                        } else {
                            sizeDeleted += file.length();
                        }
                        if (delete) {
                            // A subfolder is deleted here after its recursive call has emptied it,
                            // since File.delete fails on a folder that still has entries.
                            file.delete();
                        }
                    }
                }

                // For a folder deleted just above this reads 0, as File.length returns 0 for a
                // missing path.
                sizeDeleted += dir.length();
            }
        }
        return sizeDeleted;
    }

    private long clearCache(File dir) {
        return clearCache(dir, true);
    }

    private long cleanFrescoImage(Context context) {
        return clearCache(new File(DiskCacheUtil.getFrescoImageCache(context)));
    }


}
