/*
 * Checks that the passport form enables its commit button only once the name, the number and a
 * photo are all present. It also checks that committing sends the trimmed values and the uploaded
 * photo to the server. The camera round trip is played by hand: the test reads the file the screen
 * expects the photo in, writes a small JPEG there and delivers the camera result. A cancelled
 * retake then shows that the first photo is kept.
 */
package com.renladex.bike.ui.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PassportAuthTest {

    @Test
    public void passportIsSentOnceAllFieldsAreFilled() throws Exception {
        AppTestRunner.signIn("rider@example.com", "secret123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PassportAuthActivity screen = Robolectric.buildActivity(PassportAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PassportAuthActivity.class)).setup().get();
        EditText name = screen.findViewById(R.id.etName);
        EditText id = screen.findViewById(R.id.etId);
        TextView commit = screen.findViewById(R.id.btnCommit);
        name.setText("Ann Lee");
        id.setText("P1234567");
        // The name and number alone are not enough while the photo is missing.
        assertFalse(commit.isEnabled());

        screen.findViewById(R.id.rlPhoto).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ((ViewGroup) choose.findViewById(R.id.llRoot)).getChildAt(0).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen's private mImage file is where the camera would have saved its picture.
        // Writing a 64 × 48 JPEG there gives the result delivered below a real image to read.
        File photo = ReflectionHelpers.getField(screen, "mImage");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(commit::isEnabled);
        // a retake given up keeps the photo taken
        screen.findViewById(R.id.rlPhoto).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((ViewGroup) again.findViewById(R.id.llRoot)).getChildAt(0).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        // Drops the last letter, so the name sent is "Ann Le"; the shorter name still counts as
        // filled.
        name.getText().delete(name.length() - 1, name.length());
        assertTrue(commit.isEnabled());
        id.setText("");
        assertFalse(commit.isEnabled());
        // The surrounding spaces are stripped before sending, as the idCardNo check below shows.
        id.setText(" P1234567 ");
        commit.performClick();
        // The dialog named again is the retake chooser, so only a newer dialog, the one raised
        // after the commit, ends this wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != again && ShadowDialog.getLatestDialog().isShowing());
        JsonObject member = SERVER.member("rider@example.com");
        assertEquals("P1234567", member.get("idCardNo").getAsString());
        assertEquals("Passport", member.get("idKind").getAsString());
        assertEquals("Ann Le", member.get("realName").getAsString());
        // The stored photo URL must resolve to a file that holds some bytes.
        assertTrue(SERVER.file(member.get("idPhotoUrl").getAsString()).length > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        // Confirming that dialog closes the screen.
        assertTrue(screen.isFinishing());
    }
}
