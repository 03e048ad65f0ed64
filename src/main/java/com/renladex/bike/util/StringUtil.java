/*
 * General string helpers for building query strings, formatting, null and empty checks, cleaning
 * line breaks, reading resource id arrays, masking phone numbers and paging. Every method is
 * static and independent, and the class holds no state.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;

import com.bratarel.loginlib.util.ListUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {


    /**
     * Joins entries as key=value pairs separated by "&", in the map's iteration order and without
     * URL encoding. For example, {a=1, b=2} gives "a=1&b=2". A null or empty map gives "".
     */
    public static String mapToString(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                builder.append(next.getKey() + "=" + next.getValue());
                builder.append("&");
            }
            String encodeParams = builder.toString();
            // Drops the single trailing "&" left by the loop.
            if (encodeParams.endsWith("&")) {
                encodeParams = encodeParams.substring(0, encodeParams.length() - 1);
            }
            return encodeParams;
        }
        return "";
    }

    /**
     * Repeats the same key for every element, so ["x","y"] with key "id" gives "id=x&id=y". The
     * substring removes the last "&", which is why an empty list must return early.
     */
    public static String getArraryParams(List<String> array, String key) {
        String embedFile = "";
        if(ListUtil.isEmpty(array))
            return "";
        for(String str : array) {
            embedFile += (key + "=" + str + "&");
        }
        return embedFile.substring(0, embedFile.length() - 1);
    }

    public static String formatString(String format, Object... args) {
        return String.format(format, args);
    }

    public static String formatString(Context context, int formatResId, Object... args) {
        return String.format(context.getString(formatResId), args);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Gives the same result as isEmpty: true only for null or a zero-length string. A string of
     * only whitespace counts as non-blank.
     */
    public static boolean isBlank(String str) {
        return str == null || "".equals(str);
    }

    /**
     * 替换字符串中的\n
     *
     * @param str
     * @return
     */
    public static String replaceEnterKeyWithBlank(String str) {
        // Returns "" for null. Every "\n" becomes a single space, while "\r" is kept.
        if (str != null) {
            Pattern pt = Pattern.compile("\n");
            Matcher mt = pt.matcher(str);
            str = mt.replaceAll(" ");
            return str;
        }
        return "";
    }

    public static String removeDuplicatedLineBreaks(@NonNull String str) {
        // Collapses each run of CR and LF characters into a single "\n", so "a\r\n\r\nb" becomes
        // "a\nb".
        return str.replaceAll("[\r\n]+", "\n");
    }

    /**
     * get drawable id array
     *
     * @param context context
     * @param arrayId array id
     * @return drawable id array
     */
    public static int[] getResIds(Context context, @ArrayRes int arrayId) {
        TypedArray ta = context.getResources().obtainTypedArray(arrayId);
        int count = ta.length();
        int[] resIds = new int[count];
        for (int i = 0; i < count; i++) {
            // An entry that is not a resource maps to 0.
            resIds[i] = ta.getResourceId(i, 0);
        }
        // Recycles the TypedArray once all ids are copied, so it must not be read after this
        // point.
        ta.recycle();
        return resIds;
    }

    /**
     * For input of 11 or more characters, replaces the fourth to seventh characters with
     * asterisks, so "12345678901" becomes "123****8901". Shorter, null or empty input is returned
     * unchanged.
     */
    public static String anonymityMobileNo(String mobileNo) {
        if (!isEmpty(mobileNo) && mobileNo.length() >= 11) {
            String prev = mobileNo.substring(0, 3);
            String end = mobileNo.substring(7);
            return prev + "****" + end;
        }
        return mobileNo;
    }

    public static String getNonNullString(String userSex) {
        return userSex == null ? "" : userSex;
    }

    /**
     * True while the total exceeds the items covered by mCurrentPage pages. For example, 25 items
     * at page 2 with a page size of 10 gives 25 > 20, so another page exists.
     */
    public static boolean hasNextPage(long hasPay, int mCurrentPage, int pageSize) {
        return hasPay > mCurrentPage * pageSize;
    }
}
