package com.zaldenia.sdk.model.fb;

/**
 * An activity as the game hears it: its Facebook page, type, status and share URL.
 */
public class FBToolsBean {

    public int id;
    public String pageId;
    public String type;
    public int status;
    public String url;

    public void setId(int id) {
        this.id = id;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
