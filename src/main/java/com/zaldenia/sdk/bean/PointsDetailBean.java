package com.zaldenia.sdk.bean;

import java.util.List;

/**
 * One page of the player's points history.
 */
public class PointsDetailBean {

    public List<ScoreListBean> score_list;

    public List<ScoreListBean> getScore_list() {
        return score_list;
    }

    /**
     * One points change: what it was for, when, and the points.
     */
    public static class ScoreListBean {

        public String content;
        public String create_time;
        public int score;

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getScore() {
            return score;
        }
    }
}
