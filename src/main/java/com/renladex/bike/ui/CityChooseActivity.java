/*
 * Lets the user choose the service city, stored in MainApplication. initInfo works out isSameCity,
 * whether the service city matches the last located city: first by placeId, and when no service
 * city is known yet, by reverse-geocoding the last position and also comparing city names. setInfo
 * then draws the current-city row and a three-column grid of all cities from BusinessScopeUtil.
 * Clicks on either go through processCityClick, which may finish without saving, save at once, or
 * ask for confirmation. Saving sets RESULT_OK for launchFromForResult callers; closing without
 * saving leaves Android's default cancelled result.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapServicesClient;
import com.renladex.bike.settings.BusinessScopeUtil;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class CityChooseActivity extends BaseUiActivity {

    // 当前是否正在定位中
    private boolean isLocating = false;
    // 是否超出运营的有效范围
    private boolean isOutOfScope = false;
    // 服务区域城市是否和已定位的城市相同
    private boolean isSameCity = false;
    private CitiesAdapter mAdapter;
    private List<CityInfo> mListCities;
    private String geoCity;//地理编码得到的城市名
    // 界面是否已销毁
    private boolean isViewDestroyed = false;

    @BindView(R.id.tvLocateCity)
    TextView mTVLocateCity;
    @BindView(R.id.tvSettledCity)
    TextView mTVSettledCity;
    @BindView(R.id.tvComingSoon)
    TextView mTVComingSoon;
    @BindView(R.id.tvCurrentCity)
    TextView mTVCurrentCity;
    @BindView(R.id.gvCities)
    ExpandableHeightGridView mGVCities;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, CityChooseActivity.class);
        context.startActivity(intent);
    }

    public static void launchFromForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CityChooseActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_choose);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        isViewDestroyed = true;
        dismisLoading();
        super.onDestroy();
    }

    /**
     * selected marks the current service city, drawn highlighted and bold in the grid.
     */
    private class CityInfo {
        public String city;
        public String placeId;
        public boolean selected;

        public CityInfo(String _city, String _placeId, boolean _selected) {
            city = _city;
            placeId = _placeId;
            selected = _selected;
        }
    }

    private void initView() {
        navigationBar.setTitleText(getString(R.string.P1_0_7_W1));
        mTVLocateCity.setText(getString(R.string.P1_0_7_W2));
        mTVSettledCity.setText(getString(R.string.P1_0_7_W4));
        mTVComingSoon.setText(getString(R.string.P1_0_7_W5));
        mTVCurrentCity.setText(getString(R.string.P1_0_7_W3));

        initInfo();
    }

    private void initInfo() {
        // lastCity is the last located city; with none, there is nothing to compare and isSameCity
        // stays false.
        LocationInfo lastCity = MainApplication.getApplication().getLastCityInfo();
        isSameCity=false;
        if (lastCity == null) {
            setInfo();
            return;
        }
        LLYLatLng pos = new LLYLatLng(lastCity.getLatitude(), lastCity.getLongitude());
        LocationInfo serviceCity = MainApplication.getApplication().getServiceCityInfo();
        if (serviceCity!=null){
            // placeIds are compared ignoring case.
            isSameCity=serviceCity.getPlaceId().equalsIgnoreCase(lastCity.getPlaceId());
            setInfo();
            return;
        }
        // The geocode request runs only while no service city is known, and the loading dialog
        // covers it.
        showLoadingDialog(CityChooseActivity.this);
        MapServicesClient.geocodeAddressFromLocationObservable(pos).subscribe(addr->{
            // The result may arrive after onDestroy; isViewDestroyed makes both callbacks return
            // before touching views.
            if (isViewDestroyed) {
                return;
            }
            dismisLoading();
            geoCity=addr.city;
            // The service city is read again here because it may have been set while the request
            // was running.
            LocationInfo newCity = MainApplication.getApplication().getServiceCityInfo();
            if (newCity!=null){
                isSameCity=newCity.getPlaceId().equalsIgnoreCase(lastCity.getPlaceId());
                //placeId不一致时，再比较地图返回的城市名和服务城市名
                if (!isSameCity && !TextUtils.isEmpty(geoCity)){
                    isSameCity=geoCity.equals(newCity.getCity());
                }
            }
            setInfo();
        },throwable -> {
            if (isViewDestroyed) {
                return;
            }
            dismisLoading();
            // On failure the screen is drawn with isSameCity still false.
            setInfo();
        });
    }

    private void setInfo(){
        setCurrentCity();//设置GPS定位城市，用户选中时的处理
        setFranchiseeCities();//设置可加盟城市列表，用户选中时的处理
    }

    // 当前所在城市
    private void setCurrentCity() {
        // With no located city the row shows the locating text and isLocating is set; otherwise it
        // shows the first matching service city's name or an out-of-scope message.
        LocationInfo info = MainApplication.getApplication().getLastCityInfo();
        String city = "";
        String placeId = "";
        if (info == null) {// 尚未定位
            mTVCurrentCity.setText(getString(R.string.P1_0_7_W3));
            isLocating = true;
            mTVCurrentCity.setSelected(false);

        } else {
            LLYLatLng pos = new LLYLatLng(info.getLatitude(),info.getLongitude());
            List<String> cities = BusinessScopeUtil.getInstance().inWhichCitiesByPlaceId(info.getPlaceId());
            if (ListUtil.isEmpty(cities)) {// 不在服务范围内
                isOutOfScope = true;
                mTVCurrentCity.setText(getString(R.string.P1_1_Add_W1));
            } else {
                // The list holds placeIds; the first is kept and resolved to a display name.
                placeId = ListUtil.getFirst(cities);
                city = BusinessScopeUtil.getInstance().getCityName(placeId);
                mTVCurrentCity.setText(city);
            }
            isLocating = false;
            mTVCurrentCity.setSelected(isSameCity);
            //与服务城市相同时，使用粗体
            mTVCurrentCity.getPaint().setFakeBoldText(isSameCity);
        }
        // Effectively final copies so the click lambda can capture them.
        String finalCity = city;
        String finalPlaceId = placeId;
        mTVCurrentCity.setOnClickListener(v->{
            // When still locating, out of scope, or already the service city, tapping the row just
            // closes the screen.
            if (!isLocating&&!isSameCity&&!isOutOfScope) {
                // 定位成功，而且城市在服务范围内
                processCityClick(new CityInfo(finalCity,finalPlaceId, false));
            } else {
                finish();
            }
        });
    }

    // 加盟车辆城市列表
    private void setFranchiseeCities() {
        // Grid rows are appended to mListCities, created on first use; empty placeIds are skipped,
        // and the row whose placeId matches the service city ignoring case is marked selected.
        LocationInfo select = MainApplication.getApplication().getServiceCityInfo();
        if (mListCities == null) {
            mListCities = new ArrayList<>();
        }
        // 加盟城市列表（车辆服务范围）
        List<String> cities = BusinessScopeUtil.getInstance().allCities();
        if (!ListUtil.isEmpty(cities)) {
            boolean isSelected = false;
            String city;
            for (String pid : cities) {
                if (TextUtils.isEmpty(pid)) {
                    continue;
                }
                isSelected = false;
                if (select!=null) {
                    isSelected = select.getPlaceId().equalsIgnoreCase(pid);
                }
                city = BusinessScopeUtil.getInstance().getCityName(pid);
                CityInfo cityInfo = new CityInfo(city, pid, isSelected);
                mListCities.add(cityInfo);
            }
        }
        mAdapter = new CitiesAdapter(mListCities);
        mGVCities.setAdapter(mAdapter);
        // Three columns, expanded so the grid takes its full height rather than scrolling.
        mGVCities.setNumColumns(3);
        mGVCities.setExpanded(true);
    }

    private void processCityClick(CityInfo info){
        if (info==null ||info.city==null){
            finish();
            return;
        }
        // While locating, a click saves the city and closes with no confirmation.
        if (isLocating) {//定位中
            saveServiceCityInfo(info);
            finish();
        } else{
            LocationInfo serviceCity = MainApplication.getApplication().getServiceCityInfo();
            // An empty id stands for no service city, so the equality check below fails for any
            // real placeId.
            String serviceCityId = serviceCity==null?"":serviceCity.getPlaceId();
            if (serviceCityId.equalsIgnoreCase(info.placeId)){//点击已选中城市
                finish();
                return;
            }
            LocationInfo lastCity = MainApplication.getApplication().getLastCityInfo();
            String lastCityId = "";
            boolean isInlastCity = false;
            if (lastCity!=null){
                LLYLatLng pos = new LLYLatLng(lastCity.getLatitude(), lastCity.getLongitude());
                lastCityId=lastCity.getPlaceId();
                isInlastCity=info.placeId.equalsIgnoreCase(lastCity.getPlaceId());
            }
            // Clicking the city whose placeId matches the last located city's saves it without
            // asking.
            if ((!isInlastCity && lastCityId.equals(info.placeId))||isInlastCity){//点击和定位一样的城市，直接保存
                saveServiceCityInfo(info);
                finish();
                return;
            }
            //展示弹框确认信息
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(true).setTitle(getString(R.string.P1_0_7_W6))
            .setMessage(getString(R.string.P1_0_7_W7))
            .setOkButton(getString(R.string.P1_0_7_W9), v -> {
                saveServiceCityInfo(info);
                finish();
            })
            .setCancelButton(getString(R.string.P1_0_7_W8), null).build();
            CommonDialog.show(getContext(),params);
        }
    }

    private class CitiesAdapter extends BaseAdapter {

        private List<CityInfo> mCities;

        public CitiesAdapter(List<CityInfo> cities) {
            mCities = cities;
        }

        @Override
        public int getCount() {
            // An empty or null list yields no items.
            if (ListUtil.isEmpty(mCities)) {
                return 0;
            }
            return mCities.size();
        }

        @Override
        public Object getItem(int position) {
            if (ListUtil.isEmpty(mCities)){
                return null;
            }
            return mCities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard view-holder reuse: the TextView is looked up once per inflated cell and
            // cached in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(CityChooseActivity.this).inflate(R.layout.item_city_choose_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tvCity);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final CityInfo cityInfo = (CityInfo) getItem(position);
            if (cityInfo != null && cityInfo.city != null) {
                // An empty name hides the text but keeps its cell, so the grid layout stays in
                // place.
                if (TextUtils.isEmpty(cityInfo.city)) {
                    viewHolder.tvCity.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.tvCity.setVisibility(View.VISIBLE);
                    viewHolder.tvCity.setText(cityInfo.city);
                    viewHolder.tvCity.setSelected(cityInfo.selected);
                    //选中城市，使用粗体
                    viewHolder.tvCity.getPaint().setFakeBoldText(cityInfo.selected);
                    // Each visible cell sends its own CityInfo to processCityClick.
                    viewHolder.tvCity.setOnClickListener(v -> {
                        processCityClick(cityInfo);
                    });
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvCity;
        }
    }

    private void saveServiceCityInfo(CityInfo info) {
        if (info==null){
            return;
        }
        // Only the city name and placeId are stored as the new service city.
        LocationInfo locationInfo = new LocationInfo(info.city,info.placeId);
        MainApplication.getApplication().setServiceCityInfo(locationInfo);
        //保存服务城市后，设置返回结果
        setResult(RESULT_OK);
    }
}
