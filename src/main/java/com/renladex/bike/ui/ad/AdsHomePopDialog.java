/*
 * Builds a dimmed dialog that pages through ads in a pager, with a close button and a row of page
 * dots. The ads and click listener are stored by create or the setters and read only in onCreate,
 * which hands them to an anonymous pager adapter. The dot indicator is sized from the adapter's
 * real count, and the pager's listeners are cleared in onStop.
 */
package com.renladex.bike.ui.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.adapter.AdImagePagerAdapter;

import java.util.ArrayList;

public class AdsHomePopDialog extends Dialog {
    private ArrayList<Ads> mAds;
    private LinearLayout indicatorContainer;
    private AdsHomePopDialogPageIndicator mIndicator;
    private AdImagePagerAdapter.IClickAdImageListener mClickAdImageListener;


    /**
     * Sets the data and the listener before returning, so both are in place when show later runs
     * onCreate; the dialog is not shown here.
     */
    public static AdsHomePopDialog create(Context context, ArrayList<Ads> ads, AdImagePagerAdapter.IClickAdImageListener listener) {
        final AdsHomePopDialog adsHomePopDialog = new AdsHomePopDialog(context);
        adsHomePopDialog.setData(ads);
        adsHomePopDialog.setOnClickAdImageListener(listener);
        return adsHomePopDialog;
    }

    /**
     * Passes a null listener, so ads shown this way get no click callback from this dialog.
     */
    public static AdsHomePopDialog show(Context context, ArrayList<Ads> ads) {
        final AdsHomePopDialog adsHomePopDialog = create(context, ads, null);
        adsHomePopDialog.show();
        return adsHomePopDialog;
    }

    public AdsHomePopDialog(Context context) {
        this(context, R.style.DialogDim80Percent);
    }

    public AdsHomePopDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ads_home_pop);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Only the item layout and the id of the image view inside it are supplied here; inflating
        // and binding pages stays in the adapter.
        final AdImagePagerAdapter adapter = new AdImagePagerAdapter(getContext()) {
            @Override
            protected int getLayoutRes() {
                return R.layout.item_ad_home_pop;
            }

            @Override
            protected int getDraweeViewId() {
                return R.id.drawee_view;
            }
        };
        // mAds and mClickAdImageListener are read once here, so calling setData or
        // setOnClickAdImageListener after onCreate does not reach this adapter.
        adapter.setData(mAds);
        adapter.setAdImageListener(mClickAdImageListener);
        viewPager.setAdapter(adapter);

        indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
        mIndicator = new AdsHomePopDialogPageIndicator(getContext(), indicatorContainer, viewPager, R.drawable.indicator_home_pop_dialog_ads);
        mIndicator.setPageCount(adapter.getRealCount());
        mIndicator.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears every page change listener on the pager, not only the indicator's.
        mIndicator.cleanup();
    }

    public void setData(ArrayList<Ads> ads) {
        this.mAds = ads;
    }

    public void setOnClickAdImageListener(AdImagePagerAdapter.IClickAdImageListener listener) {
        this.mClickAdImageListener = listener;
    }
}
