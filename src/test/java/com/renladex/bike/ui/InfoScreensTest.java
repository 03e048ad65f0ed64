/*
 * Drives the FAQ, user-guide, activity-centre, drawer and invitation screens under Robolectric
 * against the runner's SERVER, checking list contents and which screen each tap opens. start
 * builds a screen fully through setup. next consumes the intent a screen just started, checks its
 * class and builds that activity. expand taps a list row and reads the answer it reveals. Each
 * test reaches every screen from the one before it.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.ArticlesCategoryResponse.ArticleInfo;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.faq.UserGuideDetailsActivity;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class InfoScreensTest {

    /**
     * The intent names cls explicitly, and setup runs the activity through create, start, resume
     * and visible before it is returned.
     */
    private static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /**
     * Each call consumes one started intent, and the assert fails before anything is built if the
     * screen opened another class.
     */
    private static <T extends Activity> T next(Class<T> cls, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps a row, waits for its answer to open below it and returns the answer. */
    private static String expand(ListView list, int row) {
        // A ListView creates its row views only during layout, so without measuring it and laying
        // it out in a 320 by 2000 box, getChildAt(row) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        // The layout is redone on every poll so the check reads the row as it stands after the
        // click's effects, not a stale child.
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 320, 2000);
            return list.getChildAt(row).findViewById(R.id.text_bottom).getVisibility() == View.VISIBLE;
        });
        return ((TextView) list.getChildAt(row).findViewById(R.id.text_bottom)).getText().toString();
    }

    @Test
    public void faqAndUserGuidesOpenTheirAnswers() {
        FAQActivity faq = start(FAQActivity.class);
        ListView list = faq.findViewById(R.id.lvContent);
        // Item 1 is the second of the four articles, and expand opens that same row.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("How do I end my ride?", ((ArticleInfo) list.getAdapter().getItem(1)).title);
        assertEquals("Park in a station and lock the bike.", expand(list, 1));

        faq.findViewById(R.id.tvMore).performClick();
        UserGuideActivity guide = next(UserGuideActivity.class, faq);
        ListView categories = ((PullToRefreshListView) guide.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // Both categories must be loaded, and the list laid out, before child 0 exists to be
        // clicked.
        waitFor(() -> categories.getAdapter().getCount() == 2);
        categories.measure(0, 0);
        categories.layout(0, 0, 320, 2000);
        categories.performItemClick(categories.getChildAt(0), 0, categories.getItemIdAtPosition(0));
        UserGuideDetailsActivity details = next(UserGuideDetailsActivity.class, guide);
        // The navigation bar keeps its title view in the private field centerView, read here by
        // reflection, and it must show the first category's name.
        assertEquals("Getting started", ((TextView) ReflectionHelpers.getField(details.getNavigationBar(), "centerView")).getText().toString());
        ListView articles = ((PullToRefreshListView) details.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertEquals("Park inside a station area shown on the map.", expand(articles, 1));
    }

    @Test
    public void activitiesArePagedAndOpenTheirTargetsAndInvitationsAreShared() {
        // Ids 3 to 12 add ten Internal activities, each opening the phone-charging target, so the
        // centre has more than one page to load.
        for (int i = 3; i <= 12; i++) {
            SERVER.state().getAsJsonArray("activities").add(new JsonParser().parse("{\"id\": " + i
                    + ", \"kind\": \"Internal\", \"status\": \"Ongoing\", \"data\": {\"target\": \"PhoneChargingGuide\","
                    + " \"title\": \"Charge your phone " + i + "\", \"imageUrl\": \"\"}}").getAsJsonObject());
        }
        AppTestRunner.signIn("rider@example.com", "secret123");
        UserInfoRequester.refreshUserInfo();
        waitFor(() -> MainApplication.getApplication().getUserInfo() != null);

        ActCenterActivity centre = start(ActCenterActivity.class);
        ListView list = ((PullToRefreshListView) centre.findViewById(R.id.ptrActCenter)).getRefreshableView();
        // The first page shows eleven rows after the headers, and clicking the one at headers + 10
        // loads the next page. Thirteen rows then appear, and headers + 11 holds the activity with
        // id 12.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 11);
        list.getAdapter().getView(list.getHeaderViewsCount() + 10, null, list).performClick();
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 13);
        // The second page must have been requested with skip=10, the size of the first page.
        assertTrue(SERVER.requests().stream().anyMatch(r -> r.startsWith("GET /system/Activities") && r.contains("skip=10")));
        int last = list.getHeaderViewsCount() + 11;
        View row = list.getAdapter().getView(last, null, list);
        assertEquals("Charge your phone 12", ((TextView) row.findViewById(R.id.tvActivity)).getText().toString());
        list.performItemClick(row, last, list.getItemIdAtPosition(last));
        BatteryChargingForMobileActivity guide = next(BatteryChargingForMobileActivity.class, centre);
        assertTrue(((TextView) guide.findViewById(R.id.tv_tip4)).getText().length() > 0);

        MainActivity home = start(MainActivity.class);
        // Intents the home screen started while setting up are cleared, so the next reads see only
        // what the drawer's clicks start.
        shadowOf(home).clearNextStartedActivities();
        // the drawer's phone-charging row opens that guide
        assertEquals("Phone charging", ((TextView) home.findViewById(R.id.tvPhoneCharging)).getText().toString());
        home.findViewById(R.id.charge_my_phone).performClick();
        // The drawer row opens a WebViewActivity, not the native guide that the centre's activity
        // opened.
        assertEquals(WebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.invite_friend).performClick();
        InviteActivity invite = next(InviteActivity.class, home);
        TextView tip = invite.findViewById(R.id.tvInvitationTip);
        // The tip text arrives after the screen opens, so it is polled for.
        waitFor(() -> "You and your friend each get a free ride.".equals(tip.getText().toString()));
        // For each share button the main looper is idled so the reply can arrive. The extra must
        // be 0, while the default of -1 would mean it was never set.
        for (int button : new int[] {R.id.wechat, R.id.wechatmoments}) {
            invite.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent answer = shadowOf(invite).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
            assertEquals(0, answer.getIntExtra("_wxapi_baseresp_errcode", -1));
        }
    }
}
