/*
 * Declares the analytics upload, a POST of a JSON body answered in the server's Bean wrapper.
 */
package app.sdk.presenter;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.common.http.Bean;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/** The SDK server's analytics endpoint. */
public interface EventApi {
    @POST("api/event/upload")
    Observable<Bean<JsonObject>> uploadEvent(@Body JsonObject params);
}
