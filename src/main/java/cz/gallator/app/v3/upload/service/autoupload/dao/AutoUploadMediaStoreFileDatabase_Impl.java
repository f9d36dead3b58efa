/*
 * Builds and opens the SQLite database that holds AutoUploadMediaStoreFile rows and hands out its
 * single DAO. createOpenHelper wires a RoomOpenHelper delegate that creates the schema on first
 * open, records an identity hash, checks the existing table against the expected columns and
 * indices, and starts invalidation tracking on open. mediaStoreFileDao lazily creates one
 * AutoUploadMediaStoreFileDaoImpl bound to this database. The table definition appears in
 * createAllTables, in onValidateSchema and in the DAO's SQL text, so a column change must be made
 * in all of them.
 */
package cz.gallator.app.v3.upload.service.autoupload.dao;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AutoUploadMediaStoreFileDatabase_Impl extends AutoUploadMediaStoreFileDatabase {
  /**
   * volatile so a DAO published inside the synchronized block is seen fully built by threads
   * taking the unsynchronized fast path.
   */
  public volatile AutoUploadMediaStoreFileDao _autoUploadMediaStoreFileDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1; the delegate's callbacks run while the helper opens the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `AutoUploadMediaStoreFile` (`id` INTEGER NOT NULL, `modified_at` INTEGER NOT NULL, `content_uri` TEXT, `status` TEXT, PRIMARY KEY(`id`))");
        // The unique pair (content_uri, modified_at) lets INSERT OR IGNORE drop a second copy of
        // the same file state.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_AutoUploadMediaStoreFile_content_uri_modified_at` ON `AutoUploadMediaStoreFile` (`content_uri`, `modified_at`)");
        // Serves the WHERE content_uri IN lookup in updateStatus.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_AutoUploadMediaStoreFile_content_uri` ON `AutoUploadMediaStoreFile` (`content_uri`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must match the first hash passed to RoomOpenHelper below; on later opens a
        // mismatch makes opening fail with an error.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c3fd53faac1b34455bc39a0bc89217c0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only the data table; room_master_table stays.
        db.execSQL("DROP TABLE IF EXISTS `AutoUploadMediaStoreFile`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stored before tracker setup so the rest of the RoomDatabase can reach the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes Room's FTS sync triggers before a migration runs; this schema creates no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsAutoUploadMediaStoreFile = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, type, not-null flag, primary-key position (1 only for id, 0
        // for the rest) and default value, here none.
        _columnsAutoUploadMediaStoreFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadMediaStoreFile.put("modified_at", new TableInfo.Column("modified_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadMediaStoreFile.put("content_uri", new TableInfo.Column("content_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadMediaStoreFile.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoUploadMediaStoreFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutoUploadMediaStoreFile = new HashSet<TableInfo.Index>(2);
        _indicesAutoUploadMediaStoreFile.add(new TableInfo.Index("index_AutoUploadMediaStoreFile_content_uri_modified_at", true, Arrays.asList("content_uri", "modified_at"), Arrays.asList("ASC", "ASC")));
        _indicesAutoUploadMediaStoreFile.add(new TableInfo.Index("index_AutoUploadMediaStoreFile_content_uri", false, Arrays.asList("content_uri"), Arrays.asList("ASC")));
        // Expected table description; it must stay equal to what createAllTables builds, or
        // validation fails on every open.
        final TableInfo _infoAutoUploadMediaStoreFile = new TableInfo("AutoUploadMediaStoreFile", _columnsAutoUploadMediaStoreFile, _foreignKeysAutoUploadMediaStoreFile, _indicesAutoUploadMediaStoreFile);
        // Reads the columns, foreign keys and indices the table actually has.
        final TableInfo _existingAutoUploadMediaStoreFile = TableInfo.read(db, "AutoUploadMediaStoreFile");
        // TableInfo equality compares columns, foreign keys and indices; any difference returns an
        // invalid result whose message shows both descriptions.
        if (! _infoAutoUploadMediaStoreFile.equals(_existingAutoUploadMediaStoreFile)) {
          return new RoomOpenHelper.ValidationResult(false, "AutoUploadMediaStoreFile(cz.gallator.app.v3.upload.service.autoupload.dao.AutoUploadMediaStoreFile).\n"
                  + " Expected:\n" + _infoAutoUploadMediaStoreFile + "\n"
                  + " Found:\n" + _existingAutoUploadMediaStoreFile);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c3fd53faac1b34455bc39a0bc89217c0", "b87761d1ca4e2710215b8d788b6ca7ae");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper comes from the factory in the configuration, using the configured name and the
    // callback above.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Tracks only this one table; there are no shadow or view tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AutoUploadMediaStoreFile");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AutoUploadMediaStoreFile`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the deletions back to the main file; VACUUM then shrinks it,
      // but only outside an outer transaction, since SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Empty list because the DAO converts status and Uri inline, needing no converter classes.
    _typeConvertersMap.put(AutoUploadMediaStoreFileDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations exist at schema version 1.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public AutoUploadMediaStoreFileDao mediaStoreFileDao() {
    // Fast path without locking once created; the null check repeats inside the lock so two racing
    // threads build only one instance.
    if (_autoUploadMediaStoreFileDao != null) {
      return _autoUploadMediaStoreFileDao;
    } else {
      synchronized(this) {
        if(_autoUploadMediaStoreFileDao == null) {
          _autoUploadMediaStoreFileDao = new AutoUploadMediaStoreFileDaoImpl(this);
        }
        return _autoUploadMediaStoreFileDao;
      }
    }
  }
}
