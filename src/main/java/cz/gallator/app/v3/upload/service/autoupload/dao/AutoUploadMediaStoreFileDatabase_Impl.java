package cz.gallator.app.v3.upload.service.autoupload.dao;

import android.database.Cursor;

import com.google.android.play.core.assetpacks.t0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import l1.h_2;
import l1.l_2;

import p1.b_2;

public final class AutoUploadMediaStoreFileDatabase_Impl extends AutoUploadMediaStoreFileDatabase {
  public volatile AutoUploadMediaStoreFileDao _autoUploadMediaStoreFileDao;

  @Override
  public p1.c_2 createOpenHelper(l1.c_2 config) {
    // Schema version 1; the two hashes passed below must match the schema, or opening the database
    // fails validation.
    final l_2 _openCallback = new l_2(config, new l_2.a_2(1) {
      @Override
      public void a(b_2 db) {
        // Creates the schema on first open; the unique index rejects a repeat of the same content
        // URI with the same modification time.
        db.r("CREATE TABLE IF NOT EXISTS `AutoUploadMediaStoreFile` (`id` INTEGER NOT NULL, `modified_at` INTEGER NOT NULL, `content_uri` TEXT, `status` TEXT, PRIMARY KEY(`id`))");
        db.r("CREATE UNIQUE INDEX IF NOT EXISTS `index_AutoUploadMediaStoreFile_content_uri_modified_at` ON `AutoUploadMediaStoreFile` (`content_uri`, `modified_at`)");
        db.r("CREATE INDEX IF NOT EXISTS `index_AutoUploadMediaStoreFile_content_uri` ON `AutoUploadMediaStoreFile` (`content_uri`)");
        db.r("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema identity hash that later opens compare against.
        db.r("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c3fd53faac1b34455bc39a0bc89217c0')");
      }

      // Validates an existing database against the expected schema; any difference in columns,
      // keys or indices returns a failure naming both versions.
      @Override
      public l_2.b_2 b(b_2 db) {
        final HashMap<String, n1.a_2.a_3> _columnsAutoUploadMediaStoreFile = new HashMap<String, n1.a_2.a_3>(4);
        // The fourth argument is the primary key position: 1 for id, 0 for columns outside the
        // key.
        _columnsAutoUploadMediaStoreFile.put("id", new n1.a_2.a_3("id", "INTEGER", true, 1, null, 1));
        _columnsAutoUploadMediaStoreFile.put("modified_at", new n1.a_2.a_3("modified_at", "INTEGER", true, 0, null, 1));
        _columnsAutoUploadMediaStoreFile.put("content_uri", new n1.a_2.a_3("content_uri", "TEXT", false, 0, null, 1));
        _columnsAutoUploadMediaStoreFile.put("status", new n1.a_2.a_3("status", "TEXT", false, 0, null, 1));
        final HashSet<n1.a_2.b_2> _foreignKeysAutoUploadMediaStoreFile = new HashSet<n1.a_2.b_2>(0);
        final HashSet<n1.a_2.d_2> _indicesAutoUploadMediaStoreFile = new HashSet<n1.a_2.d_2>(2);
        _indicesAutoUploadMediaStoreFile.add(new n1.a_2.d_2("index_AutoUploadMediaStoreFile_content_uri_modified_at", true, Arrays.asList("content_uri", "modified_at"), Arrays.asList("ASC", "ASC")));
        _indicesAutoUploadMediaStoreFile.add(new n1.a_2.d_2("index_AutoUploadMediaStoreFile_content_uri", false, Arrays.asList("content_uri"), Arrays.asList("ASC")));
        final n1.a_2 _infoAutoUploadMediaStoreFile = new n1.a_2("AutoUploadMediaStoreFile", _columnsAutoUploadMediaStoreFile, _foreignKeysAutoUploadMediaStoreFile, _indicesAutoUploadMediaStoreFile);

        // Read the columns the table actually has
        final Map<String, n1.a_2.a_3> _existingColumns;
        try (Cursor _cursor = db.s0("PRAGMA table_info(`AutoUploadMediaStoreFile`)")) {
          // A table that does not exist yields no columns, so it compares as empty and fails
          // validation.
          if (_cursor.getColumnCount() <= 0) {
            _existingColumns = Collections.emptyMap();
          } else {
            final int _nameIndex = _cursor.getColumnIndex("name");
            final int _typeIndex = _cursor.getColumnIndex("type");
            final int _notNullIndex = _cursor.getColumnIndex("notnull");
            final int _pkIndex = _cursor.getColumnIndex("pk");
            final int _defaultValueIndex = _cursor.getColumnIndex("dflt_value");
            final Map<String, n1.a_2.a_3> _columns = new LinkedHashMap<String, n1.a_2.a_3>();
            while (_cursor.moveToNext()) {
              final String _name = _cursor.getString(_nameIndex);
              final String _type = _cursor.getString(_typeIndex);
              final boolean _notNull = _cursor.getInt(_notNullIndex) != 0;
              final int _primaryKeyPosition = _cursor.getInt(_pkIndex);
              final String _defaultValue = _cursor.getString(_defaultValueIndex);
              _columns.put(_name, new n1.a_2.a_3(_name, _type, _notNull, _primaryKeyPosition, _defaultValue, 2));
            }
            _existingColumns = Collections.unmodifiableMap(_columns);
          }
        }

        // Read the foreign keys, only the first row of each key id carries its table and actions
        final Set<n1.a_2.b_2> _existingForeignKeys;
        try (Cursor _cursor = db.s0("PRAGMA foreign_key_list(`AutoUploadMediaStoreFile`)")) {
          final int _idIndex = _cursor.getColumnIndex("id");
          final int _seqIndex = _cursor.getColumnIndex("seq");
          final int _tableIndex = _cursor.getColumnIndex("table");
          final int _onDeleteIndex = _cursor.getColumnIndex("on_delete");
          final int _onUpdateIndex = _cursor.getColumnIndex("on_update");
          final Iterable<n1.a_2.c_2> _mappings = t0_2.v(_cursor);
          // The mappings helper has already walked the cursor, so it is rewound before the key
          // rows are read.
          _cursor.moveToPosition(-1);
          final Set<n1.a_2.b_2> _foreignKeys = new LinkedHashSet<n1.a_2.b_2>();
          while (_cursor.moveToNext()) {
            // Rows with seq above 0 are further columns of a key whose columns were already
            // gathered from the mappings.
            if (_cursor.getInt(_seqIndex) != 0) {
              continue;
            }
            final int _id = _cursor.getInt(_idIndex);
            final List<String> _columnNames = new ArrayList<String>();
            final List<String> _referenceColumnNames = new ArrayList<String>();
            for (n1.a_2.c_2 _mapping : _mappings) {
              if (_mapping.b == _id) {
                _columnNames.add(_mapping.o);
                _referenceColumnNames.add(_mapping.p);
              }
            }
            final String _table = _cursor.getString(_tableIndex);
            final String _onDelete = _cursor.getString(_onDeleteIndex);
            final String _onUpdate = _cursor.getString(_onUpdateIndex);
            _foreignKeys.add(new n1.a_2.b_2(_table, _onDelete, _onUpdate, _columnNames, _referenceColumnNames));
          }
          _existingForeignKeys = Collections.unmodifiableSet(_foreignKeys);
        }

        // Read the indices created by CREATE INDEX; null when they cannot be read
        Set<n1.a_2.d_2> _existingIndices;
        try (Cursor _cursor = db.s0("PRAGMA index_list(`AutoUploadMediaStoreFile`)")) {
          final int _nameIndex = _cursor.getColumnIndex("name");
          final int _originIndex = _cursor.getColumnIndex("origin");
          final int _uniqueIndex = _cursor.getColumnIndex("unique");
          // Older SQLite builds may lack these columns; null indices make the comparison skip the
          // index check.
          if (_nameIndex == -1 || _originIndex == -1 || _uniqueIndex == -1) {
            _existingIndices = null;
          } else {
            Set<n1.a_2.d_2> _indices = new LinkedHashSet<n1.a_2.d_2>();
            while (_cursor.moveToNext()) {
              // Only origin "c" indices are compared; the index behind the primary key is left
              // out.
              if (!"c".equals(_cursor.getString(_originIndex))) {
                continue;
              }
              final String _name = _cursor.getString(_nameIndex);
              final boolean _unique = _cursor.getInt(_uniqueIndex) == 1;
              final n1.a_2.d_2 _index = t0_2.w(db, _name, _unique);
              if (_index == null) {
                // If one index cannot be read, the whole set becomes null and index checking is
                // skipped.
                _indices = null;
                break;
              }
              _indices.add(_index);
            }
            _existingIndices = _indices == null ? null : Collections.unmodifiableSet(_indices);
          }
        }

        final n1.a_2 _existingAutoUploadMediaStoreFile = new n1.a_2("AutoUploadMediaStoreFile", _existingColumns, _existingForeignKeys, _existingIndices);
        if (! _infoAutoUploadMediaStoreFile.equals(_existingAutoUploadMediaStoreFile)) {
          return new l_2.b_2(false, "AutoUploadMediaStoreFile(cz.gallator.app.v3.upload.service.autoupload.dao.AutoUploadMediaStoreFile).\n"
                  + " Expected:\n" + _infoAutoUploadMediaStoreFile + "\n"
                  + " Found:\n" + _existingAutoUploadMediaStoreFile);
        }
        return new l_2.b_2(true, null);
      }
    }, "c3fd53faac1b34455bc39a0bc89217c0", "b87761d1ca4e2710215b8d788b6ca7ae");
    final p1.c_2.b_2 _sqliteConfig = new p1.c_2.b_2(config.a, config.b, _openCallback, false, false);
    final p1.c_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public h_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Changes to this table are what invalidate observers.
    return new h_2(this, _shadowTablesMap, _viewTables, "AutoUploadMediaStoreFile");
  }

  @Override
  public void clearAllTables() {
    // Blocks the calling thread, so it refuses to run on the main thread.
    super.assertNotMainThread();
    final b_2 _db = super.getOpenHelper().p0();
    try {
      super.beginTransaction();
      _db.r("DELETE FROM `AutoUploadMediaStoreFile`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends so the checkpoint writes the deletions into the main file
      // before the vacuum.
      _db.s0("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while one is still open.
      if (!_db.P()) {
        _db.r("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AutoUploadMediaStoreFileDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public List<m1.a_2> getAutoMigrations(Map<Class<Object>, Object> autoMigrationSpecsMap) {
    return Arrays.asList(new m1.a_2[0]);
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public AutoUploadMediaStoreFileDao mediaStoreFileDao() {
    // Double-checked creation on a volatile field so that at most one DAO is built even under
    // concurrent calls.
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
