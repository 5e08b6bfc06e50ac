/*
 * Builds request maps for the SDK's server API and hands each call to commonIViewReslut with a tag
 * that tells the view which reply it is. Most requests add login_token, access_token and a
 * millisecond time from the SDK token logic, then go through RequestParamsBuilder. Purchase
 * uploads put the receipt JSON and signature in a second map for buildEncryptedParams. New
 * purchases are saved through the PurchasingLogic helper first, so restorePendingOrders can resend
 * them and startPush can drop one by flow order id. It also resolves a device uid through several
 * fallbacks, gates startup on the init response, sets up AppsFlyer with an uninstall token, and
 * forwards lifecycle calls to the Unity player when one exists.
 */
package app.sdk.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.sdk.presenter.common.billing.OrderInfo;
import app.network.RequestParamsBuilder;
import app.sdk.presenter.common.util.AdIdHelper;
import app.sdk.presenter.common.util.CacheUtil;
import app.sdk.presenter.common.util.DeviceIdUtil;
import app.sdk.presenter.common.util.FileUtil;
import app.sdk.presenter.common.util.LogUtil;
import app.sdk.presenter.common.util.ScreenUtil;
import app.sdk.presenter.common.util.TimeUtil;
import app.sdk.presenter.common.util.store.ApkCacheStore;
import app.sdk.core.logic.purchasing.PurchasingLogic;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.dialog.ForbidDialog;
import com.zaldenia.sdk.model.update.UpdateActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends CommonIViewPersenter, whose commonIViewReslut method every network call in this class
 * goes through.
 */
public class SpGameSdkPresenter extends CommonIViewPersenter {
  /**
   * Preference file and key where saveUid stores the uid and where getUid looks first, so both
   * methods depend on these two values matching.
   */
  public String uidFileName = "uid_file";
  public String uidKeyName = "uid_key";
  /**
   * Created once in the constructor; most request methods return early while it is null, so
   * nothing is sent.
   */
  public SdkApi api;
  /**
   * Keeps pending purchase orders and role info on the device so restorePendingOrders can send
   * them again later.
   */
  public PurchasingLogic pushHelper;

  /**
   * The client is built from HttpConfig's server URL at construction time, so that URL has to be
   * set before the presenter is created.
   */
  public SpGameSdkPresenter(IView mMainView) {
    super(mMainView);
    //初始化 api
    api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), SdkApi.class);
    //初始化其它
    pushHelper  = new PurchasingLogic();
  }

  /**
   * 上传支付订单
   *
   * @param orderInfo
   */
  public void uploadPurchase(final OrderInfo orderInfo, boolean isLocalPush) {
    // When isLocalPush is false, a copy of the order with its receipt is saved before upload so it
    // can be resent; passing true skips that save.
    if (api == null) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    params.put("flow_order_id", orderInfo.getFlowOrderId());
    params.put("sdk_order_id", orderInfo.getSdkOrderId());
    params.put("token", orderInfo.getToken());
    params.put("product_id", orderInfo.getProductId());

    // The copy is taken before the token, time and package fields are added, so the stored entry
    // holds only order fields plus receipt JSON and signature.
    if (!isLocalPush) {
      //将订单数据保存到本地
      Map<String, Object> pushparams = new HashMap<>();
      pushparams.put("flow_order_id", orderInfo.getFlowOrderId());
      pushparams.put("sdk_order_id", orderInfo.getSdkOrderId());
      pushparams.put("token", orderInfo.getToken());
      pushparams.put("product_id", orderInfo.getProductId());
      pushparams.put("mOriginalJson", orderInfo.getOriginalJson());
      pushparams.put("mSignature", orderInfo.getSignature());
      pushHelper.saveOrder(pushparams);
    }

    //登录的凭证
    params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token",
        SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    //当前的时间戳
    params.put("time", System.currentTimeMillis());
    //游戏的包名
    params.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
    //附加参数 mOriginalJson、mSignature
    Map<String, Object> encryptedParams = new HashMap<>();
    // Receipt JSON and signature travel in the second map, which buildEncryptedParams handles
    // apart from the plain params.
    encryptedParams.put("mOriginalJson", orderInfo.getOriginalJson());
    encryptedParams.put("mSignature", orderInfo.getSignature());
    // The flow order id is the result tag, so the view can match each reply to its order.
    commonIViewReslut(api.uploadOrder(RequestParamsBuilder.buildEncryptedParams(params, encryptedParams)), orderInfo.getFlowOrderId());
  }

  /**
   * 上传设备信息到服务器
   */
  public void uploadDeviceInfo(Context mContext, String mActionId) {
    // Gathers OS release, model, screen, SDK and app versions, root flag, advertising id, MAC and
    // resolved uid; no time field is put here because buildTimestampedParams is used instead of
    // buildParams. mActionId comes back as the result tag.
    if (api == null) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    params.put("system_name", android.os.Build.VERSION.RELEASE);
    params.put("model", android.os.Build.MODEL);
    params.put("device", 2);
    params.put("screen", ScreenUtil.getScreenInfo(mContext));
    params.put("sdk_version", ConfigManager.CONFIG_MANAGER.getSdkParam().getVersionName());
    // imsi, idfa, idfv and other are sent as fixed strings and are never read from the device.
    params.put("imsi", "=====");
    params.put("idfa", "=====");
    params.put("idfv", "=====");
    params.put("other", "不填");
    // Root state is coded 1 for rooted and 2 for not rooted.
    params.put("jailbreak_root", ConfigManager.CONFIG_MANAGER.isRoot() ? 1 : 2);
    // Version name and code joined by an underscore, e.g. name 1.2.0 and code 15 give 1.2.0_15.
    params.put("package_version", ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionName() +
        "_"
        + ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionCode());
    params.put("package_name", mContext.getPackageName());
    params.put("gaid",AdIdHelper.getAdvertisingId(mContext));
    params.put("mac", SystemUtil.getAdresseMAC());
    // getUid can return an empty string when none of its sources has a value, and that empty value
    // is sent as is.
    params.put("uid", getUid(mContext));
    commonIViewReslut(api.uploadDeviceInfo(RequestParamsBuilder.buildTimestampedParams(params)), mActionId);
  }

  public void queryPayState() {
    // Asks the server for pay state using the app version and login tokens; the reply is tagged
    // payState.
    if (api == null) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    params.put("package_version", ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionName() + "_"
        + ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionCode());
    params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    commonIViewReslut(api.getPayState(RequestParamsBuilder.buildParams(params)), "payState");
  }

  public void queryLoginHistory() {
    // The application is checked first because the token lookups below dereference it.
    if (SPGameSdk.GAME_SDK.getApplication() == null) {
      return;
    }
    if (api == null) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token",
        SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    commonIViewReslut(api.getLoginHistory(RequestParamsBuilder.buildParams(params)), "loginHistory");
  }

  public void pauseUnity(Context context) {
    // Pauses the Unity player only when one is registered; any exception is swallowed so this
    // lifecycle call never throws.
    try {
      Log.e("onResume","onpuase");
      if(SPGameSdk.GAME_SDK.getmUnityPlayer()!=null){
        Log.e("onResume","onpuaseS");
        SPGameSdk.GAME_SDK.getmUnityPlayer().pause();
      }
    }catch (Exception e){

    }
  }

  public void syncFirebaseToken(Context mContext) {
    // Uploads the FCM token only if a login token exists, a stored FCM token exists, and that
    // token differs from the one recorded as synced for this uuid; any failed check returns
    // without a request.
    if(mContext==null){
      return;
    }
    if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(mContext))) {
      return;
    }
    if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))) {
      return;
    }
    // Example: synced token abc and current token abc returns here, while current token def goes
    // on to upload.
    if (TextUtils.equals(SPGameSdk.GAME_SDK.getTokenLogic().getSyncedFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(),
        SPGameSdk.GAME_SDK.getTokenLogic().getUuid(mContext)),SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))) {
      return;
    }

    Map<String, Object> params = new HashMap<>();
    params.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(mContext));
    params.put("firebase_token", SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token",
        SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    // The reply is tagged FCMToken.
    commonIViewReslut(api.uploadFirebaseToken(RequestParamsBuilder.buildParams(params)), "FCMToken");
  }

  public void logOut(Context context) {
    // Sends only the login tokens and time; the reply is tagged logOutResult.
    if (api == null) {
      return;
    }

    Map<String, Object> params = new HashMap<>();
    params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token",
        SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    commonIViewReslut(api.logOut(RequestParamsBuilder.buildParams(params)), "logOutResult");
  }

  public void resumeUnity(Context context) {
    Log.e("onResume","onResume");
    // Same guard as pauseUnity, but an exception's message is logged before it is dropped.
    try{
      if(SPGameSdk.GAME_SDK.getmUnityPlayer()!=null){
        Log.e("onResume","onResumeS");
        SPGameSdk.GAME_SDK.getmUnityPlayer().resume();
      }
    }catch (Exception e){
      Log.e("onResume","Exception"+e.getMessage());
    }

  }

  public void restorePendingOrders() {
    // Resends stored orders that pass the owner and expiry checks, then uploads any stored role
    // info; a null list stops before role info as well.
    JsonArray mJSONArray = pushHelper.getPendingOrders();
    if (mJSONArray == null) {
      return;
    }
    if (api == null) {
      return;
    }

    for (int i = 0; i < mJSONArray.size(); i++) {
      JsonObject mJsonObject = mJSONArray.get(i).getAsJsonObject();
      // 判断当前的uid 是不是与缓存的uid 一样
      if (mJsonObject.has("uid")){
        // Orders saved under another uuid are skipped and left in storage; entries with no uid
        // field skip both this and the expiry test and are always resent.
        if (!TextUtils.equals(mJsonObject.get("uid").getAsString(),SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))){
          continue;
        }
        String flow_order_id =  mJsonObject.get("flow_order_id").getAsString();
        if (mJsonObject.has("orderTime")){
          long orderTime = mJsonObject.get("orderTime").getAsLong();
          // A missing orderTime, or one of zero or less, never expires; when TimeUtil.isExpired
          // reports an order expired, it is deleted from storage instead of being sent.
          if (orderTime > 0) {
            if(TimeUtil.isExpired(orderTime)){
              //删除本地存储
              pushHelper.removeOrder(flow_order_id);
              continue;
            }
          }

        }
      }

      // A fresh map per order, with tokens and time read again on each pass.
      Map<String, Object> params = new HashMap<>();
      params.put("flow_order_id", mJsonObject.get("flow_order_id").getAsString());
      params.put("sdk_order_id", mJsonObject.get("sdk_order_id").getAsString());
      params.put("token", mJsonObject.get("token").getAsString());
      params.put("product_id", mJsonObject.get("product_id").getAsString());
      //登录的凭证
      params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
      params.put("access_token",
          SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
      //当前的时间戳
      params.put("time", System.currentTimeMillis());
      //游戏的包名
      params.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
      //附加参数 mOriginalJson、mSignature、isLost
      Map<String, Object> encryptedParams = new HashMap<>();
      // Without stored mOriginalJson the encrypted map stays empty and the order goes out with its
      // plain fields only.
      if (mJsonObject.has("mOriginalJson")) {
        encryptedParams.put("mOriginalJson", mJsonObject.get("mOriginalJson").getAsString());
        encryptedParams.put("mSignature", mJsonObject.get("mSignature").getAsString());
        // isLost is set only on this resend path, never by uploadPurchase or uploadGooglePurchase.
        encryptedParams.put("isLost",mJsonObject.get("sdk_order_id").getAsString());

      }
      // Each order is its own request, tagged with its flow order id.
      commonIViewReslut(api.uploadOrder(RequestParamsBuilder.buildEncryptedParams(params, encryptedParams)),
          mJsonObject.get("flow_order_id").getAsString());
    }

    // Role info goes out only after the order loop, through uploadRoleInfo, which adds token
    // fields to this same map.
    Map<String, Object> roleinfo = pushHelper.getPendingRoleInfo();

    if (roleinfo == null) {
      return;
    }
    uploadRoleInfo(roleinfo);
  }

  /**
   * The same uid goes to preferences and to a file under zaldenia/data/<package>/uid. getUid
   * reads that file relative to the root dir, so both paths must stay in step.
   */
  public void saveUid(Context mContext,final String uid) {
    // If CacheUtil has no instance the preference write is skipped, but the file write below still
    // happens.
    if (CacheUtil.getInstance() != null) {
      CacheUtil.getInstance().putString(uidFileName, uidKeyName, uid, mContext);
    }
    //保存本地文件
    FileUtil.writeFile(mContext, uid.getBytes(), "zaldenia/data/" + mContext.getPackageName(), "uid");
    try {
      if (ApkCacheStore.get() == null) {
        return;
      }
      // Saves the current ApkCacheStore value back through save rather than the new uid; a null
      // value skips this and any exception is ignored.
      ApkCacheStore.save(mContext, ApkCacheStore.get().toString());
    } catch (Exception e) {

    }

  }

  /**
   * Same upload as uploadPurchase, but fields come straight from a Play Billing Purchase: order
   * id, the profile id from its account identifiers as sdk order id, purchase token and SKU.
   */
  public void uploadGooglePurchase(Purchase mPurchase, boolean isLocalPush) {
    if (api == null) {
      return;
    }

    Map<String, Object> params = new HashMap<>();
    params.put("flow_order_id", mPurchase.getOrderId());
    params.put("sdk_order_id", mPurchase.getAccountIdentifiers().getObfuscatedProfileId());
    params.put("token", mPurchase.getPurchaseToken());
    params.put("product_id", mPurchase.getSku());

    // Saved before tokens are added, so the stored entry holds only order fields plus receipt.
    if (!isLocalPush) {
      //将订单数据保存到本地
      pushHelper.saveOrderWithReceipt(params, mPurchase.getOriginalJson(), mPurchase.getSignature());
    }
    //登录的凭证
    params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token",
        SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    //当前的时间戳
    params.put("time", System.currentTimeMillis());
    //游戏的包名
    params.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());

    //附加参数 mOriginalJson、mSignature
    Map<String, Object> encryptedParams = new HashMap<>();
    encryptedParams.put("mOriginalJson", mPurchase.getOriginalJson());
    encryptedParams.put("mSignature", mPurchase.getSignature());
    // The Purchase order id is the result tag, matching the flow_order_id sent above.
    commonIViewReslut(api.uploadOrder(RequestParamsBuilder.buildEncryptedParams(params, encryptedParams)), mPurchase.getOrderId());
  }

  /**
   * 上报谷歌支付与角色信息
   */
  public void registerGooglePurchase(Purchase mPurchase) {
    // Needs role info, the API and a non-empty purchase token, otherwise nothing is sent; the role
    // and server ids and names link the purchase to the current character.
    if (SPGameSdk.GAME_SDK.getRoleInfo() == null) {
      return;
    }
    if (api == null) {
      return;
    }

    if (TextUtils.isEmpty(mPurchase.getPurchaseToken())){
      return;
    }
    Map<String, Object> googleRegister = new HashMap<>();
    googleRegister.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
    googleRegister.put("product_id", mPurchase.getSku());
    googleRegister.put("token", mPurchase.getPurchaseToken());
    googleRegister.put("role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
    googleRegister.put("role_name", SPGameSdk.GAME_SDK.getRoleInfo().getRole_name());
    googleRegister.put("server_id", SPGameSdk.GAME_SDK.getRoleInfo().getServer_id());
    googleRegister.put("server_name", SPGameSdk.GAME_SDK.getRoleInfo().getServer_name());
    // 登录需要的参数
    googleRegister.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    googleRegister.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    googleRegister.put("time", System.currentTimeMillis());
    commonIViewReslut(api.googleRegister(RequestParamsBuilder.buildParams(googleRegister)), "googleRegister");
  }

  /**
   * 上报角色信息
   */
  public void uploadRoleInfo(Map<String, Object> googleRegister) {
    // Writes package and token fields into the caller's map itself, so that map is changed. The
    // reply uses the googleRegister tag, the same as registerGooglePurchase.
    if (SPGameSdk.GAME_SDK.getRoleInfo() == null) {
      return;
    }
    if (api == null) {
      return;
    }

    googleRegister.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
    // 登录需要的参数
    googleRegister.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    googleRegister.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    googleRegister.put("time", System.currentTimeMillis());
    commonIViewReslut(api.googleRegister(RequestParamsBuilder.buildParams(googleRegister)), "googleRegister");
  }

  public void stopPush() {
    // Does nothing if no helper was created; otherwise it tells the helper to stop.
    if (pushHelper == null) {
      return;
    }
    pushHelper.stop();
  }

  public void startPush(String mFlow_order_id) {
    // Removes the stored order with this flow order id, so restorePendingOrders will no longer
    // resend it.
    if (pushHelper == null) {
      return;
    }
    pushHelper.removeOrder(mFlow_order_id);
  }

  public void prepareParams(Context context, Map<String, Object> params) {
    // The field is read once into a local, so the null check and the call use the same reference;
    // tokens and time are added to the caller's map before role info is reported.
    SdkApi currentApi = api;
    if (currentApi == null) {
      return;
    }
    params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    commonIViewReslut(currentApi.reportRoleInfo(RequestParamsBuilder.buildParams(params)), "reportRoleInfoResult");
  }

  /**
   * 上传绑定码
   *
   * @param mContext
   * @param bindCode
   */
  public void uploadBindCode(Context mContext, String bindCode) {
    // Sends the bind code with the user's uuid and login tokens; the reply is tagged bindCode.
    if (api == null) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    params.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(mContext));
    params.put("code", bindCode);
    params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token",
        SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    commonIViewReslut(api.bindCode(RequestParamsBuilder.buildParams(params)), "bindCode");
  }


  /**
   * Sources are tried in order: preference value, uid file under the root dir, device id,
   * ApkCacheStore value, then MAC address. The first non-empty one is returned, otherwise an empty
   * string.
   */
  public String getUid(Context context) {
    String mUid = CacheUtil.getInstance().getString(uidFileName, uidKeyName, context);
    if (!TextUtils.isEmpty(mUid)) {
      return mUid;
    }
    // 读取本地文件
    if (FileUtil.getRootDir() != null) {
      // The path must match the directory and name saveUid passes to FileUtil.writeFile.
      byte[] mBytes =
          FileUtil.readFile(context, FileUtil.getRootDir() + File.separator + "zaldenia/data/" + context.getPackageName() + "/uid");
      if (mBytes != null) {
        // Decoded with the platform default charset, the same one saveUid used to encode it.
        return new String(mBytes);
      }
    }

    if (!TextUtils.isEmpty(DeviceIdUtil.getDeviceId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))) {
      return DeviceIdUtil.getDeviceId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
    }

    try {
      if (ApkCacheStore.get() != null) {
        if (!TextUtils.isEmpty(ApkCacheStore.get().toString())) {
          return ApkCacheStore.get().toString();
        }
      }
    } catch (Exception e) {
    }
    if (!TextUtils.isEmpty(SystemUtil.getAdresseMAC())) {
      // A MAC equal to 02:00:00:00:00:00 is not used, so the method falls through to the empty
      // string.
      if (!TextUtils.equals(SystemUtil.getAdresseMAC(),"02:00:00:00:00:00")){
        return SystemUtil.getAdresseMAC();
      }
    }
    return "";
  }

  /**
   *
   * @Description 应用初始化检查，禁封检查、强更检查
   */
  public boolean handleInitResult(Context mContext, final InitBean mInitBean) {
    // Returns true to continue startup and false once a ban dialog or forced update screen has
    // been opened instead; a null bean continues.
    if (null == mInitBean) {
      return true;
    }
    LogUtil.log("notice" + mInitBean.getNotice_content());
    // Fast path, e.g. status 1, force_update 0 and an empty notice URL returns true here.
    if ((mInitBean.getStatus() == 1 && mInitBean.getForce_update() != 1) && TextUtils.isEmpty(mInitBean.getNotice_url())) {
      return true;
    }
    // Ban is checked before forced update, so status 2 with force_update 1 still shows
    // ForbidDialog.
    if (mInitBean.getStatus() == 2) {

      IntentTool.setIntent(mContext, ForbidDialog.class);
      return false;
    } else if (mInitBean.getForce_update() == 1) {
      // The update screen gets the force flag and the download link from the init response.
      Bundle mBundle = new Bundle();
      mBundle.putInt("force_update", mInitBean.getForce_update());//强制更新
      mBundle.putString("download_link", mInitBean.getDownload_link());//更新地址
      IntentTool.setBundleIntent(mContext, UpdateActivity.class, mBundle);
      return false;
    } else {
      return true;
    }
  }

  public void initAppsFlyer(final String mDevKey, final String mUid, final String isOpen) {
    LogUtil.log("initAppsFlyer");


    // Custom device id, Android id, customer user id and debug flag are all set before init and
    // start are called.
    if (!TextUtils.isEmpty(mUid)){
      HashMap<String, Object> customData = new HashMap<>();
      customData.put("custom_deviceID", mUid);
      AppsFlyerLib.getInstance().setAdditionalData(customData);
    }


    if (!TextUtils.isEmpty(ConfigManager.CONFIG_MANAGER.getApkInfo().getAndroidId())){
      AppsFlyerLib.getInstance().setAndroidIdData(ConfigManager.CONFIG_MANAGER.getApkInfo().getAndroidId());
    }

    //CustomerUserID
    AppsFlyerLib.getInstance().setCustomerUserId(mUid);


    // Only the exact string 1 turns debug logging on; null or any other value turns it off.
    boolean isOpenFlay = TextUtils.equals("1",isOpen) ? true : false;
    //客户端设置Appsflyer debug模式开关
    AppsFlyerLib.getInstance().setDebugLog(isOpenFlay);


    // The conversion listener only logs results; nothing is stored or passed on.
    AppsFlyerLib.getInstance().init(mDevKey, new AppsFlyerConversionListener() {
      @Override public void onConversionDataSuccess(Map<String, Object> map) {
        LogUtil.log("onConversionDataSuccess="+ map.toString());

      }
      @Override public void onConversionDataFail(String error) {
        LogUtil.log("onConversionDataFail="+ error);
      }
      @Override public void onAppOpenAttribution(Map<String, String> map) {
        LogUtil.log("onAppOpenAttribution="+map.toString());

      }
      @Override public void onAttributionFailure(String error) {
      }
    }, SPGameSdk.GAME_SDK.getApplication().getApplicationContext());


    AppsFlyerLib.getInstance().start(SPGameSdk.GAME_SDK.getApplication(), mDevKey);

    AppsFlyerLib.getInstance().logSession(SPGameSdk.GAME_SDK.getApplication());

    // The sdk_install event is logged on every call of this method.
    AppsFlyerLib.getInstance().logEvent(
        SPGameSdk.GAME_SDK.getApplication().getApplicationContext(),
        "sdk_install",
        null
    );

    // The uninstall token is taken from the stored FCM token, then from the xg.otherpush.xml
    // preference, then from a fresh FirebaseMessaging fetch; the first one found ends the method.
    if (SPGameSdk.GAME_SDK.getTokenLogic() == null) {
      return;
    }

    if (!TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))) {
      AppsFlyerLib.getInstance().updateServerUninstallToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(),
          SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
      return;
    }

    SharedPreferences mMessagermation = SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getSharedPreferences("xg.otherpush.xml", 0);
    // The preference key is a fixed prefix, a comma and the package name.
    String XG_V2_OC_APP_TOKEN = "XG_V2_FCM_APP_TOKEN,"+SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName();
    String oc_token = mMessagermation.getString(XG_V2_OC_APP_TOKEN,"");

    if (!TextUtils.isEmpty(oc_token)) {
      AppsFlyerLib.getInstance().updateServerUninstallToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(),oc_token);
      return;
    }

    // Asynchronous fetch; a token that comes back is also saved, so the next call takes the first
    // branch.
    FirebaseMessaging.getInstance().getToken()
        .addOnCompleteListener(task -> {
          if (null == task) {
            return;
          }
          if (!task.isSuccessful()) {
            return;
          }
          String token = task.getResult();
          if (!TextUtils.isEmpty(token)) {
            // Rechecked inside the callback because it runs later, after this method has returned.
            if (SPGameSdk.GAME_SDK.getApplication() == null) {
              return;
            }
            AppsFlyerLib.getInstance().updateServerUninstallToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), token);
            SPGameSdk.GAME_SDK.getTokenLogic().saveFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(),token);
          }
        });
  }

  public void onWindowFocusChanged(boolean isHasFocus) {
    // Calls the Unity player's focus handler only when a player is registered; exceptions are
    // swallowed.
    try {
      Log.e("onResume","onWindowChage");
      if(SPGameSdk.GAME_SDK.getmUnityPlayer()!=null){
        Log.e("onResume","onWindowChage");
        SPGameSdk.GAME_SDK.getmUnityPlayer().windowFocusChanged(true);
      }
    }catch (Exception e){

    }
  }

  public void onActivityReady(Context context) {

  }

}
