/*
 * List of shop gifts filled by Gson. goods_list stays null when the reply has no goods_list field.
 */
package com.zaldenia.sdk.bean;

import java.util.List;

/**
 * The points shop's goods.
 */
public class ShopInfoBean {

    public List<GoodsListBean> goods_list;

    public List<GoodsListBean> getGoods_list() {
        return goods_list;
    }

    /**
     * A gift: its id, name, stock (gift_num), show_num and price in points.
     */
    public static class GoodsListBean {

        /**
         * Gson fills these by exact name. A number missing from the reply leaves the int at 0.
         */
        public int gift_id;
        public String gift_name;
        public int gift_num;
        public int show_num;
        public int score;

        public int getGift_id() {
            return gift_id;
        }

        public String getGift_name() {
            return gift_name;
        }

        public int getGift_num() {
            return gift_num;
        }

        /**
         * Only gift_num has a setter, so stock is the one value that can be changed through a
         * method after loading.
         */
        public void setGift_num(int gift_num) {
            this.gift_num = gift_num;
        }

        public int getShow_num() {
            return show_num;
        }

        public int getScore() {
            return score;
        }
    }
}
