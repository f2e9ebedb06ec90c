/*
 * Registers the WeChat app and starts a payment from a JSON order. Each PayReq field is taken from
 * the JSON key of the same name.
 */
package com.brabevio.pay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Func:微信支付辅助类，对外提供相关极速接口简化操作.
 */

public class WeChatPayHelper {
  
  private final String payUrl;
  public WeChatPayHelper() {
    
    payUrl = "https://wxpay.wxutil.com/pub_v2/app/app_pay.php";
  }
  
  /**
   * 注册微信AppID.
   * @param ctx Actiivty Context
   * @param appId 微信AppId
   */
  public void registerWxApp(Context ctx,String appId){
    // A new API object is created on every call, and registerApp is called with the given app id.
    IWXAPI wxApi = WXAPIFactory.createWXAPI(ctx, appId);
    wxApi.registerApp(appId);
  }

  /**
   * 根据订单支付数据启动微信支付
   * @param ctx Activity Context.
   * @param payJson 订单支付相关参数Json格式
   */
  public void startWxPay(Context ctx,String payJson) {
    try {
      JSONObject json = new JSONObject(payJson);
      // 初始化微信api
      IWXAPI api = WXAPIFactory.createWXAPI(ctx, null);
      // 初始化支付请求
      PayReq request = new PayReq();
      // A missing key becomes an empty string and is not rejected. Only JSON that cannot be parsed
      // stops the request, and that failure is only printed.
      request.appId = json.optString("appId", "");
      request.partnerId = json.optString("partnerId", "");
      request.prepayId = json.optString("prepayId", "");
      // A fixed value, not taken from the JSON.
      request.packageValue = "Sign=WXPay";
      request.nonceStr = json.optString("nonceStr", "");
      request.timeStamp = json.optString("timeStamp", "");
      request.sign = json.optString("sign", "");
      // 发起支付请求
      api.sendReq(request);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }
}
