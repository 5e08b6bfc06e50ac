package com.zaldenia.sdk.bean;

import java.util.List;

/**
 * One page of the friends the player invited.
 */
public class PointsInviterDetailBean {

    public List<FriendListBean> friend_list;

    public List<FriendListBean> getFriend_list() {
        return friend_list;
    }

    /**
     * An invited friend, when they joined, and the points they brought.
     */
    public static class FriendListBean {

        public String nickname;
        public String create_time;
        public int score;

        public String getNickname() {
            return nickname;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getScore() {
            return score;
        }
    }
}
