/*
 * Holds one message string, empty by default, set through a setter.
 */
package com.icbc.paysdk.model;

/**
 * 保存报文信息
 */

public class MessageHolder {
    String  message="";

    public void setMessage(String message) {
        this.message = message;
    }
}
