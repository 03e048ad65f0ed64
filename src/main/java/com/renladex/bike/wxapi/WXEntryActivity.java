/*
 * Receives WeChat SDK callbacks in an activity. onCreate builds an API object, registers the app
 * ID and hands the launching intent to handleIntent with this activity as the handler. Requests
 * are only logged; each response is wrapped in a WechatEvent, posted on SDKEventBus, and the
 * activity then finishes.
 */
package com.renladex.bike.wxapi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.renladex.bike.event.WechatEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IWXAPI mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    mWxApi.registerApp("YOUR_WECHAT_APP_ID");
    mWxApi.handleIntent(getIntent(), this);
  }

  @Override
  public void onReq(BaseReq baseReq) {
    DebugLog.e(baseReq.toString());
  }

  @Override
  public void onResp(BaseResp baseResp) {
    WechatEvent event = new WechatEvent();
    event.baseResp = baseResp;
    // Posted before the switch, so listeners get the response whatever its error code.
    SDKEventBus.getDefault().post(event);
    // Every errCode path ends in finish(), so the activity never stays open after a response.
    switch (baseResp.errCode) {
      case -2://user cancel
        finish();
        break;
      case -4:
        finish();
        break;
      case 0:
        finish();
        break;
      case 5:
        finish();
      default:
        finish();
        break;
    }
  }
}
