/*
 * Exercises the settings screens: clearing the cache, the hidden tap count on the about screen,
 * and sending an appeal and feedback. clearCache runs the cleaning service by hand, since
 * Robolectric only records started services, and returns the toast the service shows. toast reads
 * the text of the latest custom toast and is also used by PersonalInfoTest.
 */
package com.renladex.bike.ui.user.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.service.CleanCacheService;
import com.renladex.bike.util.DiskCacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
    }

    private static String clearCache(SettingsActivity settings) {
        ShadowToast.reset();
        settings.findViewById(R.id.clear_cache).performClick();
        // The same click may start other services, so the recorded starts are skipped until
        // CleanCacheService comes up.
        Intent intent = shadowOf(settings).getNextStartedService();
        while (!CleanCacheService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(settings).getNextStartedService();
        }
        // The recorded intent is handed to a service built here, and starting that service does
        // the cleaning.
        Robolectric.buildService(CleanCacheService.class, intent).create().startCommand(0, 1);
        waitFor(() -> toast() != null);
        return toast();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toasts use a custom view, so the text comes from its llloginsdk_toast_text view. A
        // null result means no toast has been shown since the last reset.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.llloginsdk_toast_text)).getText().toString();
    }

    @Test
    public void clearCacheEmptiesTheCacheFoldersAndTheSizeDrops() throws Exception {
        SettingsActivity settings = settings();
        File upload = new File(DiskCacheUtil.getNewPhotoFilePath(settings));
        File image = new File(DiskCacheUtil.getFrescoImageCache(settings), "image.cnt");
        // The two files hold 768 × 1024 = 786,432 bytes each, one in the photo upload path and one
        // in the image cache, which makes 1,572,864 bytes in all.
        for (File f : new File[] {upload, image}) {
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                raf.setLength(768 * 1024);
            }
        }
        // That total shows as 1.5 followed by two more digits, whatever else the folders held. The
        // second clear finds nothing, so it reports 0 KB.
        assertTrue(clearCache(settings).matches("Cleared 1\\.5\\d\\d MB"));
        assertFalse(upload.exists());
        assertFalse(image.exists());
        assertEquals("Cleared 0 KB", clearCache(settings));
    }

    @Test
    public void aboutShowsTheChannelAfterSevenTaps() throws Exception {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView copyright = about.findViewById(R.id.copyright);
        Dialog before = ShadowDialog.getLatestDialog();
        // Taps 1 to 6 come before the pause and count for nothing after it. Taps 7 to 12 are six
        // in a row, one short of seven, so no dialog shows yet.
        for (int i = 0; i < 12; i++) {
            if (i == 6) {
                Thread.sleep(900); // a pause of over 800 ms starts the count again
            }
            copyright.performClick();
        }
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The thirteenth tap is the seventh without a long pause, and it shows a new dialog.
        copyright.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog.isShowing());
    }

    @Test
    public void appealAndFeedbackAreSent() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        SettingsAppealActivity appeal = Robolectric.buildActivity(SettingsAppealActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsAppealActivity.class)).setup().get();
        EditText text = appeal.findViewById(R.id.et_label);
        TextView send = appeal.findViewById(R.id.btn_bottom);
        assertFalse(send.isEnabled());
        text.setText("   ");
        // The counter shows the characters left out of 140, so three spaces leave 137.
        assertEquals("137/140", ((TextView) appeal.findViewById(R.id.tv_character)).getText().toString());
        // Spaces alone enable the button, but the click refuses them with a toast and sends
        // nothing.
        send.performClick();
        // The toast is posted, so the main looper is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please write your appeal", toast());
        assertEquals(0, SERVER.received("appeals").size());
        text.setText("The fine was wrong");
        send.performClick();
        waitFor(appeal::isFinishing);
        assertEquals("The fine was wrong", SERVER.received("appeals").get(0).getAsJsonObject().get("content").getAsString());

        SettingsActivity settings = settings();
        settings.findViewById(R.id.feedback).performClick();
        SettingsFeedbackActivity feedback = Robolectric.buildActivity(SettingsFeedbackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The feedback field sits inside a CharacterEditext, whose inner EditText takes the text.
        EditText field = ((com.renladex.bike.ui.weight.CharacterEditext) feedback.findViewById(R.id.ce_addlable)).getEditext();
        field.setText("Great bikes");
        feedback.findViewById(R.id.btn_bottom).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("Thank you for your feedback", toast());
        assertEquals("Great bikes", SERVER.received("memberFeedbacks").get(0).getAsJsonObject().get("content").getAsString());
    }
}
