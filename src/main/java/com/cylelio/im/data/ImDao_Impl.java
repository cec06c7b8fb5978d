/*
 * Stores an account's conversations and messages in two SQLite tables through Room, as the
 * implementation of ImDao. The constructor builds two insert adapters, one update adapter and two
 * shared DELETE statements, and every call reuses them. Each write method runs through
 * CoroutinesRoom.execute with inTransaction set to true and brackets its statement with
 * beginTransaction, setTransactionSuccessful and endTransaction. Each read method takes a pooled
 * RoomSQLiteQuery, binds its arguments, walks the cursor and builds ConversationEntity or
 * MessageEntity objects column by column, then closes the cursor and releases the query in a
 * finally block. Conversations are written whole with INSERT OR REPLACE and deleted by rowKey,
 * while messages are inserted, updated by rowId, looked up by server or local id, paged and
 * deleted per conversation.
 */
package com.cylelio.im.data;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Each method takes a Continuation and returns Object, which is how a Kotlin suspend function
 * looks from Java. CoroutinesRoom.execute produces that Object, which is either the finished
 * result or a marker that the coroutine has suspended.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImDao_Impl implements ImDao {
  // This is the one database that every adapter and shared statement below is bound to. Its
  // beginTransaction and endTransaction calls bracket each write, so a write that throws leaves no
  // partial change behind.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE. If an insert clashes with an existing row on a unique or primary key,
  // SQLite deletes that row and inserts the new one with all 15 columns. An upsert therefore
  // overwrites every field, unread and pinned included, and never merges with the stored values.
  private final EntityInsertionAdapter<ConversationEntity> __insertionAdapterOfConversationEntity;

  // Uses INSERT OR ABORT. A constraint clash makes the insert throw, and the surrounding
  // transaction in insertMessage then rolls back instead of committing.
  private final EntityInsertionAdapter<MessageEntity> __insertionAdapterOfMessageEntity;

  // Rewrites every column of the message row whose rowId equals the entity's rowId.
  private final EntityDeletionOrUpdateAdapter<MessageEntity> __updateAdapterOfMessageEntity;

  // Each shared statement is compiled once and then reused. Every acquire must be matched by a
  // release, otherwise later callers cannot reuse the compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMessagesByConv;

  private final SharedSQLiteStatement __preparedStmtOfDeleteConversation;

  // Builds the adapters and shared statements once, in this order, against the given database.
  // Nothing is executed here; the SQL runs only when a DAO method uses one of these objects.
  public ImDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConversationEntity = new EntityInsertionAdapter<ConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // The order of the columns here fixes the bind positions 1 to 15 used in bind below.
        // Adding or moving a column means renumbering every bind call to match.
        return "INSERT OR REPLACE INTO `conversation` (`rowKey`,`accountId`,`convKey`,`type`,`targetId`,`name`,`avatar`,`lastContent`,`lastTime`,`lastMessageId`,`maxSeqNo`,`scannedThrough`,`unread`,`pinned`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ConversationEntity entity) {
        // rowKey and convKey are bound with bindString and have no null branch. Only name, avatar
        // and lastContent are handled as nullable.
        statement.bindString(1, entity.getRowKey());
        statement.bindLong(2, entity.getAccountId());
        statement.bindString(3, entity.getConvKey());
        statement.bindLong(4, entity.getType());
        statement.bindLong(5, entity.getTargetId());
        // A missing name is stored as SQL NULL rather than as an empty string. The read path
        // checks isNull for these columns and restores null.
        if (entity.getName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getName());
        }
        if (entity.getAvatar() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAvatar());
        }
        if (entity.getLastContent() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLastContent());
        }
        statement.bindLong(9, entity.getLastTime());
        statement.bindLong(10, entity.getLastMessageId());
        statement.bindLong(11, entity.getMaxSeqNo());
        statement.bindLong(12, entity.getScannedThrough());
        statement.bindLong(13, entity.getUnread());
        // SQLite has no boolean type, so pinned is stored as 1 or 0. The read path turns any
        // nonzero value back into true.
        final int _tmp = entity.getPinned() ? 1 : 0;
        statement.bindLong(14, _tmp);
        statement.bindLong(15, entity.getUpdatedAt());
      }
    };
    // Column order and bind positions follow the same rule as the conversation adapter, with 15
    // columns bound at positions 1 to 15.
    this.__insertionAdapterOfMessageEntity = new EntityInsertionAdapter<MessageEntity>(__db) {
      @Override
      public String createQuery() {
        // a rowId of 0 becomes NULL, so SQLite assigns a new one
        return "INSERT OR ABORT INTO `message` (`rowId`,`accountId`,`convKey`,`serverId`,`localId`,`type`,`content`,`sendId`,`recvId`,`groupId`,`seqNo`,`sendTime`,`status`,`selfSend`,`readedCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final MessageEntity entity) {
        // With rowId 0, nullif turns the value into NULL and SQLite picks a new rowid. With any
        // nonzero rowId, that exact id is used, and if a row with that id already exists, OR ABORT
        // makes the insert throw.
        statement.bindLong(1, entity.getRowId());
        statement.bindLong(2, entity.getAccountId());
        statement.bindString(3, entity.getConvKey());
        statement.bindLong(4, entity.getServerId());
        statement.bindLong(5, entity.getLocalId());
        statement.bindLong(6, entity.getType());
        // content is bound without a null check, so the entity is expected to always carry a
        // non-null content string.
        statement.bindString(7, entity.getContent());
        statement.bindLong(8, entity.getSendId());
        statement.bindLong(9, entity.getRecvId());
        statement.bindLong(10, entity.getGroupId());
        statement.bindLong(11, entity.getSeqNo());
        statement.bindLong(12, entity.getSendTime());
        statement.bindLong(13, entity.getStatus());
        // selfSend is saved as 1 or 0, using the same boolean encoding as pinned on conversations.
        final int _tmp = entity.getSelfSend() ? 1 : 0;
        statement.bindLong(14, _tmp);
        statement.bindLong(15, entity.getReadedCount());
      }
    };
    this.__updateAdapterOfMessageEntity = new EntityDeletionOrUpdateAdapter<MessageEntity>(__db) {
      @Override
      public String createQuery() {
        // The trailing WHERE placeholder is bound to position 16. Because both position 1 and
        // position 16 read getRowId, an update can never move a message to a different rowId.
        return "UPDATE OR ABORT `message` SET `rowId` = ?,`accountId` = ?,`convKey` = ?,`serverId` = ?,`localId` = ?,`type` = ?,`content` = ?,`sendId` = ?,`recvId` = ?,`groupId` = ?,`seqNo` = ?,`sendTime` = ?,`status` = ?,`selfSend` = ?,`readedCount` = ? WHERE `rowId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final MessageEntity entity) {
        statement.bindLong(1, entity.getRowId());
        statement.bindLong(2, entity.getAccountId());
        statement.bindString(3, entity.getConvKey());
        statement.bindLong(4, entity.getServerId());
        statement.bindLong(5, entity.getLocalId());
        statement.bindLong(6, entity.getType());
        statement.bindString(7, entity.getContent());
        statement.bindLong(8, entity.getSendId());
        statement.bindLong(9, entity.getRecvId());
        statement.bindLong(10, entity.getGroupId());
        statement.bindLong(11, entity.getSeqNo());
        statement.bindLong(12, entity.getSendTime());
        statement.bindLong(13, entity.getStatus());
        final int _tmp = entity.getSelfSend() ? 1 : 0;
        statement.bindLong(14, _tmp);
        statement.bindLong(15, entity.getReadedCount());
        // If no row has this rowId, the UPDATE changes nothing and reports no error, so
        // updateMessage cannot insert a message that is missing.
        statement.bindLong(16, entity.getRowId());
      }
    };
    this.__preparedStmtOfDeleteMessagesByConv = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every message of one conversation for one account. The same convKey under
        // another account is left untouched.
        final String _query = "DELETE FROM message WHERE accountId = ? AND convKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only the conversation row. Its messages stay in the message table unless
        // deleteMessagesByConv is also called with the same account and convKey.
        final String _query = "DELETE FROM conversation WHERE rowKey = ?";
        return _query;
      }
    };
  }

  // Inserts or fully replaces one conversation row. It runs on Room's executor as a transaction,
  // and the coroutine resumes with Unit once the transaction has ended.
  @Override
  public Object upsertConversation(final ConversationEntity conv,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful runs only if the insert did not throw. endTransaction in the
        // finally block then commits the change, or rolls it back if the insert failed.
        __db.beginTransaction();
        try {
          __insertionAdapterOfConversationEntity.insert(conv);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Lists all conversations of an account, with pinned ones first and each group sorted newest
  // lastTime first. For example, pinned A with lastTime 5 and unpinned B with lastTime 9 come back
  // as A then B, because pinned is compared before lastTime.
  @Override
  public Object conversations(final long accountId,
      final Continuation<? super List<ConversationEntity>> $completion) {
    final String _sql = "SELECT * FROM conversation WHERE accountId = ? ORDER BY pinned DESC, lastTime DESC";
    // acquire takes a query object from Room's pool, sized for one argument. It must be released
    // exactly once, which the finally block below does after the cursor is read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ConversationEntity>>() {
      @Override
      public List<ConversationEntity> call() throws Exception {
        // The query runs inside the callable, so it executes on the executor chosen by
        // CoroutinesRoom.execute and not on the thread that called conversations.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per call, not once per row.
          // getColumnIndexOrThrow throws if the table lacks a column, so any column named here
          // must exist in the conversation table.
          final int _cursorIndexOfRowKey = CursorUtil.getColumnIndexOrThrow(_cursor, "rowKey");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfConvKey = CursorUtil.getColumnIndexOrThrow(_cursor, "convKey");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfLastContent = CursorUtil.getColumnIndexOrThrow(_cursor, "lastContent");
          final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
          final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageId");
          final int _cursorIndexOfMaxSeqNo = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSeqNo");
          final int _cursorIndexOfScannedThrough = CursorUtil.getColumnIndexOrThrow(_cursor, "scannedThrough");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pinned");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // The list is presized to the cursor's row count. When no rows match, the loop never
          // runs and the caller gets an empty list, never null.
          final List<ConversationEntity> _result = new ArrayList<ConversationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ConversationEntity _item;
            final String _tmpRowKey;
            _tmpRowKey = _cursor.getString(_cursorIndexOfRowKey);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpConvKey;
            _tmpConvKey = _cursor.getString(_cursorIndexOfConvKey);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final long _tmpTargetId;
            _tmpTargetId = _cursor.getLong(_cursorIndexOfTargetId);
            final String _tmpName;
            // name, avatar and lastContent are tested with isNull before getString, which matches
            // the NULLs the insert adapter writes for missing values.
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpAvatar;
            if (_cursor.isNull(_cursorIndexOfAvatar)) {
              _tmpAvatar = null;
            } else {
              _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            }
            final String _tmpLastContent;
            if (_cursor.isNull(_cursorIndexOfLastContent)) {
              _tmpLastContent = null;
            } else {
              _tmpLastContent = _cursor.getString(_cursorIndexOfLastContent);
            }
            final long _tmpLastTime;
            _tmpLastTime = _cursor.getLong(_cursorIndexOfLastTime);
            final long _tmpLastMessageId;
            _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId);
            final long _tmpMaxSeqNo;
            _tmpMaxSeqNo = _cursor.getLong(_cursorIndexOfMaxSeqNo);
            final long _tmpScannedThrough;
            _tmpScannedThrough = _cursor.getLong(_cursorIndexOfScannedThrough);
            final int _tmpUnread;
            _tmpUnread = _cursor.getInt(_cursorIndexOfUnread);
            final boolean _tmpPinned;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPinned);
            // Any nonzero stored value reads back as pinned, not only 1.
            _tmpPinned = _tmp != 0;
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // The constructor arguments follow ConversationEntity's parameter order, so changing
            // that order in the entity means changing this call and the matching one in
            // conversation.
            _item = new ConversationEntity(_tmpRowKey,_tmpAccountId,_tmpConvKey,_tmpType,_tmpTargetId,_tmpName,_tmpAvatar,_tmpLastContent,_tmpLastTime,_tmpLastMessageId,_tmpMaxSeqNo,_tmpScannedThrough,_tmpUnread,_tmpPinned,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query happen in finally, so both are done
          // even when reading a column throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up a single conversation by rowKey. LIMIT 1 stops after the first match, and the result
  // is null when no row exists.
  @Override
  public Object conversation(final String rowKey,
      final Continuation<? super ConversationEntity> $completion) {
    final String _sql = "SELECT * FROM conversation WHERE rowKey = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, rowKey);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ConversationEntity>() {
      @Override
      public ConversationEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRowKey = CursorUtil.getColumnIndexOrThrow(_cursor, "rowKey");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfConvKey = CursorUtil.getColumnIndexOrThrow(_cursor, "convKey");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfLastContent = CursorUtil.getColumnIndexOrThrow(_cursor, "lastContent");
          final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
          final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageId");
          final int _cursorIndexOfMaxSeqNo = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSeqNo");
          final int _cursorIndexOfScannedThrough = CursorUtil.getColumnIndexOrThrow(_cursor, "scannedThrough");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pinned");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final ConversationEntity _result;
          // When moveToFirst returns false the table has no matching row, and the method returns
          // null instead of throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpRowKey;
            _tmpRowKey = _cursor.getString(_cursorIndexOfRowKey);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpConvKey;
            _tmpConvKey = _cursor.getString(_cursorIndexOfConvKey);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final long _tmpTargetId;
            _tmpTargetId = _cursor.getLong(_cursorIndexOfTargetId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpAvatar;
            if (_cursor.isNull(_cursorIndexOfAvatar)) {
              _tmpAvatar = null;
            } else {
              _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            }
            final String _tmpLastContent;
            if (_cursor.isNull(_cursorIndexOfLastContent)) {
              _tmpLastContent = null;
            } else {
              _tmpLastContent = _cursor.getString(_cursorIndexOfLastContent);
            }
            final long _tmpLastTime;
            _tmpLastTime = _cursor.getLong(_cursorIndexOfLastTime);
            final long _tmpLastMessageId;
            _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId);
            final long _tmpMaxSeqNo;
            _tmpMaxSeqNo = _cursor.getLong(_cursorIndexOfMaxSeqNo);
            final long _tmpScannedThrough;
            _tmpScannedThrough = _cursor.getLong(_cursorIndexOfScannedThrough);
            final int _tmpUnread;
            _tmpUnread = _cursor.getInt(_cursorIndexOfUnread);
            final boolean _tmpPinned;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPinned);
            _tmpPinned = _tmp != 0;
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new ConversationEntity(_tmpRowKey,_tmpAccountId,_tmpConvKey,_tmpType,_tmpTargetId,_tmpName,_tmpAvatar,_tmpLastContent,_tmpLastTime,_tmpLastMessageId,_tmpMaxSeqNo,_tmpScannedThrough,_tmpUnread,_tmpPinned,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Inserts one message in its own transaction and resumes with the rowid of the new row. When
  // rowId was 0, that is the id SQLite chose; when rowId was nonzero, it is that id. A clash
  // throws, and nothing is inserted.
  @Override
  public Object insertMessage(final MessageEntity msg,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId both runs the insert and returns the rowid. A caller that sent rowId
          // 0 needs this value to later call updateMessage on the same row.
          final Long _result = __insertionAdapterOfMessageEntity.insertAndReturnId(msg);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites the stored message that has the same rowId with every field of msg. The number of
  // rows changed is not returned, so a message with no stored row is dropped silently.
  @Override
  public Object updateMessage(final MessageEntity msg, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity, including the rowId in the WHERE clause, and executes the
          // UPDATE once.
          __updateAdapterOfMessageEntity.handle(msg);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes all messages of one conversation for an account in a single transaction. The
  // conversation row itself is left in place.
  @Override
  public Object deleteMessagesByConv(final long accountId, final String convKey,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the transaction starts. The outer
        // finally releases it even if the transaction or the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesByConv.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, accountId);
        _argIndex = 2;
        _stmt.bindString(_argIndex, convKey);
        try {
          // Nesting the transaction inside the try whose finally releases the statement keeps the
          // order fixed: end the transaction first, then release the statement.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteMessagesByConv.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes the conversation whose rowKey matches, in its own transaction. If no row matches,
  // nothing happens and no error is raised.
  @Override
  public Object deleteConversation(final String rowKey,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConversation.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, rowKey);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteConversation.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns one page of a conversation's messages, newest first: highest seqNo first, and sendTime
  // breaks ties. With limit 20 and offset 40, it skips the 40 newest rows and returns rows 41 to
  // 60 in that same order.
  @Override
  public Object pageMessages(final long accountId, final String convKey, final int limit,
      final int offset, final Continuation<? super List<MessageEntity>> $completion) {
    // Offset paging counts rows at query time. If messages with a higher seqNo are inserted
    // between two calls, later pages shift, and a message can show up on two consecutive pages.
    final String _sql = "SELECT * FROM message WHERE accountId = ? AND convKey = ? ORDER BY seqNo DESC, sendTime DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    _statement.bindString(_argIndex, convKey);
    _argIndex = 3;
    // limit and offset are bound as integers. In SQLite, a negative LIMIT means no upper bound, so
    // a negative limit returns every remaining row after the offset.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MessageEntity>>() {
      @Override
      public List<MessageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfConvKey = CursorUtil.getColumnIndexOrThrow(_cursor, "convKey");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
          final int _cursorIndexOfRecvId = CursorUtil.getColumnIndexOrThrow(_cursor, "recvId");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfSeqNo = CursorUtil.getColumnIndexOrThrow(_cursor, "seqNo");
          final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sendTime");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfSelfSend = CursorUtil.getColumnIndexOrThrow(_cursor, "selfSend");
          final int _cursorIndexOfReadedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "readedCount");
          final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
          // Rows are read in the SQL order, so the list keeps the newest-first order with no
          // further sorting here.
          while (_cursor.moveToNext()) {
            final MessageEntity _item;
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpConvKey;
            _tmpConvKey = _cursor.getString(_cursorIndexOfConvKey);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final long _tmpSendId;
            _tmpSendId = _cursor.getLong(_cursorIndexOfSendId);
            final long _tmpRecvId;
            _tmpRecvId = _cursor.getLong(_cursorIndexOfRecvId);
            final long _tmpGroupId;
            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
            final long _tmpSeqNo;
            _tmpSeqNo = _cursor.getLong(_cursorIndexOfSeqNo);
            final long _tmpSendTime;
            _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final boolean _tmpSelfSend;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSelfSend);
            _tmpSelfSend = _tmp != 0;
            final int _tmpReadedCount;
            _tmpReadedCount = _cursor.getInt(_cursorIndexOfReadedCount);
            // The constructor arguments follow MessageEntity's parameter order. The same
            // 15-argument call appears in every message read method and must stay in step with the
            // entity.
            _item = new MessageEntity(_tmpRowId,_tmpAccountId,_tmpConvKey,_tmpServerId,_tmpLocalId,_tmpType,_tmpContent,_tmpSendId,_tmpRecvId,_tmpGroupId,_tmpSeqNo,_tmpSendTime,_tmpStatus,_tmpSelfSend,_tmpReadedCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds a message of the account by its serverId and returns null when there is none.
  @Override
  public Object findByServerId(final long accountId, final long serverId,
      final Continuation<? super MessageEntity> $completion) {
    // Because of the serverId > 0 condition, a serverId of 0 or below never matches, even when
    // stored rows hold that value. Calling with 0 therefore always returns null.
    final String _sql = "SELECT * FROM message WHERE accountId = ? AND serverId = ? AND serverId > 0 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, serverId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MessageEntity>() {
      @Override
      public MessageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfConvKey = CursorUtil.getColumnIndexOrThrow(_cursor, "convKey");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
          final int _cursorIndexOfRecvId = CursorUtil.getColumnIndexOrThrow(_cursor, "recvId");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfSeqNo = CursorUtil.getColumnIndexOrThrow(_cursor, "seqNo");
          final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sendTime");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfSelfSend = CursorUtil.getColumnIndexOrThrow(_cursor, "selfSend");
          final int _cursorIndexOfReadedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "readedCount");
          final MessageEntity _result;
          // Only the first matching row is mapped. When there is no row, the method returns null.
          if (_cursor.moveToFirst()) {
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpConvKey;
            _tmpConvKey = _cursor.getString(_cursorIndexOfConvKey);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final long _tmpSendId;
            _tmpSendId = _cursor.getLong(_cursorIndexOfSendId);
            final long _tmpRecvId;
            _tmpRecvId = _cursor.getLong(_cursorIndexOfRecvId);
            final long _tmpGroupId;
            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
            final long _tmpSeqNo;
            _tmpSeqNo = _cursor.getLong(_cursorIndexOfSeqNo);
            final long _tmpSendTime;
            _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final boolean _tmpSelfSend;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSelfSend);
            _tmpSelfSend = _tmp != 0;
            final int _tmpReadedCount;
            _tmpReadedCount = _cursor.getInt(_cursorIndexOfReadedCount);
            _result = new MessageEntity(_tmpRowId,_tmpAccountId,_tmpConvKey,_tmpServerId,_tmpLocalId,_tmpType,_tmpContent,_tmpSendId,_tmpRecvId,_tmpGroupId,_tmpSeqNo,_tmpSendTime,_tmpStatus,_tmpSelfSend,_tmpReadedCount);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds a message by localId in the same way findByServerId uses serverId. The localId > 0
  // condition means a localId of 0 or below always returns null.
  @Override
  public Object findByLocalId(final long accountId, final long localId,
      final Continuation<? super MessageEntity> $completion) {
    final String _sql = "SELECT * FROM message WHERE accountId = ? AND localId = ? AND localId > 0 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, localId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MessageEntity>() {
      @Override
      public MessageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfConvKey = CursorUtil.getColumnIndexOrThrow(_cursor, "convKey");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
          final int _cursorIndexOfRecvId = CursorUtil.getColumnIndexOrThrow(_cursor, "recvId");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfSeqNo = CursorUtil.getColumnIndexOrThrow(_cursor, "seqNo");
          final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sendTime");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfSelfSend = CursorUtil.getColumnIndexOrThrow(_cursor, "selfSend");
          final int _cursorIndexOfReadedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "readedCount");
          final MessageEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpConvKey;
            _tmpConvKey = _cursor.getString(_cursorIndexOfConvKey);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final long _tmpSendId;
            _tmpSendId = _cursor.getLong(_cursorIndexOfSendId);
            final long _tmpRecvId;
            _tmpRecvId = _cursor.getLong(_cursorIndexOfRecvId);
            final long _tmpGroupId;
            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
            final long _tmpSeqNo;
            _tmpSeqNo = _cursor.getLong(_cursorIndexOfSeqNo);
            final long _tmpSendTime;
            _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final boolean _tmpSelfSend;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSelfSend);
            _tmpSelfSend = _tmp != 0;
            final int _tmpReadedCount;
            _tmpReadedCount = _cursor.getInt(_cursorIndexOfReadedCount);
            _result = new MessageEntity(_tmpRowId,_tmpAccountId,_tmpConvKey,_tmpServerId,_tmpLocalId,_tmpType,_tmpContent,_tmpSendId,_tmpRecvId,_tmpGroupId,_tmpSeqNo,_tmpSendTime,_tmpStatus,_tmpSelfSend,_tmpReadedCount);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every message of the account with the given status, across all conversations. The SQL
  // has no ORDER BY, so callers must not rely on the order of the list.
  @Override
  public Object messagesByStatus(final long accountId, final int status,
      final Continuation<? super List<MessageEntity>> $completion) {
    final String _sql = "SELECT * FROM message WHERE accountId = ? AND status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, status);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MessageEntity>>() {
      @Override
      public List<MessageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfConvKey = CursorUtil.getColumnIndexOrThrow(_cursor, "convKey");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
          final int _cursorIndexOfRecvId = CursorUtil.getColumnIndexOrThrow(_cursor, "recvId");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfSeqNo = CursorUtil.getColumnIndexOrThrow(_cursor, "seqNo");
          final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sendTime");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfSelfSend = CursorUtil.getColumnIndexOrThrow(_cursor, "selfSend");
          final int _cursorIndexOfReadedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "readedCount");
          final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MessageEntity _item;
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpConvKey;
            _tmpConvKey = _cursor.getString(_cursorIndexOfConvKey);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final long _tmpSendId;
            _tmpSendId = _cursor.getLong(_cursorIndexOfSendId);
            final long _tmpRecvId;
            _tmpRecvId = _cursor.getLong(_cursorIndexOfRecvId);
            final long _tmpGroupId;
            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
            final long _tmpSeqNo;
            _tmpSeqNo = _cursor.getLong(_cursorIndexOfSeqNo);
            final long _tmpSendTime;
            _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final boolean _tmpSelfSend;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSelfSend);
            _tmpSelfSend = _tmp != 0;
            final int _tmpReadedCount;
            _tmpReadedCount = _cursor.getInt(_cursorIndexOfReadedCount);
            _item = new MessageEntity(_tmpRowId,_tmpAccountId,_tmpConvKey,_tmpServerId,_tmpLocalId,_tmpType,_tmpContent,_tmpSendId,_tmpRecvId,_tmpGroupId,_tmpSeqNo,_tmpSendTime,_tmpStatus,_tmpSelfSend,_tmpReadedCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the highest serverId among the account's messages whose convKey matches. When no rows
  // match, MAX yields NULL and COALESCE turns it into 0, so for stored serverIds 5 and 9 the
  // result is 9, and with no rows it is 0.
  @Override
  public Object maxServerId(final long accountId, final String convKey,
      final Continuation<? super Long> $completion) {
    // convKey is compared with LIKE, not with equals. A % or _ inside the bound value therefore
    // acts as a wildcard, and SQLite's default LIKE ignores ASCII case, so the match can cover
    // more than one conversation.
    final String _sql = "SELECT COALESCE(MAX(serverId), 0) FROM message WHERE accountId = ? AND convKey LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    _statement.bindString(_argIndex, convKey);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // An aggregate query without GROUP BY returns exactly one row, so moveToFirst succeeds
          // here. The 0 in the else branch only applies if the cursor somehow comes back empty.
          if (_cursor.moveToFirst()) {
            final long _tmp;
            _tmp = _cursor.getLong(0);
            _result = _tmp;
          } else {
            _result = 0L;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps directly to a long, int or String, with
  // booleans stored as 0 or 1, so the database needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
