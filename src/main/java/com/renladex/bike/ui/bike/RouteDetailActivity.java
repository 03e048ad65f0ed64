/*
 * Shows the trip route of an order in the shared web view screen, and can send that route page to
 * WeChat. launchForm puts the order and trip ids, plus the web view settings, into the intent.
 * onCreate reads the ids back after the superclass has set itself up. share builds a WeChat
 * web-page message whose link carries an empty session value and sends it to the chosen scene.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.functions.Action1;

public class RouteDetailActivity extends WebViewActivity {



  private static final String ORDERID = "ORDERID";
  private static final String TRIPID = "TRIPID";

  private String orderId;

  private String tripId;

  public static void launchForm(Context context,String tripId,String orderId){
    Intent intent = new Intent(context,RouteDetailActivity.class);
    intent.putExtra(ORDERID,orderId);
    intent.putExtra(TRIPID,tripId);
    // The page URL embeds the current session id, so the web view loads the trip of the signed-in
    // user.
    intent.putExtra("web_view_intent_extras",
            WebViewIntentExtras.newInstance(ApiClient.getTripUrl(orderId, LoginLibrary.getInstance().getSessionId()), true, false, context.getString(R.string.P2_3_1_W1)));
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    orderId = getIntent().getStringExtra(ORDERID);
    tripId = getIntent().getStringExtra(TRIPID);
  }


  /**
   * scene is passed straight through as the WeChat request scene, which selects where the message
   * is posted.
   */
  private void share(int scene) {
    // 初始化一个WXWebpageObject对象
    WXWebpageObject webpage = new WXWebpageObject();
    // Only a signed-in user gets a link; otherwise the page object is sent without a URL.
    if (LoginLibrary.getInstance().isUserSignedIn()) {
      webpage.webpageUrl = ApiClient.getTripUrl(orderId,"");//分享不是用sessionId
    }
    WXMediaMessage msg = new WXMediaMessage(webpage);

    msg.title = getString(R.string.route_detail_share_friends_title);
    msg.description = getString(R.string.invite_description);
    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    msg.thumbData = BitmapUtil.Bitmap2Bytes(thumb);
    // The bitmap is recycled once its bytes are taken and must not be used afterwards.
    thumb.recycle();

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "1";
    req.message = msg;
    req.scene = scene;
    IWXAPI iwxapi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
    iwxapi.sendReq(req);
  }

  private ShareDialog shareDialog;

  /**
   * Any failure passed to this action shows the same share-failure toast.
   */
  private Action1<Throwable> shareFailureAction = new Action1<Throwable>() {
    @Override
    public void call(Throwable throwable) {
      ToastUtil.showToast(R.string.share_failure);
    }
  };


}
