/*
 * Builds a request for one game analytics event and posts it to the API server through a JSON
 * client that the constructor creates once per presenter. The event's values, the server and role
 * details, the current login and access tokens and a millisecond timestamp are put into one
 * parameter map. The call's result goes to the inherited result handling under the tag
 * "uploadEvent".
 */
package app.sdk.presenter;

import app.network.RequestParamsBuilder;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the game's analytics events, with the role that raised them, to the SDK server.
 */
public class SpGameEventLogic extends CommonIViewPersenter {
    public EventApi api;

    public SpGameEventLogic(IView view) {
        super(view);
        // Created once in the constructor, so each upload on this presenter reuses the same client
        // and base URL.
        api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), EventApi.class);
    }

    public void uploadEvent(String eventName, Map<String, Object> eventValues, String serverId, String serverName,
                            String roleName, String roleLevel, String roleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("event_name", eventName);
        // The whole values map goes out as one JSON string under event_value, not as separate
        // request fields.
        params.put("event_value", HttpConfig.HttpConfig.getGson().toJson(eventValues));
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("role_name", roleName);
        params.put("role_level", roleLevel);
        params.put("role_id", roleId);
        // Both tokens are read on each upload, not at construction, so a token renewed since the
        // presenter was made is the one sent.
        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication()));
        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication()));
        params.put("time", System.currentTimeMillis());
        // "uploadEvent" is the tag handed to the shared result handling together with the call.
        commonIViewReslut(api.uploadEvent(RequestParamsBuilder.buildParams(params)), "uploadEvent");
    }
}
