/*
 * Receives WeChat SDK callbacks in an activity. The API object lives in a field, so both onCreate
 * and onNewIntent can pass their intents to handleIntent with this activity as the handler.
 * Requests are only logged; each response is posted on SDKEventBus as a WechatEvent, and the
 * activity then finishes.
 */
package com.renladex.bike.wxapi;

import android.content.Intent;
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

public class WXPayEntryActivity extends FragmentActivity implements IWXAPIEventHandler {
  /**
   * Null until onCreate runs; onNewIntent depends on onCreate having set it first.
   */
  IWXAPI mWxApi = null;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    mWxApi.registerApp("YOUR_WECHAT_APP_ID");
    mWxApi.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    mWxApi.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq baseReq) {
    DebugLog.e(baseReq.toString());
  }

  @Override
  public void onResp(BaseResp baseResp) {
    WechatEvent event = new WechatEvent();
    event.baseResp = baseResp;
    SDKEventBus.getDefault().post(event);
    // Every errCode, including 5, reaches finish().
    switch (baseResp.errCode) {
      case 5:
        finish();
      default:
        finish();
        break;
    }
  }
}
