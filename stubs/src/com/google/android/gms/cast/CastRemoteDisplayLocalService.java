// Stand-in for Google Play services' cast service (com.google.android.gms.cast
// .CastRemoteDisplayLocalService, closed library): the smallest form that the first commit's
// cast/zzaa.java and zzy.java compile against. zzdo logs a message, access$10700 sets the remote
// display and access$9400 the notification settings.
package com.google.android.gms.cast;

import android.app.Service;
import android.view.Display;

import com.bratarel.loginlib.util.DebugLog;

public abstract class CastRemoteDisplayLocalService extends Service {
    private Display mDisplay;
    private NotificationSettings mNotificationSettings;

    public static final class NotificationSettings {
    }

    final void zzdo(String message) {
        DebugLog.d("[CastRemoteDisplayLocalService] " + message);
    }

    static void access$10700(CastRemoteDisplayLocalService service, Display display) {
        service.mDisplay = display;
    }

    static void access$9400(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.mNotificationSettings = settings;
    }
}
