/*
 * Pay outcome set by a channel. The bridge sends it to the game as JSON.
 */
package com.valrovan.sdk.vo;

public class PayResult {

    private long amount;
    private String payIdentify;

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setPayIdentify(String payIdentify) {
        this.payIdentify = payIdentify;
    }
}
