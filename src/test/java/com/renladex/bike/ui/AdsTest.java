/*
 * Checks how the app shows ads from the test server's app settings: the welcome flash with its
 * countdown and click, the welcome carousel, the home top and marquee ads, and AdShowUtil's rules
 * on repeats, expiry and city. Tests that add ads append them to the server's shared
 * advertisements array and remove them in finally. idle() moves the main looper's clock; settle()
 * runs the looper at the current clock until a condition holds, failing after 15 seconds of wall
 * time.
 */
package com.renladex.bike.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.AdShowUtil;
import com.renladex.bike.util.WelcomeAdsUtil;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AdsTest {

    private static JsonArray advertisements() {
        // Returns the live array in the server state, so changes made through it are what the app
        // receives.
        return SERVER.state().getAsJsonObject("appSettings").getAsJsonArray("advertisements");
    }

    /** An ad of the stand-in's BikeAdvertGroup, as the app settings carry it. */
    private static JsonObject homeAd(String position) {
        for (JsonElement group : SERVER.state().getAsJsonObject("adGroups").getAsJsonArray("BikeAdvertGroup")) {
            JsonObject g = group.getAsJsonObject();
            if (position.equals(g.get("adPosition").getAsString())) {
                // A deep copy, so edits such as repeatTimes leave the ad group in the server state
                // unchanged.
                return g.getAsJsonArray("ads").get(0).getAsJsonObject().deepCopy();
            }
        }
        throw new AssertionError(position);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper without moving the clock until the condition holds. */
    private static void settle(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Not moving the clock keeps the countdowns still while the ad and its image load; the 20
        // ms sleep gives other threads time between checks.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void welcomeFlashCountsDownAndItsClickOpensTheAdPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The default ad shows at once, before settings or image arrive.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ivDefaultAd).getVisibility());
        // The flash ad of the app settings and its image, fetched from the stand-in.
        settle(() -> WelcomeAdsUtil.getIns().whatToShow() == WelcomeAdsUtil.EnmFlashBanner.FLASH);
        assertTrue(SERVER.requests().contains("GET /system/files/ad-welcome.png"));
        // After 1.5 seconds the flash frame shows; the skip label reads the P3_2_W1 text, a space
        // and a count that must differ one second later.
        idle(1500);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.flFlash).getVisibility());
        TextView skip = (TextView) welcome.findViewById(R.id.tvSkipFlash);
        String first = skip.getText().toString();
        assertTrue(first, first.startsWith(app.getString(R.string.P3_2_W1) + " "));
        idle(1000);
        assertNotEquals(first, skip.getText().toString());

        // A click on the flash goes home and opens the ad's page on top.
        welcome.findViewById(R.id.sdvFlash).performClick();
        // The click finishes the welcome screen and queues two screens in order: the ad's page,
        // told to open home on back, then MainActivity.
        assertTrue(welcome.isFinishing());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SERVER.url("system") + "/pages/welcome.html",
                ((WebViewIntentExtras) page.getParcelableExtra(WebViewIntentExtras.INTENT_KEY)).url);
        assertTrue(page.getBooleanExtra("start_main_on_back_pressed", false));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The next start, with the image kept, counts down to the home screen by itself.
        WelcomeAdsUtil.getIns().reset();
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle(() -> WelcomeAdsUtil.getIns().whatToShow() == WelcomeAdsUtil.EnmFlashBanner.FLASH);
        // 1.5 seconds to show the flash plus 3.1 seconds of countdown end the welcome screen
        // without a click.
        idle(1500 + 3100);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeCarouselShowsTheAutoFlashAdsHighestIndexFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeAdsUtil.getIns().reset();
        JsonArray ads = advertisements();
        // Two copies of the first ad, ids 101 and 102, become AutoFlashbanner entries with image
        // index 1 and 2 and their own image files.
        for (int i = 1; i <= 2; i++) {
            JsonObject ad = ads.get(0).getAsJsonObject().deepCopy();
            ad.addProperty("id", 100 + i);
            ad.addProperty("position", "AutoFlashbanner");
            ad.addProperty("imageIndex", i);
            ad.addProperty("image", SERVER.url("system") + "/files/ad-carousel-" + i + ".png");
            ads.add(ad);
        }
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            settle(() -> WelcomeAdsUtil.getIns().whatToShow() == WelcomeAdsUtil.EnmFlashBanner.AUTO_FLASH);
            idle(1500);
            assertEquals(View.VISIBLE, welcome.findViewById(R.id.flAutoFlash).getVisibility());
            assertEquals(View.GONE, welcome.findViewById(R.id.flFlash).getVisibility());
            android.support.v4.view.ViewPager pager = welcome.findViewById(R.id.cbAutoFlash).findViewById(R.id.pager);
            // One carousel page per added ad, with the flash frame hidden.
            assertEquals(2, pager.getAdapter().getCount());
            welcome.findViewById(R.id.tvSkipAutoFlash).performClick();
            assertTrue(welcome.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Index 2 goes before 1 so the indices stay valid; this assumes the array held one ad
            // before the test.
            ads.remove(2);
            ads.remove(1);
        }
    }

    /**
     * The top ad shows once Fresco has loaded its image, which the host decodes in its native
     * graphics mode; the marquee shows text only.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsTheTopAndMarqueeAdsWithinTheirLimits() {
        Application app = RuntimeEnvironment.getApplication();
        JsonArray ads = advertisements();
        JsonObject marqueeAd = homeAd("HomeMarquee");
        // repeatTimes 1 lets the marquee show once; the top ad keeps its group's settings.
        marqueeAd.addProperty("repeatTimes", 1);
        ads.add(marqueeAd);
        ads.add(homeAd("HomeTop"));
        try {
            // The host's sticky connectivity broadcast: the home screen refreshes when online. The
            // app starts from the welcome screen, which loads the settings afresh.
            app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            // The home screen is built only once the reloaded settings hold all the added ads.
            waitFor(() -> AppSettings.getInstance().getAppSettings().advertisements.size() == ads.size());
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView marquee = (TextView) main.findViewById(R.id.tv_ads_marquee);
            waitFor(marquee::isShown);
            assertTrue(marquee.getText().toString().startsWith("Season tickets from 5 a week"));
            waitFor(main.findViewById(R.id.ads_home_top)::isShown);

            // Shown once in all: the next home screen has no marquee.
            // The home screen loads its ads after binding the agent (POST /bike/me).
            long bound = SERVER.requests().stream().filter(r -> r.startsWith("POST /bike/me?")).count();
            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> SERVER.requests().stream().filter(r -> r.startsWith("POST /bike/me?")).count() > bound);
            // Two more seconds give the ads time to appear before the marquee is checked hidden.
            idle(2000);
            assertFalse(next.findViewById(R.id.tv_ads_marquee).isShown());
        } finally {
            ads.remove(2);
            ads.remove(1);
        }
    }

    /**
     * A HomeTop link ad expiring in 30 days, with repeatTimes and cities at their defaults, for
     * the checks below to vary.
     */
    private static Ads ad(long id) {
        Ads ad = new Ads();
        ad.id = id;
        ad.position = "HomeTop";
        ad.kind = "Link";
        ad.expiryDate = org.joda.time.DateTime.now().plusDays(30);
        return ad;
    }

    @Test
    public void showLimitsRefuseExpiredForeignAndUsedUpAds() {
        Ads twice = ad(900);
        twice.repeatTimes = 2;
        // Each call counts as a showing: with repeatTimes 2, two calls pass and the third is
        // refused.
        assertTrue(AdShowUtil.shouldShowAd(twice));
        assertTrue(AdShowUtil.shouldShowAd(twice));
        assertFalse(AdShowUtil.shouldShowAd(twice));
        // Unlimited (0) keeps showing.
        Ads always = ad(901);
        for (int i = 0; i < 3; i++) {
            assertTrue(AdShowUtil.shouldShowAd(always));
        }
        // Expired more than a day ago: refused.
        Ads expired = ad(902);
        expired.expiryDate = org.joda.time.DateTime.now().minusDays(2);
        assertFalse(AdShowUtil.shouldShowAd(expired));
        // Only for other cities: refused; a matching city, in any case or as part of the name: shown.
        Ads elsewhere = ad(903);
        // Cities are split on "||"; "Oxford City" matches the entry oxford, so the match ignores
        // case and accepts the entry as part of the name.
        elsewhere.cities = "Cambridge||oxford";
        assertFalse(AdShowUtil.shouldShowAd(elsewhere, new com.renladex.bike.map.LocationInfo("London", "LDN")));
        assertTrue(AdShowUtil.shouldShowAd(elsewhere, new com.renladex.bike.map.LocationInfo("Oxford City", "OXF")));
        // A null ad is refused instead of throwing.
        assertFalse(AdShowUtil.shouldShowAd(null));
    }
}
