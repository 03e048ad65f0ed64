/*
 * Indexes the service areas from the cached app settings so that positions and place ids can be
 * checked against them. updateScopes rebuilds three maps from settings.businessScopes: scope item
 * to place id, map polygon to place id, and place id to city name. It needs the cached settings
 * and the main screen's map to be present; otherwise the maps stay empty. Every query reads only
 * these maps, so results reflect the last updateScopes call. Position checks test each polygon's
 * contains, while place-id checks look up the city map.
 */
package com.renladex.bike.settings;

import android.text.TextUtils;

import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.ui.MainActivity;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessScopeUtil {
    /**
     * Keys are polygons built by the map, one per scope item, and several polygons may carry the
     * same place id.
     */
    private Map<LLYPolygon, String> mapPolygon;
    /**
     * One entry per place id, so a later scope with the same id overwrites the city of an earlier
     * one.
     */
    private Map<String, String/*city*/> mapPlace;
    private Map<BusinessScopesResponse.Data.ScopeItem, String> mapScopeItem;

    private static class SingletonHelper {
        private static final BusinessScopeUtil INSTANCE = new BusinessScopeUtil();
    }

    public static BusinessScopeUtil getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private BusinessScopeUtil() {
        mapPolygon = new HashMap<>();
        mapPlace = new HashMap<>();
        mapScopeItem = new HashMap<>();
    }

    public void updateScopes() {
        // Clearing first means any early return below leaves every lookup empty rather than stale.
        mapPolygon.clear();
        mapScopeItem.clear();
        mapPlace.clear();
        com.renladex.bike.model.response.AppSettings.Data settings = AppSettings.getInstance().getAppSettings();
        if (settings == null)
            return;
        List<BusinessScopesResponse.Data.ScopeItem> list = settings.businessScopes;
        if (ListUtil.isEmpty(list))
            return;
        // The map builds the polygons, so scopes cannot be indexed before the main screen's map
        // exists.
        LLYMap map = MainActivity.getInstance().getMap();
        if (map == null)
            return;
        for (BusinessScopesResponse.Data.ScopeItem s : list) {
            if (s == null)
                continue;
            mapScopeItem.put(s, s.placeId);
            mapPolygon.put(map.createPolygon(s.points), s.placeId);
            mapPlace.put(s.placeId, s.city);
        }
    }

    /**
     * if lng/lat is out of service area
     *
     * @param latLng
     * @return true if we have no service in this lat/lng
     */
    public boolean isOutOfScopes(LLYLatLng latLng) {
        // A null result (no position or nothing indexed) and an empty list both count as out of
        // scope.
        return ListUtil.isEmpty(inWhichCitiesByPos(latLng));
    }

    /**
     * Collects the place id of every polygon containing the point, in hash-map order. An id
     * appears once per matching polygon, so two overlapping areas of one place give it twice.
     * Returns null rather than an empty list when the point is null or nothing is indexed.
     */
    public List<String> inWhichCitiesByPos(LLYLatLng latLng) {
        if (latLng == null)
            return null;

        if (mapPolygon == null || mapPolygon.size() <= 0)
            return null;
        List<String> cityList = new ArrayList<>();
        for (Map.Entry<LLYPolygon, String> entry : mapPolygon.entrySet()) {
            LLYPolygon polygon = entry.getKey();
            if (polygon == null)
                continue;
            if (polygon.contains(latLng)) {
                cityList.add(entry.getValue());
            }
        }
        return cityList;
    }

    public List<String> inWhichCitiesByPlaceId(String placeId) {
        if (TextUtils.isEmpty(placeId))
            return null;

        if (mapPlace == null)
            return null;

        String existed = mapPlace.get(placeId);
        if (TextUtils.isEmpty(existed))
            return null;
        // The list holds the place id itself, not the city name, and is built only when that id
        // has a non-empty city.
        List<String> cityList = new ArrayList<>();
        cityList.add(placeId);
        return cityList;
    }

    public boolean isInCity(LLYLatLng latLng, String placeId) {
        if (latLng == null || TextUtils.isEmpty(placeId))
            return false;
        for (Map.Entry<LLYPolygon, String> entry : mapPolygon.entrySet()) {
            LLYPolygon polygon = entry.getKey();
            String value = entry.getValue();
            if (polygon == null || TextUtils.isEmpty(value))
                continue;
            // Place ids match case-insensitively here, while the mapPlace lookups in other methods
            // are case-sensitive.
            if (value.equalsIgnoreCase(placeId) && polygon.contains(latLng))
                return true;
        }
        return false;
    }

    public List<String> allCities() {
        if (mapPlace != null && mapPlace.size() > 0) {
            // Returns a copy of the key set, so callers can change it without touching the index;
            // null, not an empty list, when nothing is indexed.
            return new ArrayList<>(mapPlace.keySet());
        }
        return null;
    }

    public int allCitiesCount() {
        if (mapPlace == null) {
            return 0;
        }

        return mapPlace.size();
    }

    public List<BusinessScopesResponse.Data.ScopeItem> getAllScopes(String placeId) {
        List<BusinessScopesResponse.Data.ScopeItem> list = new ArrayList<>();
        if (TextUtils.isEmpty(placeId))
            return list;
        // An empty polygon map is taken as an empty index, since updateScopes fills mapScopeItem
        // in step with it.
        if (mapPolygon == null || mapPolygon.size() <= 0)
            return list;
        for (Map.Entry<BusinessScopesResponse.Data.ScopeItem, String> entry : mapScopeItem.entrySet()) {
            String id = entry.getValue();
            if (TextUtils.isEmpty(id))
                continue;
            BusinessScopesResponse.Data.ScopeItem item = entry.getKey();
            if (item == null)
                continue;
            // Example: placeId "A1" matches items stored under "a1".
            if (placeId.equalsIgnoreCase(id)) {
                list.add(item);
            }
        }
        return list;
    }

    public String getCityName(String placeId) {
        if (TextUtils.isEmpty(placeId))
            return "";
        // Unknown ids, and places stored with a null city, yield an empty string, never null.
        String city = mapPlace.get(placeId);
        if (city == null)
            return "";
        return city;
    }

    public boolean isServiceCity(String placeId) {
        if (TextUtils.isEmpty(placeId))
            return false;
        if (mapPlace == null)
            return false;
        String name = mapPlace.get(placeId);
        // A place id whose city is null or empty does not count as a service city.
        if (TextUtils.isEmpty(name))
            return false;
        return true;
    }

}
