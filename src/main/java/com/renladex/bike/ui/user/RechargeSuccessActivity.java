/*
 * Shows the screen after a deposit succeeds. onCreate sets the labels, builds the cash-back
 * message from app settings and makes the bottom button close the screen. It then starts two
 * independent requests. One fetches an article whose HTML fills the tips text. The other fetches
 * ad groups and shows the first ad of one position in the image view. That ad is stored as the
 * view's tag, which the image click listener reads, so taps do nothing until an ad is loaded.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.ArticleRequest;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.ArticleResponse;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.OpenAdsIntent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RechargeSuccessActivity extends BaseUiActivity{
    /**
     * Article code sent with the tips request to pick which article's content comes back.
     */
    private static final String REQUEST_TIPS_CODE = "DepositSuccessWarmPrompt";
    TextView tvRechargeSuccess;
    TextView mTVWarmTips;
    SimpleDraweeView mSDVAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_success);
        navigationBar.setTitleText(R.string.P0_3_W1);
        ((TextView)findViewById(R.id.tvGoUseBike)).setText(R.string.P0_3_W2);
        ((TextView)findViewById(R.id.btn_bottom)).setText(R.string.P0_3_W4);
        tvRechargeSuccess = (TextView) findViewById(R.id.tv_recharge_cash_back);
        // Fills the "{0}" placeholder with the first deposit credit amount; for example, with an
        // amount of 5, "{0} back" becomes "5 back".
        String rechargeText = getString(R.string.P0_3_W3).replace("{0}",String.valueOf(AppSettings.getInstance().getAppSettings().firstForegiftCreditAmount));
        // Then swaps the unit key text for the currency's custom formatting, so the message shows
        // the configured currency.
        rechargeText = rechargeText.replace(getString(R.string.LinkeeUnitKey), AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);
        tvRechargeSuccess.setText(rechargeText);
        // Each tap on the bottom button emits one event, and the handler closes this screen.
        RxView.clicks(findViewById(R.id.btn_bottom)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        });
        mTVWarmTips = (TextView) findViewById(R.id.tvWarmTips);
        mSDVAd = (SimpleDraweeView) findViewById(R.id.sdvAd);
        // The tag is set only in requestAd, so a null tag (ad not loaded) or an empty target makes
        // the tap a no-op.
        mSDVAd.setOnClickListener(view -> {
            Ads ads = (Ads)mSDVAd.getTag();
            if(ads==null || TextUtils.isEmpty(ads.target)){
                return;
            }
            OpenAdsIntent.openIntent(getContext(),ads.target,false);
        });


        // Both requests start after the views are bound, because their callbacks write to those
        // views.
        requestWarmTips();
        requestAd();
    }

    private void requestWarmTips(){
        // A null response or null data leaves the tips text as it is, and failures and API status
        // codes are ignored.
        ApiClient.requestArticle(new ArticleRequest(this,new ApiCallback<ArticleResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, ArticleResponse response) {
                if (response == null){
                    return;
                }
                if (response.data == null){
                    return;
                }
                final String content = response.data.content;
                // The callback hands the content to the UI thread before setting the text on the
                // view.
                runOnUiThread(() -> {
                    // Html.fromHtml turns the article's markup into styled text.
                    mTVWarmTips.setText(Html.fromHtml(content));
                });
            }

            @Override
            public void onFailure(int retCode, Map<String, String> headers, Throwable t, String errMsg) {

            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {

            }
        },REQUEST_TIPS_CODE));
    }

    public void requestAd(){
        DebugLog.i("requestAd~~");
        // The request runs on a new thread, and results arrive on the main thread, so onNext can
        // update views directly.
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("DepositRechargeGroup"))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdGroupsResponse>() {
                    @Override
                    public void onCompleted() {
                        DebugLog.i("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.w("onError:"+e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse packetsListResponse) {
                        DebugLog.i("onNext");

                        AdGroupsResponse.Data data = packetsListResponse.data;
                        if(data == null || ListUtil.isEmpty(data.items)){
                            return;
                        }
                        // Only the first group with position "DepositSuccessTop" is used; the loop
                        // stops there even if that group has no usable ad.
                        for(AdGroupsResponse.Data.AdGroup adGroup:data.items){
                            if("DepositSuccessTop".equals(adGroup.adPosition)){
                                Ads ads = ListUtil.getFirst(adGroup.ads);
                                if(ads == null || ads.data==null){
                                    break;
                                }
                                // The tag is stored before the image loads, so the click listener
                                // can find the ad's target.
                                mSDVAd.setTag(ads);
                                ImageLoader.displayImage(mSDVAd,ads.data.imageUrl);
                                break;
                            }
                        }
                    }
                });
    }
}
