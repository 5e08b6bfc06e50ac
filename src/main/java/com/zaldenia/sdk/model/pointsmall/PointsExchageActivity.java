/*
 * Lists the points-shop goods and exchanges one unit of a tapped item for the player's current
 * role. presenter.shopInfo fills the list on start and on pull-to-refresh. A buy tap stores its
 * goods item in selectedGoods and sends presenter.exchangeGoods. onSuccueesData dispatches on the
 * method tag, and on a successful exchange it lowers that item's local count and redraws its row,
 * so selectedGoods must still hold the item that was sent. Load-more is left empty.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.sdk.presenter.common.util.ToastUtil;
import app.sdk.presenter.ui.points.PointsExchangeAdapter;
import app.sdk.presenter.ui.points.PointsShopCallbacks;

import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.ShopInfoBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.HashMap;
import java.util.Map;

public class PointsExchageActivity extends CommonActivity<CommonPresenter> implements PointsShopCallbacks.ExchangeCallback {

    public XRecyclerView recyclerView;
    public PointsExchangeAdapter adapter;
    /**
     * Goods item of the most recent buy tap; the exchangeGoods answer updates this item, not the
     * one whose row the answer came from.
     */
    public ShopInfoBean.GoodsListBean selectedGoods;

    @Override
    public void baseInit() {
        setListener(findViewById(R.id.fl_back));
        recyclerView = findViewById(R.id.pointsmall_list);
        recyclerView.setPullRefreshEnabled(true);
        adapter = new PointsExchangeAdapter(this, null);
        adapter.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        Map<String, Object> params = new HashMap<>();
        // The goods list is fetched with no parameters, once here and again on every refresh.
        presenter.shopInfo(params);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener(){

            @Override
            public void onRefresh() {
                Map<String, Object> info = new HashMap<>();
                // Refresh also calls getInfo; it has no case in onSuccueesData here, so only the
                // superclass handles its answer.
                presenter.getInfo(info);
                Map<String, Object> params = new HashMap<>();
                presenter.shopInfo(params);
            }

            @Override
            public void onLoadMore() {
                //默认不滑动加载更多
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.fl_back){
            onBackPressed();
        } else if (id == R.id.shop_buy){
            // Each buy button carries its goods item as the view tag; a button without one does
            // nothing.
            selectedGoods = (ShopInfoBean.GoodsListBean) view.getTag();
            if (selectedGoods == null){
                return;
            }
            // Only an item with gift_num 0 and show_num 1 is stopped here as sold out; with any
            // other show_num, a zero count still goes to the server.
            if (selectedGoods.getGift_num() == 0 && selectedGoods.getShow_num() == 1){
                ToastUtil.show(PointsExchageActivity.this, CodeType.COMMON_TYPE.getCodeType(CodeType.GOODS_SOLD_OUT.code));
                return;
            }
            // A selected role is required because its role_id and server_id go into the request.
            if (SPGameSdk.GAME_SDK.getRoleBean() == null){
                ToastUtil.show(this, R.string.showtip_exchangegoods_tip);
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("gift_id", selectedGoods.getGift_id());
            // The quantity is fixed at "1", matching the decrement by one on success.
            params.put("num", "1");
            params.put("role_id", SPGameSdk.GAME_SDK.getRoleBean().getRole_id());
            params.put("server_id", SPGameSdk.GAME_SDK.getRoleBean().getServer_id());
            presenter.exchangeGoods(params);
        }
    }

    @Override
    public void onSuccueesData(int code, String msg, Object obj, String methodTag) {
        super.onSuccueesData(code, msg, obj, methodTag);
        // Responses are dispatched by methodTag, and other tags are ignored. The shopInfo branch
        // fills the list only from a 200 answer with a body.
        switch (methodTag){
            case "shopInfo":
                ShopInfoBean shopInfoBean  = (ShopInfoBean) obj;
                // The list is filled only by a 200 answer with a body; any other answer leaves the
                // current rows in place.
                if (code == 200 && shopInfoBean != null) adapter.setData(shopInfoBean.getGoods_list());
                break;
            case "exchangeGoods":
                if (code == 200){
                    JsonObject data = (JsonObject) obj;
                    if (data != null){
                        // Local stock drops by one without a reload, for example gift_num 3
                        // becomes 2. This happens only when the answer carries a JsonObject body,
                        // while the success toast shows in either case.
                        selectedGoods.setGift_num(selectedGoods.getGift_num()-1);
                        adapter.updateItem(selectedGoods);
                    }
                    ToastUtil.show(this, getResources().getString(R.string.exchange_success));
                }else{
                    // A failed exchange shows the message CodeType maps to the returned code.
                    ToastUtil.show(this, CodeType.COMMON_TYPE.getCodeType(code));
                }
                break;
        }
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.points_webmain_exg;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void subscribeEvent(Object object) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onExchange(){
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
        // Ends the pull-to-refresh indicator when the dialog is dismissed, even if no completion
        // callback follows.
        recyclerView.refreshComplete();
    }
}
