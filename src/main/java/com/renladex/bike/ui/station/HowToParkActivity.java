/*
 * Shows parking instructions on two swipeable pages with matching tabs, one page for Bluetooth
 * bikes and one for QR-code bikes. initView() inflates both pages into a SparseArray keyed 0 and 1
 * and stores their tab titles under the same keys. An inner adapter serves the pages to the
 * ViewPager, and the TabLayout is linked to the pager. On the Bluetooth page, links in the text
 * either refresh the ride area and return to the main screen or call the service line. The page
 * shown first comes from a boolean extra set by launchFrom(), and the tab strip's children are
 * resized by reflection so that each tab is centred in a third of the screen.
 */
package com.renladex.bike.ui.station;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.event.RefreshRideAreaEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.spannable.NoLineCllikcSpan;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.util.DimenUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * 如何停车
 */
public class HowToParkActivity extends BaseUiActivity{
    // extra
    public static final String EXTRA_SHOW_BIKE_TYPE = "extra_show_bike_type";
    /**
     * These values also serve as pager positions and map keys: 0 is the Bluetooth page and 1 is
     * the QR page.
     */
    public static final int TYPE_BT_BIKE = 0;
    public static final int TYPE_QR_BIKE = 1;

    // constants
    private static final int TAB_WIDTH_IN_DP = 80;

    @BindView(R.id.tlTitles)
    TabLayout mTLTitles;
    @BindView(R.id.vpContent)
    ViewPager mVPContent;

    /**
     * Pages keyed by pager position. The adapter holds the same instance, so the keys here must
     * match the keys in mMapTitles.
     */
    private SparseArray<View> mMapContentViews;
    private SparseArray<String> mMapTitles;


    /**
     * Stores a boolean under EXTRA_SHOW_BIKE_TYPE; initView() reads it back as a boolean, so true
     * opens the Bluetooth page and false opens the QR page.
     */
    public static void launchFrom(Context context, boolean isShowBtBike){
        Intent intent = new Intent(context,HowToParkActivity.class);
        intent.putExtra(EXTRA_SHOW_BIKE_TYPE,isShowBtBike);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_park);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        navigationBar.setTitleText(getString(R.string.P1_0_W16));
        /* tab title */
        mMapTitles = new SparseArray<>();
        // Title keys 0 and 1 match the page keys below; getPageTitle reads this map by position.
        mMapTitles.put(0, getString(R.string.how_to_park_tab_bt));
        mMapTitles.put(1, getString(R.string.how_to_park_tab_qr));

        /* tab content */
        mMapContentViews = new SparseArray<>();

        // bt bike
        View btContentView = inflater.inflate(R.layout.layout_how_to_part_bt_bike,null);
        TextView tvAttention1 = (TextView) btContentView.findViewById(R.id.tvAttention1);
        tvAttention1.setText(GoBikeHtml.fromHtml(getContext(), R.string.how_to_park_bt_bike_attention1_content));
        // The link in the first notice posts RefreshRideAreaEvent(true) on the default EventBus,
        // opens MainActivity, and closes this screen.
        SpanableUtil.addHrefClick(tvAttention1, getResources().getColor(R.color.yellow_1), new NoLineCllikcSpan() {
            @Override
            public void onClick(View widget) {
                // refresh the ride area and go back to the main screen
                EventBus.getDefault().post(new RefreshRideAreaEvent(true));
                MainActivity.launchFrom(getContext());
                finish();
            }
        });
        TextView tvAttention2 = (TextView) btContentView.findViewById(R.id.tvAttention2);
        tvAttention2.setText(GoBikeHtml.fromHtml(getContext(),R.string.how_to_park_bt_bike_attention2_content));
        SpanableUtil.addHrefClick(tvAttention2, getResources().getColor(R.color.yellow_1), new NoLineCllikcSpan() {
            @Override
            public void onClick(View widget) {
                // The link in the second notice starts a call to the service number through Util.
                Util.callServiceTel(getContext());
            }
        });
        mMapContentViews.put(0,btContentView);

        // qr bike
        View rqContentView = inflater.inflate(R.layout.layout_how_to_part_qr_bike,null);
        // The QR page has no click handling; it shows its layout as inflated.
        mMapContentViews.put(1,rqContentView);

        /* view pager */
        HowToParkPagerAdapter adapter = new HowToParkPagerAdapter(mMapContentViews);
        mVPContent.setAdapter(adapter);

        /* tab */
        mTLTitles.setTabMode(TabLayout.MODE_FIXED); // auto fill the mTLTitles
        // setupWithViewPager builds the tabs from the adapter's getCount and getPageTitle, so the
        // adapter must be set first.
        mTLTitles.setupWithViewPager(mVPContent);
        // On selection, moves the pager to the chosen tab's position so that tapping a tab changes
        // the page.
        mTLTitles.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                mVPContent.setCurrentItem(pos);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // set tab width
        setUpIndicatorWidth(mTLTitles);

        // what is the tab to show
        int currentPosition = 0;
        // If the extra is missing, the default is true, so the Bluetooth page (position 0) opens.
        if(getIntent() != null){
            boolean isShowBtBike = getIntent().getBooleanExtra(EXTRA_SHOW_BIKE_TYPE,true);
            currentPosition = isShowBtBike?TYPE_BT_BIKE:TYPE_QR_BIKE;
        }
        mVPContent.setCurrentItem(currentPosition);
    }

    // to set the tab indicator middle
    private void setUpIndicatorWidth(final TabLayout tabLayout) {
        // Target width for one tab slot. For example, on a 1080 px wide screen this is 360; at
        // density 3, 80 dp is 240 px, so each side margin is (360 - 240) / 2 = 60 px.
        int screenWidth = (MainApplication.getApplication().getScreenWithPixels()) / 3;
        int tabLayoutWidth = DimenUtil.dpToPx(this,TAB_WIDTH_IN_DP);
        int margin = 0;
        // On a screen where a third is not wider than 80 dp, the margin stays 0 and the tabs fill
        // their slots.
        if(screenWidth > tabLayoutWidth){
            margin = (screenWidth - tabLayoutWidth) / 2;
        }
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStripField = null;
        try {
            // Reads TabLayout's private mTabStrip field by reflection. If the field is not found,
            // the stack trace is printed and the layout is left as it is.
            tabStripField = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStripField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        LinearLayout tabStrip;
        try {
            if (tabStripField != null) {
                tabStrip = (LinearLayout) tabStripField.get(tabLayout);
                if(tabStrip == null) return;
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View child = tabStrip.getChildAt(i);
                    child.setPadding(0, 0, 0, 0);
                    // Width 0 with weight 1 makes the tabs share the strip equally; the margins
                    // then shrink each tab, and its indicator, towards the middle of its share.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.setMarginStart(margin);
                    params.setMarginEnd(margin);
                    child.setLayoutParams(params);
                    child.invalidate();
                }
            }
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * pager adapter
     */
    private class HowToParkPagerAdapter extends PagerAdapter {
        private SparseArray<View> mViewList;

        /**
         * Keeps a reference to the activity's map rather than a copy, so the page count follows
         * that map.
         */
        HowToParkPagerAdapter(SparseArray<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            // A null map gives zero pages instead of throwing.
            return mViewList == null ? 0 : mViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            // Returns the page view itself as the key object, which lets isViewFromObject below
            // compare by identity.
            container.addView(mViewList.get(pos));
            return mViewList.get(pos);
        }

        @Override
        public void destroyItem(ViewGroup container, int pos, Object object) {
            // Removes only the view; it stays in the map and is added again when the pager needs
            // that position.
            container.removeView(mViewList.get(pos));
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return mMapTitles.get(pos);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
