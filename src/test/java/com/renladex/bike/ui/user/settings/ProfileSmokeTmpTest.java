package com.renladex.bike.ui.user.settings;

import android.app.Activity;
import android.content.Intent;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.ui.*;
import com.renladex.bike.ui.user.*;
import com.renladex.bike.ui.faq.*;
import com.renladex.bike.ui.temp.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ProfileSmokeTmpTest {
    @Test
    public void smoke() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        Class<?>[] all = {PersonalInfoActivity.class, ChangeNicknameActivity.class, PassportAuthActivity.class,
                SettingsActivity.class, AboutActivity.class, SettingsAppealActivity.class, SettingsFeedbackActivity.class,
                MessageActivity.class, CityChooseActivity.class, SearchLocationActivity.class, FAQActivity.class,
                UserGuideActivity.class, BatteryChargingForMobileActivity.class, ActCenterActivity.class,
                InviteActivity.class, HelloWorldActivity.class};
        for (Class c : all) {
            try {
                Activity a = (Activity) Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
                long end = System.currentTimeMillis() + 2000; AppTestRunner.waitFor(() -> System.currentTimeMillis() > end);
                System.out.println("SMOKE OK " + c.getSimpleName());
            } catch (Throwable t) {
                System.out.println("SMOKE FAIL " + c.getSimpleName() + " " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
