/*
 * Concrete Room database for the permissions table. createOpenHelper wires a RoomOpenHelper whose
 * delegate creates, drops, opens and validates the single permissions_table, and
 * createInvalidationTracker registers that table so that LiveData queries refresh when it changes.
 * Room's open helper calls createAllTables for a new file and onValidateSchema when checking the
 * stored schema. It calls onOpen last, which stores the database handle and starts change
 * tracking. permissionsDao lazily builds one PermissionsDao_Impl bound to this database, and
 * clearAllTables empties the table off the main thread.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.permissions;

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
public final class PermissionRoomDatabase_Impl extends PermissionRoomDatabase {
  // Cached DAO; volatile so that the unlocked read in permissionsDao sees a fully built instance
  // that another thread published.
  private volatile PermissionsDao _permissionsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the version in the Database annotation. The two strings passed
    // after the delegate are schema identity hashes, which the helper checks against the value
    // stored in room_master_table to detect a file whose schema differs from this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column list, types and NOT NULL constraints here must stay identical to those in
        // onValidateSchema and to the fields of PermissionsData, or validation fails when the
        // database opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `permissions_table` (`unique_id` TEXT NOT NULL, `voice_single` INTEGER NOT NULL, `voice_all` INTEGER NOT NULL, `voice_dispatch` INTEGER NOT NULL, `chat_single` INTEGER NOT NULL, `chat_all` INTEGER NOT NULL, `chat_dispatch` INTEGER NOT NULL, `phone_single` INTEGER NOT NULL, `phone_all` INTEGER NOT NULL, `phone_dispatch` INTEGER NOT NULL, `status_approach` INTEGER NOT NULL, `status_iamthere` INTEGER NOT NULL, `status_begin` INTEGER NOT NULL, `status_end` INTEGER NOT NULL, `status_busy` INTEGER NOT NULL, PRIMARY KEY(`unique_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash; INSERT OR REPLACE keeps a single row at a fixed id, so
        // writing it again overwrites that row instead of adding one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e6554bbc59f606c9a01eda896f85fdb8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when the destructive fallback applies; after the drop, each registered callback is
        // told, so it can react to the lost data.
        _db.execSQL("DROP TABLE IF EXISTS `permissions_table`");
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
        // The handle must be stored before the invalidation tracker is set up and before user
        // callbacks run, because both may issue statements through this database.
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
        // Removes any full-text-search sync triggers before a migration runs; this schema defines
        // no FTS tables of its own.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of permissions_table: unique_id is the sole primary key column (key
        // position 1), and the 14 flag columns are non-null INTEGER with key position 0 and no
        // default. There are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsPermissionsTable = new HashMap<String, TableInfo.Column>(15);
        _columnsPermissionsTable.put("unique_id", new TableInfo.Column("unique_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("voice_single", new TableInfo.Column("voice_single", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("voice_all", new TableInfo.Column("voice_all", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("voice_dispatch", new TableInfo.Column("voice_dispatch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("chat_single", new TableInfo.Column("chat_single", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("chat_all", new TableInfo.Column("chat_all", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("chat_dispatch", new TableInfo.Column("chat_dispatch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("phone_single", new TableInfo.Column("phone_single", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("phone_all", new TableInfo.Column("phone_all", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("phone_dispatch", new TableInfo.Column("phone_dispatch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("status_approach", new TableInfo.Column("status_approach", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("status_iamthere", new TableInfo.Column("status_iamthere", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("status_begin", new TableInfo.Column("status_begin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("status_end", new TableInfo.Column("status_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPermissionsTable.put("status_busy", new TableInfo.Column("status_busy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPermissionsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPermissionsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPermissionsTable = new TableInfo("permissions_table", _columnsPermissionsTable, _foreignKeysPermissionsTable, _indicesPermissionsTable);
        final TableInfo _existingPermissionsTable = TableInfo.read(_db, "permissions_table");
        // Any difference in columns, types, nullability, keys or indices returns an invalid result
        // carrying both descriptions, and Room then refuses to open the database with that
        // message.
        if (! _infoPermissionsTable.equals(_existingPermissionsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "permissions_table(com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData).\n"
                  + " Expected:\n" + _infoPermissionsTable + "\n"
                  + " Found:\n" + _existingPermissionsTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e6554bbc59f606c9a01eda896f85fdb8", "5fbe43b8f0ba835896fa5895675195c5");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the actual helper, and configuration.name decides
    // which database file it opens.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views and only permissions_table is observed, so any write to
    // it invalidates the LiveData returned by getPermissions.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "permissions_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete, the checkpoint and VACUUM below are blocking
    // disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `permissions_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether or not the delete succeeded. A full WAL
      // checkpoint writes pending pages back to the main file. VACUUM then shrinks the file, but
      // because SQLite cannot run it inside a transaction, it is skipped while an outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters, so it is registered with an empty list.
    _typeConvertersMap.put(PermissionsDao.class, PermissionsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // No auto-migrations are declared, so both the spec set and the migration list returned below
    // are empty.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public PermissionsDao permissionsDao() {
    // Fast path that takes no lock once the DAO is built; the synchronized block checks again, so
    // concurrent first calls still share one DAO instance.
    if (_permissionsDao != null) {
      return _permissionsDao;
    } else {
      synchronized(this) {
        if(_permissionsDao == null) {
          _permissionsDao = new PermissionsDao_Impl(this);
        }
        return _permissionsDao;
      }
    }
  }
}
