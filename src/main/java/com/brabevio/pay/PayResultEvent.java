/*
 * Carries the result code and message of a WeChat payment through the EventBus under a fixed event
 * id.
 */
package com.brabevio.pay;

import com.brabevio.abc.core.event.Event;

/**
 * Func:Event for reporting the pay result. posted in {@link WxPayEntryActivity#onResp(BaseResp)}
 */

public class PayResultEvent extends Event{
  public final static int CODE_SUCCESS = 0;
  public final static int CODE_ERROR   = -1;
  public final static int CODE_CANCEL    = -2;
  
  /**
   * Starts at 1, which differs from the three named codes, so an event whose code was never set is
   * distinguishable.
   */
  private int errCode = 1;
  private String errStr = "";
  
  @Override
  public int getEventId() {
    // The id listeners must register for, because this event has no constant in EventCodes.
    return 18;
  }
  
  public void setErrCode(int errCode) {
    this.errCode = errCode;
  }
  public int getErrCode() {
    return errCode;
  }
  
  public String getErrStr() {
    return errStr;
  }
  
  public void setErrStr(String errStr) {
    this.errStr = errStr;
  }
}
