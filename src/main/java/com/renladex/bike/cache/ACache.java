package com.renladex.bike.cache;

import android.content.Context;

import com.bratarel.loginlib.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small key-value cache of strings, one file per key in the app's cache directory. Each file holds
 * the expiry time in milliseconds (0 for none), a newline and the value.
 */
public class ACache {
    private static final String CACHE_DIR = "ACache";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        dir.mkdirs();
        return new ACache(dir);
    }

    /**
     * saveTime is in seconds; 0 or less keeps the value until it is overwritten or the cache is
     * cleared.
     */
    public void put(String key, String value, int saveTime) {
        long expiry = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            out.write((expiry + "\n" + value).getBytes(UTF_8));
        } catch (IOException e) {
            DebugLog.w("ACache put failed: " + e.getMessage());
        } finally {
            close(out);
        }
    }

    /**
     * The stored value, or null when there is none or it has expired; an expired file is deleted.
     */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String content = new String(bytes, 0, read, UTF_8);
            int newline = content.indexOf('\n');
            if (newline < 0) {
                return null;
            }
            long expiry = Long.parseLong(content.substring(0, newline));
            if (expiry != 0 && System.currentTimeMillis() > expiry) {
                close(in);
                in = null;
                file.delete();
                return null;
            }
            return content.substring(newline + 1);
        } catch (IOException | NumberFormatException e) {
            DebugLog.w("ACache read failed: " + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The file is named by the MD5 of the key, so any key gives a valid, distinct name.
     */
    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
