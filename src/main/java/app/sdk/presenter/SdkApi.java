package app.sdk.presenter;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.bean.PointsDetailBean;
import com.zaldenia.sdk.bean.PointsInviterDetailBean;
import com.zaldenia.sdk.bean.ShopInfoBean;
import com.zaldenia.sdk.common.http.Bean;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The SDK server's requests. Every body is RequestParamsBuilder's encrypted form ({"v": ...}).
 */
public interface SdkApi {

    /** Device init; answers the init settings and the access token. */
    @POST("api/init")
    Observable<Bean<InitBean>> uploadDeviceInfo(@Body JsonObject params);

    /** A paid order's receipt; answers the flow_order_id. */
    @POST("api/order/upload")
    Observable<Bean<JsonObject>> uploadOrder(@Body JsonObject params);

    /** Answers the pay state ("state"): 0 opens the purchasing screen. */
    @POST("api/pay/state")
    Observable<Bean<JsonObject>> getPayState(@Body JsonObject params);

    @POST("api/login/history")
    Observable<Bean<JsonObject>> getLoginHistory(@Body JsonObject params);

    @POST("api/logout")
    Observable<Bean<JsonObject>> logOut(@Body JsonObject params);

    /** The pre-registration reward; 40019 means it was already given. */
    @POST("api/google/register")
    Observable<Bean<JsonObject>> googleRegister(@Body JsonObject params);

    /** Binds an invite code ("code") to the player. */
    @POST("api/invite/bind")
    Observable<Bean<JsonObject>> bindCode(@Body JsonObject params);

    /** The role report: role_id, role_name, role_level, server_id, server_name, type. */
    @POST("api/role/report")
    Observable<Bean<JsonObject>> reportRoleInfo(@Body JsonObject params);

    /** The push token (firebase_token) of this uuid. */
    @POST("api/push/token")
    Observable<Bean<JsonObject>> uploadFirebaseToken(@Body JsonObject params);

    /** Email and password, Facebook, or tourist login, by login_type. */
    @POST("api/login")
    Observable<Bean<LoginBean>> login(@Body JsonObject params);

    @POST("api/register")
    Observable<Bean<JsonObject>> register(@Body JsonObject params);

    /** Sends a verification code to "email"; type 1 resets the password, type 2 binds the email. */
    @POST("api/email/code")
    Observable<Bean<JsonObject>> findPassword(@Body JsonObject params);

    @POST("api/password/reset")
    Observable<Bean<JsonObject>> resetPassword(@Body JsonObject params);

    @POST("api/email/bind")
    Observable<Bean<JsonObject>> bindEmail(@Body JsonObject params);

    @POST("api/password/change")
    Observable<Bean<JsonObject>> chagePassword(@Body JsonObject params);

    /** Answers the user agreement's page ("url"). */
    @POST("api/policy")
    Observable<Bean<JsonObject>> userPolicy(@Body JsonObject params);

    /** Answers the player's points ("score"). */
    @POST("api/points/info")
    Observable<Bean<JsonObject>> getInfo(@Body JsonObject params);

    @POST("api/points/list")
    Observable<Bean<PointsDetailBean>> scoreList(@Body JsonObject params);

    @POST("api/points/friends")
    Observable<Bean<PointsInviterDetailBean>> friendList(@Body JsonObject params);

    @POST("api/shop/info")
    Observable<Bean<ShopInfoBean>> shopInfo(@Body JsonObject params);

    @POST("api/shop/exchange")
    Observable<Bean<JsonObject>> exchangeGoods(@Body JsonObject params);
}
