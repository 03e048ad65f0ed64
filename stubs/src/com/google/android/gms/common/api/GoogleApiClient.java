/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: the
 * connection the Places calls go through. The stand-in services are local, so it never fails to
 * connect and the failure listener is kept but never called.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public abstract Context getContext();

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private OnConnectionFailedListener onConnectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.onConnectionFailedListener = listener;
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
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
