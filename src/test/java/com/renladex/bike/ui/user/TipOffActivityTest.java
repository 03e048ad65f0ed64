/*
 * Covers the tip-off screen: the checks it makes before sending, what it sends, and how its
 * category rows survive a second visit and a saved state. open launches the screen from a bare
 * activity and counts the category rows right after onCreate. It then finishes the lifecycle and
 * waits for the single row and for the request for kind=TipOff categories. scan plays the
 * bike-code scanner, photo plays the camera, and category returns the check box of the first row.
 * The row count at creation comes back through a one-element array, because the controller is the
 * return value.
 */
package com.renladex.bike.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.Camera;
import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class TipOffActivityTest {

    /** Opens the screen from the map, as its tip-off button does; the rows it shows on creation. */
    private static ActivityController<TipOffActivity> open(int[] rowsOnCreation) {
        AppTestRunner.signIn("rider@example.com", "secret123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity map = Robolectric.buildActivity(Activity.class).setup().get();
        TipOffActivity.launchFrom(map);
        ActivityController<TipOffActivity> controller = Robolectric.buildActivity(TipOffActivity.class,
                shadowOf(map).getNextStartedActivity()).create();
        // The count is taken after create only, before start and resume. Zero means the rows still
        // had to be fetched; one means they came back with the screen.
        rowsOnCreation[0] = ((RadioGroup) controller.get().findViewById(R.id.rg_tipoff)).getChildCount();
        controller.start().postCreate(null).resume().visible();
        RadioGroup rows = controller.get().findViewById(R.id.rg_tipoff);
        // Both the row and the categories request must be seen. Idling the main looper afterwards
        // lets posted work finish before the caller looks at the views.
        waitFor(() -> rows.getChildCount() == 1 && SERVER.requests().stream().anyMatch(r -> r.contains("kind=TipOff")));
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void scan(TipOffActivity screen, String code) {
        screen.findViewById(R.id.tv_scan).performClick();
        // The scan must be started for a result with bike_code_purpose 0, and the reply carries
        // the code under bike_code.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(0, scan.intent.getIntExtra("bike_code_purpose", -1));
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("bike_code", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void photo(TipOffActivity screen, int uploads) {
        Camera.takePhoto(screen, R.id.layout_pick_pic);
        // Returns once the screen's imageUrl list holds the given number of uploaded URLs, so
        // callers pass the count they expect after this photo.
        waitFor(() -> screen.imageUrl.size() == uploads);
    }

    private static CheckBox category(TipOffActivity screen) {
        return ((RadioGroup) screen.findViewById(R.id.rg_tipoff)).getChildAt(0).findViewById(R.id.rb);
    }

    @Test
    public void tipOffNeedsPhotoCodeAndCategoryIsSentAndItsCategoriesAreKeptForTheNextVisit() {
        int[] rows = {0};
        TipOffActivity screen = open(rows).get();
        assertEquals(0, rows[0]);
        TextView items = ((RadioGroup) screen.findViewById(R.id.rg_tipoff)).getChildAt(0).findViewById(R.id.tv);
        // The row text joins the category's items with a full-width semicolon.
        assertEquals("Parked in the way；Private lock on the bike；Damaged on purpose", items.getText().toString());
        assertEquals("Report misuse", category(screen).getText().toString());
        assertFalse(screen.findViewById(R.id.btn_report).isEnabled());
        category(screen).setChecked(true);
        assertTrue(screen.findViewById(R.id.btn_report).isEnabled());
        screen.findViewById(R.id.btn_report).performClick();
        // With the category chosen but neither a photo nor a code, the photo is asked for first.
        assertEquals("Please take a photo of the bike first", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        photo(screen, 1);
        screen.findViewById(R.id.btn_report).performClick();
        assertEquals("Please scan the bike code first", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        scan(screen, "100002");
        category(screen).setChecked(false);
        // With the photo and code present but no category, the refusal comes as a toast rather
        // than a dialog, and nothing reaches the server.
        screen.findViewById(R.id.btn_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Choose a problem type", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.llloginsdk_toast_text)).getText().toString());
        assertEquals(0, SERVER.received("faults").size());

        category(screen).setChecked(true);
        ((CharacterEditext) screen.findViewById(R.id.character_editext)).getEditext().setText("Left across the pavement");
        screen.findViewById(R.id.btn_report).performClick();
        waitFor(() -> SERVER.received("faults").size() == 1);
        JsonObject tip = SERVER.received("faults").get(0).getAsJsonObject();
        // The send carries the chosen row's ids as faultIds, together with the scanned code, the
        // typed description and the uploaded photo URL.
        assertEquals("21", tip.get("faultIds").getAsString());
        assertEquals("100002", tip.get("bikeCode").getAsString());
        assertEquals("Left across the pavement", tip.get("description").getAsString());
        assertEquals(screen.imageUrl.get(0), tip.getAsJsonArray("photoUrls").get(0).getAsString());
        waitFor(screen::isFinishing);

        // The second visit counts one row at creation, which shows the categories were kept from
        // the first visit.
        open(rows);
        assertEquals(1, rows[0]);
    }

    @Test
    public void categoriesSavedInTheStateComeBackAfterAProcessRestart() {
        ActivityController<TipOffActivity> controller = open(new int[1]);
        Bundle saved = new Bundle();
        // The state is saved after pause and the bundle is passed through a Parcel and back. This
        // makes every value go through real parcelling, as it would across a process restart.
        controller.pause().saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(RuntimeEnvironment.getApplication().getClassLoader());
        parcel.recycle();

        // The screen is built without an intent, so the restored bundle is the only source of the
        // rows.
        TipOffActivity screen = Robolectric.buildActivity(TipOffActivity.class).setup(restored).get();
        TextView items = ((RadioGroup) screen.findViewById(R.id.rg_tipoff)).getChildAt(0).findViewById(R.id.tv);
        assertEquals("Parked in the way；Private lock on the bike；Damaged on purpose", items.getText().toString());
        assertEquals("Report misuse", category(screen).getText().toString());
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }
}
