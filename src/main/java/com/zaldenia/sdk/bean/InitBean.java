/*
 * Holds a set of values as public fields, each with a plain getter and setter that read or assign
 * it with no checks, so callers may use either route. The object is Serializable, and so is its
 * nested LoginWayBean, held in login_way, so the whole object graph can be written out and
 * restored together. Every int field starts at 0 and every reference at null, except fb_open,
 * which starts at 1. Nothing here validates a value or ties one field to another, so any meaning
 * of the values comes from the code that fills and reads them.
 */
package com.zaldenia.sdk.bean;

import java.io.Serializable;

public class InitBean implements Serializable {

    /**
     * Java serialization checks this value when reading a stored InitBean, so changing it makes
     * earlier serialized copies fail to load with InvalidClassException, while keeping it lets
     * streams with added or missing fields still load.
     */
    public static final long serialVersionUID = -323124163162950972L;

    /**
     * Default serialization records fields by these exact names, so renaming one means an older
     * stream's value for it is dropped and the renamed field gets its default.
     */
    public String uid;

    public String access_token;

    public int force_update;

    public String download_link;

    public String log_on;

    public String defray_key;

    public String game_version;

    public String notice;

    public String notice_tab;

    public String notice_content;

    public int flush_num;

    public int flush_time;

    /**
     * Only an instance built through the constructor gets 1 here; deserializing a stream that
     * lacks this field leaves 0, because field initializers of a Serializable class do not run
     * during deserialization.
     */
    public int fb_open = 1;

    public int active_notice_status;

    public int event_status;

    public String active_notice_url;

    public String notice_url;

    public String notice_sub_url;

    public int score_app_status;

    public String score_app_url;

    public int state;

    public int status;

    /**
     * Null until something assigns it, since nothing in this class creates a LoginWayBean, so a
     * reader of getLogin_way().tourist must handle null first.
     */
    public LoginWayBean login_way;

    /**
     * Facebook App ID
     */
    public String facebook_app_id;

    /**
     * Firebase项目ID
     */
    public String firebase_id;


    /**
     * AppsFlyer的APP Key
     */
    public String appsflyer_key;

    /**
     * 支付版本
     */
    public int version_pay;

    /**
     * These accessors pass values straight through: a setter accepts null or any int, and the
     * public field can still be changed directly behind them.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getForce_update() {
        return force_update;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public String getDownload_link() {
        return download_link;
    }

    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public String getLog_on() {
        return log_on;
    }

    public void setLog_on(String log_on) {
        this.log_on = log_on;
    }

    public String getDefray_key() {
        return defray_key;
    }

    public void setDefray_key(String defray_key) {
        this.defray_key = defray_key;
    }

    public String getGame_version() {
        return game_version;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getNotice_tab() {
        return notice_tab;
    }

    public void setNotice_tab(String notice_tab) {
        this.notice_tab = notice_tab;
    }

    public int getFlush_num() {
        return flush_num;
    }

    public void setFlush_num(int flush_num) {
        this.flush_num = flush_num;
    }

    public int getFlush_time() {
        return flush_time;
    }

    public void setFlush_time(int flush_time) {
        this.flush_time = flush_time;
    }

    public int getFb_open() {
        return fb_open;
    }

    public void setFb_open(int fb_open) {
        this.fb_open = fb_open;
    }

    public int getActive_notice_status() {
        return active_notice_status;
    }

    public void setActive_notice_status(int active_notice_status) {
        this.active_notice_status = active_notice_status;
    }

    public String getActive_notice_url() {
        return active_notice_url;
    }

    public void setActive_notice_url(String active_notice_url) {
        this.active_notice_url = active_notice_url;
    }

    public int getEvent_status() {
        return event_status;
    }

    public void setEvent_status(int event_status) {
        this.event_status = event_status;
    }

    public String getNotice_content() {
        return notice_content;
    }

    public void setNotice_content(String notice_content) {
        this.notice_content = notice_content;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public void setNotice_url(String notice_url) {
        this.notice_url = notice_url;
    }

    public String getNotice_sub_url() {
        return notice_sub_url;
    }

    public void setNotice_sub_url(String notice_sub_url) {
        this.notice_sub_url = notice_sub_url;
    }

    public int getScore_app_status() {
        return score_app_status;
    }

    public void setScore_app_status(int score_app_status) {
        this.score_app_status = score_app_status;
    }

    public String getScore_app_url() {
        return score_app_url;
    }

    public void setScore_app_url(String score_app_url) {
        this.score_app_url = score_app_url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public LoginWayBean getLogin_way() {
        return login_way;
    }

    public void setLogin_way(LoginWayBean login_way) {
        this.login_way = login_way;
    }

    public String getFacebook_app_id() {
        return facebook_app_id;
    }

    public void setFacebook_app_id(String facebook_app_id) {
        this.facebook_app_id = facebook_app_id;
    }

    public String getFirebase_id() {
        return firebase_id;
    }

    public void setFirebase_id(String firebase_id) {
        this.firebase_id = firebase_id;
    }

    public String getAppsflyer_key() {
        return appsflyer_key;
    }

    public void setAppsflyer_key(String appsflyer_key) {
        this.appsflyer_key = appsflyer_key;
    }

    public int getVersion_pay() {
        return version_pay;
    }

    public void setVersion_pay(int version_pay) {
        this.version_pay = version_pay;
    }

    public int getUser_level_status() {
        return user_level_status;
    }

    public void setUser_level_status(int user_level_status) {
        this.user_level_status = user_level_status;
    }

    /**
     * Placing the field after its accessors changes nothing, since Java methods see all fields of
     * the class and default serialization matches fields by name rather than position.
     */
    public int user_level_status;

    /**
     * Static nested, so it holds no hidden reference to an InitBean and can be built on its own;
     * it must stay Serializable, or writing an InitBean with a non-null login_way throws
     * NotSerializableException.
     */
    public static class LoginWayBean implements Serializable {
        public int tourist;

        public int facebook;

        public int getTourist() {
            return tourist;
        }

        public void setTourist(int tourist) {
            this.tourist = tourist;
        }

        public int getFacebook() {
            return facebook;
        }

        public void setFacebook(int facebook) {
            this.facebook = facebook;
        }
    }
}
