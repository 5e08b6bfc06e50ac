/*
 * Landscape screen that shows FBTools' shared activity list through a PointsListAdapter. Each row
 * has one button, and the button's action follows the row's status and type. While the screen
 * lives, it puts itself in front of the previous FBTools result listener and passes every result
 * on to that listener. onDestroy puts the previous listener back and clears the SDK's main-result
 * hook. The Facebook dialogs depend on the restart and activity-result callbacks being forwarded
 * to FBTools.
 */
package com.zaldenia.sdk.model.fb;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sdk.presenter.common.util.ActivityStack;
import app.sdk.presenter.ui.points.PointsListAdapter;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.List;

/**
 * Facebook activities (landscape): lists the role's share, like and invite activities and runs
 * the one tapped, or claims its award once it is done. While shown it receives FBTools' results
 * and hands each on to the listener that was registered before.
 */
public class FBMainAcitivty extends CommonActivity<CommonPresenter> implements IFBMainReslut, IFBReslut {

    /**
     * The FBTools listener that was installed before this screen; it is restored on destroy and
     * may be null.
     */
    public IFBReslut previous;
    public PointsListAdapter<ActivityBean> adapter;

    @Override
    public Object getLayoutViewId() {
        return R.layout.fb_activity_list;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void baseInit() {
        setListener(findViewById(R.id.fl_back));
        // Starts on FBTools' shared list, so rows already loaded show at once, before
        // getActivityList answers.
        adapter = new PointsListAdapter<ActivityBean>(this, FBTools.FB_TOOLS.activityBeanList) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_points_exchange;
            }

            @Override
            public void bind(View itemView, int position) {
                ActivityBean bean = data.get(position);
                // Type "1", "2" or "3" picks index 0 to 2, so type "2" shows fb_like.
                int[] names = {R.string.fb_share, R.string.fb_like, R.string.fb_invite};
                ((TextView) itemView.findViewById(R.id.item_title)).setText(names[Integer.parseInt(bean.getType()) - 1]);
                ((TextView) itemView.findViewById(R.id.item_time)).setText(bean.getInvitedStr());
                TextView button = itemView.findViewById(R.id.shop_buy);
                // Status 0 shows fb_go, 1 fb_award and 2 fb_done; the row's status indexes this
                // array directly.
                int[] actions = {R.string.fb_go, R.string.fb_award, R.string.fb_done};
                button.setText(actions[bean.getStatus()]);
                // A claimed award (status 2) leaves the button disabled, so it cannot be tapped
                // again.
                button.setEnabled(bean.getStatus() != 2);
                // onClick recovers the row's bean from this tag.
                button.setTag(bean);
                button.setOnClickListener(onClickListener);
            }
        };
        // The adapter's click listener is this activity, so row buttons reach onClick below.
        adapter.setOnClickListener(this);
        RecyclerView list = findViewById(R.id.fb_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Saves the current listener before replacing it, so results reach both this screen and
        // whoever listened before.
        previous = FBTools.FB_TOOLS.ifbReslut;
        FBTools.FB_TOOLS.setIfbReslut(this);
        SPGameSdk.GAME_SDK.setIfbMainReslut(this);
        // The list is requested only once a role is known; otherwise the screen shows whatever
        // FBTools already holds.
        if (FBTools.FB_TOOLS.roleBean != null) {
            FBTools.FB_TOOLS.getActivityList("0", this);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.fl_back) {
            ActivityStack.getInstance().finishActivity(this);
        } else if (view.getId() == R.id.shop_buy) {
            ActivityBean bean = (ActivityBean) view.getTag();
            // A ready award is claimed whatever the type; otherwise type "1" shares, "2" likes,
            // and any other type invites friends.
            if (bean.getStatus() == 1) {
                FBTools.FB_TOOLS.getAward(bean.getId(), this);
            } else if ("1".equals(bean.getType())) {
                FBTools.FB_TOOLS.shareContent(bean.getShare_url(), this, bean.getId());
            } else if ("2".equals(bean.getType())) {
                FBTools.FB_TOOLS.openLike(this, bean.getFb_link(), bean.getShare_url(), bean.getId());
            } else {
                FBTools.FB_TOOLS.openInvitableFriends(this, bean.getShare_url(), bean.getId());
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Forwarded so FBTools can react when the user returns from a screen it opened.
        FBTools.FB_TOOLS.onRestart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so FBTools can read the results of the Facebook screens started from this
        // activity.
        FBTools.FB_TOOLS.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the swap made in baseInit, restoring the earlier listener even if it was null.
        FBTools.FB_TOOLS.setIfbReslut(previous);
        SPGameSdk.GAME_SDK.setIfbMainReslut(null);
    }

    @Override
    public void reslutActivityList(List<ActivityBean> list) {
        // Refreshes the rows before passing the same list on to the earlier listener.
        adapter.setData(list);
        if (previous != null) previous.reslutActivityList(list);
    }

    @Override
    public void reslutFBData(List<FBToolsBean> list) {
        // This screen does not use this result itself and only passes it on.
        if (previous != null) previous.reslutFBData(list);
    }

    @Override
    public void reslutFacebookShareFail() {
        if (previous != null) previous.reslutFacebookShareFail();
    }

    @Override
    public void relutFacebookLikeFail() {
        if (previous != null) previous.relutFacebookLikeFail();
    }

    @Override
    public void reslutFacebookInviteFail() {
        if (previous != null) previous.reslutFacebookInviteFail();
    }

    @Override
    public void reslutAwardFail() {
        if (previous != null) previous.reslutAwardFail();
    }

    @Override
    public void subscribeEvent(Object object) {
    }
}
