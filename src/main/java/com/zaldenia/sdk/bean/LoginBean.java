/*
 * Carries nine public values, each exposed through a getter and setter that read or assign the
 * field directly with no checks. It is Serializable, so an instance can be written out and
 * restored whole. init_status starts at 1, the other ints at 0 and the strings at null.
 */
package com.zaldenia.sdk.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {
    public String uuid;
    public String tourist;
    public String email;
    /**
     * A deserialized instance takes this value from the stream, not from this initializer, so a
     * stream missing the field yields 0.
     */
    public int init_status = 1;
    public String login_token;
    public int account_type;
    public String username;
    public String business_token;
    public int new_user;

    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTourist() {
        return tourist;
    }

    public void setTourist(String tourist) {
        this.tourist = tourist;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getInit_status() {
        return init_status;
    }

    public void setInit_status(int init_status) {
        this.init_status = init_status;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBusiness_token() {
        return business_token;
    }

    public void setBusiness_token(String business_token) {
        this.business_token = business_token;
    }

    public int getNew_user() {
        return new_user;
    }

    public void setNew_user(int new_user) {
        this.new_user = new_user;
    }
}
