package com.brabevio.newretail.base.event;

/**
 * Func:event codes for event bus system
 */

public class EventCodes {
  /**
   * All codes share bit 13 (8192) and the low bits tell them apart, e.g. EVENT_LOGOUT = 8192|2|1 =
   * 8195.
   */
  public final static int EVENT_NETWORK_ERROR  = 1<<13|1<<0;
  /**the login work is finished*/
  public final static int EVENT_LOGIN_SUCCESS  = 1<<13|1<<1;
  public final static int EVENT_LOGOUT         = 1<<13|1<<1|1<<0;
  public final static int EVENT_REFRESH         = 1<<13|1<<2;
}
