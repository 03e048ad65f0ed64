/*
 * Creates one shared instance lazily on the first getIns call and returns its single OkHttpClient,
 * which is built with the builder defaults.
 */
package com.renladex.bike.api.okhttp3;

import okhttp3.OkHttpClient;

public class OkClient {
    private OkHttpClient mOkClient = new OkHttpClient.Builder().build();

    private static OkClient sIns;
    public static OkClient getIns() {
        if (sIns == null) {
            sIns = new OkClient();
        }

        return sIns;
    }

    private void OkClient() {
    }

    public OkHttpClient getClient() {
        return mOkClient;
    }
}
