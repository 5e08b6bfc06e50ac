/*
 * Room database at schema version 1 with a single table of MessageInfo rows, reached through
 * messageDao; Room generates the implementation.
 */
package com.zaldenia.sdk.common.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.sdk.presenter.support.db.dao.MessageDao;
import app.sdk.presenter.support.db.entity.MessageInfo;

/**
 * The SDK's database ("sdk-db"): the push messages.
 */
@Database(entities = {MessageInfo.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract MessageDao messageDao();
}
