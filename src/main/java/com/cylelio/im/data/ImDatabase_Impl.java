/*
 * Room database implementation for two tables, conversation and message, stored in the file
 * cylelio-im.db. createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create, drop,
 * validate and prepare migration of the schema. Its onOpen connects the open database to the
 * invalidation tracker that createInvalidationTracker set up for both tables. clearAllTables
 * empties both tables in one transaction and then compacts the file, and imDao lazily builds one
 * ImDao_Impl shared by every caller.
 */
package com.cylelio.im.data;

import androidx.room.RoomOpenHelper;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.migration.AutoMigrationSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.migration.Migration;
import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ImDatabase_Impl extends ImDatabase {
    /**
     * Written once under the lock in imDao; volatile so a thread on the unlocked fast path sees a
     * fully built DAO.
     */
    private volatile ImDao _imDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so only writes to conversation and message notify
        // observers.
        Map shadowTablesMap = new HashMap(0);
        Map viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "conversation", "message");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 2 is the schema version Room compares with the file's stored version to choose
        // between create, open and migrate.
        RoomOpenHelper buildSchema = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // rowKey is the text primary key, and the unique index below also forbids two rows
                // with the same accountId and convKey pair.
                db.execSQL("CREATE TABLE IF NOT EXISTS `conversation` (`rowKey` TEXT NOT NULL, `accountId` INTEGER NOT NULL, `convKey` TEXT NOT NULL, `type` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `name` TEXT, `avatar` TEXT, `lastContent` TEXT, `lastTime` INTEGER NOT NULL, `lastMessageId` INTEGER NOT NULL, `maxSeqNo` INTEGER NOT NULL, `scannedThrough` INTEGER NOT NULL, `unread` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`rowKey`))");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_conversation_accountId_convKey` ON `conversation` (`accountId`, `convKey`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_conversation_accountId_lastTime` ON `conversation` (`accountId`, `lastTime`)");
                // rowId uses AUTOINCREMENT, so SQLite does not reuse ids of deleted rows.
                // serverId, localId and seqNo are only indexed, not unique, so duplicate values
                // are accepted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accountId` INTEGER NOT NULL, `convKey` TEXT NOT NULL, `serverId` INTEGER NOT NULL, `localId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `content` TEXT NOT NULL, `sendId` INTEGER NOT NULL, `recvId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `seqNo` INTEGER NOT NULL, `sendTime` INTEGER NOT NULL, `status` INTEGER NOT NULL, `selfSend` INTEGER NOT NULL, `readedCount` INTEGER NOT NULL)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_accountId_convKey_seqNo` ON `message` (`accountId`, `convKey`, `seqNo`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_accountId_serverId` ON `message` (`accountId`, `serverId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_accountId_localId` ON `message` (`accountId`, `localId`)");
                // Room keeps the schema identity hash in row 42 of this table and compares it on
                // open; the value written here must stay equal to the identity hash passed to
                // RoomOpenHelper below.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f3a23a5e727fb9a34846a9c4e3e69c21')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the two entity tables are dropped; room_master_table stays in place.
                db.execSQL("DROP TABLE IF EXISTS `conversation`");
                db.execSQL("DROP TABLE IF EXISTS `message`");
                List mCallbacks = ImDatabase_Impl.this.mCallbacks;
                if (mCallbacks != null) {
                    Iterator i = mCallbacks.iterator();
                    if (i.hasNext()) {
                        i.next().getClass();
                        throw new ClassCastException();
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs after createAllTables on a fresh file and forwards the event to each
                // registered RoomDatabase.Callback in list order.
                List mCallbacks = ImDatabase_Impl.this.mCallbacks;
                if (mCallbacks != null) {
                    Iterator i = mCallbacks.iterator();
                    while (i.hasNext()) {
                        ((RoomDatabase.Callback) i.next()).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase and the invalidation tracker are set before user callbacks run, so a
                // callback that queries or observes already has a working database.
                ImDatabase_Impl.this.mDatabase = db;
                ImDatabase_Impl.this.internalInitInvalidationTracker(db);
                List mCallbacks = ImDatabase_Impl.this.mCallbacks;
                if (mCallbacks != null) {
                    Iterator i = mCallbacks.iterator();
                    while (i.hasNext()) {
                        ((RoomDatabase.Callback) i.next()).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Before a migration, every trigger whose name starts with room_fts_content_sync_
                // is dropped.
                Intrinsics.checkNotNullParameter(db, "db");
                // Collect all trigger names, then drop the FTS content sync ones
                ListBuilder triggerNames = new ListBuilder();
                // Names are copied into a list and the cursor is closed first, so no DROP runs
                // while the sqlite_master cursor is still open.
                Cursor cursorQuery = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (cursorQuery.moveToNext()) {
                        triggerNames.add(cursorQuery.getString(0));
                    }
                } catch (Throwable th) {
                    // closeFinally closes the cursor and attaches any close failure to th as
                    // suppressed before th is rethrown.
                    CloseableKt.closeFinally(cursorQuery, th);
                    throw th;
                }
                CloseableKt.closeFinally(cursorQuery, null);
                ListIterator triggerNameIterator = CollectionsKt.build(triggerNames).listIterator(0);
                while (triggerNameIterator.hasNext()) {
                    String triggerName = (String) triggerNameIterator.next();
                    Intrinsics.checkNotNullExpressionValue(triggerName, "triggerName");
                    // The prefix match is case-sensitive because false means case is not ignored;
                    // triggers with other names are kept.
                    if (StringsKt.startsWith(triggerName, "room_fts_content_sync_", false)) {
                        db.execSQL("DROP TRIGGER IF EXISTS ".concat(triggerName));
                    }
                }
            }

            // No work is done after a migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Builds the expected shape of each table and compares it with what TableInfo.read
                // finds in the file. The first mismatch returns a failed result whose message
                // prints both forms, and conversation is checked before message.
                Map _columnsConversation = new HashMap(15);
                // Arguments are name, type affinity, not-null flag, primary-key position (1 for
                // the key column, 0 otherwise), default value and a created-from flag. A column
                // change in the CREATE statements above must be mirrored here, or validation
                // fails.
                _columnsConversation.put("rowKey", new TableInfo.Column("rowKey", "TEXT", true, 1, null, 1));
                _columnsConversation.put("accountId", new TableInfo.Column("accountId", "INTEGER", true, 0, null, 1));
                _columnsConversation.put("convKey", new TableInfo.Column("convKey", "TEXT", true, 0, null, 1));
                _columnsConversation.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsConversation.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0, null, 1));
                _columnsConversation.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsConversation.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, 1));
                _columnsConversation.put("lastContent", new TableInfo.Column("lastContent", "TEXT", false, 0, null, 1));
                _columnsConversation.put("lastTime", new TableInfo.Column("lastTime", "INTEGER", true, 0, null, 1));
                _columnsConversation.put("lastMessageId", new TableInfo.Column("lastMessageId", "INTEGER", true, 0, null, 1));
                _columnsConversation.put("maxSeqNo", new TableInfo.Column("maxSeqNo", "INTEGER", true, 0, null, 1));
                _columnsConversation.put("scannedThrough", new TableInfo.Column("scannedThrough", "INTEGER", true, 0, null, 1));
                _columnsConversation.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0, null, 1));
                _columnsConversation.put("pinned", new TableInfo.Column("pinned", "INTEGER", true, 0, null, 1));
                _columnsConversation.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
                Set _foreignKeysConversation = new HashSet(0);
                Set _indicesConversation = new HashSet(2);
                // Unique flags, index names and column order all take part in the comparison, so
                // they must match the CREATE INDEX statements exactly.
                _indicesConversation.add(new TableInfo.Index("index_conversation_accountId_convKey", true, Arrays.asList("accountId", "convKey"), Arrays.asList("ASC", "ASC")));
                _indicesConversation.add(new TableInfo.Index("index_conversation_accountId_lastTime", false, Arrays.asList("accountId", "lastTime"), Arrays.asList("ASC", "ASC")));
                TableInfo _infoConversation = new TableInfo("conversation", _columnsConversation, _foreignKeysConversation, _indicesConversation);
                TableInfo _existingConversation = TableInfo.read(db, "conversation");
                if (!_infoConversation.equals(_existingConversation)) {
                    return new RoomOpenHelper.ValidationResult(false, "conversation(com.cylelio.im.data.ConversationEntity).\n Expected:\n" + _infoConversation + "\n Found:\n" + _existingConversation);
                }
                Map _columnsMessage = new HashMap(15);
                _columnsMessage.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, 1));
                _columnsMessage.put("accountId", new TableInfo.Column("accountId", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("convKey", new TableInfo.Column("convKey", "TEXT", true, 0, null, 1));
                _columnsMessage.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("localId", new TableInfo.Column("localId", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
                _columnsMessage.put("sendId", new TableInfo.Column("sendId", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("recvId", new TableInfo.Column("recvId", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("seqNo", new TableInfo.Column("seqNo", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("sendTime", new TableInfo.Column("sendTime", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("selfSend", new TableInfo.Column("selfSend", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("readedCount", new TableInfo.Column("readedCount", "INTEGER", true, 0, null, 1));
                Set _foreignKeysMessage = new HashSet(0);
                Set _indicesMessage = new HashSet(3);
                _indicesMessage.add(new TableInfo.Index("index_message_accountId_convKey_seqNo", false, Arrays.asList("accountId", "convKey", "seqNo"), Arrays.asList("ASC", "ASC", "ASC")));
                _indicesMessage.add(new TableInfo.Index("index_message_accountId_serverId", false, Arrays.asList("accountId", "serverId"), Arrays.asList("ASC", "ASC")));
                _indicesMessage.add(new TableInfo.Index("index_message_accountId_localId", false, Arrays.asList("accountId", "localId"), Arrays.asList("ASC", "ASC")));
                TableInfo _infoMessage = new TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
                TableInfo _existingMessage = TableInfo.read(db, "message");
                if (!_infoMessage.equals(_existingMessage)) {
                    return new RoomOpenHelper.ValidationResult(false, "message(com.cylelio.im.data.MessageEntity).\n Expected:\n" + _infoMessage + "\n Found:\n" + _existingMessage);
                }
                // Both tables matched, so the file is accepted as it is.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "f3a23a5e727fb9a34846a9c4e3e69c21", "0640aaf7f9f9a161a39f68cf1da9c096");
        Context context = config.context;
        // The configured factory opens cylelio-im.db with the RoomOpenHelper as its callback, so
        // the delegate methods above run on create, migration and open.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name("cylelio-im.db").callback(buildSchema).build());
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are declared, so no specs are required for them.
        return new ArrayList<>();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map _typeConvertersMap = new HashMap();
        // The converters ImDao_Impl reports needing are registered under ImDao, so Room can check
        // they were supplied when the database is built.
        _typeConvertersMap.put(ImDao.class, ImDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the deletes and VACUUM below block.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs share one transaction, so either both tables are emptied or, on
            // failure, neither is.
            super.beginTransaction();
            db.execSQL("DELETE FROM `conversation`");
            db.execSQL("DELETE FROM `message`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs in finally even after a failed delete. The WAL checkpoint moves pending
            // pages into the main file, and VACUUM is skipped while an outer transaction is open
            // because SQLite rejects VACUUM inside a transaction.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ImDao imDao() {
        ImDao _imDao;
        // Double-checked locking: the unsynchronized read returns an existing DAO without locking,
        // and the second check inside synchronized keeps two threads from each building one.
        if (this._imDao != null) {
            return this._imDao;
        }
        synchronized (this) {
            if (this._imDao == null) {
                this._imDao = new ImDao_Impl(this);
            }
            _imDao = this._imDao;
        }
        return _imDao;
    }
}
