/*
 * Adapts a game-platform SDK and its social-activity tool to a shared platform interface, relaying
 * results to the game through CallbackHandler. init must run first: it stores the activity, hands
 * the Unity player to the SDK, starts the SDK and registers this object as the FBTools result
 * listener. login, setRoleData and parseOrderAndPay then turn the game's data into SDK calls, and
 * SDK callbacks turn back into CallbackHandler calls. invokeMethod dispatches named extension
 * calls. The social-activity flow spans two calls: invokeMethod records the requested activity
 * type in activityType, and the later reslutActivityList callback reads it to decide what to do
 * with the returned list.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonObject;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.fb.ActivityBean;
import com.zaldenia.sdk.model.fb.FBTools;
import com.zaldenia.sdk.model.fb.FBToolsBean;
import com.zaldenia.sdk.model.fb.IFBReslut;
import com.zaldenia.sdk.model.fb.RoleBean;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.IPlayReviews;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.IReslutReward;
import com.zaldenia.sdk.model.listener.IRoleInfo;
import com.zaldenia.sdk.model.listener.ISPGameListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ZaldeNiaPlatform extends ThridPartyPlatform implements IFBReslut {
    private static final String TAG = "ZaldeNiaPlatform";
    /**
     * Set to true only by successInit; each lifecycle forward below is skipped until then, so
     * events that arrive before the SDK reports success never reach it.
     */
    private boolean isInit = false;
    /**
     * Role data from the last setRoleData call; parseOrderAndPay reads it without a null check, so
     * a purchase needs setRoleData to have run first.
     */
    private GameRoleBean gameRoleBean;
    /**
     * uid and loginToken hold the values from the last loginSuccess callback and are passed on to
     * doFusionSdkLogin.
     */
    private String uid;
    private String loginToken;
    /**
     * The activity from init, used by purchasing, openUser, onConfigurationChanged and the FBTools
     * actions in place of the activity or context those calls receive.
     */
    private Activity mActivity;
    /**
     * Pending activity request: "0" to report every status, "1" share, "2" like, "3" invite.
     * reslutActivityList consumes it and sets it to "5", which matches no branch there.
     */
    private String activityType = "0";
    /**
     * Last lists delivered by reslutActivityList and reslutFBData, replaced on each callback and
     * never merged.
     */
    private List<ActivityBean> fbData;
    private List<FBToolsBean> fbToolsBeans;
    /**
     * Written by reslutActivityList and read only by its final log line.
     */
    private boolean isShowLog = false;


    /**
     * Last status and activity id seen per activity type (share, like, invite), all starting at 0.
     * A type missing from a later list keeps its earlier values, and all six are sent together for
     * a "0" request.
     */
    private int fbShareStatus = 0;
    private int fbShareActivityId = 0;
    private int fbLikeStatus = 0;
    private int fbLikeActivityId = 0;
    private int fbInviteStatus = 0;
    private int fbInviteActivityId = 0;
    @Override
    public void init(Activity activity, Properties properties, CallbackHandler.OnInitListener onInitListener) {
        mActivity = activity;
        try {
            // Loads the Unity activity class by name so the player can be read from the given
            // activity. Any failure here, such as an activity that does not declare mUnityPlayer,
            // is caught below and init carries on without calling setmUnityPlayer.
            Class<?> c = Thread.currentThread().getContextClassLoader().loadClass("com.unity3d.player.UnityPlayerActivity");//加载类
            UnityPlayerActivity u = (UnityPlayerActivity)c.newInstance();//获取实例
            Field field = c.getDeclaredField("mUnityPlayer");//获取字段
            field.setAccessible(true);//让字段可被访问
            // Reads the private mUnityPlayer field of the passed activity, not of the instance
            // created above. setAccessible is what lets a private field be read.
            UnityPlayer uP = (UnityPlayer) field.get(activity);//从unityActivity中，获取mUnityPlayer属性
            SPGameSdk.GAME_SDK.setmUnityPlayer(uP);

            Log.e(TAG, "ZaldeNia-setmUnityPlayer");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.e(TAG, "ZaldeNia-初始化调用");
        // Starts the SDK with the launcher icon from ResourcesUtil. The outcome arrives
        // asynchronously through successInit or failInit, so isInit is still false when init
        // returns.
        SPGameSdk.GAME_SDK.init(activity, ResourcesUtil.get().getDrawable("ic_launcher"), new ISPGameListener() {
            @Override
            public void successInit() {
                if (null != onInitListener) {
                    onInitListener.onSuccess();
                    Log.e(TAG, "ZaldeNia-初始化成功");
                }
                // Set with or without a listener, so the lifecycle forwards below run.
                isInit = true;
            }

            @Override
            public void failInit() {//初始化失败
                if (null != onInitListener) {
                    // Reports code -201 with a localized message looked up by resource name.
                    // isInit was never set true on this path, so the lifecycle forwards stay off.
                    onInitListener.onFailure(-201, ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString("lnfusion_platform_init_fail")));
                    isInit = false;
                    Log.e(TAG, "ZaldeNia-初始化失败");
                }
            }

            @Override
            public void paySuccess() {

            }

            @Override
            public void payFail() {

            }
        });
        // Registers this object for the FBTools result callbacks implemented further down (the
        // fail callbacks, reslutActivityList, reslutFBData and reslutAwardFail).
        FBTools.FB_TOOLS.setIfbReslut(this);//注册fb监听
    }

    @Override
    public void onCreate(final Activity activity) {

    }

    @Override
    public void login(final Activity activity) {
        // Starts the SDK login. The result reaches the game only through the callbacks: success
        // continues to the fusion login, failure reports -202, and logOut reports logout success.
        // Closing the dialog and the email-bind results are only logged or ignored.
        SPGameSdk.GAME_SDK.login(activity, new ILoginListener() {
            @Override
            public void loginSuccess(String userId, String token) {
                uid = userId;
                loginToken = token;
                // Passes uid then token. getLoginParam reads params[0] as uid and params[1] as
                // token, so the order matters.
                doFusionSdkLogin(activity, uid, loginToken);
                Log.e(TAG, "ZaldeNia-登录成功-" + uid);
            }

            @Override
            public void loginFail() {
                CallbackHandler.onLoginFailure(-202, ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString("lnfusion_platform_login_fail")));
                Log.e(TAG, "ZaldeNia-登录失败");
            }

            @Override
            public void loginClose() {
                Log.e(TAG, "ZaldeNia-关闭登录");
            }

            @Override
            public void logOut() {
                CallbackHandler.onLogoutSuccess();
                Log.e(TAG, "ZaldeNia-账号退出");
            }

            @Override
            public void resultBindEmailSuccess() {

            }

            @Override
            public void resultBindEmailFail() {

            }
        });
    }

    @Override
    public void logout(Activity activity) {
        // Asks the SDK to log out. The game's logout notice comes from the logOut callback
        // registered in login, not from this method.
        SPGameSdk.GAME_SDK.logOut(activity);
    }

    @Override
    public void exit(Activity activity, CallbackHandler.OnExitListener onExitListener) {
        // Reports game exit straight away without asking the SDK. A null listener throws
        // NullPointerException here.
        onExitListener.onGameExit();
    }

    @Override
    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
        // Keeps the bean for parseOrderAndPay, then builds the SDK role from it. Each call,
        // whatever its type, also refreshes the role that FBTools holds.
        this.gameRoleBean = gameRoleBean;
        final RoleInfo roleInfo = new RoleInfo();
        /**
         * 服务器ID
         */
        roleInfo.setServer_id(gameRoleBean.getServer_id());
        /**
         * 服务器名字
         */
        roleInfo.setServer_name(gameRoleBean.getServer_name());
        /**
         * 当前等级
         */
        roleInfo.setRole_level(gameRoleBean.getLevel());
        /**
         * 角色名称
         */
        roleInfo.setRole_name(gameRoleBean.getRolename());
        /**
         * 角色唯一ID
         */
        roleInfo.setRole_id(gameRoleBean.getRoleid());
        /**
         * 将角色信息传递给fb工具类
         */
        RoleBean roleBean = new RoleBean();
        // FBTools receives only role id, server id and role name, without level or server name.
        roleBean.setRole_id(gameRoleBean.getRoleid());
        roleBean.setServer_id(gameRoleBean.getServer_id());
        roleBean.setRole_name(gameRoleBean.getRolename());
        FBTools.FB_TOOLS.setRoleBean(roleBean);

        // A switch on a String throws NullPointerException when getType returns null. Types other
        // than "3" and "1" store the role but report nothing. For example, "3" (entering a server)
        // sends SDK type 1, and "1" (creating a role) sends SDK type 2.
        String type = gameRoleBean.getType();
        switch (type) {
            case "3":
                /**
                 * 进服上报，SDK类型1
                 */
                roleInfo.setType(1);
                // setRoleInfo must come before reportRoleData, because the report call takes only
                // a listener and sends the role set here. Both outcomes are only logged.
                SPGameSdk.GAME_SDK.setRoleInfo(roleInfo);
                SPGameSdk.GAME_SDK.reportRoleData(new IRoleInfo() {
                    @Override
                    public void roleInfoSuccessResult() {
                        Log.e(TAG, "ZaldeNia-进服上报成功");
                    }

                    @Override
                    public void roleinfoFailResult() {
                        Log.e(TAG, "ZaldeNia-进服上报失败");
                    }
                });
                break;
            case "1":
                /**
                 * 创角上报，SDK类型2
                 */
                roleInfo.setType(2);
                SPGameSdk.GAME_SDK.setRoleInfo(roleInfo);
                SPGameSdk.GAME_SDK.reportRoleData(new IRoleInfo() {
                    @Override
                    public void roleInfoSuccessResult() {
                        Log.e(TAG, "ZaldeNia-创角上报成功");
                    }

                    @Override
                    public void roleinfoFailResult() {
                        Log.e(TAG, "ZaldeNia-创角上报失败");
                    }
                });
                // Only role creation also fires the create-role event, with the fixed value
                // "SUCCESS".
                SPGameEvent.SPEVENT.afCreaterole("SUCCESS");
                break;
        }
    }

    @Override
    public void onStop(Activity activity) {
        // Each forward is skipped until successInit has set isInit. onRestart and onActivityResult
        // also forward to FBTools.
        if (isInit) {
            SPGameSdk.GAME_SDK.onStop();
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (isInit) {
            SPGameSdk.GAME_SDK.onStart();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (isInit) {
            SPGameSdk.GAME_SDK.onRestart(activity);
            FBTools.FB_TOOLS.onRestart();
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (isInit) {
            SPGameSdk.GAME_SDK.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (isInit) {
            SPGameSdk.GAME_SDK.onPause();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (isInit) {
            SPGameSdk.GAME_SDK.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isInit) {
            SPGameSdk.GAME_SDK.onActivityResult(requestCode, resultCode, data);
            FBTools.FB_TOOLS.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (isInit) {
            // Passes the activity saved by init rather than the new configuration. A null
            // mActivity is skipped.
            if (null != mActivity) {
                SPGameSdk.GAME_SDK.onConfigurationChanged(mActivity);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    protected JSONObject getLoginParam(String... params) throws JSONException {
        JSONObject json = new JSONObject();
        // Expects at least two params (uid, token); fewer throws ArrayIndexOutOfBoundsException.
        json.put("uid", params[0]);
        json.put("token", params[1]);
        return json;
    }

    @Override
    protected void parseOrderAndPay(Context context, JsonObject jsonObject, CallbackHandler.OnChargeListener onChargeListener) {
        // The sku is the only field read defensively: a missing config object or sku is logged and
        // the goods id stays at this initial value. The other fields (gold, order_id, cp_goodName,
        // ext) are read directly, and Gson's get returns null for a missing member, so any of them
        // missing throws before purchasing starts.
        String sku="";
        try {
            JsonObject config = jsonObject.get("config").getAsJsonObject();
            sku = config.get("sku").getAsString();
        }
        catch (Exception e)
        {
            Log.e(TAG, "ZaldeNia-sku获取错误");
        }
        Log.e(TAG, "ZaldeNia-sku:" + sku);
        // Combines order data from the server JSON (amount, order id, goods name, extension, sku)
        // with role and server fields from gameRoleBean. A null gameRoleBean throws here.
        PurchasingParam purchasingParam = new PurchasingParam();
        /**
         * 充值金额
         */
        purchasingParam.setAmount(jsonObject.get("gold").getAsString());
        /**
         * 游戏订单ID
         */
        purchasingParam.setGame_order_id(jsonObject.get("order_id").getAsString());
        /**
         * 角色唯一ID
         */
        purchasingParam.setGame_role_id(gameRoleBean.getRoleid());
        /**
         * 角色名称
         */
        purchasingParam.setGame_role_name(gameRoleBean.getRolename());
        /**
         * 等级
         */
        purchasingParam.setGame_role_level(gameRoleBean.getLevel());
        /**
         * 商品SKU ID
         */
        purchasingParam.setGoods_id(sku);
        /**
         * 商品名称
         */
        purchasingParam.setGoods_name(jsonObject.get("cp_goodName").getAsString());
        /**
         * 服务器ID
         */
        purchasingParam.setServer_id(gameRoleBean.getServer_id());
        /**
         * 服务器名字
         */
        purchasingParam.setServer_name(gameRoleBean.getServer_name());
        /**
         * 扩展字段
         */
        purchasingParam.setExtension(jsonObject.get("ext").getAsString());

        // Starts the purchase with the init activity rather than the context argument. Exactly one
        // of success or fail reaches onChargeListener for each purchase result.
        SPGameSdk.GAME_SDK.purchasing(mActivity, purchasingParam, new IPurchasingListener() {
            @Override
            public void success() {
                PayResult payResult = new PayResult();
                // Success reports an amount of 0 under the identifier "zaldenia"; a failed or
                // cancelled purchase is reported as a failed order. Make-up results are only logged.
                payResult.setAmount(0L);
                payResult.setPayIdentify("zaldenia");
                onChargeListener.onSuccess(payResult);
                Log.e(TAG, "ZaldeNia-支付成功");
            }

            @Override
            public void fail() {
                // Failure code -203 with the shared ORDER_FAIL message.
                onChargeListener.onFailure(-203, Constant.Message.ORDER_FAIL);
                Log.e(TAG, "ZaldeNia-支付失败");
            }

            @Override
            public void makeUpsuccess() {
                Log.e(TAG, "ZaldeNia-补单成功");
            }

            @Override
            public void makeUpFail() {
                Log.e(TAG, "ZaldeNia-补单失败");
            }
        });
    }

    /**
     * The method names are checked in separate if blocks and always returns null. Results reach
     * the game later through CallbackHandler.compatCallback, keyed by "zaldenia", TAG and the
     * method name.
     */
    @Override
    public Object invokeMethod(Activity activity, String methodName, String params) {
        Log.e(TAG, "Zaldenia-拓展接口调用-" + methodName + "-" + params);

        // Each name is compared in its own if, but the names differ, so at most one block runs. A
        // name matching none returns null without any other effect.
        if ("loginHistroy".equals(methodName)) {
            Log.e(TAG, "次留接口");
            SPGameSdk.GAME_SDK.loginHistroy();
        }

        if ("doCrop".equals(methodName)) {
            Log.e(TAG, "第三方裁剪库-");
            // If params do not parse or lack cropUriStr, the exception is printed and the crop
            // still starts with the URI parsed from this initial value.
            String cropUriStr= "";
            try {
                JSONObject json = new JSONObject(params);
                cropUriStr = json.get("cropUriStr").toString();
                Log.e(TAG, "cropUriStr:" + cropUriStr);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            // The crop output always goes to icon.jpg in the app's external files directory,
            // overwriting any earlier result. The crop is a 1:1 square of at most 100x100 pixels.
            File file = new File(activity.getExternalFilesDir(null), "icon.jpg");

            Uri cropUri = Uri.parse(cropUriStr);
            Uri destinationUri = Uri.fromFile(file);
            Log.e(TAG, "cropUri:" + cropUri);
            UCrop.of(cropUri, destinationUri)
                    .withAspectRatio(1, 1)//设置比例
                    .withMaxResultSize(100, 100)//设置最终结果的最大尺寸
                    .start(activity);//activity 执行


        }

        if ("isEmailBind".equals(methodName)) {
            // The result is sent as "1" for bound and "0" for not bound under method name
            // "isEmailBind". isEmailBind is called twice: once for the log and once for the
            // branch.
            Log.e(TAG, "检测邮箱是否已绑定-" + SPGameSdk.GAME_SDK.isEmailBind());
            if (SPGameSdk.GAME_SDK.isEmailBind()){
                JSONObject object = new JSONObject();
                try {
                    object.put("isBind", "1");//是
                    CallbackHandler.compatCallback("zaldenia", TAG, "isEmailBind", object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                JSONObject object = new JSONObject();
                try {
                    object.put("isBind", "0");//否
                    CallbackHandler.compatCallback("zaldenia", TAG, "isEmailBind", object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if ("openEmailBind".equals(methodName)) {
            // The bind outcome arrives later and is posted as isBindSuc "1" or "0" under
            // "openEmailBind". playReviews below follows the same pattern with isReviewsSuc.
            SPGameSdk.GAME_SDK.openEmailBind(activity, new IEmailBindResult() {
                @Override
                public void resultBindEmailSuccess() {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("isBindSuc", "1");//成功
                        CallbackHandler.compatCallback("zaldenia", TAG, "openEmailBind", object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "邮箱绑定成功");
                }

                @Override
                public void resultBindEmailFail() {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("isBindSuc", "0");//失败
                        CallbackHandler.compatCallback("zaldenia", TAG, "openEmailBind", object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "邮箱绑定失败");
                }
            });
        }
        if ("playReviews".equals(methodName)) {
            SPGameSdk.GAME_SDK.playReviews(activity, new IPlayReviews() {
                @Override
                public void reviewSuccess() {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("isReviewsSuc", "1");//成功
                        CallbackHandler.compatCallback("zaldenia", TAG, "playReviews", object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "评分成功");
                }

                @Override
                public void reviewFail() {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("isReviewsSuc", "0");//失败
                        CallbackHandler.compatCallback("zaldenia", TAG, "playReviews", object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "评分失败");
                }
            });
        }

        if ("registeredReward".equals(methodName)) {
            // Only the success path is implemented, so the game hears about a reward only when it
            // succeeds.
            SPGameSdk.GAME_SDK.registeredReward(new IReslutReward() {
                @Override
                public void reslutSuccess() {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("isRegRewardSuc", "1");//成功
                        CallbackHandler.compatCallback("zaldenia", TAG, "registeredReward", object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "获取奖励成功");
                }
            });
        }
        if ("getCountryZipCode".equals(methodName)) {
            // Answers synchronously through compatCallback with the region code reported by
            // SystemUtil.
            String countryZipCode = SystemUtil.getCountryZipCode(activity);

            Log.e(TAG, "获取当前地区代码-" + countryZipCode);
            JSONObject object = new JSONObject();
            try {
                object.put("countryCode", countryZipCode);//获取成功
                CallbackHandler.compatCallback("zaldenia", TAG, "getCountryZipCode", object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if ("openUser".equals(methodName)) {
            Log.e(TAG, "打开用户中心");
            // Uses the init activity, not the activity passed to invokeMethod.
            SPGameSdk.GAME_SDK.openUser(mActivity);
        }
        if ("afLevelAchieved".equals(methodName)) {
            try {
                // params must be JSON with a level member; level is forwarded as a string.
                // afSubscribe and afFirstpay below read the same member. A parse failure is
                // printed and no event is sent.
                JSONObject json = new JSONObject(params);
                String level = json.get("level").toString();//获取角色等级
                Log.e(TAG, "level:" + level);
                SPGameEvent.SPEVENT.afLevelAchieved(level);//等级达成
                Log.e(TAG, "AF打点上报-游戏级别-" + methodName);
            }
            catch (JSONException e){
                e.printStackTrace();
            }

        }
        if ("afTurorialCompletion".equals(methodName)) {
            SPGameEvent.SPEVENT.afTurorialCompletion("SUCCESS");//完成教程
            Log.e(TAG, "AF打点上报-完成新手教程-" + methodName);
        }
        if ("afAchievementUnlocked".equals(methodName)) {
            SPGameEvent.SPEVENT.afAchievementUnlocked("SUCCESS");//加入帮派
            Log.e(TAG, "AF打点上报-加入帮派-" + methodName);
        }
        if ("afSubscribe".equals(methodName)) {
            try {
                JSONObject json = new JSONObject(params);
                String level = json.get("level").toString();//角色等级
                Log.e(TAG, "level:" + level);
                SPGameEvent.SPEVENT.afSubscribe(level);//购买月卡

            }
            catch (JSONException e){
                e.printStackTrace();
            }
            Log.e(TAG, "AF打点上报-购买月卡-" + methodName);
        }
        if ("afFirstpay".equals(methodName)) {
            try {
                JSONObject json = new JSONObject(params);
                String level = json.get("level").toString();//角色等级
                Log.e(TAG, "level:" + level);
                SPGameEvent.SPEVENT.afFirstpay(level);//首充
                Log.e(TAG, "AF打点上报-首充-" + methodName);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
        if ("afDailycheck".equals(methodName)) {
            SPGameEvent.SPEVENT.afDailycheck("SUCCESS");//次留
            Log.e(TAG, "AF打点上报-次留-" + methodName);
        }
        // All five members must be present. A single missing key throws JSONException, so no
        // purchase event is sent.
        if ("afPurchase".equals(methodName)) {
            try {
                JSONObject json = new JSONObject(params);
                String revenueValue = json.get("revenueValue").toString();//收入金额
                String af_order_id = json.get("af_order_id").toString();//订单ID
                String contentType = json.get("contentType").toString();//商品类型
                String contentId = json.get("contentId").toString();//商品ID
                String currencyValue = json.get("currencyValue").toString();//充值币种
                SPGameEvent.SPEVENT.afPurchase(activity, revenueValue, af_order_id, contentType, contentId, currencyValue);//追踪收入
                Log.e(TAG, "AF打点上报-追踪收入-" + methodName);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
        if ("getAllActivityList".equals(methodName)) {//获取全部活动
            // Sets the pending type before the request, because reslutActivityList reads
            // activityType when the list arrives. The share, like and invite blocks below do the
            // same with "1", "2" and "3".
            activityType = "0";
            FBTools.FB_TOOLS.getActivityList("0", activity);
            Log.e(TAG, "zaldenia-获取全部活动");

        }
        if ("shareContent".equals(methodName)) {//分享

            activityType = "1";
            FBTools.FB_TOOLS.getActivityList("1", activity);
            Log.e(TAG, "zaldenia-fb分享");
        }
        if ("openLike".equals(methodName)) {//点赞

            activityType = "2";
            FBTools.FB_TOOLS.getActivityList("2", activity);
            Log.e(TAG, "zaldenia-fb点赞");

        }
        if ("openInvitableFriends".equals(methodName)) {//邀请好友

            activityType = "3";
            FBTools.FB_TOOLS.getActivityList("3", activity);
            Log.e(TAG, "zaldenia-fb邀请好友");
        }
        if ("getAward".equals(methodName)) {//领取奖励
            try {
                JSONObject json = new JSONObject(params);
                String activityId = json.get("activityId").toString();//领取奖励所需的活动ID
                Log.e(TAG, "zaldenia-fb领取奖励-activityId" + activityId);
                // activityId must be an integer string: Integer.valueOf throws
                // NumberFormatException, which this JSONException catch does not handle. The award
                // outcome comes back through reslutFBData (status 2) or reslutAwardFail.
                FBTools.FB_TOOLS.getAward(Integer.valueOf(activityId),activity);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
        // Every result reaches the game asynchronously through compatCallback, never through this
        // return value.
        return null;
    }



    @Override
    public void reslutFacebookShareFail() {

        // Each fail callback posts "0" under the method name the game used to start that action,
        // so the game sees success and failure under the same key. The success values come from
        // reslutFBData.
        JSONObject object = new JSONObject();
        try {
            object.put("isFbShareSuc", "0");//调用失败
            CallbackHandler.compatCallback("zaldenia", TAG, "shareContent", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "zaldenia-fb-reslutFacebookShareFail");
    }

    @Override
    public void relutFacebookLikeFail() {
        JSONObject object = new JSONObject();
        try {
            object.put("isFbLikeSuc", "0");//调用失败
            CallbackHandler.compatCallback("zaldenia", TAG, "openLike", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "zaldenia-fb-relutFacebookLikeFail");
    }

    @Override
    public void reslutFacebookInviteFail() {
        JSONObject object = new JSONObject();
        try {
            object.put("isFbInviteSuc", "0");//调用失败
            CallbackHandler.compatCallback("zaldenia", TAG, "openInvitableFriends", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "zaldenia-fb-reslutFacebookInviteFail");
    }



    @Override
    public void reslutActivityList(List<ActivityBean> list) {
        // A null list throws here before any state changes. An empty list leaves all status fields
        // unchanged.
        Log.e(TAG, "zaldenia-fb-getActivityList-" + list.toString());
        fbData = list;
        //遍历活动状态
        if (fbData.size()!=0) {
            for (int i = 0; i < fbData.size(); i++) {
                Log.e(TAG, "zaldenia-活动类型-" + fbData.get(i).getType());
                Log.e(TAG, "zaldenia-活动状态" + fbData.get(i).getStatus());
                // Type "1" is share, "2" like and "3" invite. Other types are skipped. If one type
                // occurs more than once, the last entry wins, for example two type "2" entries
                // with ids 4 then 7 leave fbLikeActivityId at 7.
                if (fbData.get(i).getType().equals("1")) {
                    fbShareStatus = fbData.get(i).getStatus();
                    fbShareActivityId = fbData.get(i).getId();

                } else if (fbData.get(i).getType().equals("2")) {
                    fbLikeStatus = fbData.get(i).getStatus();
                    fbLikeActivityId = fbData.get(i).getId();
                } else if (fbData.get(i).getType().equals("3")) {
                    fbInviteStatus = fbData.get(i).getStatus();
                    fbInviteActivityId = fbData.get(i).getId();
                }

            }
        }

        Log.e(TAG, "activityType-" + activityType );

        // For a "0" request, the six stored fields are sent as strings under "getAllActivityList".
        // For example, a list holding only a type "2" entry with status 1 and id 7 reports
        // fbLikeStatus "1" and fbLikeActivityId "7", with share and invite at their earlier values
        // (0 if never set).
        if (activityType.equals("0")) {
            if (fbData.size() != 0) {
                for (int i = 0; i < fbData.size(); i++) {
                    if (fbData.get(i).getType().equals("1")) {
                        Log.v(TAG, "zaldenia-分享-" + fbData.get(i).toString());
                        Log.v(TAG, "zaldenia-分享-" + "pageId" + fbData.get(i).getFb_link());
                        Log.v(TAG, "zaldenia-分享-" + "share_url" + fbData.get(i).getShare_url());
                        Log.v(TAG, "zaldenia-分享-" + "activityId" + fbData.get(i).getId());
                    } else if (fbData.get(i).getType().equals("2")) {
                        Log.v(TAG, "zaldenia-点赞-" + fbData.get(i).toString());
                        Log.v(TAG, "zaldenia-点赞-" + "pageId" + fbData.get(i).getFb_link());
                        Log.v(TAG, "zaldenia-点赞-" + "share_url" + fbData.get(i).getShare_url());
                        Log.v(TAG, "zaldenia-点赞-" + "activityId" + fbData.get(i).getId());
                    } else if (fbData.get(i).getType().equals("3")) {
                        Log.v(TAG, "zaldenia-邀请-" + fbData.get(i).toString());
                        Log.v(TAG, "zaldenia-邀请-" + "pageId" + fbData.get(i).getFb_link());
                        Log.v(TAG, "zaldenia-邀请-" + "share_url" + fbData.get(i).getShare_url());
                        Log.v(TAG, "zaldenia-邀请-" + "activityId" + fbData.get(i).getId());
                    }
                }
            }
            // Fields come from the loop above, so they reflect this list merged over earlier
            // lists.
            JSONObject data = new JSONObject();
            try {
                data.put("fbShareStatus", String.valueOf(fbShareStatus));//分享状态
                data.put("fbShareActivityId", String.valueOf(fbShareActivityId));//分享时需要的活动ID
                data.put("fbLikeStatus", String.valueOf(fbLikeStatus));//点赞状态
                data.put("fbLikeActivityId", String.valueOf(fbLikeActivityId));//点赞需要的活动ID
                data.put("fbInviteStatus", String.valueOf(fbInviteStatus));//邀请状态
                data.put("fbInviteActivityId", String.valueOf(fbInviteActivityId));//邀请需要的活动ID
                CallbackHandler.compatCallback("zaldenia", TAG, "getAllActivityList", data);
                Log.v(TAG, "zaldenia-fb-" + "reslutFBData-数据全部获取成功-" + list + "data-" + data);
                isShowLog = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (activityType.equals("1"))
        {
            // For share, like and invite requests, each entry in the list is acted on in turn,
            // whatever its type, using its share URL, page link and id.
            if (fbData.size()!=0) {
                for (int i = 0; i < fbData.size(); i++) {
                    Log.v(TAG, "zaldenia-" + "fb分享-" + fbData.get(i).toString());
                    // FBTools receives the init activity. The outcome comes back through
                    // reslutFBData or the matching fail callback.
                    FBTools.FB_TOOLS.shareContent(fbData.get(i).getShare_url(), mActivity, fbData.get(i).getId());
                    isShowLog=true;
                }
            }
        }
        else if (activityType.equals("2"))
        {
            if (fbData.size()!=0) {
                for (int i = 0; i < fbData.size(); i++) {
                    Log.v(TAG, "zaldenia-" + "fb点赞-" + fbData.get(i).toString());
                    FBTools.FB_TOOLS.openLike(mActivity, fbData.get(i).getFb_link(), fbData.get(i).getShare_url(), fbData.get(i).getId());
                    isShowLog=true;
                }
            }
        }
        else if (activityType.equals("3"))
        {
            if (fbData.size()!=0) {
                for (int i = 0; i < fbData.size(); i++) {
                    Log.v(TAG, "zaldenia-" + "fb邀请好友-" + fbData.get(i).toString());
                    FBTools.FB_TOOLS.openInvitableFriends(mActivity, fbData.get(i).getShare_url(), fbData.get(i).getId());
                    isShowLog=true;
                }
            }
        }
        // Clears the request so the next list result, unless invokeMethod sets a type again, only
        // refreshes the status fields.
        activityType = "5";
        Log.v(TAG, "重置activityType-" + activityType );
        Log.v(TAG, "当前showlog状态-" + isShowLog);
    }

    @Override
    public void reslutFBData(List<FBToolsBean> list)
    {
        Log.v(TAG, "zaldenia-" + "fb-reslutFBData-" + list.toString());
        // A null list throws at the log above. Each entry is mapped by type and status, and
        // statuses other than 0, 1 and 2 are ignored.
        fbToolsBeans = list;
        if (fbToolsBeans.size() != 0) {
            for (int i = 0; i < fbToolsBeans.size(); i++) {
                // Status 0 (not done) is only logged. Status 1 posts success under the action's
                // own method name. Status 2 posts award success under "getAward" for any of the
                // three types. For example, a type "3" entry with status 1 posts isFbInviteSuc "1"
                // under "openInvitableFriends".
                if (fbToolsBeans.get(i).getType().equals("1")) {
                    //分享
                    if (fbToolsBeans.get(i).getStatus() == 0) {
                        Log.v(TAG, "zaldenia-" + "fb-reslutFBData-分享未完成");
                    } else if (fbToolsBeans.get(i).getStatus() == 1) {
                        // One list can produce several callbacks, one per entry with status 1 or
                        // 2.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("isFbShareSuc", "1");//调用成功
                            CallbackHandler.compatCallback("zaldenia", TAG, "shareContent", object);
                            Log.v(TAG, "zaldenia-" + "fb-reslutFBData-分享调用成功-未领取");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (fbToolsBeans.get(i).getStatus() == 2) {
                        // Award success uses the same key and value for share, like and invite, so
                        // the game cannot tell from this payload which activity paid out.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("isFbGetAwardSuc", "1");//领取奖励成功
                            CallbackHandler.compatCallback("zaldenia", TAG, "getAward", object);
                            Log.v(TAG, "zaldenia-" + "fb-reslutFBData-分享领取奖励成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (fbToolsBeans.get(i).getType().equals("2")) {
                    //点赞
                    if (fbToolsBeans.get(i).getStatus() == 0) {
                        Log.v(TAG, "zaldenia-" + "fb-reslutFBData-点赞未完成");
                    } else if (fbToolsBeans.get(i).getStatus() == 1) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("isFbLikeSuc", "1");//调用成功
                            CallbackHandler.compatCallback("zaldenia", TAG, "openLike", object);
                            Log.v(TAG, "zaldenia-" + "fb-reslutFBData-点赞调用成功-未领取");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (fbToolsBeans.get(i).getStatus() == 2) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("isFbGetAwardSuc", "1");//领取奖励成功
                            CallbackHandler.compatCallback("zaldenia", TAG, "getAward", object);
                            Log.v(TAG, "zaldenia-" + "fb-reslutFBData-点赞领取奖励成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (fbToolsBeans.get(i).getType().equals("3")) {
                    //邀请
                    if (fbToolsBeans.get(i).getStatus() == 0) {
                        Log.v(TAG, "zaldenia-" + "fb-reslutFBData-邀请未完成");
                    } else if (fbToolsBeans.get(i).getStatus() == 1) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("isFbInviteSuc", "1");//调用成功
                            CallbackHandler.compatCallback("zaldenia", TAG, "openInvitableFriends", object);
                            Log.v(TAG, "zaldenia-" + "fb-reslutFBData-邀请调用成功-未领取");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (fbToolsBeans.get(i).getStatus() == 2) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("isFbGetAwardSuc", "1");//领取奖励成功
                            CallbackHandler.compatCallback("zaldenia", TAG, "getAward", object);
                            Log.v(TAG, "zaldenia-" + "fb-reslutFBData-邀请领取奖励成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    @Override
    public void reslutAwardFail() {
        Log.v(TAG, "zaldenia-fb-reslutAwardFail");
        // Award failure carries no activity id and has the same form for every activity type.
        JSONObject object = new JSONObject();
        try {
            object.put("isFbGetAwardSuc", "0");//领取奖励失败
            CallbackHandler.compatCallback("zaldenia", TAG, "getAward", object);
            Log.v(TAG, "zaldenia-" + "fb-reslutFBData-领取奖励失败");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
