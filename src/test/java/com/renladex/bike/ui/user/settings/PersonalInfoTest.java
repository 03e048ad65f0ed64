/*
 * Walks a signed-in member from settings into personal info, changes the avatar through the
 * pick-and-crop round trip, and then changes the nickname. The avatar part fills the crop output
 * file with random pixels and delivers the crop result. It then checks that the server holds a
 * smaller file under the new portrait URL and that the app's user info picks that URL up. The
 * nickname part checks that blank input is refused with a toast, and that a real name is saved and
 * shown on the personal info screen still open behind it.
 */
package com.renladex.bike.ui.user.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PersonalInfoTest {

    /**
     * Clicks the given view on from and builds the activity that click started, so each screen
     * opens the next the way a user would.
     */
    private static <T extends Activity> T open(Class<T> cls, Activity from, int view) {
        from.findViewById(view).performClick();
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void newAvatarAndNicknameAreSavedAndShown() throws Exception {
        AppTestRunner.signIn("rider@example.com", "secret123");
        UserInfoRequester.refreshUserInfo();
        waitFor(() -> MainApplication.getApplication().getUserInfo() != null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        PersonalInfoActivity info = open(PersonalInfoActivity.class, settings, R.id.personal_info);
        TextView nick = info.findViewById(R.id.nick_name);
        assertEquals("Rider", nick.getText().toString());

        // avatar: pick, crop to 256, compress, upload, save the URL in the profile
        info.findViewById(R.id.avatar).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        // The crop is asked for a 256-pixel output written to a file, whose path the screen keeps
        // in its private filePath field.
        assertEquals(256, crop.getIntExtra("outputX", 0));
        assertTrue(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
        File cropped = new File((String) ReflectionHelpers.getField(info, "filePath"));
        BufferedImage noise = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        // The seeded noise gives the same image on every run. Random pixels barely shrink as PNG,
        // so a smaller uploaded file shows that the screen compressed it.
        Random random = new Random(1);
        for (int i = 0; i < 256 * 256; i++) {
            noise.setRGB(i % 256, i / 256, random.nextInt());
        }
        ImageIO.write(noise, "png", cropped);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        // The portrait URL starts out empty, so a non-empty one means the upload and the profile
        // save both went through.
        waitFor(() -> !SERVER.member("rider@example.com").get("portraitUrl").getAsString().isEmpty());
        String url = SERVER.member("rider@example.com").get("portraitUrl").getAsString();
        assertTrue(SERVER.file(url).length < cropped.length());
        waitFor(() -> url.equals(MainApplication.getApplication().getUserInfo().getPortraitUrl()));

        // nickname: refused while empty, then saved and shown
        ChangeNicknameActivity change = open(ChangeNicknameActivity.class, info, R.id.nick_name);
        TextView confirm = change.findViewById(R.id.btn_bottom);
        EditText field = change.findViewById(R.id.cet_changenickname);
        assertFalse(confirm.isEnabled());
        // Three spaces enable the button, which only looks for some text; the check for blank
        // input happens on submit.
        field.setText("   ");
        assertTrue(confirm.isEnabled());
        // The reset makes the wait below see only a toast raised by this click.
        ShadowToast.reset();
        confirm.performClick();
        waitFor(() -> SettingsTest.toast() != null);
        assertEquals("The nickname is empty", SettingsTest.toast());
        assertFalse(change.isFinishing());
        assertEquals("Rider", SERVER.member("rider@example.com").get("nickName").getAsString());
        field.setText("Night Rider");
        confirm.performClick();
        waitFor(change::isFinishing);
        assertEquals("Night Rider", SERVER.member("rider@example.com").get("nickName").getAsString());
        // The personal info screen that is still open updates its nickname view without being
        // rebuilt.
        waitFor(() -> "Night Rider".equals(nick.getText().toString()));
    }
}
