/*
 * Lets the user pick a place by typing: each change to the search text sends the query to the
 * Places autocomplete API, and tapping a prediction or a history row looks up that place's
 * coordinates and returns it to the caller as the activity result. The googleApiClient, the city
 * bounds and the histories list are set up in onCreate and shared by the callbacks that run later.
 * Up to ten picked places are kept as a JSON array through SnappyDBUtil and are listed while the
 * search box is empty. Callers start the activity through the static launch methods, which set the
 * intent extras that onCreate reads.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.map.LLYTip;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapServicesClient;
import com.renladex.bike.ui.bike.adapter.LocationAdapter;
import com.renladex.bike.util.SnappyDBUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SearchLocationActivity extends BaseActivity {
    /**
     * Key under which onNormalClick puts the picked LLYTip, with its coordinates filled in, into
     * the result intent.
     */
    public static final String INTENT_KEY_EXTRA_TIP = "extra_city";
    private static final String INTENT_KEY_EXTRA_CITY = "extra_city";
    /**
     * Key of the LatLngAddress extra shown in tvLocation; the same string is also passed as both
     * name arguments to SnappyDBUtil when the history is read, written or deleted.
     */
    public static final String INTENT_KEY_LOCATION = "LOCATION";
    /**
     * When this extra is true, tvHint shows P1_1_W3 instead of the current-location label; it
     * defaults to false.
     */
    public static final String INTENT_KEY_ISMYLOCATION = "ISMYLOCATION";
    /**
     * Only changes the hint text of the search box.
     */
    public static final String INTENT_KEY_IS_FROM_FINDBIKESTATION = "ISFROMFINDBIKESTATION";

    @BindView(R.id.et_search)
    EditText etLocation;
    @BindView(R.id.rv_location)
    RecyclerView mLocationView;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.btn_navigation_cancel)
    TextView btnNaviCancel;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.empty)
    View tvEmpty;

    LocationAdapter mLocationAdapter;

    private String mCity;

    /**
     * Picked places, newest first; saveHistory keeps at most ten, and this list is what the
     * adapter shows whenever the search text is empty.
     */
    private List<LLYTip> histories;
    private GoogleApiClient googleApiClient;
    /**
     * Corners of the last known city, passed with every autocomplete request.
     */
    private LatLngBounds bounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchlocation);
        // Binding must come before any use of the view fields below, which are null until then.
        ButterKnife.bind(this);
        ((TextView) tvEmpty.findViewById(R.id.tv_empty)).setText(R.string.P2_12_W16);
        btnNaviCancel.setText(R.string.P1_1_W2);

        mCity = getIntent().getStringExtra(INTENT_KEY_EXTRA_CITY);
        if (getIntent().getBooleanExtra(INTENT_KEY_ISMYLOCATION, false)) {
            tvHint.setText(R.string.P1_1_W3);
        } else {
            tvHint.setText(getString(R.string.curlocation));
        }

        if (getIntent().getBooleanExtra(INTENT_KEY_IS_FROM_FINDBIKESTATION, false)) {
            etLocation.setHint(R.string.search_location_hint_from_find_bike_station);
        } else {
            etLocation.setHint(R.string.P1_1_W1);
        }

        // When the passed location has no address text, a reverse geocode fills tvLocation later;
        // a null address leaves the text unset.
        LatLngAddress latlng = getIntent().getParcelableExtra(INTENT_KEY_LOCATION);
        if (latlng != null) {
            if (TextUtils.isEmpty(latlng.getAddress())) {
                MapServicesClient.geocodeAddressFromLocationObservable(latlng.getLatLng())
                        .subscribe(address->{
                            if(address!=null){
                                tvLocation.setText(address.address);
                            } else {
                                return ;
                            }
                        });

            } else {
                tvLocation.setText(latlng.getAddress());
            }
        }

        mLocationView.setLayoutManager(new LinearLayoutManager(this));
        mLocationView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.line_2))
                .size(1)
                .build());
        mLocationAdapter = new LocationAdapter(this);
        mLocationAdapter.setOnItemClickListener(onLocationItemClickListener);
        mLocationView.setAdapter(mLocationAdapter);

        // The history is stored as one JSON string; when Gson yields null, the list starts empty,
        // so histories is non-null from here on.
        String history = SnappyDBUtil.getObject(INTENT_KEY_LOCATION, String.class, INTENT_KEY_LOCATION);
        Gson gson = new Gson();
        LLYTip[] historyArray = gson.fromJson(history, LLYTip[].class);
        if (historyArray != null) {
            histories = new ArrayList<LLYTip>(Arrays.asList(historyArray));
        } else {
            histories = new ArrayList<>();
        }
        mLocationAdapter.clear();
        mLocationAdapter.addItems(histories);
        // Starts in history mode, since the search box is empty when the screen opens.
        mLocationAdapter.enableHistory(true);

        mLocationView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state, such as the user starting a drag, hides the
                // keyboard.
                InputMethodUtil.hideSoftKeyboard(etLocation);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // An editor action such as the keyboard's search key reruns the query for the current
        // text; returning false lets the default handling of the action go on.
        etLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                etLocationChanged();
                return false;
            }
        });
        // enableAutoManage connects and disconnects the client along with this activity's
        // lifecycle; a failed connection only dismisses any loading dialog.
        googleApiClient = new GoogleApiClient
                .Builder(this)
                .enableAutoManage(this, result -> dismisLoading())
                .addApi(Places.GEO_DATA_API)
                .build();

        // getLastCityInfo must return a value here; its southwest and northeast corners give the
        // bounds used for every prediction request.
        LocationInfo localtionInfo = MainApplication.getApplication().getLastCityInfo();
        bounds = new LatLngBounds(
                new LatLng(localtionInfo.city_southwest_lat, localtionInfo.city_southwest_lng),
                new LatLng(localtionInfo.city_northeast_lat, localtionInfo.city_northeast_lng));
    }


    @OnClick({R.id.btn_navigation_cancel})
    void cancel() {
        finish();
    }


    /**
     * Runs on every text change and on editor actions. Empty text switches back to the history
     * list at once; otherwise the current rows stay until the prediction callback replaces them
     * through shouldShowEmpty.
     */
    @OnTextChanged({R.id.et_search})
    void etLocationChanged() {
        if (etLocation.getText().length() == 0) {
            mLocationAdapter.enableHistory(true);
            mLocationAdapter.clear();
            mLocationAdapter.addItems(histories);
            showContent();
        } else {
            requestAMapInputTips(etLocation.getText().toString(), mCity);
            mLocationAdapter.enableHistory(false);
        }
    }

    /**
     * Handles taps on both kinds of row; a history tap that is not the last row takes the same
     * path as a prediction tap.
     */
    private LocationAdapter.OnLocationItemClickListener onLocationItemClickListener = new LocationAdapter.OnLocationItemClickListener() {
        @Override
        public void onNormalClick(final int position) {
            final LLYTip llyTip = mLocationAdapter.getItem(position);
            // The dialog stays up until the place lookup by id returns.
            showLoadingDialog(getContext());
            PendingResult<PlaceBuffer> pendingResult = Places.GeoDataApi
                    .getPlaceById(googleApiClient, llyTip.id);
            pendingResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                @Override
                public void onResult(PlaceBuffer places) {
                    dismisLoading();
                    // On a failed or empty lookup the dialog is dismissed and the screen stays
                    // open, with only a log line.
                    if (places.getStatus().isSuccess() && places.getCount() > 0) {
                        final Place place = places.get(0);
                        DebugLog.i("Place found: " + place.getName());
                        // Coordinates are written into the tip so that both the caller and the
                        // saved history receive them.
                        llyTip.latitude = place.getLatLng().latitude;
                        llyTip.longitude = place.getLatLng().longitude;
                        Intent intent = new Intent();
                        intent.putExtra(INTENT_KEY_EXTRA_TIP, llyTip);
                        setResult(RESULT_OK, intent);
                        saveHistory(llyTip);
                        finish();
                    } else {
                        DebugLog.e("Place not found");
                    }
                    // The buffer is released on both paths, after the place data has been read.
                    places.release();
                }
            });
        }

        @Override
        public void onHistoryClick(int position) {
            // the last row of the history list clears the history
            if (position == mLocationAdapter.getItemCount() - 1) {
                // Confirming empties the in-memory list, the adapter and the stored record
                // together, so the cleared history is not loaded again next time.
                DialogUtil.showDialogOkCancel(getContext(),
                        getString(R.string.P1_1_W5), getString(R.string.P1_1_W6),
                        getString(R.string.P1_1_W7),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                histories.clear();
                                mLocationAdapter.clear();
                                SnappyDBUtil.delObject(INTENT_KEY_LOCATION, INTENT_KEY_LOCATION);
                            }
                        });
            } else {
                onNormalClick(position);
            }
        }
    };

    /**
     * Asks for predictions for newText within the city bounds and with no filter; the answer
     * arrives in the callback.
     */
    private void requestAMapInputTips(String newText, String mCity) {
        PendingResult<AutocompletePredictionBuffer> pendingResult = Places.GeoDataApi
                .getAutocompletePredictions(googleApiClient, newText, bounds, null);
        pendingResult.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
            @Override
            public void onResult(AutocompletePredictionBuffer autocompletePredictions) {
                if(autocompletePredictions == null){
                    return;
                }
                // Drops answers to earlier text. Example: typing "ca" then "caf" sends two
                // requests; if the "ca" answer comes back while the box holds "caf", it is
                // released and ignored.
                if (!newText.equals(etLocation.getText().toString())) {
                    autocompletePredictions.release();
                    return;
                }
                Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
                List<LLYTip> list = new ArrayList<>();
                while(iterator.hasNext()){
                    AutocompletePrediction prediction = iterator.next();
                    // Rows need a place id, because tapping one looks the place up by id.
                    if(prediction==null|| TextUtils.isEmpty(prediction.getPlaceId())){
                        continue;
                    }
                    LLYTip LLYTip = new LLYTip();
                    LLYTip.id = prediction.getPlaceId();
                    // getPrimaryText(null) returns the text without style spans; String.valueOf
                    // turns the CharSequence into a plain string for storing.
                    LLYTip.primaryText = String.valueOf(prediction.getPrimaryText(null));
                    LLYTip.secondaryText = String.valueOf(prediction.getSecondaryText(null));
                    list.add(LLYTip);
                }
                autocompletePredictions.release();
                shouldShowEmpty(list);
            }
        });
    }


    /**
     * Replaces the rows with the predictions, and shows the empty view instead of the list when
     * there are none.
     */
    private void shouldShowEmpty(List<LLYTip> tipList) {
        mLocationAdapter.clear();
        mLocationAdapter.addItems(tipList);
        if (mLocationAdapter.getItemCount() > 0) {
            showContent();
        } else {
            showEmpty();
        }
    }

    private void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
        mLocationView.setVisibility(View.GONE);
    }

    private void showContent() {
        tvEmpty.setVisibility(View.GONE);
        mLocationView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the pick to the front and saves the list. Matches count by primary and secondary text,
     * not by id. Example: with ten entries and a new place, the oldest is dropped and the new one
     * is inserted at index 0, leaving ten; if the place was already saved, its old entry is
     * removed first, giving nine, no trim, then ten again.
     */
    private void saveHistory(LLYTip history) {
        if (histories != null && history != null) {
            for (Iterator<LLYTip> it = histories.iterator(); it.hasNext(); ) {
                LLYTip h = it.next();
                if (h.primaryText.equals(history.primaryText)
                        && h.secondaryText.equals(history.secondaryText)) {
                    it.remove();
                }
            }
        }
        if (histories != null && histories.size() >= 10) {
            histories.remove(histories.size() - 1);
        }
        histories.add(0, history);
        Gson gson = new Gson();
        SnappyDBUtil.saveObject(INTENT_KEY_LOCATION, gson.toJson(histories), INTENT_KEY_LOCATION);
    }

    /**
     * Puts only the city, so tvLocation stays empty and both flags take their false defaults; no
     * result comes back to the caller.
     */
    public static void launchFrom(Context cxt, String city) {
        Intent intent = new Intent(cxt, SearchLocationActivity.class);
        intent.putExtra(INTENT_KEY_EXTRA_CITY, city);
        cxt.startActivity(intent);
    }

    /**
     * Leaves the find-bike-station flag unset, so the default hint is shown.
     */
    public static void launchFromForResult(Activity activity, LatLngAddress location,
                                           boolean ismylocation, int requestCode, String city) {
        Intent intent = new Intent(activity, SearchLocationActivity.class);
        intent.putExtra(INTENT_KEY_EXTRA_CITY, city);
        intent.putExtra(INTENT_KEY_LOCATION, location);
        intent.putExtra(INTENT_KEY_ISMYLOCATION, ismylocation);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchFromForResult(Activity activity, LatLngAddress location,
                                           boolean ismylocation, int requestCode, String city,
                                           boolean isFromFindBikeStation) {
        Intent intent = new Intent(activity, SearchLocationActivity.class);
        intent.putExtra(INTENT_KEY_EXTRA_CITY, city);
        intent.putExtra(INTENT_KEY_LOCATION, location);
        intent.putExtra(INTENT_KEY_ISMYLOCATION, ismylocation);
        intent.putExtra(INTENT_KEY_IS_FROM_FINDBIKESTATION, isFromFindBikeStation);
        activity.startActivityForResult(intent, requestCode);
    }
}
