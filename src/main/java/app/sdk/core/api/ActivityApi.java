package app.sdk.core.api;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.common.http.Bean;
import com.zaldenia.sdk.model.fb.ActivityBean;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The SDK server's Facebook activities (share, like, invite) and their awards.
 */
public interface ActivityApi {

    @POST("api/activity/list")
    Observable<Bean<List<ActivityBean>>> getActivityList(@Body JsonObject params);

    /** Answers state, finish and activity_id. */
    @POST("api/activity/share")
    Observable<Bean<JsonObject>> userShare(@Body JsonObject params);

    /** Answers state, finish and activity_id. */
    @POST("api/activity/like")
    Observable<Bean<JsonObject>> userLikes(@Body JsonObject params);

    /** Answers the invite_num the server holds. */
    @POST("api/activity/invite")
    Observable<Bean<JsonObject>> invite(@Body JsonObject params);

    /** Answers the activity_id whose award was given. */
    @POST("api/activity/award")
    Observable<Bean<JsonObject>> getAward(@Body JsonObject params);
}
