/*
 * Plain holder with public fields as well as getters and setters, so it can be filled either way.
 * Every value, amount included, is text, and nothing is parsed or checked here.
 */
package com.zaldenia.sdk.bean;

/**
 * The game's order to pay: goods, amount and the role that buys.
 */
public class PurchasingParam {

    /**
     * Kept as text; no number format or range is enforced by this class.
     */
    public String amount;
    public String game_order_id;
    /**
     * The role fields carry a game_ prefix, while RoleInfo uses role_ for the same kind of data.
     */
    public String game_role_id;
    public String game_role_name;
    public String game_role_level;
    public String goods_id;
    public String goods_name;
    /**
     * Same names as RoleInfo's server fields.
     */
    public String server_id;
    public String server_name;
    /**
     * Extra free text carried with the order; this class does not read it.
     */
    public String extension;

    /**
     * Each getter and setter only reads or writes its public field, with no checks.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGame_order_id() {
        return game_order_id;
    }

    public void setGame_order_id(String game_order_id) {
        this.game_order_id = game_order_id;
    }

    public String getGame_role_id() {
        return game_role_id;
    }

    public void setGame_role_id(String game_role_id) {
        this.game_role_id = game_role_id;
    }

    public String getGame_role_name() {
        return game_role_name;
    }

    public void setGame_role_name(String game_role_name) {
        this.game_role_name = game_role_name;
    }

    public String getGame_role_level() {
        return game_role_level;
    }

    public void setGame_role_level(String game_role_level) {
        this.game_role_level = game_role_level;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
