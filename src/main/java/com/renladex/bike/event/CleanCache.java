/*
 * Turns a byte count into a display amount and unit label once, at construction, and offers them
 * either joined together or substituted into a format string. The size is divided by 1024 step by
 * step until it drops below 1024 in some unit, then rounded half-up to three decimals.
 */
package com.renladex.bike.event;

import android.content.Context;

import com.renladex.bike.R;

import java.math.BigDecimal;

public class CleanCache {

    private static final int SCALE = 3;

    private String[] msg;

    public CleanCache(Context context, long size) {
        msg = getFormatSize(context, size);
    }


    public String getMsg() {
        // Amount and unit are joined with no separator, so 1536 bytes gives "1.500" directly
        // followed by the kilobyte label.
        return msg[0] + msg[1];
    }


    public String getFormatMessage(Context context, String format) {
        // Falls back to the untouched format if the array is missing or short; otherwise "{0}"
        // gets the amount and the localized SizeUnitKey placeholder text gets the unit.
        if (msg == null || msg.length < 2) return format;
        return format
                .replace("{0}", msg[0])
                .replace(context.getString(R.string.SizeUnitKey), msg[1]);
    }



    /**
     * 转换文件大小
     */
    private  String[] getFormatSize(Context context, double size) {
        // Sizes under 1024 bytes report "0" with the same unit label as the kilobyte branch; 1536
        // bytes gives kiloByte 1.5 and the string "1.500".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return new String[]{"0", context.getString(R.string.All_W24)};
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString makes BigDecimal start from the shortest decimal form
            // of the double instead of its exact binary expansion.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return new String[]{result1.setScale(SCALE, BigDecimal.ROUND_HALF_UP).toPlainString(), context.getString(R.string.All_W24)};
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return new String[]{result2.setScale(SCALE, BigDecimal.ROUND_HALF_UP).toPlainString(), context.getString(R.string.All_W25)};
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return new String[]{result3.setScale(SCALE, BigDecimal.ROUND_HALF_UP).toPlainString(), context.getString(R.string.All_W26)};
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return new String[]{result4.setScale(SCALE, BigDecimal.ROUND_HALF_UP).toPlainString(), context.getString(R.string.All_W27)};
    }
}
