package com.renladex.bike;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.renladex.bike.util.DiskCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The camera app: a tap on a screen's add-photo tile gets a small JPEG written where the screen asks. */
public final class Camera {

    private Camera() {
    }

    public static void takePhoto(Activity screen, int pickPictureLayoutId) {
        ViewGroup photos = screen.findViewById(pickPictureLayoutId);
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file behind the screen's FileProvider address, in its upload-image folder.
        File photo = new File(DiskCacheUtil.getUploadImage(screen.getApplicationContext()), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
