// Stand-in for SnappyDB (com.snappydb.DB), pure Java in place of the native store: each key is one
// file in the database's folder holding its value as JSON (Gson), so any model object, String or
// array of objects that the app stores reads back as the class it asks for.
package com.snappydb;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Unlike SnappyDB, which keeps values in a native LevelDB store serialized with Kryo, this stub
 * keeps them as JSON, so a stored object reads back only as far as Gson can rebuild it from its
 * fields.
 */
public class DB {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Gson GSON = new Gson();

    private final File mFolder;
    private boolean mOpen;

    DB(File folder) throws SnappydbException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new SnappydbException("Could not create the database folder " + folder);
        }
        mFolder = folder;
        mOpen = true;
    }

    public void put(String key, Object value) throws SnappydbException {
        write(key, GSON.toJson(value));
    }

    public void put(String key, Object[] values) throws SnappydbException {
        write(key, GSON.toJson(values));
    }

    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        try {
            return GSON.fromJson(read(key), className);
        } catch (JsonParseException e) {
            throw new SnappydbException("Could not read the value of " + key, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T[] getObjectArray(String key, Class<T> className) throws SnappydbException {
        try {
            return (T[]) GSON.fromJson(read(key), Array.newInstance(className, 0).getClass());
        } catch (JsonParseException e) {
            throw new SnappydbException("Could not read the value of " + key, e);
        }
    }

    public boolean exists(String key) throws SnappydbException {
        return file(key).isFile();
    }

    public void del(String key) throws SnappydbException {
        File file = file(key);
        if (file.exists() && !file.delete()) {
            throw new SnappydbException("Could not delete " + key);
        }
    }

    public void close() throws SnappydbException {
        checkOpen();
        mOpen = false;
    }

    public boolean isOpen() throws SnappydbException {
        return mOpen;
    }

    private void checkOpen() throws SnappydbException {
        if (!mOpen) {
            throw new SnappydbException("Database is closed");
        }
    }

    private File file(String key) throws SnappydbException {
        checkOpen();
        try {
            return new File(mFolder, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new SnappydbException("Could not name the file of " + key, e);
        }
    }

    private void write(String key, String json) throws SnappydbException {
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(json.getBytes(UTF_8));
        } catch (IOException e) {
            throw new SnappydbException("Could not write " + key, e);
        }
    }

    private String read(String key) throws SnappydbException {
        File file = file(key);
        if (!file.isFile()) {
            throw new SnappydbException("Failed to get the value of " + key + ": NotFound");
        }
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < bytes.length) {
                int count = in.read(bytes, offset, bytes.length - offset);
                if (count < 0) {
                    break;
                }
                offset += count;
            }
        } catch (IOException e) {
            throw new SnappydbException("Could not read " + key, e);
        }
        return new String(bytes, UTF_8);
    }
}
