/*
 * Reacts to the completion of a Void task on behalf of the held CastRemoteDisplayLocalService. It
 * picks one of two messages by whether the task succeeded, passes it to the service's zzdo, then
 * calls access$10700 on the service.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzemo;

    zzaa(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.zzemo = castRemoteDisplayLocalService;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        CastRemoteDisplayLocalService zzemo;
        String s;
        if (!task.isSuccessful()) {
            zzemo = this.zzemo;
            s = "Unable to stop the remote display, result unsuccessful";
        } else {
            zzemo = this.zzemo;
            s = "remote display stopped";
        }
        zzemo.zzdo(s);
        // Both branches fall through to this call, so it runs after success and after failure
        // alike, with null as its second argument.
        CastRemoteDisplayLocalService.access$10700(this.zzemo, null);
    }
}
