/*
 * Caches the forbidden-area response app-wide and answers whether a coordinate lies inside any
 * forbidden polygon. requestForbiddenAreas fetches through ApiClient only when forced or when
 * nothing is cached. Each fetched response is stored and turned into map polygons before being
 * re-emitted. inForbiddenAreas reuses the cached response, so positions passed on later calls do
 * not cause a new fetch, and any error in its chain is reported as false.
 */
package com.renladex.bike.settings;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ForbiddenAreasResponse;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.ui.MainActivity;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ForbiddenAreasManager {
    private ForbiddenAreasResponse forbiddenAreasResponse;

    private List<LLYPolygon> areaList;

    private static class SingletonHelper {
        private static final ForbiddenAreasManager INSTANCE = new ForbiddenAreasManager();
    }

    public static ForbiddenAreasManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private ForbiddenAreasManager() {
        areaList = new ArrayList<>();
    }

    public Observable<ForbiddenAreasResponse> requestForbiddenAreas(boolean isForce, double longitude, double latitude) {
        // The coordinates are sent only with a fetch; a cached response is returned as is,
        // whatever position is given.
        if (isForce || forbiddenAreasResponse == null) {
            return ApiClient.requestForbiddenAreas(longitude, latitude).flatMap(new Func1<ForbiddenAreasResponse, Observable<ForbiddenAreasResponse>>() {
                @Override
                public Observable<ForbiddenAreasResponse> call(ForbiddenAreasResponse response) {
                    forbiddenAreasResponse = response;
                    // Rebuilding the polygons here keeps areaList in step with the response just
                    // cached.
                    updateForbiddenAreas();
                    return Observable.just(forbiddenAreasResponse);
                }
            });
        } else {
            return Observable.just(forbiddenAreasResponse);
        }
    }

    private void updateForbiddenAreas() {
        // Clearing first means a response with no data, or no map yet, leaves no areas rather than
        // old ones.
        areaList.clear();
        if (forbiddenAreasResponse == null || forbiddenAreasResponse.data == null)
            return;
        List<ForbiddenAreasResponse.ForbiddenAreasData.ForbiddenAreaItem> list = forbiddenAreasResponse.data.items;
        if (ListUtil.isEmpty(list))
            return;
        // If the map is missing, the response stays cached but areaList stays empty. No refetch
        // happens unless forced, so later checks keep answering false.
        LLYMap map = MainActivity.getInstance().getMap();
        if (map == null)
            return;
        for (ForbiddenAreasResponse.ForbiddenAreasData.ForbiddenAreaItem item : list) {
            if (item == null)
                continue;
            LLYPolygon polygon = map.createPolygon(item.points);
            areaList.add(polygon);
        }
    }

    public Observable<Boolean> inForbiddenAreas(final double longitude, final double latitude) {
        return requestForbiddenAreas(false, longitude, latitude).flatMap(new Func1<ForbiddenAreasResponse, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(ForbiddenAreasResponse forbiddenAreasResponse) {
                // do not just check forbiddenAreasResponse.data != null
                // cause we cache forbiddenAreasResponse and never make another request once user
                // is inside/outside forbidden area....
                if (ListUtil.isEmpty(areaList)) // no forbidden area
                    return Observable.just(false);
                for (LLYPolygon polygon : areaList) {
                    if (polygon == null)
                        continue;
                    // LLYLatLng takes latitude first, the reverse of this method's parameter
                    // order.
                    LLYLatLng latLng = new LLYLatLng(latitude, longitude);
                    if (polygon.contains(latLng))
                        return Observable.just(true);
                }
                return Observable.just(false);
            }
        }).onErrorResumeNext(Observable.just(false));
    }
}
