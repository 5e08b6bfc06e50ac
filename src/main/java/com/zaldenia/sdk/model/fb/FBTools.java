/*
 * A single enum instance acts as the presenter's view and the bridge to the Facebook SDK. It opens
 * the fan page, share dialog and game request dialog. It turns their outcomes into presenter
 * requests, and turns the tagged server answers into refreshed activity lists for the registered
 * IFBReslut. The state it shares across calls is roleBean, which must be set before any action or
 * list request because those dereference it. It also keeps the cached activityBeanList, the last
 * context, a lazily created CallbackManager and the isLike flag. The host activity must forward
 * onActivityResult for dialog results to arrive, and call onRestart so a pending like is reported.
 */
package com.zaldenia.sdk.model.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.sdk.presenter.common.util.LogUtil;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.ArrayList;
import java.util.List;

public  enum FBTools implements IView {
    FB_TOOLS;

    /**
     * Every outgoing result goes through this callback; each use checks it for null first.
     */
    public IFBReslut ifbReslut;
//    页面返回结果回调
    public void setIfbReslut(IFBReslut ifbReslut) {
        this.ifbReslut = ifbReslut;
    }

    public CallbackManager callbackManager;
    public ShareDialog shareDialog;
    public FBPresertenr fbPresertenr;
    public RoleBean roleBean;
    /**
     * Set by openLike and cleared by onRestart. A like is reported to the server when the user
     * comes back from the page, since no Facebook callback exists for it.
     */
    public boolean isLike=false;

    /**
     * Cached from the last "activityList" answer. Later like, share, invite and award answers
     * recompute statuses on this same list.
     */
    public List<ActivityBean> activityBeanList;
    public Context mContext;


//    获取回跳回来查询信息的Presentre
    public FBPresertenr getFbPresertenr() {
        // Created once with this enum as its view, so all answers return to onSuccueesData.
        if(fbPresertenr==null){
            fbPresertenr=new FBPresertenr(this);
        }

        return fbPresertenr;
    }
//    更新用户基本信息
    public void setRoleBean(RoleBean roleBean) {
        this.roleBean = roleBean;
    }
//    老用户获取信息
    public void setRoleOldBean(RoleBean roleBean) {
        // Fills the role only when none is set yet, whereas setRoleBean always replaces it.
        if (this.roleBean==null){
        this.roleBean = roleBean;}

    }

    public  void openHome(final  Activity context, String homeId, String url){
        try {
            if (!TextUtils.isEmpty(homeId)){
                String scheme = "fb://page/" + homeId;
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
                context.startActivity(webIntent);
            }else {
                // With no page id, the url is the only way to open the page; without it nothing is
                // opened.
                if (TextUtils.isEmpty(url)){
                    LogUtil.log("homeUrl==null");
                    return;
                }
                Intent intent = new Intent(context,FBToolsWebActivity.class);
                intent.putExtra("url",url);
                context.startActivity(intent);
            }
        }catch (Exception e){
            //       fb未安装等打开失败时改用网页打开
            try {
                if (TextUtils.isEmpty(url)){
                    LogUtil.log("homeUrl==null");

                }else {
                    Intent intent = new Intent(context,FBToolsWebActivity.class);
                    intent.putExtra("url",url);
                    context.startActivity(intent);
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }


    /**
     * 开启关注，开启和判断去判断FB是否安装
     * @param context
     */
    public  void openLike(Activity context, String homeId, String homeUrl, int activityId){
        // The activity id is stored on the shared role so that userLikes in onRestart sends it
        // later.
        roleBean.setActivity_id(""+activityId);
        mContext=context;
        isLike=true;
        openHome(context,homeId,homeUrl);

    }


    /**
     * 分享
     * @param url
     * @param context
     */
    public  void shareContent(String url, Activity context, int activityId){
        roleBean.setActivity_id(""+activityId);
        mContext=context;

        // An empty url reports a share failure at once, without showing a dialog.
        if (TextUtils.isEmpty(url)) {
            LogUtil.log("url==null");
            if (ifbReslut != null) {
                ifbReslut.reslutFacebookShareFail();
            }
            return;
        }
         // One CallbackManager serves both the share and game request dialogs. It only delivers
         // results if onActivityResult forwards them.
         if (callbackManager==null) {
             callbackManager = CallbackManager.Factory.create();
         }
        // Each call builds a new dialog with its own callback, which reads roleBean when the
        // result comes back.
        shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Success only reports the share to the server; the UI is updated later in the
                // "Share" case.
                getFbPresertenr().userShare(roleBean);
            }

            @Override
            public void onCancel() {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookShareFail();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookShareFail();
                }
            }
        });
    ShareLinkContent  shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        shareDialog.show(shareLinkContent);
    }


    /**
     * 邀请朋友
     * @param context
     * @param productredirecturl
     * @param activityId
     */
    public  void openInvitableFriends(final Activity context, String productredirecturl, int activityId){
        // Unlike shareContent, an empty url returns without calling any failure callback.
        if (TextUtils.isEmpty(productredirecturl)){
            LogUtil.log("url==null");
            return;
        }
        roleBean.setActivity_id(""+activityId);

            if (callbackManager==null) {
                callbackManager = CallbackManager.Factory.create();
            }
            GameRequestDialog gameRequestDialog = new GameRequestDialog(context);
            gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    // The recipient ids are merged into the stored set, which leads to an invite
                    // request and the "INVITE" answer below.
                    getFbPresertenr().saveInviteAwardData(context,result.getRequestRecipients(),roleBean);

                }

                @Override
                public void onCancel() {
                    if (ifbReslut != null) {
                        ifbReslut.reslutFacebookInviteFail();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (ifbReslut != null) {
                        ifbReslut.reslutFacebookInviteFail();
                    }
                }
            });


        // The url is sent as the request message text.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(productredirecturl)
                .build();
        gameRequestDialog.show(content);


    }
    public  void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results that arrive before any dialog has created the manager are ignored.
        if (callbackManager!=null){
            callbackManager.onActivityResult(requestCode,resultCode,data);
        }
    }
    public  void onRestart(){
        // The flag is cleared first, so a like is reported once per openLike.
        if (isLike){
            isLike=false;
            getFbPresertenr().userLikes(roleBean);
        }
    }
    //    获取网络状态数据
    @Override
    public void noNetwork(String message) {

    }
    //    数据返回成功回调
    @Override
    public void onSuccueesData(int code, String message, Object data, String tag) {
        // Without a callback, every answer is dropped, including "activityList", so
        // activityBeanList is not cached either.
        if(ifbReslut==null){
            return;
        }
        switch (tag){
            case "Likes":
                 if (code==200){
                    JsonObject jsonObject= (JsonObject) data;
                     int state=jsonObject.get("state").getAsInt();
                     // Only state 1 with finish 2 triggers a recompute for that activity id.
                     // Otherwise the cached list is passed on unchanged.
                     if (state==1&&jsonObject.get("finish").getAsInt()==2){
                        int activity_id=jsonObject.get("activity_id").getAsInt();
//                         已经领取过---状态变为已领取
                         activityBeanList=getFbPresertenr().getAwardList(activityBeanList,0,mContext,roleBean,activity_id);
                     }
//                     关注成功
                     onReslutData(activityBeanList);

                }else {
                    if (ifbReslut != null) {
                        ifbReslut.relutFacebookLikeFail();
                    }
                 }
                break;
            case "Share":
                if (code==200){
                JsonObject jsonObject= (JsonObject) data;
                int state=jsonObject.get("state").getAsInt();
                if (state==1&&jsonObject.get("finish").getAsInt()==2){
                    int activity_id=jsonObject.get("activity_id").getAsInt();
//                         已经领取过---状态变为已领取
                    activityBeanList=getFbPresertenr().getAwardList(activityBeanList,0,mContext,roleBean,activity_id);
                }
//                     分享成功
                onReslutData(activityBeanList);
            }else {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookShareFail();
                }
            }
                break;
            case "INVITE":
                if (code==200){
                    JsonObject jsonObject=(JsonObject)data;
                    // An answer without invite_num reports nothing. A num of 0 skips the recompute
                    // but still reports the list.
                    if (jsonObject.has("invite_num")){
                        int num=jsonObject.get("invite_num").getAsInt();
//                         活动进度的更新
                        if (num>0){
                        activityBeanList=getFbPresertenr().getAwardList(activityBeanList,num,mContext,roleBean,0);
                        }
                        onReslutData(activityBeanList);

                    }
                }else {
                    if (ifbReslut != null) {
                        ifbReslut.reslutFacebookInviteFail();
                    }
                }
                break;
            case "activityList":
                // The data is cast without a check, so the presenter must deliver a
                // List<ActivityBean> for this tag.
                activityBeanList= (List<ActivityBean>) data;
                if (activityBeanList!=null) {
                    LogUtil.log(activityBeanList.toString());
                    // Statuses are worked out with the locally stored invite count and no claimed
                    // award.
                    activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, 0);
                    onReslutData(activityBeanList);
                }else{
                    LogUtil.log(String.valueOf(activityBeanList));
                    if (ifbReslut != null) {
                        // A null list gives the list callback an empty list, and reslutFBData is
                        // not called.
                        ifbReslut.reslutActivityList(new ArrayList<ActivityBean>());
                    }
                }
                break;
            case "GETAWARD":
                if (code==200){
                    JsonObject jsonObject=(JsonObject)data;
//                    领取成功后返回的ActivityBean---修改该bean状态，发送通知刷新红点
                activityBeanList=getFbPresertenr().getAwardList(activityBeanList,0,mContext,roleBean,jsonObject.get("activity_id").getAsInt());


                    onReslutData(activityBeanList);
                }else {
                    if (ifbReslut != null) {
                        ifbReslut.reslutAwardFail();
                    }
                }
                break;
        }
    }

    private void onReslutData(List<ActivityBean> reslutData) {
//        返回数据后重新生成数据格式
        if (ifbReslut==null){
            return;
        }
        // A null or empty list sends null to both callbacks.
        if (reslutData==null){
            ifbReslut.reslutActivityList(null);
            ifbReslut.reslutFBData(null);
            return;
        }
        if (reslutData.isEmpty()){
            ifbReslut.reslutActivityList(null);
            ifbReslut.reslutFBData(null);
            return;
        }
        // Each ActivityBean is reduced to id, fb_link as page id, type, computed status and share
        // url.
        List<FBToolsBean> fblist=new ArrayList<>();
        for (ActivityBean activityBean:reslutData) {
            FBToolsBean fbToolsBean=new FBToolsBean();
            fbToolsBean.setId(activityBean.getId());
            fbToolsBean.setPageId(activityBean.getFb_link());
            fbToolsBean.setType(activityBean.getType());
            fbToolsBean.setStatus(activityBean.getStatus());
            fbToolsBean.setUrl(activityBean.getShare_url());
            fblist.add(fbToolsBean);
        }
        // The full list goes out first, then the reduced list.
        ifbReslut.reslutActivityList(reslutData);
        ifbReslut.reslutFBData(fblist);
    }

    //数据返回失败
    @Override
    public void failData(int code, String message, String tag) {

    }

    @Override
    public void dismissDialog() {

    }

    @Override
    public void onCompleted(String tag) {

    }



    public Context getmContext() {
        return mContext;
    }

    /**
     * 获取活动列表
     * @param type
     * @param context
     */
    public void getActivityList(String type, Context context) {
        // The type is written onto the shared role before the request, and the answer arrives
        // under "activityList".
        mContext=context;
        roleBean.setType(type);
        getFbPresertenr().getActivityList(roleBean);
    }

    public void getAward(int id, Context context) {
        mContext=context;

        // The id is stored as a string on the role, and the claim answer is routed to the
        // "GETAWARD" case.
        roleBean.setActivity_id(""+id);
        getFbPresertenr().getAward(roleBean,"GETAWARD");

    }
}
