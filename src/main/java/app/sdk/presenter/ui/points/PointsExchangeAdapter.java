package app.sdk.presenter.ui.points;

import android.content.Context;
import android.view.View;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.ShopInfoBean;

import java.util.List;

/**
 * Shop goods, one row each; the buy button (shop_buy) carries its goods item as its tag.
 */
public class PointsExchangeAdapter extends PointsListAdapter<ShopInfoBean.GoodsListBean> {

    public PointsExchangeAdapter(Context context, List<ShopInfoBean.GoodsListBean> data) {
        super(context, data);
    }

    /** Redraws the row that holds this item. */
    public void updateItem(ShopInfoBean.GoodsListBean item) {
        notifyItemChanged(data.indexOf(item));
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_points_exchange;
    }

    @Override
    public void bind(View itemView, int position) {
        ShopInfoBean.GoodsListBean item = data.get(position);
        setTexts(itemView, item.getGift_name(), context.getString(R.string.goods_stock, item.getGift_num()), item.getScore());
        View buy = itemView.findViewById(R.id.shop_buy);
        buy.setTag(item);
        buy.setOnClickListener(onClickListener);
    }
}
