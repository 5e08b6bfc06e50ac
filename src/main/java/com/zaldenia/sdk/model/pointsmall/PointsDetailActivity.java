/*
 * Shows the user's points records as a paged list. The first page is requested on start,
 * pull-to-refresh restarts at page 1, and load-more asks for the next page; every request goes
 * through presenter.scoreList. The page field is shared by the loading listener and
 * onSuccueesData, which uses it to decide whether to replace or append rows and to roll back a
 * failed page. The invite button shares the invite code through FBUrl, which then also receives
 * this activity's results.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.sdk.presenter.ui.points.PointsDetailAdapter;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PointsDetailBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.fb.FBUrl;

import java.util.HashMap;
import java.util.Map;

public class PointsDetailActivity extends CommonActivity<CommonPresenter> {

    public TextView titleView;
    public XRecyclerView recyclerView;
    public PointsDetailAdapter adapter;
    /**
     * One-based number of the page last requested; raised by load-more, reset by refresh, lowered
     * again after a non-200 answer.
     */
    public int page = 1;

    public FBUrl shareUrl;

    @Override
    public void baseInit() {
        setListener(findViewById(R.id.fl_back));
        titleView = findViewById(R.id.point_detail_title);
        titleView.setText(getResources().getString(R.string.points_details));
        recyclerView = findViewById(R.id.points_detail_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new PointsDetailAdapter(this, null);
        adapter.setOnClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener(){

            @Override
            public void onRefresh() {
                page = 1;
                // Re-enabled here because a short page may have switched load-more off earlier.
                recyclerView.setLoadingMoreEnabled(true);
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                presenter.scoreList(params);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request so that onSuccueesData sees the number of the page
                // being answered.
                page++;
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                presenter.scoreList(params);
            }
        });

        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        presenter.scoreList(params);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.fl_back){
            onBackPressed();
        }  else if (id == R.id.detail_inviter){
            // Created on the first invite tap and kept, so that onActivityResult can hand share
            // results to the same instance.
            if (shareUrl == null){
                shareUrl = new FBUrl();
            }
            String invite_code = SPGameSdk.GAME_SDK.getTokenLogic().getInviteCode(PointsDetailActivity.this);
            shareUrl.shareContent(invite_code, this, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareUrl == null){
            return;
        }
        shareUrl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccueesData(int code, String msg, Object obj, String methodTag) {
        super.onSuccueesData(code, msg, obj, methodTag);
        if (code != 200){
            // The refused page is asked for again by the next load-more.
            if (page > 1) page--;
            recyclerView.loadMoreComplete();
            return;
        }
        PointsDetailBean scoreListBean = (PointsDetailBean) obj;
        if (scoreListBean == null) return;
        if (page == 1){
            adapter.setData(scoreListBean.getScore_list());
        }else {
            adapter.addData(scoreListBean.getScore_list());
        }
        recyclerView.loadMoreComplete();
        // A page of fewer than 19 rows ends paging: 20 rows keep load-more on, while 18 or 0 turn
        // it off. A null list leaves load-more unchanged.
        if (scoreListBean.getScore_list() != null && (scoreListBean.getScore_list().isEmpty() || scoreListBean.getScore_list().size() < 19)){
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.points_detail_activity;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void subscribeEvent(Object object) {
    }

    @Override
    public void onCompleted(String method) {
        super.onCompleted(method);
        // The null check covers calls that arrive before baseInit has found the list view.
        if (recyclerView == null){
            return;
        }
        recyclerView.refreshComplete();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (recyclerView == null){
            return;
        }
        // Stops the pull-to-refresh indicator when the dialog closes as well as when the request
        // completes.
        recyclerView.refreshComplete();
    }
}
