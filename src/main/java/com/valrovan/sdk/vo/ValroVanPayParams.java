/*
 * Pay fields read from the game's pay JSON under key names defined in ThridPartyPlatform. A
 * missing key makes get return null, and the constructor then throws.
 */
package com.valrovan.sdk.vo;

import com.google.gson.JsonObject;
import com.valrovan.sdk.common.ThridPartyPlatform;

public class ValroVanPayParams {

    public final String orderId;
    public final String goodName;
    public final String gold;
    public final String ext;

    public ValroVanPayParams(JsonObject json) {
        orderId = json.get(ThridPartyPlatform.ORDER_ID).getAsString();
        goodName = json.get(ThridPartyPlatform.CP_GOOD_NAME).getAsString();
        gold = json.get(ThridPartyPlatform.GOLD).getAsString();
        ext = json.get(ThridPartyPlatform.EXT).getAsString();
    }
}
