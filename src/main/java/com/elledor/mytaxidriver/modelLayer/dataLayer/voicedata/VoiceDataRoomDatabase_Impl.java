/*
 * Room implementation of VoiceDataRoomDatabase for schema version 2, with the single table
 * voicedata_table. createOpenHelper supplies the callbacks Room's open helper runs: it creates
 * tables in a new file, validates the schema on open, and drops tables on a destructive migration.
 * onOpen sets up the invalidation tracker that lets LiveData queries on voicedata_table refresh.
 * voiceDataDao builds one DAO per database instance on first use.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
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
public final class VoiceDataRoomDatabase_Impl extends VoiceDataRoomDatabase {
  // volatile, so the double-checked creation in voiceDataDao hands other threads a fully built
  // DAO.
  private volatile VoiceDataDao _voiceDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version. A stored file with another version has no migration path here, so
    // with fallbackToDestructiveMigration its tables are dropped and recreated.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // urlstring is the primary key, so no two rows share a URL; timestamp and typ are NOT NULL
        // integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voicedata_table` (`urlstring` TEXT NOT NULL, `name` TEXT, `timestamp` INTEGER NOT NULL, `filename` TEXT, `sender` TEXT, `messagetext` TEXT, `free1` TEXT, `free2` TEXT, `typ` INTEGER NOT NULL, PRIMARY KEY(`urlstring`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that Room compares on every open to detect a mismatch
        // with the entity definitions.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6cf404cf71d8ad8688cb0dd438265738')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only on a destructive migration; every stored voice message is lost, and registered
        // callbacks are told through onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `voicedata_table`");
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
        // mDatabase and the invalidation tracker are set before the callbacks run; without this,
        // table-change notifications for observed queries would not start.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration alters tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns mirror createAllTables. TableInfo.Column takes name, SQL type, NOT
        // NULL, primary-key position (1 for urlstring, 0 otherwise) and default value.
        final HashMap<String, TableInfo.Column> _columnsVoicedataTable = new HashMap<String, TableInfo.Column>(9);
        _columnsVoicedataTable.put("urlstring", new TableInfo.Column("urlstring", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicedataTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicedataTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicedataTable.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicedataTable.put("sender", new TableInfo.Column("sender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicedataTable.put("messagetext", new TableInfo.Column("messagetext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicedataTable.put("free1", new TableInfo.Column("free1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicedataTable.put("free2", new TableInfo.Column("free2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicedataTable.put("typ", new TableInfo.Column("typ", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoicedataTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoicedataTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoicedataTable = new TableInfo("voicedata_table", _columnsVoicedataTable, _foreignKeysVoicedataTable, _indicesVoicedataTable);
        final TableInfo _existingVoicedataTable = TableInfo.read(_db, "voicedata_table");
        // Any difference in columns, foreign keys or indices fails the open, with the expected and
        // found descriptions in the message.
        if (! _infoVoicedataTable.equals(_existingVoicedataTable)) {
          return new RoomOpenHelper.ValidationResult(false, "voicedata_table(com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceData).\n"
                  + " Expected:\n" + _infoVoicedataTable + "\n"
                  + " Found:\n" + _existingVoicedataTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6cf404cf71d8ad8688cb0dd438265738", "70a64097cc72bd4f5eb867b731196ff6");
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
    // Registering voicedata_table here lets every write to it invalidate the queries that read it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "voicedata_table");
  }

  @Override
  public void clearAllTables() {
    // Calling this on the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `voicedata_table`");
      super.setTransactionSuccessful();
    } finally {
      // The WAL checkpoint and VACUUM run after the transaction ends. VACUUM runs only when no
      // outer transaction is still open, because SQLite rejects it inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(VoiceDataDao.class, VoiceDataDao_VoiceDataRoomDatabase_Impl.getRequiredConverters());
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
  public VoiceDataDao voiceDataDao() {
    if (_voiceDataDao != null) {
      return _voiceDataDao;
    } else {
      synchronized(this) {
        if(_voiceDataDao == null) {
          // Creation is synchronized on the database, so concurrent first calls share one DAO.
          _voiceDataDao = new VoiceDataDao_VoiceDataRoomDatabase_Impl(this);
        }
        return _voiceDataDao;
      }
    }
  }
}
