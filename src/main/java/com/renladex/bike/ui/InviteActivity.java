/*
 * Invite-a-friend screen. On creation it registers on the SDK event bus, fetches the ad group
 * list, and shows the title of the first ad in the group at position "MessgeInInvitation" as a
 * tip. Each of the two share buttons builds a WeChat webpage message and sends it to the chosen
 * scene; the message carries an invite link, a title, a description and a launcher-icon thumbnail.
 * The event bus registration is undone in onDestroy.
 */
package com.renladex.bike.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.event.WechatEvent;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.response.Ads;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteActivity extends BaseUiActivity {

    @BindView(R.id.tvInvitationTip)
    TextView mTVInvitationTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);
        SDKEventBus.getDefault().register(this);

        navigationBar.setTitleText(R.string.invite_friend);

        requestMessgeInInvitation();
    }

    @OnClick(R.id.wechatmoments)
    public void onClickWechat() {
        // Sent to the timeline scene.
        share(SendMessageToWX.Req.WXSceneTimeline);
    }

    @OnClick(R.id.wechat)
    public void onClickWechatMoments() {
        // Sent to the chat session scene.
        share(SendMessageToWX.Req.WXSceneSession);
    }

    private void requestMessgeInInvitation() {
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("CouponRelatedMessageGroup"))
                .onErrorResumeNext(throwable -> {
                    return Observable.empty();
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdGroupsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.w(e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse adGroupsResponse) {
                        AdGroupsResponse.Data data = adGroupsResponse.data;
                        if (data != null && data.items != null) {
                            for (AdGroupsResponse.Data.AdGroup group : data.items) {
                                // Only the first group with this position is used; the loop stops
                                // after it.
                                if ("MessgeInInvitation".equals(group.adPosition)) {
                                    processMessageInInvitation(group);
                                    break;
                                }
                            }
                        }
                    }
                });
    }


    private void processMessageInInvitation(AdGroupsResponse.Data.AdGroup group) {
        DebugLog.i("processMessageInInvitation");
        ArrayList<Ads> ads = group.ads;
        if (ListUtil.isEmpty(ads)) {
            DebugLog.i("ads list is empty");
            return;
        }

        // Only the first ad's title is shown. onNext already runs on the main thread, where
        // runOnUiThread sets the text at once.
        Ads first = ListUtil.getFirst(ads);
        if (first == null) {
            DebugLog.i("ads is null");
            return;
        }
        String tip = first.data.title;
        runOnUiThread(() -> mTVInvitationTip.setText(tip));
    }

    private void share(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        String displayName = MainApplication.getApplication().getUserInfo().getNickName();
        if (LoginLibrary.getInstance().isUserSignedIn()) {
            // The invite URL is built from the signed-in member id and the nickname; when the user
            // is signed out, webpageUrl is left unset.
            webpage.webpageUrl = ApiClient.getInviteUrl(LoginLibrary.getInstance().getSignInResponseData().getMemberId() + "", displayName);
        }


        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getResources().getString(R.string.invite_share_title_format, displayName);
        msg.description = getString(R.string.invite_description);
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The launcher icon is encoded to PNG bytes for the thumbnail and then recycled, because
        // only the byte copy is needed afterwards.
        msg.thumbData = Bitmap2Bytes(thumb);
        thumb.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "1";
        req.message = msg;
        req.scene = scene;
        // A new API instance is created for each share; the third argument turns on signature
        // checking.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.sendReq(req);
    }

    /**
     * Receives WechatEvent posts from the SDK event bus this activity registers with in onCreate.
     */
    public void onEvent(WechatEvent event) {
        int errCode = event.baseResp.errCode;
    }

    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so that unregistering is skipped when the activity is no longer registered.
        if (SDKEventBus.getDefault().isRegistered(this)) {
            SDKEventBus.getDefault().unregister(this);
        }
    }
}
