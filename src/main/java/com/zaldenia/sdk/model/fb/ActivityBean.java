package com.zaldenia.sdk.model.fb;

/**
 * A Facebook activity from the server: type 1 share, 2 like, 3 invite (target friends); state 1 done,
 * finish 1 award claimed. status (0 to do, 1 award ready, 2 claimed) and invitedStr are set here.
 */
public class ActivityBean {

    public int id;
    public String type;
    public String state;
    public String finish;
    public String target;
    public String fb_link;
    public String share_url;
    public int status;
    public String invitedStr;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public String getTarget() {
        return target;
    }

    public String getFb_link() {
        return fb_link;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInvitedStr() {
        return invitedStr;
    }

    public void setInvitedStr(String invitedStr) {
        this.invitedStr = invitedStr;
    }
}
