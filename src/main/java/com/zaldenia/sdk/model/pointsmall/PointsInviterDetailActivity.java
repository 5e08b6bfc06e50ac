/*
 * Shows the list of invited friends as a paged list backed by presenter.friendList. The type extra
 * from the starting intent decides whether the first page loads at once, while pull-to-refresh and
 * load-more work in any case. The page field is shared by the loading listener and onSuccueesData,
 * which replaces rows for page 1, appends them for later pages and rolls back a failed page. The
 * invite button shares the invite code through FBUrl, which also receives this activity's results.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.sdk.presenter.ui.points.FriendListAdapter;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PointsInviterDetailBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.fb.FBUrl;

import java.util.HashMap;
import java.util.Map;

public class PointsInviterDetailActivity extends CommonActivity<CommonPresenter> {

    public XRecyclerView recyclerView;
    public FriendListAdapter adapter;
    /**
     * One-based number of the page last requested; load-more raises it, refresh resets it, and a
     * non-200 answer lowers it.
     */
    public int page = 1;
    /**
     * Read from the IntentTool.strType extra, defaulting to 0; it only gates the first automatic
     * request.
     */
    public int type = 0;
    public TextView titleView;

    public FBUrl shareUrl;

    @Override
    public void baseInit() {
        type = getIntent().getIntExtra(IntentTool.strType, 0);
        titleView = findViewById(R.id.point_detail_title);
        titleView.setText(getResources().getString(R.string.friend_list_str));
        setListener(findViewById(R.id.fl_back));
        recyclerView = findViewById(R.id.points_detail_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new FriendListAdapter(this, null);
        adapter.setOnClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener(){

            @Override
            public void onRefresh() {
                // Refresh ignores type, so pulling down loads page 1 even when nothing was fetched
                // at start.
                page = 1;
                recyclerView.setLoadingMoreEnabled(true);
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                presenter.friendList(params);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request so that the answer is matched to this page.
                page++;
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                presenter.friendList(params);
            }
        });
        // The first page is only requested when a list type was passed in
        if (type == 0){
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        presenter.friendList(params);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.fl_back){
            onBackPressed();
        }else if (id == R.id.detail_inviter){
            if (shareUrl == null){
                // Kept after the first invite tap so that onActivityResult can pass share results
                // to it.
                shareUrl = new FBUrl();
            }
            String invite_code = SPGameSdk.GAME_SDK.getTokenLogic().getInviteCode(PointsInviterDetailActivity.this);
            shareUrl.shareContent(invite_code, this, 0);
        }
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
        PointsInviterDetailBean invitedListBean = (PointsInviterDetailBean) obj;
        if (invitedListBean == null) return;
        if (page == 1){
            adapter.setData(invitedListBean.getFriend_list());
        }else {
            adapter.addData(invitedListBean.getFriend_list());
        }
        recyclerView.loadMoreComplete();
        // A page shorter than 19 rows ends paging, so 18 rows turn load-more off while 20 keep it
        // on. A null list changes nothing here.
        if (invitedListBean.getFriend_list() != null && (invitedListBean.getFriend_list().isEmpty() || invitedListBean.getFriend_list().size() < 19)){
            recyclerView.setLoadingMoreEnabled(false);
        }
        // When the adapter holds no rows after this answer, load-more is switched off whatever the
        // page size was.
        if (adapter.getData().isEmpty()) {
            recyclerView.loadMoreComplete();
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareUrl == null){
            return;
        }
        // Results are forwarded only once the invite button has created shareUrl.
        shareUrl.onActivityResult(requestCode, resultCode, data);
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
        // Stops the pull-to-refresh indicator when the loading dialog goes away.
        recyclerView.refreshComplete();
    }
}
