/*
 * Holds one lazily created instance that caches the app settings response fetched through
 * ApiClient. requetAppSettings returns the cached response as an immediate Observable unless force
 * is set or nothing is cached yet; otherwise the fetched response replaces the cache as it passes
 * through. getAppSettings reads the cached data without any request and falls back to a new empty
 * Data object when nothing usable is cached.
 */
package com.renladex.bike.settings;

import com.renladex.bike.api.ApiClient;

import rx.Observable;
import rx.functions.Func1;

public class AppSettings {
    private com.renladex.bike.model.response.AppSettings appConfig;
    private static AppSettings appSettings;
    private AppSettings() {
    }

    public static AppSettings getInstance() {
        if (appSettings == null) {
            appSettings = new AppSettings();
        }
        return appSettings;
    }

    public static String gAgent = "E-cycling";

    public com.renladex.bike.model.response.AppSettings.Data getAppSettings() {
        if (appConfig != null && appConfig.data != null)
            return appConfig.data;
        return new com.renladex.bike.model.response.AppSettings.Data();
    }

    public Observable<com.renladex.bike.model.response.AppSettings> requetAppSettings() {
        return requetAppSettings(false);
    }

    public Observable<com.renladex.bike.model.response.AppSettings> requetAppSettings(boolean force) {
        if (!force && appConfig != null) {
            return Observable.just(appConfig);
        }
        return ApiClient.getAppSettings().flatMap(new Func1<com.renladex.bike.model.response.AppSettings, Observable<com.renladex.bike.model.response.AppSettings>>() {
            @Override
            public Observable<com.renladex.bike.model.response.AppSettings> call(final com.renladex.bike.model.response.AppSettings appSettings1) {
                // The cache is written only when a subscriber runs this chain, so an Observable
                // that is never subscribed leaves appConfig unchanged.
                appConfig = appSettings1;
                return Observable.just(appConfig);
            }
        });
    }
}
