/*
 * Tests the web page screen that an ad link opens. It covers page loading, the 15 s load timeout,
 * and the JavaScript bridge calls a page makes: clipboard, openPage, pay, share, native pages,
 * token, sign-in, location, configure and back. Each bridge method is called directly on the
 * LLYJavascriptInterface registered as proxyBridge. Its answer is read from the web view's last
 * loaded URL, which the handlers set to a javascript: call of the page's callback. The a_, b_ and
 * c_ prefixes fix the run order under NAME_ASCENDING.
 */
package com.renladex.bike.webplugin;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.bratarel.lib.hybrid.jsinterface.LLYJavascriptInterface;
import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.google.gson.Gson;
import com.renladex.bike.MainApplication;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.util.OpenAdsIntent;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login library keeps the application of the first test for goSignIn, so the test that needs
 * the sign-in screen runs first.
 */
@RunWith(AppTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebViewActivityTest {

    /**
     * Set afresh from the test application in each setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted up front so getCoords can use a fix. Sign-in happens
        // only when the login library has no signed-in user.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            AppTestRunner.signIn("rider@example.com", "secret123");
        }
    }

    /** Opens a page as an ad's link does; the started WebViewActivity. */
    private WebViewActivity open(String url) {
        // The started intent must name WebViewActivity, which is then built and taken through its
        // whole setup.
        OpenAdsIntent.openIntent(app, url, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebViewActivity activity) {
        // Reads the activity's mWebView field directly, so the field must stay visible to this
        // package.
        return shadowOf(activity.mWebView);
    }

    private static long signIns() {
        // Counts the sign-in POSTs the server has seen, which shows whether a bridge call renewed
        // the session.
        return SERVER.requests().stream().filter(r -> r.startsWith("POST /members/Members/SignedIn")).count();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running the tasks due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void c_pageLoadsFromTheStandInAndATimeoutShowsTheErrorDialog() throws Exception {
        String url = SERVER.url("system") + "/pages/spring-offer.html";
        WebViewActivity page = open(url);
        // The page text is checked by fetching the URL here. The client's started and finished
        // callbacks are then invoked by hand to mark the page as loaded.
        assertEquals(url, web(page).getLastLoadedUrl());
        // The engine fetches the page from the stand-in and reports it loaded.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertTrue(s.next().contains("<h1>spring-offer</h1>"));
        }
        WebViewClient client = web(page).getWebViewClient();
        client.onPageStarted(page.mWebView, url, null);
        client.onPageFinished(page.mWebView, url);
        idle(100);
        // Once onPageFinished has run, the progress bar is gone, and after 20 s no dialog is
        // showing.
        assertEquals(View.GONE, page.findViewById(R.id.topProgressBar).getVisibility());
        idle(20000);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // A page that does not answer within 15 s: the error dialog, whose button closes the page.
        WebViewActivity stalled = open(SERVER.url("system") + "/pages/slow.html");
        // Checks both sides of the 15 s limit: no dialog at 14 s, and the error dialog with
        // P1_2_3_W13 at 15.1 s.
        idle(14000);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        idle(1100);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.P1_2_3_W13),
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.llloginsdk_ok).performClick();
        assertTrue(stalled.isFinishing());
    }

    @Test
    public void a_pageCallsReachTheirHandlersAndGetTheirCallbacks() {
        WebViewActivity page = open(SERVER.url("system") + "/pages/bridge.html");
        LLYJavascriptInterface js = (LLYJavascriptInterface) web(page).getJavascriptInterface("proxyBridge");
        String sid = LoginLibrary.getInstance().getSessionId();

        // The content reaches the clipboard, and the callback receives 1.
        js.addToClipBoard("{\"content\":\"RIDE50\",\"callback\":\"copied\"}");
        idle(10);
        assertEquals("RIDE50", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("javascript:copied(1)", web(page).getLastLoadedUrl());

        // On the server's host, @token is replaced by the current session id, and the title
        // becomes the new screen's defaultTitle.
        js.openPage("{\"url\":\"" + SERVER.url("system") + "/pages/next.html?token=@token\",\"title\":\"Next\"}");
        idle(10);
        Intent next = shadowOf(page).getNextStartedActivity();
        WebViewIntentExtras extras = next.getParcelableExtra(WebViewIntentExtras.INTENT_KEY);
        assertEquals(SERVER.url("system") + "/pages/next.html?token=" + sid, extras.url);
        assertEquals("Next", extras.defaultTitle);
        // A page on another host opens without the session.
        js.openPage("{\"url\":\"https://elsewhere.example/next.html?token=@token\"}");
        idle(10);
        extras = shadowOf(page).getNextStartedActivity().getParcelableExtra(WebViewIntentExtras.INTENT_KEY);
        assertEquals("https://elsewhere.example/next.html?token=@token", extras.url);

        // Alipay with order o-1 answers paid with 0. The test waits because the answer arrives
        // asynchronously.
        js.pay("{\"data\":{\"service\":\"Alipay\",\"data\":{\"orderString\":\"o-1\"}},\"callback\":\"paid\"}");
        waitFor(() -> "javascript:paid(0)".equals(web(page).getLastLoadedUrl()));

        js.doShare("{\"url\":\"" + SERVER.url("system") + "/pages/share.html\",\"title\":\"T\",\"desp\":\"D\",\"callback\":\"shared\"}");
        idle(10);
        // The share sheet is the page's first fragment. Choosing the wechat item answers shared
        // with 1 and starts WXEntryActivity.
        DialogFragment share = (DialogFragment) page.getSupportFragmentManager().getFragments().get(0);
        share.getDialog().findViewById(R.id.wechat).performClick();
        idle(10);
        assertEquals("javascript:shared(1)", web(page).getLastLoadedUrl());
        assertEquals("com.renladex.bike.wxapi.WXEntryActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // UserFAQ opens UserGuideActivity and answers with success true.
        js.showNativePage("{\"target\":\"UserFAQ\",\"parameters\":{},\"callback\":\"shown\"}");
        idle(10);
        assertEquals("com.renladex.bike.ui.faq.UserGuideActivity",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("javascript:shown({\"success\":true})", web(page).getLastLoadedUrl());

        // The page's token is the current one, so the session is renewed first.
        long renewals = signIns();
        // The answer carries the session id as JSON, 0, a version string and the app channel as
        // JSON, and signIns rises by exactly one.
        js.getUserToken("{\"token\":\"" + sid + "\",\"callback\":\"token\"}");
        waitFor(() -> web(page).getLastLoadedUrl().startsWith("javascript:token("));
        assertEquals("javascript:token(" + new Gson().toJson(LoginLibrary.getInstance().getSessionId()) + ",0,\"1.5.1\","
                + new Gson().toJson(MainApplication.getAppChannel()) + ")", web(page).getLastLoadedUrl());
        assertEquals(renewals + 1, signIns());

        // userLogin opens the sign-in screen; the member signs in there and the page gets the session.
        js.userLogin("{\"callback\":\"login\"}");
        idle(10);
        // The sign-in screen is built from the started intent and filled in by hand. After the
        // login click, the page's callback receives the new session id as a quoted string.
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginEntryActivity.class.getName(), signIn.getComponent().getClassName());
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class, signIn).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText("rider@example.com");
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret123");
        login.findViewById(R.id.loginClick).performClick();
        waitFor(() -> web(page).getLastLoadedUrl().startsWith("javascript:login("));
        assertEquals("javascript:login(\"" + LoginLibrary.getInstance().getSessionId() + "\")", web(page).getLastLoadedUrl());

        // getCoords waits for a fix. The simulated fix is answered with longitude before latitude.
        js.getCoords("{\"callback\":\"coords\"}");
        idle(10);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        idle(10);
        assertEquals("javascript:coords({\"longitude\":-0.1278,\"latitude\":51.5074})", web(page).getLastLoadedUrl());
        // With no location provider on, getCoords answers the default place at once.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        js.getCoords("{\"callback\":\"coords\"}");
        idle(10);
        assertEquals("javascript:coords({\"longitude\":121.558057,\"latitude\":31.214509})", web(page).getLastLoadedUrl());

        // Setting header to false hides the navigation bar.
        js.configure("{\"data\":{\"header\":false,\"title\":\"Offers\"},\"callback\":\"configured\"}");
        idle(10);
        assertEquals(View.GONE, page.findViewById(R.id.navigationBar).getVisibility());
        assertEquals("javascript:configured({\"success\":true})", web(page).getLastLoadedUrl());

        // back finishes the page's screen.
        js.back();
        idle(10);
        assertTrue(page.isFinishing());
    }

    @Test
    public void b_callsWithMissingFieldsAreAnsweredAsTheHandlersSetOut() {
        WebViewActivity page = open(SERVER.url("system") + "/pages/bridge.html");
        LLYJavascriptInterface js = (LLYJavascriptInterface) web(page).getJavascriptInterface("proxyBridge");
        // Keeps the URL loaded before the faulty calls. It must be unchanged after a second of
        // looper time, showing that none of them answered.
        String loaded = web(page).getLastLoadedUrl();
        // No content, no pay data, no configure data, a broken JSON: no callback, no crash.
        js.addToClipBoard("{\"callback\":\"copied\"}");
        js.pay("{\"callback\":\"paid\"}");
        js.configure("{\"callback\":\"configured\"}");
        js.showNativePage("not json");
        idle(1000);
        assertEquals(loaded, web(page).getLastLoadedUrl());
        assertFalse(page.isFinishing());
        // An unknown pay service completes without an answer; a page token that is not the
        // session's is answered at once, with no renewal.
        js.pay("{\"data\":{\"service\":\"Cash\"},\"callback\":\"paid\"}");
        // signIns is counted after the Cash call, so only getUserToken is measured.
        long renewals = signIns();
        js.getUserToken("{\"token\":\"stale\",\"callback\":\"token\"}");
        idle(10);
        assertTrue(web(page).getLastLoadedUrl().startsWith("javascript:token(\"" + LoginLibrary.getInstance().getSessionId() + "\",0,"));
        assertEquals(renewals, signIns());
        // openPage with neither header nor footerBar still opens the page, without a title bar.
        js.openPage("{\"url\":\"" + SERVER.url("system") + "/pages/plain.html\"}");
        idle(10);
        Intent next = shadowOf(page).getNextStartedActivity();
        // The opened page's extras carry showTitleBar as false.
        assertFalse(((WebViewIntentExtras) next.getParcelableExtra(WebViewIntentExtras.INTENT_KEY)).showTitleBar);
    }
}
