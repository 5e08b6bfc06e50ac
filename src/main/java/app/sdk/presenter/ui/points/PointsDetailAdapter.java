/*
 * Shows each score entry's content, creation time and score in the shared three-text row; the base
 * class adds the invite row and shifts positions.
 */
package app.sdk.presenter.ui.points;

import android.content.Context;
import android.view.View;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.PointsDetailBean;

import java.util.List;

/**
 * Points history: the first row shares the invite code (detail_inviter), then one row per entry.
 */
public class PointsDetailAdapter extends PointsListAdapter<PointsDetailBean.ScoreListBean> {

    public PointsDetailAdapter(Context context, List<PointsDetailBean.ScoreListBean> data) {
        // true turns on the invite row, so entries start at adapter position 1.
        super(context, data, true);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_points_detail;
    }

    @Override
    public void bind(View itemView, int position) {
        // position has already been reduced by one in the base class, so it indexes data directly.
        PointsDetailBean.ScoreListBean item = data.get(position);
        setTexts(itemView, item.getContent(), item.getCreate_time(), item.getScore());
    }
}
