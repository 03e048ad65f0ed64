/*
 * Persists and reads values in named SnappyDB stores. Each call opens the store afresh and closes
 * it before returning, so no handle outlives a call. Every accessor catches SnappydbException,
 * logs its stack trace, closes the store through closeDB, and reports failure as false or null
 * instead of throwing. The user-info helpers at the end use the same string as both the key and
 * the store name.
 */
package com.renladex.bike.util;

import android.support.annotation.Nullable;
import android.util.Log;

import com.renladex.bike.MainApplication;
import com.renladex.bike.model.response.UserInfo;
import com.bratarel.loginlib.util.DebugLog;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

public class SnappyDBUtil {
    /**
     * Store names, passed as the dbName argument of the methods below.
     */
    public static final String DATABASE_NAME_USER_INFO = "User_Info";
    public static final String DATABASE_NAME_LOCATION = "LOCATION";
    public static final String DATABASE_NAME_ADS = "Ads";
    public static final String DATABASE_NAME_BIKE_ICON = "Bike_Icon";
    public static final String DATABASE_NAME_API_CACHE = "Api_Cache";
    public static final String DATABASE_NAME_CACHE_ADS = "Cache_Ads";

    public static final String KEY_NAME_FAILURE_CATEGORY = "failure_category";
    public static final String KEY_NAME_TIP_OFF = "tip_off";

    /**
     * Returns true only when open, put and close all succeed. A failure at any step returns false
     * and leaves the store closed.
     */
    public static boolean saveObject(String key, Object obj, String dbName) {
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(MainApplication.getApplication(), dbName);
            snappydb.put(key, obj);
            snappydb.close();
            return true;
        } catch (SnappydbException e) {
            DebugLog.d(Log.getStackTraceString(e));
            closeDB(snappydb);
            return false;
        }
    }

    /**
     * Uses the same open-put-close cycle as saveObject, but stores the whole array under one key
     * so getObjectArray can read it back with the element class.
     */
    public static boolean saveObjectArray(String key, Object[] objs, String dbName) {
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(MainApplication.getApplication(), dbName);
            snappydb.put(key, objs);
            snappydb.close();
            return true;
        } catch (SnappydbException e) {
            DebugLog.d(Log.getStackTraceString(e));
            closeDB(snappydb);
            return false;
        }
    }

    @Nullable
    public static <T> T getObject(String key, Class<T> clazz, String dbName) {
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(MainApplication.getApplication(), dbName);
            // Checking existence first turns a missing key into a null result before any read is
            // attempted.
            if (!snappydb.exists(key)) {
                snappydb.close();
                return null;
            }
            T result = snappydb.getObject(key, clazz);
            snappydb.close();
            return result;
        } catch (SnappydbException e) {
            DebugLog.d(Log.getStackTraceString(e));
            closeDB(snappydb);
            return null;
        }
    }

    @Nullable
    public static <T> T[] getObjectArray(String key, Class<T> clazz, String dbName) {
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(MainApplication.getApplication(), dbName);
            T[] array = snappydb.getObjectArray(key, clazz);
            snappydb.close();
            return array;
        } catch (SnappydbException e) {
            DebugLog.d(Log.getStackTraceString(e));
            closeDB(snappydb);
            return null;
        }
    }

    /**
     * Failures are only logged, so callers get no signal whether the key was removed.
     */
    public static void delObject(String key, String dbName) {
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(MainApplication.getApplication(), dbName);
            snappydb.del(key);
            snappydb.close();
        } catch (SnappydbException e) {
            DebugLog.d(Log.getStackTraceString(e));
            closeDB(snappydb);
        }
    }

    /**
     * Cleanup for the error paths. It tolerates a null handle (open itself failed) and a store
     * that is already closed. It logs a failing close as a warning and swallows it, so the
     * caller's own result is still returned.
     */
    private static void closeDB(DB db) {
        if (db == null) {
            return;
        }
        try {
            if (db.isOpen()) {
                db.close();
            }
        } catch (SnappydbException e) {
            DebugLog.w(Log.getStackTraceString(e));
        }
    }

    /**
     * Returns null when no user info has been saved or the read fails.
     */
    public static UserInfo getUserInfoFromCache() {
        return getObject(DATABASE_NAME_USER_INFO, UserInfo.class, DATABASE_NAME_USER_INFO);
    }

    public static boolean saveUserInfoToCache(UserInfo userInfo) {
        return saveObject(DATABASE_NAME_USER_INFO, userInfo, DATABASE_NAME_USER_INFO);
    }

    public static void clearCachedUserInfo() {
        delObject(DATABASE_NAME_USER_INFO, DATABASE_NAME_USER_INFO);
    }
}
