/*
 * Carries out the ChatroomDao operations with SQL on chatroom_table of one RoomDatabase. Writes
 * run in a transaction on the calling thread, while each list query returns LiveData that Room
 * reruns whenever chatroom_table changes through this database, mapping each cursor row to a
 * ChatroomData. The insertion adapter and the delete statement are built once in the constructor
 * and reused by every call.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.chat;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ChatroomDao_Impl implements ChatroomDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChatroomData> __insertionAdapterOfChatroomData;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ChatroomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatroomData = new EntityInsertionAdapter<ChatroomData>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE leaves an existing row with the same uniqueId untouched, so an insert never
        // updates the name or unread count of a stored room.
        return "INSERT OR IGNORE INTO `chatroom_table` (`uniqueId`,`ownerId`,`driverid`,`name`,`unreadMessagesCount`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatroomData value) {
        // Bind indexes follow the column order in the INSERT text, from 1 for uniqueId to 5 for
        // the count; null strings are bound with bindNull rather than bindString.
        if (value.getUniqueId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueId());
        }
        if (value.getOwnerId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwnerId());
        }
        if (value.getDriverid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDriverid());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // The int count is widened to a long, the only integer bind the statement offers.
        stmt.bindLong(5, value.getUnreadMessagesCount());
      }
    };
    // One compiled DELETE is shared by all delete calls; acquire and release bracket each use.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chatroom_table WHERE uniqueId LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ChatroomData word) {
    // Fails if a suspending transaction is active on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatroomData.insert(word);
      // Marking success before endTransaction commits; if insert throws, this is skipped and the
      // finally block rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String chatroomUniqueId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // The id goes in as the LIKE pattern, so a value without % or _ removes only the row whose
    // uniqueId equals it, apart from ASCII letter case.
    if (chatroomUniqueId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, chatroomUniqueId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement even when the delete fails, so the next
      // delete can acquire it.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ChatroomData>> getAllChatrooms(final String driverId) {
    final String _sql = "SELECT * from chatroom_table WHERE ownerId LIKE ?";
    // The statement has one argument slot, bound below before the query first runs; it is kept
    // until the finalize below releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (driverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driverId);
    }
    // Room reruns the callable on a background executor each time chatroom_table is invalidated
    // while the LiveData is observed; false means it is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"chatroom_table"}, false, new Callable<List<ChatroomData>>() {
      @Override
      public List<ChatroomData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so a missing column throws rather than reading the
          // wrong one.
          final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
          final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
          final int _cursorIndexOfDriverid = CursorUtil.getColumnIndexOrThrow(_cursor, "driverid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUnreadMessagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessagesCount");
          final List<ChatroomData> _result = new ArrayList<ChatroomData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpOwnerId;
            if (_cursor.isNull(_cursorIndexOfOwnerId)) {
              _tmpOwnerId = null;
            } else {
              _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
            }
            final String _tmpDriverid;
            if (_cursor.isNull(_cursorIndexOfDriverid)) {
              _tmpDriverid = null;
            } else {
              _tmpDriverid = _cursor.getString(_cursorIndexOfDriverid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpUnreadMessagesCount;
            // The count is read straight into the primitive field without a null check.
            _tmpUnreadMessagesCount = _cursor.getInt(_cursorIndexOfUnreadMessagesCount);
            // The constructor derives uniqueId from ownerId and driverid; it is then replaced by
            // the stored uniqueId so the item matches the row exactly.
            final ChatroomData _item = new ChatroomData(_tmpOwnerId,_tmpDriverid,_tmpName,_tmpUnreadMessagesCount);
            final String _tmpUniqueId;
            if (_cursor.isNull(_cursorIndexOfUniqueId)) {
              _tmpUniqueId = null;
            } else {
              _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
            }
            _item.setUniqueId(_tmpUniqueId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query statement lives as long as this callable and goes back to Room's pool only
        // when the callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ChatroomData>> getAllChatrooms() {
    final String _sql = "SELECT * from chatroom_table";
    // Same mapping as the filtered query above, with no arguments and every row returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"chatroom_table"}, false, new Callable<List<ChatroomData>>() {
      @Override
      public List<ChatroomData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
          final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
          final int _cursorIndexOfDriverid = CursorUtil.getColumnIndexOrThrow(_cursor, "driverid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUnreadMessagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessagesCount");
          final List<ChatroomData> _result = new ArrayList<ChatroomData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpOwnerId;
            if (_cursor.isNull(_cursorIndexOfOwnerId)) {
              _tmpOwnerId = null;
            } else {
              _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
            }
            final String _tmpDriverid;
            if (_cursor.isNull(_cursorIndexOfDriverid)) {
              _tmpDriverid = null;
            } else {
              _tmpDriverid = _cursor.getString(_cursorIndexOfDriverid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpUnreadMessagesCount;
            _tmpUnreadMessagesCount = _cursor.getInt(_cursorIndexOfUnreadMessagesCount);
            final ChatroomData _item = new ChatroomData(_tmpOwnerId,_tmpDriverid,_tmpName,_tmpUnreadMessagesCount);
            final String _tmpUniqueId;
            if (_cursor.isNull(_cursorIndexOfUniqueId)) {
              _tmpUniqueId = null;
            } else {
              _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
            }
            _item.setUniqueId(_tmpUniqueId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * No type converters are needed, since every column is a string or an int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
