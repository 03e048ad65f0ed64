/*
 * Converts a Volley NetworkResponse body to a String. When the Content-Encoding header is deflate,
 * the body is inflated first; otherwise the raw bytes are decoded as UTF-8.
 */
package com.bratarel.loginlib.util;

import com.android.volley.NetworkResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class NetworkResponseUtil {
    public static String getDataString(NetworkResponse response) throws IOException {
        String ret;
        String contentEncoding = response.headers.get("Content-Encoding");
        BufferedReader reader = null;
        InputStreamReader isr = null;
        InflaterInputStream inputStream = null;
        // The comparison is exact and case-sensitive, and a missing header yields null, which
        // falls to the plain UTF-8 branch.
        if ("deflate".equals(contentEncoding)) {
            ret = "";
            // nowrap=true makes the Inflater expect raw deflate data with no zlib header or
            // checksum.
            Inflater inflater = new Inflater(true);
            inputStream = new InflaterInputStream(new ByteArrayInputStream(response.data), inflater);
            try {
            isr = new InputStreamReader(inputStream, "utf-8");
            reader = new BufferedReader(isr);
            String line;
            // readLine strips line terminators, so the concatenated result loses any line breaks
            // the body contained.
            while ((line = reader.readLine()) != null) {
                ret += line;
            }
            isr.close();reader.close();
            } finally {
                inputStream.close();
                // end releases the Inflater's native memory, and the finally block ensures this
                // happens even if reading fails.
                inflater.end();
            }
        } else {
            ret = new String(response.data, "utf-8");
        }
        return ret;
    }
}
