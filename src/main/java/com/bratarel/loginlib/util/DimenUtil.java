/*
 * Converts dp to pixels using the display density and rounds: 10dp at density 1.5 gives 15.
 */
package com.bratarel.loginlib.util;

import android.content.Context;

public class DimenUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
