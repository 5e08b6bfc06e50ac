/*
 * Shows each friend's nickname, creation time and score in the shared three-text row; the base
 * class adds the invite row and shifts positions.
 */
package app.sdk.presenter.ui.points;

import android.content.Context;
import android.view.View;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.PointsInviterDetailBean;

import java.util.List;

/**
 * Invited friends: the first row shares the invite code (detail_inviter), then one row per friend.
 */
public class FriendListAdapter extends PointsListAdapter<PointsInviterDetailBean.FriendListBean> {

    public FriendListAdapter(Context context, List<PointsInviterDetailBean.FriendListBean> data) {
        // true turns on the invite row, so adapter position 0 is that row and friend rows start at
        // 1.
        super(context, data, true);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_points_detail;
    }

    @Override
    public void bind(View itemView, int position) {
        // position has already been reduced by one in the base class, so it indexes data directly.
        PointsInviterDetailBean.FriendListBean item = data.get(position);
        setTexts(itemView, item.getNickname(), item.getCreate_time(), item.getScore());
    }
}
