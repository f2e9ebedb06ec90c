/*
 * Receives WeChat callbacks. onCreate and onNewIntent pass the launching intent to the WeChat API,
 * which calls onResp; a pay response is posted as a PayResultEvent and the activity then finishes.
 * Requests from WeChat are ignored.
 */
package com.brabevio.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;
import com.brabevio.abc.core.event.EventBus;

public class WxPayEntryActivity extends Activity implements IWXAPIEventHandler {
  private final String logTag = "WXPayBaseEntryActivity";
  private IWXAPI wxApi;
  protected String appId = "";
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Uses the protected appId field. A subclass sets it in an instance initializer, which runs
    // before onCreate.
    wxApi = WXAPIFactory.createWXAPI(this, appId);
    // handleIntent parses the intent and calls onReq or onResp on this activity.
    wxApi.handleIntent(getIntent(), this);
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent is called so that later getIntent calls return the newest intent and not the one
    // that started the activity.
    setIntent(intent);
    wxApi.handleIntent(intent, this);
  }
  
  @Override
  public void onReq(BaseReq baseReq) {
  
  }
  
  @Override
  public void onResp(BaseResp baseResp) {
    Log.d(logTag, "onPayFinish, errCode = " + baseResp.errCode);
    // Only pay responses close the activity. Other response types leave it open.
    if (baseResp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX) {
      PayResultEvent event = new PayResultEvent();
      event.setErrCode(baseResp.errCode);
      event.setErrStr(baseResp.errStr);
      // Posted before finish, so listeners receive the result even though the activity is closing.
      EventBus.getInstance().onEvent(event);
      finish();
    }
  }
}
