package com.zaldenia.sdk.model.fb;

import java.util.List;

/** Results of the Facebook activities: list, share, like, invite and award. */
public interface IFBReslut {
    void reslutFacebookShareFail();

    void relutFacebookLikeFail();

    void reslutFacebookInviteFail();

    void reslutActivityList(List<ActivityBean> list);

    void reslutFBData(List<FBToolsBean> list);

    void reslutAwardFail();
}
