/*
 * Implements the permissions DAO against a RoomDatabase with prepared SQL. The constructor builds
 * two reusable pieces: an insertion adapter that binds the 15 fields of a PermissionsData to an
 * INSERT OR REPLACE, and a shared DELETE statement. insert and deletePermissions run these inside
 * transactions. getPermissions returns LiveData whose query reruns whenever the invalidation
 * tracker reports a write to permissions_table, while getAsyncPermissions queries once on the
 * calling thread. Both reads find columns by name and turn each INTEGER flag into a boolean, where
 * any nonzero value is true.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.permissions;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class PermissionsDao_Impl implements PermissionsDao {
  // Database through which every statement and transaction runs; it is the one passed in by the
  // owning database when it built this DAO.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by each insert call for this database.
  private final EntityInsertionAdapter<PermissionsData> __insertionAdapterOfPermissionsData;

  // Shared DELETE statement; every acquire must be paired with a release, so the compiled
  // statement can serve the next call.
  private final SharedSQLiteStatement __preparedStmtOfDeletePermissions;

  public PermissionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPermissionsData = new EntityInsertionAdapter<PermissionsData>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes the bind indexes used in bind: unique_id is 1 and status_busy is
        // 15. A row with the same unique_id is replaced, not rejected.
        return "INSERT OR REPLACE INTO `permissions_table` (`unique_id`,`voice_single`,`voice_all`,`voice_dispatch`,`chat_single`,`chat_all`,`chat_dispatch`,`phone_single`,`phone_all`,`phone_dispatch`,`status_approach`,`status_iamthere`,`status_begin`,`status_end`,`status_busy`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PermissionsData value) {
        // A null id is bound as NULL, which the NOT NULL primary key column rejects with a
        // constraint error, so the insert fails.
        if (value.unique_id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.unique_id);
        }
        final int _tmp;
        // Booleans are stored as 1 or 0, and both read methods reverse this mapping: voice_single
        // true binds 1 at index 2.
        _tmp = value.voice_single ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.voice_all ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.voice_dispatch ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.chat_single ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.chat_all ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.chat_dispatch ? 1 : 0;
        stmt.bindLong(7, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.phone_single ? 1 : 0;
        stmt.bindLong(8, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.phone_all ? 1 : 0;
        stmt.bindLong(9, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.phone_dispatch ? 1 : 0;
        stmt.bindLong(10, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.status_approach ? 1 : 0;
        stmt.bindLong(11, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.status_iamthere ? 1 : 0;
        stmt.bindLong(12, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.status_begin ? 1 : 0;
        stmt.bindLong(13, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.status_end ? 1 : 0;
        stmt.bindLong(14, _tmp_12);
        final int _tmp_13;
        _tmp_13 = value.status_busy ? 1 : 0;
        stmt.bindLong(15, _tmp_13);
      }
    };
    this.__preparedStmtOfDeletePermissions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM permissions_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PermissionsData permissionsData) {
    // Throws if the caller is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // The transaction makes the replace-insert atomic: if insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPermissionsData.insert(permissionsData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePermissions() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePermissions.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row; the affected-row count is ignored, so an empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePermissions.release(_stmt);
    }
  }

  @Override
  public LiveData<PermissionsData> getPermissions() {
    final String _sql = "SELECT * from permissions_table";
    // Takes no bind arguments; this query object lives as long as the LiveData and is released
    // only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData runs the callable when it becomes active and again after each invalidation of
    // permissions_table; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"permissions_table"}, false, new Callable<PermissionsData>() {
      @Override
      public PermissionsData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name, so the column order of SELECT * does not matter; a
          // missing column throws IllegalArgumentException.
          final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
          final int _cursorIndexOfVoiceSingle = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_single");
          final int _cursorIndexOfVoiceAll = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_all");
          final int _cursorIndexOfVoiceDispatch = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_dispatch");
          final int _cursorIndexOfChatSingle = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_single");
          final int _cursorIndexOfChatAll = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_all");
          final int _cursorIndexOfChatDispatch = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_dispatch");
          final int _cursorIndexOfPhoneSingle = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_single");
          final int _cursorIndexOfPhoneAll = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_all");
          final int _cursorIndexOfPhoneDispatch = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_dispatch");
          final int _cursorIndexOfStatusApproach = CursorUtil.getColumnIndexOrThrow(_cursor, "status_approach");
          final int _cursorIndexOfStatusIamthere = CursorUtil.getColumnIndexOrThrow(_cursor, "status_iamthere");
          final int _cursorIndexOfStatusBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "status_begin");
          final int _cursorIndexOfStatusEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "status_end");
          final int _cursorIndexOfStatusBusy = CursorUtil.getColumnIndexOrThrow(_cursor, "status_busy");
          final PermissionsData _result;
          // Only the first row is mapped and any further rows are ignored; an empty table yields
          // null, which observers must handle.
          if(_cursor.moveToFirst()) {
            // The no-argument constructor assigns a fresh id, which the stored id read just below
            // overwrites.
            _result = new PermissionsData();
            if (_cursor.isNull(_cursorIndexOfUniqueId)) {
              _result.unique_id = null;
            } else {
              _result.unique_id = _cursor.getString(_cursorIndexOfUniqueId);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVoiceSingle);
            // Any nonzero value reads as true: a stored 1 gives true and 0 gives false.
            _result.voice_single = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVoiceAll);
            _result.voice_all = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfVoiceDispatch);
            _result.voice_dispatch = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfChatSingle);
            _result.chat_single = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfChatAll);
            _result.chat_all = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfChatDispatch);
            _result.chat_dispatch = _tmp_5 != 0;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPhoneSingle);
            _result.phone_single = _tmp_6 != 0;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfPhoneAll);
            _result.phone_all = _tmp_7 != 0;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfPhoneDispatch);
            _result.phone_dispatch = _tmp_8 != 0;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfStatusApproach);
            _result.status_approach = _tmp_9 != 0;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfStatusIamthere);
            _result.status_iamthere = _tmp_10 != 0;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfStatusBegin);
            _result.status_begin = _tmp_11 != 0;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfStatusEnd);
            _result.status_end = _tmp_12 != 0;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfStatusBusy);
            _result.status_busy = _tmp_13 != 0;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every run, but the query object stays alive for the next
          // rerun.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query only when the callable is garbage collected, because every
        // rerun still needs it.
        _statement.release();
      }
    });
  }

  @Override
  public List<PermissionsData> getAsyncPermissions() {
    final String _sql = "SELECT * FROM permissions_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs synchronously on the caller's thread; Room's main-thread check inside the query below
    // may throw if this is called on the main thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final int _cursorIndexOfVoiceSingle = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_single");
      final int _cursorIndexOfVoiceAll = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_all");
      final int _cursorIndexOfVoiceDispatch = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_dispatch");
      final int _cursorIndexOfChatSingle = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_single");
      final int _cursorIndexOfChatAll = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_all");
      final int _cursorIndexOfChatDispatch = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_dispatch");
      final int _cursorIndexOfPhoneSingle = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_single");
      final int _cursorIndexOfPhoneAll = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_all");
      final int _cursorIndexOfPhoneDispatch = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_dispatch");
      final int _cursorIndexOfStatusApproach = CursorUtil.getColumnIndexOrThrow(_cursor, "status_approach");
      final int _cursorIndexOfStatusIamthere = CursorUtil.getColumnIndexOrThrow(_cursor, "status_iamthere");
      final int _cursorIndexOfStatusBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "status_begin");
      final int _cursorIndexOfStatusEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "status_end");
      final int _cursorIndexOfStatusBusy = CursorUtil.getColumnIndexOrThrow(_cursor, "status_busy");
      // Presized to the cursor's row count. The loop maps every row, so an empty table returns an
      // empty list, never null, and two stored rows give a list of two objects in cursor order.
      final List<PermissionsData> _result = new ArrayList<PermissionsData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PermissionsData _item;
        _item = new PermissionsData();
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _item.unique_id = null;
        } else {
          _item.unique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfVoiceSingle);
        _item.voice_single = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVoiceAll);
        _item.voice_all = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfVoiceDispatch);
        _item.voice_dispatch = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfChatSingle);
        _item.chat_single = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfChatAll);
        _item.chat_all = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfChatDispatch);
        _item.chat_dispatch = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfPhoneSingle);
        _item.phone_single = _tmp_6 != 0;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfPhoneAll);
        _item.phone_all = _tmp_7 != 0;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfPhoneDispatch);
        _item.phone_dispatch = _tmp_8 != 0;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfStatusApproach);
        _item.status_approach = _tmp_9 != 0;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfStatusIamthere);
        _item.status_iamthere = _tmp_10 != 0;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfStatusBegin);
        _item.status_begin = _tmp_11 != 0;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfStatusEnd);
        _item.status_end = _tmp_12 != 0;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfStatusBusy);
        _item.status_busy = _tmp_13 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are released on every path, including when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No converters are needed, because every field is a String or a boolean, which Room stores
    // directly.
    return Collections.emptyList();
  }
}
