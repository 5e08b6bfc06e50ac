package app.sdk.presenter.ui.points;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.PointsInviterDetailBean;

import java.util.List;

/**
 * Invited friends: the first row shares the invite code (detail_inviter), then one row per friend.
 */
public class FriendListAdapter extends PointsListAdapter<PointsInviterDetailBean.FriendListBean> {

    public FriendListAdapter(Context context, List<PointsInviterDetailBean.FriendListBean> data) {
        super(context, data);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return data.size() + 1;
    }

    @Override
    public int getLayoutId(int viewType) {
        return viewType == 0 ? R.layout.item_points_invite : R.layout.item_points_detail;
    }

    @Override
    public void bind(View itemView, int position) {
        if (position == 0) {
            itemView.findViewById(R.id.detail_inviter).setOnClickListener(onClickListener);
            return;
        }
        PointsInviterDetailBean.FriendListBean item = data.get(position - 1);
        ((TextView) itemView.findViewById(R.id.item_title)).setText(String.valueOf(item.getNickname()));
        ((TextView) itemView.findViewById(R.id.item_time)).setText(String.valueOf(item.getCreate_time()));
        ((TextView) itemView.findViewById(R.id.item_value)).setText(String.valueOf(item.getScore()));
    }
}
