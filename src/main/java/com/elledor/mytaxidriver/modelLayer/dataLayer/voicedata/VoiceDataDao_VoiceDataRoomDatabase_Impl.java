/*
 * Implements VoiceDataDao on top of a RoomDatabase given to the constructor, where an insertion
 * adapter and a shared DELETE statement are set up once for reuse. insert and deleteAll block the
 * caller and each wraps its write in a transaction. Each query method binds a job pattern and a
 * cutoff into one RoomSQLiteQuery and returns LiveData. Behind that LiveData, a Callable reads the
 * cursor into VoiceData objects and is rerun by the invalidation tracker after every change to
 * voicedata_table, including those made by this class.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata;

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
public final class VoiceDataDao_VoiceDataRoomDatabase_Impl implements VoiceDataDao {
  // Every method routes its transactions, statements and change notifications through this
  // database.
  private final RoomDatabase __db;

  // Prepared once in the constructor so later inserts reuse the compiled INSERT.
  private final EntityInsertionAdapter<VoiceData> __insertionAdapterOfVoiceData;

  // Shared DELETE statement, checked out with acquire and returned with release around each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VoiceDataDao_VoiceDataRoomDatabase_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVoiceData = new EntityInsertionAdapter<VoiceData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE keeps one row per urlstring: a second insert with the same urlstring replaces
        // the whole earlier row, including its timestamp and typ.
        return "INSERT OR REPLACE INTO `voicedata_table` (`urlstring`,`name`,`timestamp`,`filename`,`sender`,`messagetext`,`free1`,`free2`,`typ`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      // Binds fields to placeholders 1 to 9 in the same order as the column list above; both must
      // change together.
      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceData value) {
        // Null text fields are bound with bindNull so they are stored as SQL NULL.
        if (value.getUrlstring() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrlstring());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Primitive fields need no null check and are bound as longs.
        stmt.bindLong(3, value.getTimestamp());
        if (value.getFilename() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilename());
        }
        if (value.getSender() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSender());
        }
        if (value.getMessagetext() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMessagetext());
        }
        if (value.getFree1() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFree1());
        }
        if (value.getFree2() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFree2());
        }
        // typ is stored as given, whether or not it equals one of the TYPE_ codes.
        stmt.bindLong(9, value.getTyp());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM voicedata_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final VoiceData voicedata) {
    // Verifies Room's transaction state before starting a blocking transaction on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVoiceData.insert(voicedata);
      // Without this call, endTransaction would roll back the insert; an exception from the
      // adapter skips it, which causes a rollback.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the try, so the finally block only releases a statement that was actually
    // obtained.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, even on failure, so the shared statement can be handed out
      // again.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<VoiceData>> getAllVoiceData(final String jobNumber,
      final long switchproTimeStamp) {
    final String _sql = "SELECT * from voicedata_table WHERE free1 LIKE ? AND timestamp > ? ORDER BY timestamp ASC";
    // The query holds two bound arguments and is kept for the life of the returned LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Binding NULL here makes the LIKE test unknown for every row, so observers receive an empty
    // list.
    if (jobNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jobNumber);
    }
    _argIndex = 2;
    // Rows must be newer than the cutoff; a row stamped exactly at the cutoff is excluded.
    _statement.bindLong(_argIndex, switchproTimeStamp);
    // Tracks voicedata_table only, and the false flag runs the Callable without an enclosing
    // transaction. Each write to the table triggers a fresh read while the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"voicedata_table"}, false, new Callable<List<VoiceData>>() {
      @Override
      public List<VoiceData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looks up each column index by name and throws if the column is absent.
          final int _cursorIndexOfUrlstring = CursorUtil.getColumnIndexOrThrow(_cursor, "urlstring");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
          final int _cursorIndexOfMessagetext = CursorUtil.getColumnIndexOrThrow(_cursor, "messagetext");
          final int _cursorIndexOfFree1 = CursorUtil.getColumnIndexOrThrow(_cursor, "free1");
          final int _cursorIndexOfFree2 = CursorUtil.getColumnIndexOrThrow(_cursor, "free2");
          final int _cursorIndexOfTyp = CursorUtil.getColumnIndexOrThrow(_cursor, "typ");
          // Sized from the cursor's row count; zero matches produce an empty list rather than
          // null.
          final List<VoiceData> _result = new ArrayList<VoiceData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpUrlstring;
            // Nullable text columns are tested with isNull so SQL NULL maps to Java null.
            if (_cursor.isNull(_cursorIndexOfUrlstring)) {
              _tmpUrlstring = null;
            } else {
              _tmpUrlstring = _cursor.getString(_cursorIndexOfUrlstring);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpFilename;
            if (_cursor.isNull(_cursorIndexOfFilename)) {
              _tmpFilename = null;
            } else {
              _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            }
            final String _tmpSender;
            if (_cursor.isNull(_cursorIndexOfSender)) {
              _tmpSender = null;
            } else {
              _tmpSender = _cursor.getString(_cursorIndexOfSender);
            }
            final String _tmpMessagetext;
            if (_cursor.isNull(_cursorIndexOfMessagetext)) {
              _tmpMessagetext = null;
            } else {
              _tmpMessagetext = _cursor.getString(_cursorIndexOfMessagetext);
            }
            final String _tmpFree1;
            if (_cursor.isNull(_cursorIndexOfFree1)) {
              _tmpFree1 = null;
            } else {
              _tmpFree1 = _cursor.getString(_cursorIndexOfFree1);
            }
            final String _tmpFree2;
            if (_cursor.isNull(_cursorIndexOfFree2)) {
              _tmpFree2 = null;
            } else {
              _tmpFree2 = _cursor.getString(_cursorIndexOfFree2);
            }
            final int _tmpTyp;
            _tmpTyp = _cursor.getInt(_cursorIndexOfTyp);
            // Passes name before urlstring to match the constructor's parameter order.
            _result.add(new VoiceData(_tmpName,_tmpUrlstring,_tmpTimestamp,_tmpFilename,_tmpSender,_tmpMessagetext,_tmpFree1,_tmpFree2,_tmpTyp));
          }
          return _result;
        } finally {
          // Closes the cursor whether mapping succeeds or throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the reused query statement to Room's pool once this Callable is
        // garbage-collected.
        _statement.release();
      }
    });
  }

  // Returns the same rows as getAllVoiceData in descending timestamp order. For example, a pattern
  // of "12%" and cutoff 500 with rows at 501 and 900 yields 900 first, then 501.
  @Override
  public LiveData<List<VoiceData>> getAllVoiceDataReversed(final String jobNumber,
      final long switchproTimeStamp) {
    // Only the DESC keyword separates this query from the ascending one.
    final String _sql = "SELECT * from voicedata_table WHERE free1 LIKE ? AND timestamp > ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null pattern binds NULL here as well and yields an empty list.
    if (jobNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jobNumber);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, switchproTimeStamp);
    return __db.getInvalidationTracker().createLiveData(new String[]{"voicedata_table"}, false, new Callable<List<VoiceData>>() {
      @Override
      public List<VoiceData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUrlstring = CursorUtil.getColumnIndexOrThrow(_cursor, "urlstring");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
          final int _cursorIndexOfMessagetext = CursorUtil.getColumnIndexOrThrow(_cursor, "messagetext");
          final int _cursorIndexOfFree1 = CursorUtil.getColumnIndexOrThrow(_cursor, "free1");
          final int _cursorIndexOfFree2 = CursorUtil.getColumnIndexOrThrow(_cursor, "free2");
          final int _cursorIndexOfTyp = CursorUtil.getColumnIndexOrThrow(_cursor, "typ");
          final List<VoiceData> _result = new ArrayList<VoiceData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpUrlstring;
            if (_cursor.isNull(_cursorIndexOfUrlstring)) {
              _tmpUrlstring = null;
            } else {
              _tmpUrlstring = _cursor.getString(_cursorIndexOfUrlstring);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpFilename;
            if (_cursor.isNull(_cursorIndexOfFilename)) {
              _tmpFilename = null;
            } else {
              _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            }
            final String _tmpSender;
            if (_cursor.isNull(_cursorIndexOfSender)) {
              _tmpSender = null;
            } else {
              _tmpSender = _cursor.getString(_cursorIndexOfSender);
            }
            final String _tmpMessagetext;
            if (_cursor.isNull(_cursorIndexOfMessagetext)) {
              _tmpMessagetext = null;
            } else {
              _tmpMessagetext = _cursor.getString(_cursorIndexOfMessagetext);
            }
            final String _tmpFree1;
            if (_cursor.isNull(_cursorIndexOfFree1)) {
              _tmpFree1 = null;
            } else {
              _tmpFree1 = _cursor.getString(_cursorIndexOfFree1);
            }
            final String _tmpFree2;
            if (_cursor.isNull(_cursorIndexOfFree2)) {
              _tmpFree2 = null;
            } else {
              _tmpFree2 = _cursor.getString(_cursorIndexOfFree2);
            }
            final int _tmpTyp;
            _tmpTyp = _cursor.getInt(_cursorIndexOfTyp);
            _result.add(new VoiceData(_tmpName,_tmpUrlstring,_tmpTimestamp,_tmpFilename,_tmpSender,_tmpMessagetext,_tmpFree1,_tmpFree2,_tmpTyp));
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

  // No type converters are needed, because every column maps to String, long or int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
