/*
 * Server endpoints: static base URLs and version strings.
 */
package com.icbc.paysdk.config;

public class ServerConfig {
	  static  public String sdkVersion="1.0";
	  static  public String sdkBuildVersion="1.0_20170119";
	  static  public String baseUrl="https://myipad.paybank.example";
	  static  public String wapBaseUrl="https://mywap2.paybank.example:447";
	  /**
	   * Built when an instance is created, so later changes to baseUrl don't update existing
	   * instances.
	   */
	  public  String  appListUrl=baseUrl + "/servlet/AppListReqServlet";
	  public  String  bizUrl=wapBaseUrl + "/WAPBank/servlet/WAPEBizServlet";
}
