/*
 * Wraps two private preference files. The resources file holds Gson-serialized string-resource
 * responses under caller-chosen keys. The settings file holds flags plus the last city's name,
 * place id, centre and bounds, and a ride order id. Each method opens its file by name on every
 * call. Methods returning boolean write with commit, which is synchronous and reports success; the
 * void city and order savers use apply, which is asynchronous and reports nothing.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.renladex.bike.api.volleyresponse.StringResourcesResponse;
import com.google.gson.Gson;

public class SharedPreferencesUtil {

    public static final String SHARED_PREFS_FILE_NAME_APP_RESOURCES = "appResources";
    public static final String SHARED_PREFS_FILE_NAME_AD_SHOWN_COUNT = "ad_shown_count";
    public static final String SHARED_PREFS_FILE_NAME_APP_SETTINGS = "appSettings";
    @Deprecated
    public static final String SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_BT_INTRO = "do_not_show_again_lock_bt_intro";
    @Deprecated
    public static final String SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_QR_INTRO = "do_not_show_again_lock_qr_intro";
    private static final String SHARED_PREFS_KEY_SHOWED_RIDING_AREA = "shared_prefs_key_showed_riding_area";
    private static final String SHARED_PREFS_KEY_RIDING_SPEED_ZERO_ORDER = "shared_prefs_key_riding_speed_zero_order";
    private static final String SHARED_PREFS_KEY_LAST_CITY_NAME = "shared_prefs_key_last_city_name";
    private static final String SHARED_PREFS_KEY_LAST_CITY_PLACE_ID = "shared_prefs_key_last_city_place_id";
    private static final String SHARED_PREFS_KEY_LAST_CITY_LATITUDE = "shared_prefs_key_last_city_latitude";
    private static final String SHARED_PREFS_KEY_LAST_CITY_LONGITUDE = "shared_prefs_key_last_city_longitude";
    private static final String SHARED_PREFS_KEY_LAST_CITY_LATITUDE_NORTHEAST = "shared_prefs_key_last_city_latitude_northeast";
    private static final String SHARED_PREFS_KEY_LAST_CITY_LONGITUDE_NORTHEAST = "shared_prefs_key_last_city_longitude_northeast";
    private static final String SHARED_PREFS_KEY_LAST_CITY_LATITUDE_SOUTHWEST = "shared_prefs_key_last_city_latitude_southwest";
    private static final String SHARED_PREFS_KEY_LAST_CITY_LONGITUDE_SOUTHWEST = "shared_prefs_key_last_city_longitude_southwest";

    /**
     * Stored in the settings file as a first-use flag: it reads true until setHasUsedBluetton
     * writes false.
     */
    public static final String SHARED_PREFS_KEY_AD_IS_FIRSTSTART="firstStart";

    public static final String SHARED_PREFS_KEY_AD_ID_PREFIX = "id_";

    /**
     * One Gson instance shared by every call; Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();

    /**
     * Returns null when the key was never written. Malformed JSON makes Gson throw rather than
     * return null.
     */
    public static StringResourcesResponse getStringResourcesResponse(Context context, @NonNull String key) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_RESOURCES,
                Context.MODE_PRIVATE);
        String json = prefs.getString(key, null);
        if (json != null) {
            return gson.fromJson(json, StringResourcesResponse.class);
        }
        return null;
    }

    /**
     * A null response is stored as the JSON text "null", which reads back as null.
     */
    public static boolean putStringResourcesResponse(Context context, @NonNull String key, StringResourcesResponse response) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_RESOURCES,
                Context.MODE_PRIVATE);
        String json = gson.toJson(response);
        return prefs.edit().putString(key, json).commit();
    }

    /**
     * True means Bluetooth unlock has not been used yet, including on a fresh install where the
     * key is absent.
     */
    public static boolean hasFirstUseBluetoothUnlock(Context context){
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesUtil.SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(SharedPreferencesUtil.SHARED_PREFS_KEY_AD_IS_FIRSTSTART, true);
    }

    /**
     * One-way switch: nothing here writes true back.
     */
    public static boolean setHasUsedBluetton(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(SharedPreferencesUtil.SHARED_PREFS_KEY_AD_IS_FIRSTSTART, false).commit();
    }

    // methods below are deprecated

    @Deprecated
    public static boolean getDoNotShowAgainLockBtIntro(Context context) {
        // Defaults to false, so the intro shows until the matching put method is called.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_BT_INTRO, false);
    }

    @Deprecated
    public static boolean putDoNotShowAgainLockBtIntro(Context context) {
        // Only ever sets true; no method here clears it.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_BT_INTRO, true).commit();
    }

    @Deprecated
    public static boolean getDoNotShowAgainLockQrIntro(Context context) {
        // Same default and behaviour as the Bluetooth intro flag.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_QR_INTRO, false);
    }

    @Deprecated
    public static boolean putDoNotShowAgainLockQrIntro(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_QR_INTRO, true).commit();
    }

    public static void saveLastCityName(Context context, String cityName) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        // apply returns before the write reaches disk, but later reads in the same process already
        // see the new value.
        prefs.edit().putString(SHARED_PREFS_KEY_LAST_CITY_NAME, cityName).apply();
    }
    public static void saveLastCityPlaceId(Context context, String cityName) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        prefs.edit().putString(SHARED_PREFS_KEY_LAST_CITY_PLACE_ID, cityName).apply();
    }
    public static void saveLastCityLocation(Context context, double latitude, double longitude) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        // Doubles are stored as raw long bits because SharedPreferences has no double type;
        // longBitsToDouble restores the exact value, for example 31.23 reads back as 31.23.
        prefs.edit()
                .putLong(SHARED_PREFS_KEY_LAST_CITY_LONGITUDE, Double.doubleToLongBits(longitude))
                .putLong(SHARED_PREFS_KEY_LAST_CITY_LATITUDE, Double.doubleToLongBits(latitude))
                .apply();
    }
    public static void saveLastCityLocationBounds(Context context, double latitudeNortheast, double longitudeNortheast,
                                                         double latitudeSouthwest, double longitudeSouthwest) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        // All four bound values go through one editor, so they are applied together.
        prefs.edit()
                .putLong(SHARED_PREFS_KEY_LAST_CITY_LATITUDE_NORTHEAST, Double.doubleToLongBits(latitudeNortheast))
                .putLong(SHARED_PREFS_KEY_LAST_CITY_LONGITUDE_NORTHEAST, Double.doubleToLongBits(longitudeNortheast))
                .putLong(SHARED_PREFS_KEY_LAST_CITY_LATITUDE_SOUTHWEST, Double.doubleToLongBits(latitudeSouthwest))
                .putLong(SHARED_PREFS_KEY_LAST_CITY_LONGITUDE_SOUTHWEST, Double.doubleToLongBits(longitudeSouthwest))
                .apply();
    }

    public static String getLastCityName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        // Returns an empty string when no city has been saved.
        return prefs.getString(SHARED_PREFS_KEY_LAST_CITY_NAME, "");
    }

    public static String getLastCityPlaceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREFS_KEY_LAST_CITY_PLACE_ID, "");
    }
    public static Pair<Double, Double> getLastCityLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        // Missing keys default to zero bits, which decode to 0.0. A location that was never saved
        // therefore reads as (0.0, 0.0), the same as a saved point at that spot.
        long latitude = prefs.getLong(SHARED_PREFS_KEY_LAST_CITY_LATITUDE, 0);
        long longitude = prefs.getLong(SHARED_PREFS_KEY_LAST_CITY_LONGITUDE, 0);
        // The pair is ordered latitude first, then longitude.
        return new Pair<>(Double.longBitsToDouble(latitude), Double.longBitsToDouble(longitude));
    }
    public static Pair<Double, Double> getLastCitySouthwestLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        // Same zero-bit default; latitude first, as in the saver.
        long latitude = prefs.getLong(SHARED_PREFS_KEY_LAST_CITY_LATITUDE_SOUTHWEST, 0);
        long longitude = prefs.getLong(SHARED_PREFS_KEY_LAST_CITY_LONGITUDE_SOUTHWEST, 0);
        return new Pair<>(Double.longBitsToDouble(latitude), Double.longBitsToDouble(longitude));
    }
    public static Pair<Double, Double> getLastCityNortheastLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        // Same zero-bit default and ordering as the southwest getter.
        long latitude = prefs.getLong(SHARED_PREFS_KEY_LAST_CITY_LATITUDE_NORTHEAST, 0);
        long longitude = prefs.getLong(SHARED_PREFS_KEY_LAST_CITY_LONGITUDE_NORTHEAST, 0);
        return new Pair<>(Double.longBitsToDouble(latitude), Double.longBitsToDouble(longitude));
    }

    public static void saveRideSpeedZeroOrder(Context context, String orderId) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        // Written asynchronously with apply, like the city values.
        prefs.edit().putString(SHARED_PREFS_KEY_RIDING_SPEED_ZERO_ORDER, orderId).apply();
    }

    public static String getRideSpeedZeroOrder(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        // An empty string means no order has been recorded.
        return prefs.getString(SHARED_PREFS_KEY_RIDING_SPEED_ZERO_ORDER, "");
    }

    /**
     * 有没有显示过骑行区域
     * @return false: 没有显示过骑行区域
     */
    public static boolean hasShowedRidingArea(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        // The key is absent until setHasShowedRidingArea is called.
        return prefs.getBoolean(SHARED_PREFS_KEY_SHOWED_RIDING_AREA, false);
    }

    public static boolean setHasShowedRidingArea(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS,
                Context.MODE_PRIVATE);
        // Written with commit, so the result reports whether the flag reached disk.
        return prefs.edit().putBoolean(SHARED_PREFS_KEY_SHOWED_RIDING_AREA, true).commit();
    }
}
