/*
 * Downloads a new release APK into the app's download cache and hands it to the system installer.
 * A caller passes a version record to showLoadingDialog, which starts this IntentService.
 * onHandleIntent then starts a separate download thread that streams the file and posts
 * ProgressEvent updates over EventBus; on success it calls downFinished, which runs update on the
 * main thread. update installs only when the archive's package name and signatures match the
 * installed app. The static isLoading flag is shared by the download thread and showLoadingDialog,
 * and an OnCancelVersionUpdateEvent interrupts the thread and deletes the file.
 */
package com.renladex.bike.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.event.DownloadApkFailedEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.ProgressEvent;
import com.renladex.bike.ui.version.CheckVersion;
import com.renladex.bike.util.DiskCacheUtil;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用升级下载apk服务
 */
public class CheckUpdate extends IntentService {
    private static final String APP_NAME = "gonbike.apk";
    private static final String INTENT_KEY_NEW_VERSION_INFO = "new_version_info";
    /**
     * Bound to the main looper, so runnables posted by downFinished run on the main thread even
     * though downFinished is called from the download thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    public static String sDownloadUrl;
    public static int sCurrentStatus;
    /**
     * Kept so the cancel event can interrupt the running download; each downFile call replaces it.
     */
    private Thread downloadThread;

    public static final int STATUS_LATEST = 0;
    public static final int STATUS_NEED = 1;
    public static final int STATUS_MANDERY = 2;

    private static ImageView header;
    private static TextView product_manager;

    /**
     * Static so it is shared across service instances and readable from showLoadingDialog; it is
     * true from the start of a download thread until its finally block or downFinished clears it.
     */
    private static AtomicBoolean isLoading = new AtomicBoolean(false);

    public CheckUpdate() {
        super(CheckUpdate.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering lets EventBus deliver OnCancelVersionUpdateEvent to onEvent; the
        // isRegistered check keeps the same instance from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // An "exit" request only clears isLoading: downFinished with false schedules a
            // runnable that installs nothing.
            boolean isExit = intent.getBooleanExtra("exit", false);
            if (isExit) {
                downFinished(false, 3000);
                return;
            }
        } catch (Exception e) {
        }

        // A "checkNow" request ends here without downloading anything.
        boolean checkVersion = intent.getBooleanExtra("checkNow", false);
        if (checkVersion) {
            return;
        }

        // A download starts only when the version record is present and carries a non-empty url.
        VersionResponse.Version info = intent.getParcelableExtra(INTENT_KEY_NEW_VERSION_INFO);
        if (info != null && !TextUtils.isEmpty(info.url)) {
            downFile(info);
        }
    }


    /**
     * Called by EventBus on cancel. The interrupt stops the copy loop at its next isInterrupted
     * check, and the APK file is then removed so a later request downloads it afresh.
     */
    public void onEvent(OnCancelVersionUpdateEvent event) {
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
            downFinished(false, 0);
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                File downFile = new File(DiskCacheUtil.getDownloadUpdateApk(MainApplication.getApplication()),
                        APP_NAME);
                if (downFile.exists()) {
                    downFile.delete();
                }
            }
        };
        thread.run();
    }

    private void downFile(final VersionResponse.Version info) {
        // The copy runs on its own thread, so onHandleIntent returns as soon as the thread has
        // started.
        downloadThread = new Thread() {
            @Override
            public void run() {
                FileOutputStream os = null;
                try {
                    // Set here, on the download thread, not in showLoadingDialog.
                    isLoading.set(true);

                    URL url = new URL(info.url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Ten-second limits apply to connecting and to each read; a timeout throws and
                    // lands in the catch below, which reports failure.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream is = conn.getInputStream();
                    // This is -1 when the server sends no length; the early break below then never
                    // fires and the loop runs until the stream ends.
                    long length = conn.getContentLength();

                    if (is != null) {
                        File file = null;

                        //文件目录
                        String dir = DiskCacheUtil.getDownloadUpdateApk(MainApplication.getApplication());
                        file = new File(dir, APP_NAME);

                        if (file.exists()) {
                            //已经下载过的apk没有更新直接安装, 只比较了apk的版本
                            if (isApkAlreadyLoaded(info.code, CheckUpdate.this)) {
                                downFinished(true, 0);
                                EventBus.getDefault().post(new ProgressEvent(100));
                                return;
                            } else {
                                // An APK of another version is removed before the fresh download.
                                file.delete();
                            }
                        }

                        // setReadable runs only when createNewFile actually made the file; the
                        // FileOutputStream below opens it either way.
                        if (file.createNewFile()) {
                            //所有用户都可以读本apk
                            file.setReadable(true, false);
                        }

                        os = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int len;

                        // Kept as a float so the progress division below keeps its fraction.
                        float inReadLen = 0;
                        while ((len = is.read(buf)) != -1) {
                            // A cancel interrupts this thread: the download stops and nothing is
                            // installed.
                            if (isInterrupted()) {
                                // Returning here skips downFinished and the 100% event. The
                                // finally block still clears isLoading and closes the output
                                // stream.
                                return;
                            }
                            os.write(buf, 0, len);
                            inReadLen += len;

                            //写数据的进度
                            float progress = inReadLen * 100 / length;
                            // The value computed above is a percentage; for example, with a length
                            // of 2048 and 1024 bytes read it is 1024 * 100 / 2048 = 50.
                            EventBus.getDefault().post(new ProgressEvent(progress));
                            // Stops once the declared length has been read, even if the stream has
                            // more bytes; this applies only when the length is known.
                            if (length > 0 && length <= inReadLen) {
                                break;
                            }
                        }
                    }

                    if (os != null) {
                        os.flush();
                    }

                    // The install is scheduled on the main thread before the 100% progress event
                    // is posted.
                    downFinished(true, 0);
                    EventBus.getDefault().post(new ProgressEvent(100));
                } catch (Exception e) {
                    // Any failure, including timeouts and file errors, posts
                    // DownloadApkFailedEvent with the exception message and schedules no install.
                    DebugLog.e("Download file exception:" + e.getMessage());
                    EventBus.getDefault().post(new DownloadApkFailedEvent(e.getMessage()));
                    downFinished(false, 0);

                    e.printStackTrace();
                } finally {
                    // Runs on every exit path, including cancel and the early return for an APK
                    // that was already downloaded.
                    isLoading.set(false);

                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        downloadThread.start();
    }

    /**
     * Reads the cached APK's version name with PackageManager and compares it to the given version
     * through CheckVersion.versionCodeEquals. A missing or unparsable file gives null info and so
     * false.
     */
    public static boolean isApkAlreadyLoaded(String version, Context context) {
        File file = new File(DiskCacheUtil.getDownloadUpdateApk(MainApplication.getApplication()), APP_NAME);
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);

        if (info != null) {
            return CheckVersion.versionCodeEquals(version, info.versionName);
        }
        return false;
    }

    /**
     * Clears isLoading at once. After delay milliseconds on the main thread, it calls update only
     * when bDone is true; with false the posted runnable does nothing.
     */
    private void downFinished(final boolean bDone, int delay) {
        isLoading.set(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bDone) {
                    CheckUpdate.update(CheckUpdate.this);
                }
            }
        }, delay);
    }

    /**
     * 升级程序
     */
    public static void update(final Context context) {
        // This is the same path that downFile writes to.
        File file = new File(DiskCacheUtil.getDownloadUpdateApk(MainApplication.getApplication()), APP_NAME);
        if (!file.exists()) {
            DebugLog.w("文件不存在.");
            return;
        }
        // An APK whose package name or signing certificates differ from the running app is deleted
        // instead of being offered to the installer.
        if (!isSignedAsInstalledPackage(context, file)) {
            DebugLog.w("apk package or signature mismatch.");
            file.delete();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        // Required because the context may be a service or the application rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.renladex.bike.uk.esp.provider", file);

            intent.setData(apkUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Read and write access to the content URI is granted to each activity that can handle
            // the install intent.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            // Before N, a plain file URI is accepted by the installer.
            intent.setData(Uri.fromFile(file));//根据文件的URI进行操作
        }
        context.startActivity(intent);
    }

    /**
     * True only when the archive parses, its package name equals this app's, and it has at least
     * one signature. Its signature array must also equal the installed package's element by
     * element, in the same order.
     */
    private static boolean isSignedAsInstalledPackage(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ignored while a download is in progress; otherwise the version record reaches onHandleIntent
     * as a parcelable extra.
     */
    public static void showLoadingDialog(Context context, VersionResponse.Version version) {
        if (isLoading.get()) {
            DebugLog.d("already loading, please wait...");
            return;
        }

        Intent intent = new Intent(context, CheckUpdate.class);
        intent.putExtra(INTENT_KEY_NEW_VERSION_INFO, version);
        context.startService(intent);
    }

    public interface updateCheckResult {
        void isCheck(int status);
    }
}
