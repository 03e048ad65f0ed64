/*
 * Checks that FeedbackRestrictionActivity needs at least one photo before sending, and that it
 * sends the comment with the uploaded photo's URL. The @Before method signs in, waits for app
 * settings, grants the camera permission and builds the screen. The test then adds a photo,
 * deletes it, tries to send, and adds one again before sending. It follows imageUrl, the report
 * button's enabled state and what SERVER received for feedbackRestrictions.
 */
package com.renladex.bike.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.Camera;
import com.renladex.bike.R;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.CharacterEditext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class FeedbackRestrictionActivityTest {

    private FeedbackRestrictionActivity screen;

    @Before
    public void open() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        boolean[] loaded = {false};
        // Requests the app settings with true and waits for the first emission, so the screen is
        // created only after the settings have arrived.
        AppSettings.getInstance().requetAppSettings(true).subscribe(s -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted before the screen is built, so Camera.takePhoto can run
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(FeedbackRestrictionActivity.class,
                new Intent(app, FeedbackRestrictionActivity.class)).setup().get();
    }

    @Test
    public void photoAndCommentAreSentAndNothingWithoutAPhoto() {
        assertEquals("A valid report earns 5 credit points",
                ((TextView) screen.findViewById(R.id.tv_feedback_restriction)).getText().toString());
        // The report button starts disabled and becomes enabled only while imageUrl holds a photo.
        assertFalse(screen.findViewById(R.id.btn_report).isEnabled());
        Camera.takePhoto(screen, R.id.layout_pick_pic);
        waitFor(() -> screen.imageUrl.size() == 1);
        assertTrue(screen.findViewById(R.id.btn_report).isEnabled());
        ViewGroup photos = screen.findViewById(R.id.layout_pick_pic);
        // Deleting the only photo empties imageUrl and disables the button again.
        photos.getChildAt(0).findViewById(R.id.btn_del).performClick();
        assertTrue(screen.imageUrl.isEmpty());
        assertFalse(screen.findViewById(R.id.btn_report).isEnabled());
        // performClick calls the click listener even on a disabled view, so the screen's own
        // no-photo check runs; it shows the toast and sends nothing.
        screen.findViewById(R.id.btn_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please add a photo", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.llloginsdk_toast_text)).getText().toString());
        assertEquals(0, SERVER.received("feedbackRestrictions").size());

        Camera.takePhoto(screen, R.id.layout_pick_pic);
        waitFor(() -> screen.imageUrl.size() == 1);
        ((CharacterEditext) screen.findViewById(R.id.character_editext)).getEditext().setText("Parked in a no-parking zone");
        screen.findViewById(R.id.btn_report).performClick();
        waitFor(() -> SERVER.received("feedbackRestrictions").size() == 1);
        JsonObject sent = SERVER.received("feedbackRestrictions").get(0).getAsJsonObject();
        assertEquals("Parked in a no-parking zone", sent.get("comments").getAsString());
        assertEquals(1, sent.getAsJsonArray("photoUrls").size());
        // The URL sent must be the one the screen recorded, and SERVER must hold a file for it, so
        // the photo was uploaded before the report went out.
        assertEquals(screen.imageUrl.get(0), sent.getAsJsonArray("photoUrls").get(0).getAsString());
        assertTrue(SERVER.file(screen.imageUrl.get(0)) != null);
        waitFor(screen::isFinishing);
    }
}
