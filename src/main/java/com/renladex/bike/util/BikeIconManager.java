/*
 * Downloads bike icon images into the Fresco image cache directory and remembers which URL maps to
 * which local file. loadIcon queues URLs that have not finished yet, and startDownload runs at
 * most one background task that drains the queue, reusing files already on disk and fetching the
 * rest with the shared OkHttp client. The URL-to-path map is loaded by initLocalIcons, updated by
 * saveToLocal, and persisted to SnappyDB by notifyLoadCompleted, which also posts
 * LoadBikeIconFinishEvent once the queue is empty. initLocalIcons needs to finish before downloads
 * complete, since saveToLocal writes into that map.
 */
package com.renladex.bike.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.okhttp3.OkClient;
import com.renladex.bike.event.LoadBikeIconFinishEvent;
import com.renladex.bike.model.BikeIconInfo;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载bike icon管理类
 */
public class BikeIconManager {

    private static final String DB_KEY_BIKE_ICON = "db_key_bike_icon";
    /**
     * Pending URLs, filled by loadIcon on any thread and consumed only by the download task.
     */
    private BlockingQueue<String> mListDownload;
    /**
     * URLs already resolved to a local file, used to ignore repeat loadIcon calls; failed
     * downloads are not added, so asking again retries them.
     */
    private Map<String, String> mMapDownloaded;
    private BikeIconInfo mLocalBikeIcons;
    /**
     * True while a download task is running; volatile because the task thread clears it and
     * startDownload reads it.
     */
    private volatile boolean isDownloading = false;

    private BikeIconManager() { }

    private static class SingletonHelper {
        private static final BikeIconManager INSTANCE = new BikeIconManager();
    }

    public static BikeIconManager getIns() {
        return SingletonHelper.INSTANCE;
    }

    public void loadIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mMapDownloaded == null) {
            mMapDownloaded = new ConcurrentHashMap<>();
        } else if (mMapDownloaded.containsKey(url)) {
            return;
        }
        if (mListDownload == null) {
            mListDownload = new LinkedBlockingQueue<>();
        }
        mListDownload.add(url);
        startDownload();
    }

    public void clearDownloadRecords() {
        if (mMapDownloaded != null) {
            mMapDownloaded.clear();
        }
    }

    /**
     * Synchronized with the emptiness check inside the loop, so a URL added just as the task
     * decides to stop is either picked up by that task or starts a new one.
     */
    @SuppressLint("StaticFieldLeak")
    private synchronized void startDownload() {
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        AsyncTask<Void, Void, Void> downloadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                while (isDownloading) {
                    try {
                        synchronized (BikeIconManager.this) {
                            if (mListDownload.isEmpty()) {
                                isDownloading = false;
                                break;
                            }
                        }
                        // take does not block here because the queue was just seen non-empty and
                        // this task is its only consumer.
                        String url = mListDownload.take();
                        if (existInLocal(url)) {
                            DebugLog.i("exist icon:" + url);
                            mMapDownloaded.put(url, url);
                            // A cached hit that empties the queue saves and notifies; the flag is
                            // then cleared on the next pass at the emptiness check.
                            if (mListDownload.isEmpty()) {
                                notifyLoadCompleted();
                            }
                            continue;
                        }
                        if (downloadIcon(url)) {
                            mMapDownloaded.put(url, url);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        };
        downloadTask.execute();
    }

    private boolean existInLocal(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (mLocalBikeIcons == null) {
            return false;
        }
        if (!mLocalBikeIcons.existUrl(url)) {
            return false;
        }
        String localPath = mLocalBikeIcons.getLocalPath(url);
        // A recorded path counts only while its file still exists, so deleted cache files are
        // downloaded again.
        return localPath != null && new File(localPath).exists();
    }

    private Boolean downloadIcon(String url) {
        Response response = null;
        try {
            Request request = new Request.Builder().url(url).build();
            response = OkClient.getIns().getClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                return false;
            }
            saveToLocal(url, response);
            // Success is judged by re-checking the map and the file, since saveToLocal returns
            // nothing.
            return existInLocal(url);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return false;
    }

    private void saveToLocal(String url, Response response) {
        if (response == null) {
            return;
        }
        if (response.body() == null) {
            DebugLog.w("response body is null");
            return;
        }
        String parrentDir = DiskCacheUtil.getFrescoImageCache(MainApplication.getApplication());
        if (TextUtils.isEmpty(parrentDir)) {
            DebugLog.i("local cache dir is empty");
            return;
        }
        String fileName = "";
        try {
            int index = url.lastIndexOf('/');
            fileName = url.substring(index + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(SystemClock.currentThreadTimeMillis());
        }
        String path = parrentDir + File.separator + fileName;
        File file = new File(path);
        // Same-named files are replaced, so two URLs ending in the same segment share one file and
        // the later download wins.
        if (file.exists()) {
            file.delete();
        }
        InputStream is = response.body().byteStream();
        if (is == null) {
            DebugLog.w("input stream is null");
            return;
        }
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file is removed and the URL is not recorded.
            file.delete();
            return;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mLocalBikeIcons.put(url, path);
        // Locked like the loop's check so that clearing the flag here cannot interleave with
        // startDownload; the loop then exits on its next test of isDownloading.
        synchronized (this) {
            if (mListDownload != null && mListDownload.isEmpty()) {
                isDownloading = false;
                notifyLoadCompleted();
            }
        }
    }

    public void initLocalIcons() {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                loadLocalIcons();
                return null;
            }
        };
        asyncTask.execute();
    }

    private void loadLocalIcons() {
        @SuppressWarnings("unchecked")
        BikeIconInfo icons = SnappyDBUtil.getObject(
                DB_KEY_BIKE_ICON, BikeIconInfo.class, "Bike_Icon");
        mLocalBikeIcons = icons;
        // With nothing stored yet, an empty map is used so later puts and lookups work.
        if (mLocalBikeIcons == null) {
            mLocalBikeIcons = new BikeIconInfo(new HashMap<>());
        }
    }

    public String getLocalPath(String url) {
        if (mLocalBikeIcons == null) {
            return null;
        }
        return mLocalBikeIcons.getLocalPath(url);
    }

    private void notifyLoadCompleted() {
        SnappyDBUtil.saveObject(DB_KEY_BIKE_ICON, mLocalBikeIcons, "Bike_Icon");
        // Saves on every call but posts the finish event only when no URLs remain queued.
        if (mListDownload == null || mListDownload.isEmpty()) {
            EventBus.getDefault().post(new LoadBikeIconFinishEvent());
        }
    }
}
