/*
 * Pulls the bikeCode query parameter out of a scanned string parsed as a URI, returning null for
 * null input, a missing parameter, or a URI that cannot carry query parameters.
 */
package com.renladex.bike.util;

import android.net.Uri;
import android.util.Log;

import com.bratarel.loginlib.util.DebugLog;

/**
 * Bike Code Utils
 */
public class BikeCodeUtil {

    /**
     * 处理url拿bikeCode
     *
     * @return 扫码结果中的bikeCode参数, 无法解析时为null
     */
    public static String parseBikeCodeFromScanResult( String result ) {
        String bikeCode = null;

        if( result == null ) return bikeCode;
        try {
            Uri uri = Uri.parse( result );
            bikeCode = uri.getQueryParameter("bikeCode");
        } catch( UnsupportedOperationException e ) {
            DebugLog.w( Log.getStackTraceString( e ) );
        }
        return bikeCode;
    }
}
