/*
 * Defers one call: the service and its notification settings are captured at construction, and
 * each run passes both to access$9400 on the thread that executes this Runnable.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService zzemo;
    private CastRemoteDisplayLocalService.NotificationSettings zzemr;

    zzy(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.zzemo = castRemoteDisplayLocalService;
        this.zzemr = notificationSettings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$9400(this.zzemo, this.zzemr);
    }
}
