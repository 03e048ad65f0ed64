/*
 * Shows the signed-in user's ride tickets in three swipeable tabs: unused, used and expired. Each
 * tab has its own list view, adapter, item list and paging counters, all held in SparseArrays
 * keyed by the TYPE_ constants. initView builds these structures, wires the tabs to the pager and
 * loads the starting tab; after that each list view calls back through its own listener to reload
 * from offset 0 or to load the next page. loadRideTicket sends the type's status string, skip and
 * take, and the reply goes to onLoadSucceed or onLoadFailed, which update the shared list and
 * counters and tell the list view whether more pages remain. A curtain view shows a guide overlay
 * that the title-bar button and the overlay's OK button both drive.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.RideTicketResponse;
import com.renladex.bike.model.request.RideTicketRequest;
import com.renladex.bike.model.response.RideTicketItem;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.ui.adapter.MyRideTicketAdapter;
import com.renladex.bike.ui.weight.CurtainView;
import com.renladex.bike.ui.weight.LLYListView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */

public class MyRideTicketActivity extends BaseUiActivity {
    /**
     * Intent extra key read in initView; a missing or unknown value falls back to TYPE_UNUSED.
     */
    private static final String SHOW_TICKET_TYPE = "show_ticket_type";
    /**
     * These values serve as pager positions, tab indexes and keys into every SparseArray below, so
     * they must stay 0, 1 and 2 in tab order.
     */
    public static final int TYPE_UNUSED = 0;
    public static final int TYPE_USED = 1;
    public static final int TYPE_EXPIRED = 2;

    /**
     * Page size sent as take for every type; a reply with exactly this many items is taken to mean
     * that more may follow.
     */
    private final static int DEFAULT_PAGE_COUNT = 20;
    /**
     * Upper bound for each tab's content width, converted to pixels in setUpIndicatorWidth.
     */
    private static final int TAB_WIDTH_IN_DP = 80;

    @BindView(R.id.rlRoot)
    RelativeLayout mRLRoot;
    @BindView(R.id.tlTitles)
    TabLayout mTLTitles;
    @BindView(R.id.vpContent)
    ViewPager mVPContent;

    /**
     * Guide overlay placed under the navigation bar; onRopeClick is called both from the title-bar
     * guide button and from the overlay's OK button.
     */
    private CurtainView mCurtainView;
    private SparseArray<String> mMapTitles;

    /**
     * Status strings sent to the server for each type; loadRideTicket rejects a type that has no
     * entry here.
     */
    private SparseArray<String> mMapStatus;
    /**
     * Number of items already loaded for each type, used as the next request's offset; a value of
     * 0 means the next successful reply replaces the list instead of appending to it.
     */
    private SparseIntArray mMapSkip;
    private SparseIntArray mMapTake;
    /**
     * Each list here is the same instance handed to that type's adapter, so onLoadSucceed changes
     * it in place rather than replacing it.
     */
    private SparseArray<List<RideTicketItem>> mMapTicketData;
    private SparseArray<MyRideTicketAdapter> mMapAdapters;
    private SparseArray<LLYListView> mMapContentViews;

    /**
     * A user who is not signed in is sent to sign-in and the activity is not started; otherwise no
     * extra is set, so the activity opens on the unused tab.
     */
    public static void launchFrom(Context context) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }
        Intent intent = new Intent(context, MyRideTicketActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same sign-in check; showTicketType chooses the starting tab and is validated only later, in
     * initView.
     */
    public static void launchFrom(Context context, int showTicketType) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }
        Intent intent = new Intent(context, MyRideTicketActivity.class);
        intent.putExtra(SHOW_TICKET_TYPE, showTicketType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ride_ticket);
        ButterKnife.bind(MyRideTicketActivity.this);

        initView();
    }


    /**
     * Order matters here: the maps are filled before the pager adapter is set, because
     * setupWithViewPager reads page titles from mMapTitles through the adapter, and the first load
     * starts only after every listener is attached.
     */
    private void initView() {
        navigationBar.setTitleText(getString(R.string.my_ride_ticket_title));
        navigationBar.addRightView(getString(R.string.my_ride_ticket_guide), v -> onClickGuide());

        mCurtainView = new CurtainView(this, R.layout.layout_my_ride_ticket_guide);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Placed below the navigation bar so the overlay does not cover the title or the guide
        // button.
        lp.addRule(RelativeLayout.BELOW, navigationBar.getId());
        mRLRoot.addView(mCurtainView, lp);
        TextView vOK = (TextView) mCurtainView.findViewById(R.id.btnOK);
        vOK.setOnClickListener(v -> mCurtainView.onRopeClick());

        mMapTitles = new SparseArray<>();
        // These titles start as plain strings; at the end of initView, updateUnusedTitle replaces
        // the unused one with a title formatted with a count.
        mMapTitles.put(TYPE_UNUSED, getString(R.string.my_ride_ticket_unused));
        mMapTitles.put(TYPE_USED, getString(R.string.my_ride_ticket_used));
        mMapTitles.put(TYPE_EXPIRED, getString(R.string.my_ride_ticket_expired));

        mMapStatus = new SparseArray<>();
        mMapStatus.put(TYPE_UNUSED, "Unused");
        mMapStatus.put(TYPE_USED, "Used");
        mMapStatus.put(TYPE_EXPIRED, "Expired");

        mMapSkip = new SparseIntArray();
        mMapSkip.put(TYPE_UNUSED, 0);
        mMapSkip.put(TYPE_USED, 0);
        mMapSkip.put(TYPE_EXPIRED, 0);

        mMapTake = new SparseIntArray();
        mMapTake.put(TYPE_UNUSED, DEFAULT_PAGE_COUNT);
        mMapTake.put(TYPE_USED, DEFAULT_PAGE_COUNT);
        mMapTake.put(TYPE_EXPIRED, DEFAULT_PAGE_COUNT);

        mMapTicketData = new SparseArray<>();
        mMapTicketData.put(TYPE_UNUSED, new ArrayList<RideTicketItem>());
        mMapTicketData.put(TYPE_USED, new ArrayList<RideTicketItem>());
        mMapTicketData.put(TYPE_EXPIRED, new ArrayList<RideTicketItem>());

        mMapAdapters = new SparseArray<>();
        mMapAdapters.put(TYPE_UNUSED, new MyRideTicketAdapter(this, mMapTicketData.get(TYPE_UNUSED)));
        mMapAdapters.put(TYPE_USED, new MyRideTicketAdapter(this, mMapTicketData.get(TYPE_USED)));
        mMapAdapters.put(TYPE_EXPIRED, new MyRideTicketAdapter(this, mMapTicketData.get(TYPE_EXPIRED)));

        mMapContentViews = new SparseArray<>();
        LLYListView unusedView = new LLYListView(this);
        unusedView.setOnLLYListViewListener(mUnusedListener);
        unusedView.setAdapter(mMapAdapters.get(TYPE_UNUSED));
        mMapContentViews.put(TYPE_UNUSED, unusedView);

        LLYListView usedView = new LLYListView(this);
        usedView.setOnLLYListViewListener(mUsedListener);
        usedView.setAdapter(mMapAdapters.get(TYPE_USED));
        mMapContentViews.put(TYPE_USED, usedView);

        LLYListView expiredView = new LLYListView(this);
        expiredView.setOnLLYListViewListener(mExpiredListener);
        expiredView.setAdapter(mMapAdapters.get(TYPE_EXPIRED));
        mMapContentViews.put(TYPE_EXPIRED, expiredView);

        PagerAdapter adapter = new TicketPagerAdapter(mMapContentViews);
        mVPContent.setAdapter(adapter);
        mTLTitles.setTabMode(TabLayout.MODE_FIXED);
        mTLTitles.setupWithViewPager(mVPContent);
        // Selecting a tab also moves the pager, and a tab whose skip is still 0 is refreshed, so
        // each tab loads the first time it is shown while a tab that already holds items is left
        // as it is.
        mTLTitles.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                MyRideTicketActivity.this.mVPContent.setCurrentItem(index);
                int skip = mMapSkip.get(index);
                if (skip == 0) {
                    LLYListView contentView = mMapContentViews.get(index);
                    if (contentView != null) {
                        contentView.refresh();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setUpIndicatorWidth(mTLTitles);

        // When an intent exists, a missing extra yields -1, which the check below turns into
        // TYPE_UNUSED; for example launchFrom(context) opens the unused tab and
        // launchFrom(context, 2) opens the expired one.
        int extraType = 0;
        if (getIntent() != null) {
            extraType = getIntent().getIntExtra(SHOW_TICKET_TYPE, -1);
        }
        if (extraType != TYPE_UNUSED && extraType != TYPE_EXPIRED && extraType != TYPE_USED) {
            extraType = TYPE_UNUSED;
        }
        // The starting tab is refreshed directly here because tab 0 is already selected, so
        // choosing it again would not produce an onTabSelected call to load it.
        mVPContent.setCurrentItem(extraType);
        LLYListView listView = mMapContentViews.get(extraType);
        if (listView != null) {
            listView.refresh();
        }

        updateUnusedTitle();
    }

    /**
     * Formats the unused title with the cached user's couponsCount, using 0 when no user info is
     * held, and stores the result in mMapTitles so the pager's page title matches the tab text.
     */
    private String getUnusedTitle() {
        UserInfo uInfo = MainApplication.getApplication().getUserInfo();
        int unusedCount = uInfo != null ? uInfo.couponsCount : 0;
        String title = String.format(getString(R.string.my_ride_ticket_unused), unusedCount);
        mMapTitles.put(TYPE_UNUSED, title);
        return title;
    }

    private void updateUnusedTitle() {
        if (mTLTitles == null) {
            return;
        }
        String unusedTitle = getUnusedTitle();
        TabLayout.Tab tab = mTLTitles.getTabAt(TYPE_UNUSED);
        tab.setText(unusedTitle);
    }

    /**
     * Returns without sending a request, and without calling either result handler, when the type
     * has no status string, skip is negative or take is 0 or less.
     */
    private void loadRideTicket(final int type, int skip, int take) {
        DebugLog.i("load ride ticket:" + mMapStatus.get(type));
        final String status = mMapStatus.get(type);
        if (TextUtils.isEmpty(status)) {
            DebugLog.w("unsupported ride ticket type");
            return;
        }

        if (skip < 0 || take <= 0) {
            DebugLog.w("request params is illegal");
            return;
        }

        RideTicketRequest request = new RideTicketRequest(status, skip, take);
        // The reply arrives in the subscribe callbacks, where a null response, a null data field
        // and an error all end in onLoadFailed for the same type.
        ApiClient.requestGetRideTicket(this.toString(), request).subscribe(response -> {
            if (response == null) {
                onLoadFailed(type);
                return;
            }
            if (response.data == null) {
                onLoadFailed(type);
                return;
            }
            onLoadSucceed(type, response);

        }, error -> {
            onLoadFailed(type);
        });
    }

    /**
     * Merges one page into the type's list, moves its offset forward and tells the list view
     * whether more pages may exist.
     */
    private void onLoadSucceed(final int type, RideTicketResponse response) {
        DebugLog.i("onLoadSucceed:" + type);
        LLYListView listView = mMapContentViews.get(type);
        if (listView == null) {
            DebugLog.w("failed to get the content view");
            return;
        }

        int count = response.data.count;
        // With a count of 0, skip is left untouched, the list is emptied only when skip is 0, and
        // loading more is turned off.
        if (count == 0) {
            // show the empty data view
            DebugLog.i("response data item count is 0");
            List<RideTicketItem> oldData = mMapTicketData.get(type);
            if (oldData != null && mMapSkip.get(type) == 0) {
                oldData.clear();
            }
            listView.loadCompleted(false);
            return;
        }

        List<RideTicketItem> listData = mMapTicketData.get(type);
        if (listData == null) {
            DebugLog.w("illegal ride ticket type");
            return;
        }
        // A skip of 0 marks a reload, so the old items are dropped before the new page is added;
        // otherwise the page is appended.
        int skip = mMapSkip.get(type);
        if (skip == 0) {
            listData.clear();
        }

        listData.addAll(response.data.items);
        // The offset moves by the number of items actually returned: with take 20, a first page of
        // 20 gives skip 20 and hasMore true, and a following page of 7 gives skip 27 and hasMore
        // false.
        skip += response.data.items.size();
        mMapSkip.put(type, skip);

        // not reach the end
        int take = mMapTake.get(type);
        boolean hasMore = response.data.items.size() == take;
        // The unused tab title is recomputed after every successful page of any type, so it
        // reflects the latest cached coupon count.
        listView.loadCompleted(hasMore);

        // update ui
        updateUnusedTitle();
    }

    /**
     * Only reports completion with no more pages; the loaded list and skip are left unchanged, so
     * items already shown stay visible.
     */
    private void onLoadFailed(int type) {
        DebugLog.i("onLoadFailed:" + mMapStatus.get(type));
        LLYListView listView = mMapContentViews.get(type);
        if (listView == null) {
            DebugLog.w("failed to get the content view");
            return;
        }
        listView.loadCompleted(false);
    }

    /**
     * Serves the three list views as pages; the position is used directly as the SparseArray key,
     * which works because the keys are exactly 0, 1 and 2.
     */
    private class TicketPagerAdapter extends PagerAdapter {
        private SparseArray<LLYListView> mViewList;

        TicketPagerAdapter(SparseArray<LLYListView> viewList) {
            mViewList = viewList;
        }

        @Override
        public int getCount() {
            return mViewList == null ? 0 : mViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The list view itself is the page's key object, which is why isViewFromObject
            // compares by identity.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mMapTitles.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * onReload sets skip back to 0 so the next successful reply replaces the unused items, while
     * onLoadMore continues from the stored skip.
     */
    private LLYListView.OnLLYListViewListener mUnusedListener = new LLYListView.OnLLYListViewListener() {
        @Override
        public void onClickItem(int position) {

        }

        @Override
        public void onLoadMore() {
            int type = TYPE_UNUSED;
            int skip = mMapSkip.get(type);
            int take = mMapTake.get(type);
            loadRideTicket(type, skip, take);
        }

        @Override
        public void onReload() {
            DebugLog.i("on reload unused");
            int type = TYPE_UNUSED;
            int skip = 0;
            mMapSkip.put(type, skip);
            int take = mMapTake.get(type);
            loadRideTicket(type, skip, take);
        }

        // Tapping the error tip asks the unused tab's list view to refresh.
        @Override
        public void onClickErrorTip() {
            int currentItem = TYPE_UNUSED;
            LLYListView listView = mMapContentViews.get(currentItem);
            if (listView != null) {
                listView.refresh();
            }
        }
    };

    /**
     * Same behavior as the unused listener, bound to TYPE_USED.
     */
    private LLYListView.OnLLYListViewListener mUsedListener = new LLYListView.OnLLYListViewListener() {
        @Override
        public void onClickItem(int position) {

        }

        @Override
        public void onLoadMore() {
            int type = TYPE_USED;
            int skip = mMapSkip.get(type);
            int take = mMapTake.get(type);
            loadRideTicket(type, skip, take);
        }

        @Override
        public void onReload() {
            int type = TYPE_USED;
            int skip = 0;
            mMapSkip.put(type, skip);
            int take = mMapTake.get(type);
            loadRideTicket(type, skip, take);
        }

        @Override
        public void onClickErrorTip() {
            int currentItem = TYPE_USED;
            LLYListView listView = mMapContentViews.get(currentItem);
            if (listView != null) {
                listView.refresh();
            }
        }
    };

    /**
     * Same behavior again, bound to TYPE_EXPIRED.
     */
    private LLYListView.OnLLYListViewListener mExpiredListener = new LLYListView.OnLLYListViewListener() {
        @Override
        public void onClickItem(int position) {

        }

        @Override
        public void onLoadMore() {
            int type = TYPE_EXPIRED;
            int skip = mMapSkip.get(type);
            int take = mMapTake.get(type);
            loadRideTicket(type, skip, take);
        }

        @Override
        public void onReload() {
            int type = TYPE_EXPIRED;
            int skip = 0;
            mMapSkip.put(type, skip);
            int take = mMapTake.get(type);
            loadRideTicket(type, skip, take);
        }

        @Override
        public void onClickErrorTip() {
            int currentItem = TYPE_EXPIRED;
            LLYListView listView = mMapContentViews.get(currentItem);
            if (listView != null) {
                listView.refresh();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Splits the tab strip into three equal parts and, when a third of the screen is wider than
     * TAB_WIDTH_IN_DP, adds equal side margins so each tab's content is that wide; for example, a
     * screen 1080 px wide at 3 px per dp gives perWidth 360, tabMaxWidth 240 and a margin of 60 on
     * each side. On narrower screens the margin stays 0.
     */
    private void setUpIndicatorWidth(TabLayout tabLayout) {
        int screenWidth = MainApplication.getApplication().getScreenWithPixels();
        int perWidth = screenWidth / 3;
        int tabMaxWidth = DimenUtil.dpToPx(this, TAB_WIDTH_IN_DP);
        int margin = 0;
        if (perWidth > tabMaxWidth) {
            margin = (perWidth - tabMaxWidth) / 2;
        }
        DebugLog.i(String.format("screenWidth[%d], perWidth[%d], tabMaxWidth[%d], margin[%d]",
                screenWidth, perWidth, tabMaxWidth, margin));

        //getting tabLayout class
        Class tabLayoutClass = tabLayout.getClass();

        //getting the mTabStrip field
        Field tabStripField = null;
        try {
            // Reads TabLayout's private mTabStrip field by name. If the runtime class does not
            // declare it, tabStripField stays null and the tabs are left unchanged.
            tabStripField = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStripField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        //reading the mTabStrip field as a LinearLayout
        LinearLayout tabStrip = null;
        try {
            if (tabStripField != null) {
                tabStrip = (LinearLayout) tabStripField.get(tabLayout);
            }
            if (tabStrip == null) {
                return;
            }
            //looping one by one and setting padding
            for (int i = 0; i < tabStrip.getChildCount(); i++) {

                View view = tabStrip.getChildAt(i);
                view.setPadding(0, 0, 0, 0);
                // A width of 0 with weight 1 shares the strip equally among the tabs, and the
                // padding is cleared so only the margins set here narrow each tab.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.setMarginStart(margin);
                layoutParams.setMarginEnd(margin);
                view.setLayoutParams(layoutParams);
                view.invalidate();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes the same onRopeClick call as the overlay's OK button.
     */
    private void onClickGuide() {
        mCurtainView.onRopeClick();
    }

}
