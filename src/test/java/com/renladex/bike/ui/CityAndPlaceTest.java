/*
 * Drives the home screen through choosing a service city and searching for places, with geocoding
 * answered by the ShadowLondonGeocoder shadow. home brings MainActivity up signed in, with
 * location permission, a GPS fix and the city list loaded. open clicks a view held in a private
 * field of the calling activity and builds the activity that click started for a result. back
 * hands that activity's result code and intent to MainActivity. The test keeps a strict order:
 * each screen must finish before back runs, because back consumes main's next started-for-result
 * intent.
 */
package com.renladex.bike.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.BusinessScopeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowLondonGeocoder.class)
public class CityAndPlaceTest {

    /**
     * Returns only once BusinessScopeUtil counts two cities, so the city grid asserted later has
     * its data; the last city is then set by hand rather than left to the geocoder.
     */
    private static MainActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestRunner.signIn("rider@example.com", "secret123");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.launchFrom(host);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Idling the main looper after the broadcast delivers it and runs queued main-thread work
        // before the started services are drained.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        // Robolectric only records service starts, so each queued MapLocationService intent is
        // created and started by hand; any other service intent is just removed from the queue.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (MapLocationService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(MapLocationService.class, service).create().startCommand(0, 1);
            }
        }
        // The fix is 51.5074, -0.1278 with 20 m accuracy, stamped with the current wall clock and
        // elapsed-realtime clock.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        waitFor(() -> BusinessScopeUtil.getInstance().allCitiesCount() == 2);
        // The city the device's geocoder names for the fix, with its bounds.
        LocationInfo london = new LocationInfo(51.5074, -0.1278, "London", "London");
        // The bounds span latitude 51.4 to 51.6 and longitude -0.3 to 0.05, so they contain the
        // fix and both places picked later: Tower Bridge at -0.0754 and Kew Gardens at -0.2956,
        // which is just inside -0.3.
        london.city_northeast_lat = 51.6;
        london.city_northeast_lng = 0.05;
        london.city_southwest_lat = 51.4;
        london.city_southwest_lng = -0.3;
        MainApplication.getApplication().setLastCityInfo(london);
        return main;
    }

    /**
     * The intent is peeked, not removed, so it stays queued until back pops it; an opened screen
     * that is never passed to back leaves its intent at the head of the queue.
     */
    private static <T extends Activity> T open(Class<T> cls, Activity from, String field) {
        ((View) ReflectionHelpers.getField(from, field)).performClick();
        return Robolectric.buildActivity(cls, shadowOf(from).peekNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Pops main's next started-for-result intent and delivers the screen's result code and intent
     * to it, as Android would after the screen finishes.
     */
    private static void back(MainActivity main, Activity screen) {
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void cityPickChangesTheServiceCityAndPlacePickMovesTheMap() {
        MainActivity main = home();

        // Two cells, matching the two cities that home waited for.
        CityChooseActivity cities = open(CityChooseActivity.class, main, "mTVAddress");
        ViewGroup grid = cities.findViewById(R.id.gvCities);
        assertEquals(2, grid.getChildCount());
        // The current-city label must show London, the name home set as the last city.
        waitFor(() -> "London".equals(((TextView) cities.findViewById(R.id.tvCurrentCity)).getText().toString()));
        TextView cambridge = grid.getChildAt(1).findViewById(R.id.tvCity);
        assertEquals("Cambridge", cambridge.getText().toString());
        cambridge.performClick();
        // The service city changes only after the confirm dialog's llloginsdk_ok view is clicked,
        // and that click also finishes the chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        assertTrue(cities.isFinishing());
        assertEquals("Cambridge", MainApplication.getApplication().getServiceCityInfo().getCity());
        back(main, cities);
        // Only the prefix is checked, so any label that begins with the chosen city's name passes.
        waitFor(() -> ((TextView) ReflectionHelpers.getField(main, "mTVAddress")).getText().toString().startsWith("Camb"));

        SearchLocationActivity search = open(SearchLocationActivity.class, main, "searchView");
        EditText query = search.findViewById(R.id.et_search);
        // A query of only spaces must show the empty view, just as an unknown name does.
        query.setText("  ");
        waitFor(() -> search.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // a name the geocoder doesn't know has no records
        query.setText("Nowhere Street");
        waitFor(() -> search.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        pick(main, search, "Tower Bridge", 51.5055, -0.0754);

        // the pick is kept in the history, which can be cleared
        SearchLocationActivity again = open(SearchLocationActivity.class, main, "searchView");
        assertEquals("Tower Bridge", again.mLocationAdapter.getItem(0).primaryText);
        // The clear row is the last adapter position, after the history rows.
        int clearRow = again.mLocationAdapter.getItemCount() - 1;
        RecyclerView list = again.findViewById(R.id.rv_location);
        // A RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these calls.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        list.findViewHolderForAdapterPosition(clearRow).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        assertEquals(0, again.mLocationAdapter.getItems().size());
        // The screen above was never passed to back, so its intent is discarded here; otherwise
        // the next open would peek that old intent.
        shadowOf(main).getNextStartedActivityForResult();
        SearchLocationActivity third = open(SearchLocationActivity.class, main, "searchView");
        assertEquals(0, third.mLocationAdapter.getItems().size());
        // A pick still works after the history was cleared.
        pick(main, third, "Kew Gardens", 51.4787, -0.2956);
    }

    /** Types a place's name, picks its one row and waits for the map to move to the place. */
    private static void pick(MainActivity main, SearchLocationActivity search, String name, double lat, double lng) {
        ((EditText) search.findViewById(R.id.et_search)).setText(name);
        RecyclerView rows = search.findViewById(R.id.rv_location);
        // Waits for exactly one row, so the place name must match a single geocoder record.
        waitFor(() -> search.mLocationAdapter.getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 400);
        assertEquals(name, ((TextView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_primary)).getText().toString());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // back may run only after the screen has finished and its result is set.
        waitFor(search::isFinishing);
        back(main, search);
        GoogleMap map = (GoogleMap) main.getMap().getMap();
        // Both camera coordinates must come within 1e-6 degrees of the picked place.
        waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - lat) < 1e-6
                && Math.abs(map.getCameraPosition().target.longitude - lng) < 1e-6);
    }
}
