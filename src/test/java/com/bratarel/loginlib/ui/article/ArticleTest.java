/*
 * Opens the refund-rules article from a feedback screen while the server's article data is
 * replaced, so the request fails and the status layout shows the server-error text and a refresh
 * button with the web view hidden. The data is then put back and refresh is tapped; the web view
 * must show the article text and the status text must hide.
 */
package com.bratarel.loginlib.ui.article;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratarel.loginlib.Screens;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.ui.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules link of a screen (here feedback's refund rules) opens the article the server holds; a
 * server error shows the status layout, whose refresh button asks again.
 */
@RunWith(AppTestRunner.class)
public class ArticleTest {

    @Test
    public void rulesLinkShowsTheArticleAndRefreshesAfterAnError() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("CATEGORYID", "Failure").putExtra("BIKECODE", "100001").putExtra("CATECODE", "BillingError");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();

        // The back end fails while the article is asked for.
        JsonElement articles;
        // Removing and replacing happen in one block synchronized on SERVER, so anything else
        // locking it sees both changes together.
        synchronized (SERVER) {
            // The original value is kept for the retry, and a plain string in its place is what
            // makes the article request fail.
            articles = SERVER.state().remove("articles");
            SERVER.state().add("articles", new JsonPrimitive("broken"));
        }
        feedback.findViewById(R.id.refund_rules).performClick();
        SDKArticleActivity activity = Screens.started(SDKArticleActivity.class);
        TextView status = (TextView) activity.findViewById(R.id.llloginsdk_status_text_view);
        // The status layout appears only after the failed answer arrives, so it is polled.
        waitFor(status::isShown);
        assertEquals(activity.getString(R.string.llloginsdk_status_5xx), status.getText().toString());
        assertTrue(activity.findViewById(R.id.llloginsdk_status_refresh).isShown());
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertFalse(webView.isShown());

        synchronized (SERVER) {
            // Putting the saved value back restores the article for the refresh.
            SERVER.state().add("articles", articles);
        }
        activity.findViewById(R.id.llloginsdk_status_refresh).performClick();
        waitFor(webView::isShown);
        // The shadow records the last loadDataWithBaseURL call, so the article's content can be
        // checked without rendering.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Terms of use"));
        assertFalse(status.isShown());
    }
}
