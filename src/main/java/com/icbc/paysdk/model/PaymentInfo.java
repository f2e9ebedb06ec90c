/*
 * Plain holder for an order number, a merchant name and a description; only the order number has a
 * getter.
 */
package com.icbc.paysdk.model;

/**
 * 付款信息
 */
public class PaymentInfo {
    String  orderNo;
    String  merchantName;
    String  description;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
