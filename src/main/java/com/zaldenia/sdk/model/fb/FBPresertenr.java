/*
 * Sends the activity requests for the Facebook features: the activity list, share, like, invite
 * count and award claim. It also works out each activity's display status from local and server
 * state. Every request map carries the player's uuid, login and access tokens from the SDK token
 * logic, plus the role id and a millisecond timestamp. The map goes through
 * RequestParamsBuilder.buildParams into one ActivityApi call. The call is then handed to
 * commonIViewReslut with a tag, which the view switches on when the answer arrives. Invited
 * recipient ids are kept per role in SharedPreferences, and the size of that set is the invite
 * count that is reported and used for progress.
 */
package com.zaldenia.sdk.model.fb;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.sdk.core.api.ActivityApi;
import app.network.RequestParamsBuilder;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FBPresertenr extends CommonIViewPersenter {
    public ActivityApi activityApi;
    /**
     * SharedPreferences file holding one string set per role id, each set being the recipient ids
     * collected from successful game request dialogs.
     */
    public String file_inviteAward="file_inviteaward";
    public FBPresertenr(IView iView) {
        super(iView);
        // The API is built once per presenter against the configured server URL, and every request
        // method below shares it.
        activityApi= HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(),ActivityApi.class);

    }


//    获取可以玩家可以参加的活动列表

    public void getActivityList(RoleBean roleBean){
        // Only a null role aborts. An empty role_id or type is just logged, and the request is
        // still sent with those empty values.
        if (roleBean==null){
            Log.e("fbtool","rolebean为空");
            return;
        }
        if (TextUtils.isEmpty(roleBean.getRole_id())){
            Log.e("fbtool","role_id为空");
        }
        if (TextUtils.isEmpty(roleBean.getType())){
            Log.e("fbtool","type为空");
        }
        Map<String,Object> map=new HashMap<>();
        map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("role_id",roleBean.getRole_id());
        map.put("type",roleBean.getType());
        map.put("login_token",SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token",SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        map.put("time",System.currentTimeMillis());


        // The tag "activityList" is the switch case in FBTools.onSuccueesData that caches and
        // reformats the returned list.
        commonIViewReslut(activityApi.getActivityList(RequestParamsBuilder.buildParams(map)),"activityList");
    }
    //    分享接口
    public  void userShare(RoleBean roleBean){
        if (roleBean==null){
            Log.e("fbtool","rolebean为空");
            return;
        }
        if (TextUtils.isEmpty(roleBean.getRole_id())){
            Log.e("fbtool","role_id为空");
        }
        if (TextUtils.isEmpty(roleBean.getActivity_id())){
            Log.e("fbtool","activity_id为空");
        }
        Map<String,Object> map=new HashMap<>();
        map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("role_id",roleBean.getRole_id());
        map.put("activity_id",roleBean.getActivity_id());
        map.put("login_token",SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token",SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time",System.currentTimeMillis());

        // The answer comes back to the view under the tag "Share".
        commonIViewReslut(activityApi.userShare(RequestParamsBuilder.buildParams(map)),"Share");
    }
//    点赞接口
    public  void userLikes(RoleBean roleBean){
        if (roleBean==null){
            Log.e("fbtool","rolebean为空");
            return;
        }
        if (TextUtils.isEmpty(roleBean.getRole_id())){
            Log.e("fbtool","role_id为空");
        }
        if (TextUtils.isEmpty(roleBean.getActivity_id())){
            Log.e("fbtool","activity_id为空");
        }
        Map<String,Object> map=new HashMap<>();
        map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("role_id",roleBean.getRole_id());
        map.put("activity_id",roleBean.getActivity_id());
        map.put("login_token",SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token",SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time",System.currentTimeMillis());


        // The answer comes back to the view under the tag "Likes".
        commonIViewReslut(activityApi.userLikes(RequestParamsBuilder.buildParams(map)),"Likes");
    }


    //    邀请活动---通知服务器邀请好友数量
    public  void invite(RoleBean roleBean,int invite_num){
        if (roleBean==null){
            Log.e("fbtool","rolebean为空");
            return;
        }
        if (TextUtils.isEmpty(roleBean.getRole_id())){
            Log.e("fbtool","role_id为空");
        }
        if (TextUtils.isEmpty(roleBean.getActivity_id())){
            Log.e("fbtool","activity_id为空");
        }
        Map<String,Object> map=new HashMap<>();
        map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("role_id",roleBean.getRole_id());
        // This request carries the invite count (the stored recipient set size when called from
        // saveInviteAwardData) and no activity_id entry.
        map.put("invite_num",invite_num);
        map.put("login_token",SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token",SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        map.put("time",System.currentTimeMillis());




        // The answer comes back under "INVITE", where the server's invite_num drives the progress
        // update.
        commonIViewReslut(activityApi.invite(RequestParamsBuilder.buildParams(map)),"INVITE");
    }
//      获取成功领奖后的可领奖活动
    public List<ActivityBean> getAwardList(List<ActivityBean>  activityBeanList, int invite_num, Context context, RoleBean roleBean, int awardId){
        // The beans are changed in place and the same list is returned. A null list comes back as
        // null untouched, and roleBean is only read when invite_num is 0.
        if (activityBeanList!=null) {
        if (invite_num==0){
            // A count of 0 means "use the local count". For example, a stored set {a,b,c} gives 3.
            invite_num=getInviteCount(context,roleBean.getRole_id());

        }
            // Statuses set here: 2 when finish is "1", or when the bean just had its award
            // claimed; 1 when state is "1" but not yet claimed, or the target has been reached; 0
            // when not done.
            for (ActivityBean activityBean : activityBeanList) {
                if (TextUtils.equals("1", activityBean.getFinish())) {
                    activityBean.setStatus(2);
                    continue;
                }
                if (TextUtils.equals("1", activityBean.getState())) {
//                    已完成，未点领取

//                关注，分享，邀请
                    if (awardId==activityBean.getId()) {
                        // A matching awardId on a completed activity marks it claimed. With
                        // awardId 0 nothing matches unless a bean has id 0.
                        activityBean.setFinish("1");
                    activityBean.setStatus(2);
                        continue;
                }else{
                    activityBean.setStatus(1);
                }
            }else if(TextUtils.equals("0", activityBean.getState())){
                    // A matching id on an unfinished activity promotes it straight to completed
                    // and claimable.
                    if (awardId==activityBean.getId()){
                        activityBean.setStatus(1);
                        activityBean.setState("1");
                        continue;
                    }
                    // Types "1" and "2" have no local progress, so they stay at 0 until the server
                    // reports state "1".
                    if (TextUtils.equals("1", activityBean.getType()) || TextUtils.equals("2", activityBean.getType())) {
//                    未完成
                        activityBean.setStatus(0);
//                邀请 invite_num/target  未完成+进度
                }else if(TextUtils.equals("3", activityBean.getType())){
                    // Invite activity. With target "5" and invite_num 3, 5-3=2>0 gives status 0
                    // and "3/5". With invite_num 6 the result is status 1 and "5/5", so the shown
                    // count never exceeds the target.
                    int target=Integer.valueOf(activityBean.getTarget());
                    if (target-invite_num<=0){
                        activityBean.setStatus(1);
                        activityBean.setState("1");
                        activityBean.setInvitedStr(target+"/"+target);
                    }else{
                        activityBean.setStatus(0);
                        activityBean.setState("0");
                        activityBean.setInvitedStr(invite_num+"/"+target);
                    }

                }

            }
            }

        }

        return activityBeanList;
    }
//    增加掉因为邀请朋友成功增加的进度
    public void  saveInviteAwardData(Context context, List<String> ids, RoleBean roleBean){
        SharedPreferences share=context.getSharedPreferences(file_inviteAward, Context.MODE_PRIVATE);
        // pre is a new set, so the set returned by getStringSet, which Android says must not be
        // modified, is left as it is.
        Set<String> pre=new HashSet<>(ids);
        Set<String> old=share.getStringSet(roleBean.getRole_id(),new HashSet<String>());

        // The union counts repeat recipients once. Stored {a,b} plus new [b,c] gives {a,b,c}, and
        // invite then sends 3.
        pre.addAll(old);
        share.edit().putStringSet(roleBean.getRole_id(),pre).apply();
        invite(roleBean,pre.size());
    }

    /**
     * Returns 0 when the role has no stored set yet.
     */
    public int  getInviteCount(Context context,String roleId){
        SharedPreferences share=context.getSharedPreferences(file_inviteAward, Context.MODE_PRIVATE);
        Set<String> old=share.getStringSet(roleId,new HashSet<String>());
        return old.size();
    }
/**
 * 领取奖励
 */
public void getAward(RoleBean roleBean, String tag){
    // Claim request. Null role aborts, and empty fields are only logged. The caller's tag picks
    // the response case; FBTools passes "GETAWARD".
    if (roleBean==null){
        Log.e("fbtool","rolebean为空");
        return;
    }
    if (TextUtils.isEmpty(roleBean.getRole_id())){
        Log.e("fbtool","role_id为空");
    }
    if (TextUtils.isEmpty(roleBean.getType())){
        Log.e("fbtool","type为空");
    }
    if (TextUtils.isEmpty(roleBean.getRole_name())){
        Log.e("fbtool","role_name为空");
    }
    if (TextUtils.isEmpty(roleBean.getActivity_id())){
        Log.e("fbtool","activity_id为空");
    }
    Map<String,Object> map=new HashMap<>();
    map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    map.put("role_id",roleBean.getRole_id());
    map.put("activity_id",roleBean.getActivity_id());
    map.put("server_id",roleBean.getServer_id());
    map.put("platform","2");

    map.put("login_token",SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
    map.put("access_token",SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));



    map.put("time",System.currentTimeMillis());

    commonIViewReslut(activityApi.getAward(RequestParamsBuilder.buildParams(map)),tag);
}


}
