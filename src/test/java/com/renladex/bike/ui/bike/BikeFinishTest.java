/*
 * Covers the end of a ride and a reserved bike on the home map. RideTestSupport starts
 * MainActivity before each test, and open orders are cancelled after it. One test completes a
 * backdated 31-minute ride on bike 100001 and checks the finish screen's bill. It then follows the
 * order details, the parking-photo upload and the parking-fine appeal, asserting what SERVER
 * received. The other test reserves bike 100003, taps the map's info window to open the last
 * rider's parking photo and checks that it can be liked only once.
 */
package com.renladex.bike.ui.bike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Marker;

import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.RideTestSupport;
import com.renladex.bike.ui.ShadowLondonGeocoder;
import com.renladex.bike.ui.order.OrderDetailActivity;
import com.renladex.bike.ui.weight.CharacterEditext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static com.renladex.bike.ui.RideTestSupport.idle;
import static com.renladex.bike.ui.RideTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowLondonGeocoder.class)
public class BikeFinishTest {

    /**
     * Kept so tearDown can take MainActivity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;

    @Before
    public void setUp() {
        home = RideTestSupport.startHome();
        main = home.get();
    }

    /** A ride of 31 minutes on bike 100001, parked by the lock command and the order's completion. */
    private String finishedRide() {
        // Opened 31 minutes back by SERVER's clock, so the bill and the ride time reflect a
        // half-hour ride.
        RideTestSupport.openRide("100001", 31);
        String id = RideTestSupport.lastOrder().get("id").getAsString();
        Order order = new Order();
        order.id = id;
        order.status = OrderStatus.Completed;
        boolean[] done = new boolean[1];
        // The order is completed only after the lock succeeds, and the lock carries LAT and LNG as
        // the parking position.
        ApiClient.requestPostBikeCommand(new BikeCommand.Builder(BikeCommand.CommandCode.Lock).bikeCode("100001")
                .latitude(RideTestSupport.LAT).longitude(RideTestSupport.LNG).build())
                .flatMap(r -> ApiClient.requestModifyOrder(main, order))
                .subscribe(r -> done[0] = true);
        waitFor(() -> done[0]);
        return id;
    }

    @After
    public void tearDown() {
        // The home screen is taken down before endRides cancels whatever orders the test left
        // open.
        home.pause().stop().destroy();
        RideTestSupport.endRides();
    }

    @Test
    public void finishShowsTheBillAndLeadsToPhotoAppealAndDetails() throws Exception {
        String orderId = finishedRide();
        // launchForm only starts an intent. started checks that it targets BikeFinishActivity, and
        // the activity is then built from it.
        BikeFinishActivity.launchForm(main, orderId);
        BikeFinishActivity finish = Robolectric.buildActivity(BikeFinishActivity.class,
                started(main, BikeFinishActivity.class)).setup().get();
        TextView price = finish.findViewById(R.id.tv_display_price);
        // The price is filled in asynchronously, so the wait is for any text containing a 2.
        waitFor(() -> price.getText().toString().contains("2"));
        // The pattern accepts 31 or 32, since the clock may pass a minute boundary between opening
        // the ride and reading the screen.
        assertTrue(((TextView) finish.findViewById(R.id.tv_bike_time)).getText().toString().matches("3[12] .*"));
        // Spaces are removed so the check does not depend on the spacing between number and unit.
        assertEquals("26m", ((TextView) finish.findViewById(R.id.tv_bike_distance)).getText().toString().replace(" ", ""));

        finish.getNavigationBar().getRightView().performClick();
        started(finish, OrderDetailActivity.class);

        // parking photo with a comment
        finish.findViewById(R.id.take_photo).performClick();
        UpLoadBikeActivity upload = Robolectric.buildActivity(UpLoadBikeActivity.class,
                started(finish, UpLoadBikeActivity.class)).setup().get();
        upload.findViewById(R.id.iv_take_photo).performClick();
        // The capture request is kept so it can be answered. A 64 by 48 JPEG is written to
        // upload.imagePath first, in place of the camera's output.
        Intent capture = shadowOf(upload).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(upload.imagePath)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null);
        // Submit stays disabled until the captured photo has been taken in.
        waitFor(() -> upload.findViewById(R.id.btn_submit).isEnabled());
        // a retake given up keeps the photo taken
        upload.findViewById(R.id.tv_takephoto).performClick();
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ((CharacterEditext) upload.findViewById(R.id.cet_add_lable)).getEditext().setText("By the rack");
        upload.findViewById(R.id.btn_submit).performClick();
        waitFor(upload::isFinishing);
        // The first rentalPhotos record must name this order, carry the typed comment and point at
        // a non-empty stored file.
        JsonObject photo = SERVER.received("rentalPhotos").get(0).getAsJsonObject();
        assertEquals(orderId, photo.get("orderId").getAsString());
        assertEquals("By the rack", photo.get("comments").getAsString());
        assertTrue(SERVER.file(photo.get("url").getAsString()).length > 0);

        // appeal of a parking fine
        finish.findViewById(R.id.mistake_park).performClick();
        // The appeal screen must show bike 100001 and post a refund that references a Bill, with
        // the remark as its reason.
        ApplyDrawbackActivity appeal = Robolectric.buildActivity(ApplyDrawbackActivity.class,
                started(finish, ApplyDrawbackActivity.class)).setup().get();
        assertEquals("100001", ((TextView) appeal.findViewById(R.id.tvBikeNO)).getText().toString());
        ((CharacterEditext) appeal.findViewById(R.id.etRemark)).getEditext().setText("I parked in the bay");
        appeal.findViewById(R.id.btn_commit).performClick();
        waitFor(appeal::isFinishing);
        JsonObject refund = SERVER.received("refunds").get(0).getAsJsonObject();
        assertEquals("Bill", refund.get("referenceKind").getAsString());
        assertEquals("I parked in the bay", refund.get("reason").getAsString());
    }

    @Test
    public void parkingPhotoOfAnotherRiderShowsAndIsLikedOnce() throws Exception {
        // bike 100003, parked with a photo by the last rider, is reserved: the home shows the photo
        Order order = new Order();
        order.bikeCode = "100003";
        order.status = OrderStatus.Pending;
        boolean[] done = new boolean[1];
        ApiClient.requestPostOrder(main, order).subscribe(r -> done[0] = true);
        waitFor(() -> done[0]);
        // Pausing and resuming runs onResume again after the order was placed outside the screen.
        home.pause().resume();
        GoogleMap map = (GoogleMap) main.getMap().getMap();
        // The map object exposes its info window only through private fields, read here with
        // field.
        waitFor(() -> field(map, "infoWindowView") != null);
        idle(1);
        View window = (View) field(map, "infoWindowView");
        // iconRect is a private method of the map class. It is called with the map's projection
        // and the info-window marker to get the icon's screen rectangle.
        Method iconRect = GoogleMap.class.getDeclaredMethod("iconRect", Projection.class, Marker.class);
        iconRect.setAccessible(true);
        RectF icon = (RectF) iconRect.invoke(map, map.getProjection(), field(map, "infoWindowMarker"));
        MapView view = main.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        // The tap lands half a window height above the icon's top, centred on the icon. It is sent
        // to the MapView as a down and an up 50 ms apart.
        float y = icon.top - window.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, icon.centerX(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, icon.centerX(), y, 0));

        BikeParkingPhotoActivity photo = Robolectric.buildActivity(BikeParkingPhotoActivity.class,
                started(main, BikeParkingPhotoActivity.class)).setup().get();
        assertTrue(((TextView) photo.findViewById(R.id.tv_comment)).getText().toString().endsWith("Parked by the rack"));
        TextView like = photo.findViewById(R.id.btn_like_parking_photo);
        like.performClick();
        // The like completes asynchronously, after which the button is selected and shows the
        // P1_7_S2_1 text.
        waitFor(like::isSelected);
        assertEquals(photo.getString(R.string.P1_7_S2_1), like.getText().toString());
        // SERVER must have received the like for photo 501.
        assertEquals("501", SERVER.received("photoLikes").get(0).getAsJsonObject().get("photoId").getAsString());
        // A second tap on a liked photo sends nothing, so after idling photoLikes still holds one
        // record.
        like.performClick();
        idle(1);
        assertEquals(1, SERVER.received("photoLikes").size());
    }

    /**
     * getDeclaredField finds only fields declared on target's own class, not inherited ones, and
     * setAccessible lets private ones be read.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
