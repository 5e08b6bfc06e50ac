/*
 * Room data-access interface for the message_info table: inserts a message and lists one app id's
 * messages.
 */
package app.sdk.presenter.support.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.sdk.presenter.support.db.entity.MessageInfo;

import java.util.List;

/**
 * The stored push messages; newest first.
 */
@Dao
public interface MessageDao {

    @Insert
    void insert(MessageInfo messageInfo);

    /**
     * id grows with each insert, so descending id puts the last inserted message first.
     */
    @Query("SELECT * FROM message_info WHERE appId = :appId ORDER BY id DESC")
    List<MessageInfo> queryByAppId(String appId);
}
