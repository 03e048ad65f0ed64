package com.renladex.bike.ui;

import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.event.UserInfoUpdatedEvent;

import de.greenrobot.event.EventBus;

/**
 * Screen that shows the member's info and refreshes when a UserInfoUpdatedEvent is posted. The
 * event's userInfo is null after sign-out.
 */
public abstract class UserInfoBaseActivity extends BaseUiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public abstract void onEvent(UserInfoUpdatedEvent event);
}
