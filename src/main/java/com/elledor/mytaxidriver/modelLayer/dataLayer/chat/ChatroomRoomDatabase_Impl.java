/*
 * Builds the SQLite layer behind ChatroomRoomDatabase: one table, chatroom_table, at schema
 * version 1. createOpenHelper gives a RoomOpenHelper delegate that creates, drops, opens and
 * validates that table, then passes it to the configured open-helper factory.
 * createInvalidationTracker watches the same table so observers hear of writes. chatroomDao lazily
 * builds one shared ChatroomDao_Impl, and clearAllTables empties the table in a transaction before
 * compacting the file.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.chat;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatroomRoomDatabase_Impl extends ChatroomRoomDatabase {
  // Volatile so a thread reading it outside the lock in chatroomDao sees a fully built DAO.
  private volatile ChatroomDao _chatroomDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version. The first hash string after the delegate must equal the one stored
    // in room_master_table, otherwise Room treats the file as a different schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uniqueId is the primary key and name is the only nullable column; onValidateSchema must
        // describe the same shape.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chatroom_table` (`uniqueId` TEXT NOT NULL, `ownerId` TEXT NOT NULL, `driverid` TEXT NOT NULL, `name` TEXT, `unreadMessagesCount` INTEGER NOT NULL, PRIMARY KEY(`uniqueId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single identity row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '46c1e0c5e9d7fa9c6015face01c2c1e8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `chatroom_table`");
        // mCallbacks is null when no builder callbacks were registered; otherwise each callback
        // learns of the destructive drop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // mDatabase is set first so the tracker and later queries use this connection.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // In each Column the boolean means NOT NULL and the number is the primary-key position: 1
        // for uniqueId, 0 elsewhere. No foreign keys or indices are expected.
        final HashMap<String, TableInfo.Column> _columnsChatroomTable = new HashMap<String, TableInfo.Column>(5);
        _columnsChatroomTable.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatroomTable.put("ownerId", new TableInfo.Column("ownerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatroomTable.put("driverid", new TableInfo.Column("driverid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatroomTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatroomTable.put("unreadMessagesCount", new TableInfo.Column("unreadMessagesCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatroomTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatroomTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatroomTable = new TableInfo("chatroom_table", _columnsChatroomTable, _foreignKeysChatroomTable, _indicesChatroomTable);
        final TableInfo _existingChatroomTable = TableInfo.read(_db, "chatroom_table");
        // Any mismatch in name, type, nullability or key position fails, and the message shows
        // both the expected and the found shapes.
        if (! _infoChatroomTable.equals(_existingChatroomTable)) {
          return new RoomOpenHelper.ValidationResult(false, "chatroom_table(com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatroomData).\n"
                  + " Expected:\n" + _infoChatroomTable + "\n"
                  + " Found:\n" + _existingChatroomTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "46c1e0c5e9d7fa9c6015face01c2c1e8", "286d785e8a5bc67bc21adf8603ba1571");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chatroom_table");
  }

  @Override
  public void clearAllTables() {
    // This is blocking work, so main-thread calls are rejected before the database is touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `chatroom_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally so it happens even if the DELETE failed. The checkpoint flushes the
      // write-ahead log, and VACUUM, which SQLite refuses inside a transaction, runs only when no
      // outer transaction remains.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by DAO class so Room can check that each needed converter was supplied.
    _typeConvertersMap.put(ChatroomDao.class, ChatroomDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public ChatroomDao chatroomDao() {
    // Double-checked locking: the fast path skips the lock once the DAO is built, and the inner
    // null check stops two racing threads from each creating one.
    if (_chatroomDao != null) {
      return _chatroomDao;
    } else {
      synchronized(this) {
        if(_chatroomDao == null) {
          _chatroomDao = new ChatroomDao_Impl(this);
        }
        return _chatroomDao;
      }
    }
  }
}
