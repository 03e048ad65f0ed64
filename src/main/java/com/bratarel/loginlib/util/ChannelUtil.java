/*
 * Looks up the app's distribution channel name. The current path reads it through Walle. Two
 * deprecated fallbacks read it either from a marker entry inside the installed APK's META-INF
 * folder or from the UMENG_CHANNEL manifest meta-data, the latter via DeviceUtil. Each method is
 * static and independent, so no call order is required.
 */
package com.bratarel.loginlib.util;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    /**
     * Returned whenever no channel can be found, both by Walle and by the META-INF scan.
     */
    public static final String DEFAULT_CHANNEL = "LianLian.Android";

    public static String getChannel(Context context) {
        // The application context is passed so Walle works from the installed APK, whatever
        // context the caller holds; Walle returns DEFAULT_CHANNEL when no channel is written
        // there.
        return WalleChannelReader.getChannel(context.getApplicationContext(), DEFAULT_CHANNEL);
    }

    /**
     * 从META_Inf目录中获取渠道号
     *
     * @return 渠道号
     */
    @Deprecated
    public static String getChannelFromMetaInf(Context ctx) {
        // sourceDir is the path of the installed APK, which is opened as an ordinary zip archive.
        String apkPath = ctx.getApplicationInfo().sourceDir;
        String channel = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryFile = ((ZipEntry) entries.nextElement()).getName();
                // The first entry with this prefix wins, and the scan stops there.
                if (entryFile.startsWith("META-INF/CHANNEL_")) {
                    channel = entryFile;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The channel is everything after the first underscore: "META-INF/CHANNEL_abc" splits into
        // "META-INF/CHANNEL" and "abc", giving "abc", and "META-INF/CHANNEL_a_b" gives "a_b". No
        // match leaves channel as "", which splits into one element and yields DEFAULT_CHANNEL. A
        // bare "META-INF/CHANNEL_" does the same, because split drops the trailing empty string.
        String[] split = channel.split("_");
        if (split != null && split.length >= 2) {
            return channel.substring(split[0].length() + 1);
        } else {
            return DEFAULT_CHANNEL;
        }
    }

    /**
     * 从Manifest的UMENG_CHANNEL读取渠道号
     */
    @Deprecated
    public static String getChannelFromManifest() {
        return DeviceUtil.getStringFromMetaData("UMENG_CHANNEL");
    }
}
