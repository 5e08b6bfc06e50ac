package com.zaldenia.sdk.model.purchasing;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.common.http.Bean;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/** The SDK server's order request of the purchasing screen. */
public interface OrderApi {
    @POST("api/order/create")
    Observable<Bean<JsonObject>> createOrder(@Body JsonObject params);
}
