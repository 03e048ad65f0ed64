/*
 * Drives the message list end to end: it seeds the server's message store with extra notices,
 * signs in, opens the main screen and then the message list, and checks paging, reading one
 * message, read-all and the drawer badge. The helpers read the member's read-message ids from the
 * server, fetch a row's title once that row is laid out, and reopen the drawer to force a fresh
 * message fetch before the badge is read. All the steps share one MainActivity, one
 * MessageActivity and one RecyclerView, so each later check depends on the read marks made by the
 * earlier ones.
 */
package com.renladex.bike.ui.user;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MessageTest {

    /**
     * Falls back to an empty array when the member has no readMessages entry yet, so size checks
     * hold before anything has been read.
     */
    private static JsonArray read() {
        JsonObject m = SERVER.member("rider@example.com");
        return m.has("readMessages") ? m.getAsJsonArray("readMessages") : new JsonArray();
    }

    /**
     * Scrolls first because a row's view holder only exists once that position is laid out;
     * waiting for it keeps the lookup below from returning null.
     */
    private static String title(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title))
                .getText().toString();
    }

    /**
     * Closing the drawer without animation and settling first makes the following open a fresh
     * transition. The request count taken in between lets the wait match only a messages fetch
     * made after this open, not one left over from an earlier opening.
     */
    private static int badge(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View left = main.findViewById(R.id.main_drawer_layout_drawer);
        drawer.closeDrawer(left, false);
        settle();
        int asked = SERVER.requests().size();
        drawer.openDrawer(left, false);
        waitFor(() -> SERVER.requests().subList(asked, SERVER.requests().size()).stream()
                .anyMatch(r -> r.startsWith("GET /bike/me/messages")));
        settle();
        return main.findViewById(R.id.messagebadge).getVisibility();
    }

    /**
     * Waits out 1500 ms of wall time through waitFor, which gives the answer to the fetch time to
     * reach the badge before its visibility is read.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void messagesArePagedReadAndTheBadgeFollows() {
        // Adds nine notices, m4 to m12, with higher numbers scheduled later. The list shows the
        // newest first, so Notice 12 lands at position 0 and Notice 4 at position 8. The three
        // entries the server already held fill positions 9 to 11, with Welcome last.
        for (int i = 4; i <= 12; i++) {
            JsonObject msg = new JsonObject();
            msg.addProperty("id", "m" + i);
            msg.addProperty("title", "Notice " + i);
            msg.addProperty("content", "Text " + i);
            msg.addProperty("scheduledAt", "2026-04-" + (10 + i) + "T10:00:00Z");
            SERVER.state().getAsJsonArray("messages").add(msg);
        }
        AppTestRunner.signIn("rider@example.com", "secret123");
        UserInfoRequester.refreshUserInfo();
        waitFor(() -> MainApplication.getApplication().getUserInfo() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The connectivity broadcast goes out before the wait for the nickname, whose showing
        // means the main screen has taken in the signed-in member.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> main.findViewById(R.id.tv_nickname).getVisibility() == View.VISIBLE);
        // No message has been read yet, so the badge must show.
        assertEquals(View.VISIBLE, badge(main));

        main.findViewById(R.id.rl_message).performClick();
        MessageActivity list = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The first page holds ten of the twelve messages; scrolling to its end below loads the
        // other two.
        waitFor(() -> list.adapter.getItemCount() == 10);
        assertEquals("Notice 12", list.adapter.getItem(0).title);
        RecyclerView rv = list.findViewById(R.id.x_recycler_view);
        // rows wrap their content, so several share the screen
        waitFor(() -> ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() >= 2);
        // Scrolling to the last loaded item reaches the end of the list, and that is what makes
        // the count grow from 10 to 12.
        rv.smoothScrollToPosition(rv.getLayoutManager().getItemCount() - 1);
        waitFor(() -> list.adapter.getItemCount() == 12);
        assertEquals("Notice 4", list.adapter.getItem(8).title);
        assertEquals("Welcome", list.adapter.getItem(11).title);

        // a tap opens the message and marks that one read
        rv.scrollToPosition(2);
        waitFor(() -> rv.findViewHolderForAdapterPosition(2) != null);
        // Position 2 holds Notice 11, so this tap reads m11 and nothing else.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Notice 11", title(rv, 2));
        // Before read-all, row 3 shows its title followed by two spaces. After read-all, the wait
        // further down expects the same title without them.
        assertEquals("Notice 10  ", title(rv, 3));
        assertEquals("Notice 11", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        waitFor(() -> read().size() == 1);
        assertEquals("m11", read().get(0).getAsString());
        // Eleven messages are still unread, so the badge still shows.
        assertEquals(View.VISIBLE, badge(main));

        // read all
        list.getNavigationBar().getRightView().performClick();
        // This is the confirm button of the dialog that the read-all button raises.
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        waitFor(() -> read().size() == 12);
        // the server marks them read before its answer reaches the list, which then binds its rows again
        waitFor(() -> "Notice 10".equals(title(rv, 3)));
        // Once all twelve are read, the fresh fetch leaves the badge hidden.
        assertEquals(View.GONE, badge(main));
    }
}
