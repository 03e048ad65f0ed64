/*
 * Handles uncaught exceptions by logging the stack trace, appending a report with device, app and
 * channel details to a timestamped text file in the first external CrashLog directory, then
 * finishing the latest created activity and killing the process. The constructor registers
 * lifecycle callbacks, on Ice Cream Sandwich and later, that keep a weak reference to the most
 * recently created activity for the handler to read.
 */
package com.bratarel.loginlib.crash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bratarel.loginlib.util.AndroidVersionUtil;
import com.bratarel.loginlib.util.ChannelUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class SDKUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final boolean WRITE_TO_FILE = true;

    /**
     * Starts empty so get() returns null until an activity is created; being weak, this field
     * alone does not keep the activity from being collected.
     */
    private WeakReference<Activity> lastActivityCreated = new WeakReference<>(null);
    private Application applicationContext;

    public SDKUncaughtExceptionHandler(Context context) {
        // Stored as the Application so no activity context is held; the cast requires
        // getApplicationContext to return an Application.
        applicationContext = (Application) context.getApplicationContext();

        // On older versions nothing is registered, so lastActivityCreated stays empty and no
        // activity is finished on a crash.
        if (AndroidVersionUtil.hasIceCreamSandwich()) {
            applicationContext.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Only creation is tracked, so this is the latest created activity, not
                    // necessarily the one on screen.
                    lastActivityCreated = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("", Log.getStackTraceString(ex));

        // The report is written before the pause and kill so it reaches the file before the
        // process ends.
        writeToFile(thread, ex);

        try {
            // An interrupt just ends the half-second wait early.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        Activity activity = lastActivityCreated.get();
        if (activity != null) {
            activity.finish();
            lastActivityCreated.clear();
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    @SuppressLint("DefaultLocale")
    private File writeToFile(Thread thread, Throwable ex) {
        File[] extDirs = ContextCompat.getExternalFilesDirs(applicationContext, "CrashLog");
        for (File dir : extDirs) {
            if (dir != null)
                System.out.println("---------- " + dir.getAbsolutePath() + " ----------");
        }
        // Only the first directory is used; names come from getFileName, so crashes within the
        // same second append to one file.
        File file = new File(extDirs[0], getFileName());

        PrintWriter writer = null;

        try {
            // Opened in append mode, so a later report follows the earlier one after the dashed
            // separator.
            writer = new PrintWriter(new FileWriter(file, true));

            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            // Heap size is maxMemory in bytes divided twice by 1024, so 268435456 bytes prints as
            // 256MB.
            writer.print(String.format("%s\r\n\r\nThread: %d\r\n\r\nMessage: %s\r\n\r\nManufacturer: %s\r\nModel: %s\r\nProduct: %s\r\n\r\nAndroid Version: %s\r\nAPI Level: %d\r\nHeap Size: %sMB\r\n\r\nVersion Code: %s\r\nVersion Name: %s\r\n\r\nChannel Code: %s\r\n\r\nStack Trace:\r\n\r\n%s", new Date(), thread.getId(), ex.getMessage(), Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Runtime.getRuntime().maxMemory() / 1024 / 1024, packageInfo.versionCode, packageInfo.versionName, ChannelUtil.getChannel(applicationContext), Log.getStackTraceString(ex)));
            writer.print("\n\n---------------------------------------------------------------------------\n\n");

            return file;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (writer != null)
                writer.close();
        }

        return null;
    }

    @SuppressLint("SimpleDateFormat")
    private String getFileName() {
        // Second-resolution timestamp in the default time zone, with underscores and dashes
        // instead of spaces and colons, plus ".txt".
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".txt";
    }
}
