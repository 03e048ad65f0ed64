/*
 * Keeps a lock button's state code and tells the subclass through onLockButtonStateChanged only
 * when setState receives a different value. The codes come from State. Since mState starts at 0
 * (NONE), a first setState(NONE) triggers no callback.
 */
package com.renladex.bike.ui.home;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class AbsLockButtonController {

    /**
     * Source-only marker for int parameters that take the constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int NONE = 0;

        int UNLOCK_QR           = 1;
        int UNLOCK_BT           = 2;
        int UNLOCK_BOTH         = 3;

        int LOCK_SINGLE         = 4;
        int LOCK_NOT_SINGLE     = 5;

        int LOCKING_SINGLE      = 6;
        int LOCKING_NOT_SINGLE  = 7;

        int LOCK_BOTH           = 8;

        int LOCK_GO_ON          = 9;
    }

    private int     mState;

    public final int getState() {
        return mState;
    }

    public final void setState(int state) {
        if (mState != state) {
            mState = state;
            onLockButtonStateChanged(mState);
        }
    }

    protected abstract void onLockButtonStateChanged(@State int state);
}
