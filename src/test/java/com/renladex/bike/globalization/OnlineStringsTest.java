/*
 * Checks that resource texts from the test server replace the packaged strings at run time. Before
 * the class runs, the server's English resources get version 2 and two entries. The test then
 * waits for the app's resource request, opens a page that gives no answer, and checks direct
 * string lookups and the error dialog shown later.
 */
package com.renladex.bike.globalization;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class OnlineStringsTest {

    /** The stand-in serves one English text before the app starts and asks for them. */
    @BeforeClass
    public static void onlineTexts() {
        JsonObject contents = new JsonObject();
        contents.addProperty("P1_2_3_W13", "Online: no answer from the page");
        contents.addProperty("p1_2_3_w14", "<b>Close</b>");
        // Editing the shared server state in @BeforeClass puts the entries in place before the
        // app's start sends its resource request.
        JsonObject en = SERVER.state().getAsJsonObject("resources").getAsJsonObject("en");
        en.addProperty("version", 2);
        en.add("contents", contents);
    }

    @Test
    public void onlineTextsOverrideThePackagedOnesOnScreen() {
        waitFor(() -> SERVER.requests().stream().anyMatch(r -> r.startsWith("GET /bike/resources?") && r.contains("culture=en")));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.launchFromIntent(
                RuntimeEnvironment.getApplication(), WebViewIntentExtras.newInstance(SERVER.url("system") + "/pages/slow.html")))
                .setup().get();
        // The override can land only after the resources reply is handled, so the string is polled
        // rather than read once.
        waitFor(() -> "Online: no answer from the page".equals(page.getString(R.string.P1_2_3_W13)));
        // Texts the stand-in does not serve stay the packaged ones; a lower-case key matches too,
        // and rich text is read as HTML.
        assertEquals("Network error", page.getString(R.string.P1_2_3_W12));
        assertEquals("Close", page.getResources().getText(R.string.P1_2_3_W14).toString());

        // Moving the main looper's clock 16 seconds on lets the slow page's wait end and the error
        // dialog appear; its body uses the online text while its title keeps the packaged one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Online: no answer from the page", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals("Network error", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }
}
