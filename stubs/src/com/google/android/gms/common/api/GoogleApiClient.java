/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: the
 * connection the Places calls go through. The stand-in services are local, so the client is
 * connected from the start and never fails (the failure listener is never called).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public abstract Context getContext();

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public GoogleApiClient build() {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return new GoogleApiClient() {
                @Override
                public Context getContext() {
                    return appContext;
                }
            };
        }
    }
}
