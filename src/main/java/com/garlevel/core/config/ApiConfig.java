/*
 * Fixed pairs of result code and message that the SDK reports for its own errors. Both fields are
 * public and final.
 */
package com.garlevel.core.config;

/**
 * Result codes the SDK itself reports.
 */
public enum ApiConfig {
    CODE1004("1004", "商户请求参数校验错误"),
    CODE1007("1007", "网络链接繁忙"),
    CODE2102("2102", "缺少必要权限"),
    CODE9999("9999", "系统错误");

    public final String retCode;
    public final String retMsg;

    ApiConfig(String retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }
}
