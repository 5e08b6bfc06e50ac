/*
 * Room entity for one stored message; the appId column is what the dao query filters on.
 */
package app.sdk.presenter.support.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A push message kept for the message history, per app id.
 */
@Entity(tableName = "message_info")
public class MessageInfo {

    /**
     * A row inserted with id 0 gets the next id from Room, and that order is what the newest-first
     * query sorts by.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String title;
    public String content;
    public String time;
    public String appId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Must be set before insert: a row whose appId is null never matches the dao query's appId =
     * :appId.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }
}
