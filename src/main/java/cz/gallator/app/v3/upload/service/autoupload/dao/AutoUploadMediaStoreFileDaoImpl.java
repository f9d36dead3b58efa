/*
 * Reads and writes AutoUploadMediaStoreFile rows in a SQLite table through a RoomDatabase. The
 * list and count queries run synchronously on the calling thread, while deleteAll, insertAll,
 * updateStatus and findAllIds return RxJava types whose callable runs its SQL on each
 * subscription. Status is stored as the enum constant's name by statusToString and read back by
 * stringToStatus, and the pending/uploading filters in the SQL compare against those same literal
 * names. Content URIs are stored with toString and rebuilt with Uri.parse.
 */
package cz.gallator.app.v3.upload.service.autoupload.dao;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.RoomDatabase;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AutoUploadMediaStoreFileDaoImpl implements AutoUploadMediaStoreFileDao {
  // Database shared by every statement here; all transactions begin and end on it.
  public final RoomDatabase __db;

  // Built once in the constructor and reused by insertAll; it compiles the INSERT text and binds
  // one entity per execution.
  public final EntityInsertionAdapter<AutoUploadMediaStoreFile> __insertionAdapterOfAutoUploadMediaStoreFile;

  // Reusable DELETE statement; each acquire must be paired with a release, as deleteAll does in
  // its finally block.
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AutoUploadMediaStoreFileDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAutoUploadMediaStoreFile = new EntityInsertionAdapter<AutoUploadMediaStoreFile>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that would break the primary key on id or the unique index on
        // (content_uri, modified_at), so re-inserting a known file keeps its stored status instead
        // of resetting it to PENDING or failing the batch. SQLite treats nulls as distinct in a
        // unique index, so rows with a null URI conflict only on id.
        return "INSERT OR IGNORE INTO `AutoUploadMediaStoreFile` (`id`,`modified_at`,`content_uri`,`status`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoUploadMediaStoreFile value) {
        // Parameter positions 1 to 4 must follow the column order in the INSERT text above.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getModifiedAt());
        final Uri _contentUri = value.getContentUri();
        final String _tmp;
        // A null Uri becomes a NULL column; otherwise its string form is stored, which Uri.parse
        // turns back into a Uri on reading.
        _tmp = _contentUri == null ? null : _contentUri.toString();
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        // A null status binds SQL NULL, which the pending/uploading filters never match.
        _tmp_1 = statusToString(AutoUploadMediaStoreFileDaoImpl.this, value.getStatus());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AutoUploadMediaStoreFile";
        return _query;
      }
    };
  }

  @Override
  public Completable deleteAll() {
    // Nothing runs until subscription, and each subscription deletes every row again.
    return Completable.fromCallable(new Callable<Object>() {
      @Override
      public Object call() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
        return null;
      }
    });
  }

  @Override
  public List<AutoUploadMediaStoreFile> findAll(int limit) {
    // Oldest modification first; SQLite treats a negative LIMIT as no limit, and a limit of 0
    // gives an empty list.
    final String _sql = "SELECT * FROM AutoUploadMediaStoreFile ORDER BY modified_at ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, so the column order of SELECT * does not
      // matter; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_at");
      final int _cursorIndexOfContentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "content_uri");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final List<AutoUploadMediaStoreFile> _result = new ArrayList<AutoUploadMediaStoreFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AutoUploadMediaStoreFile _item;
        // The no-argument constructor starts with status PENDING, but setStatus below always
        // overwrites it from the column.
        _item = new AutoUploadMediaStoreFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpModifiedAt;
        _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
        _item.setModifiedAt(_tmpModifiedAt);
        final Uri _tmpContentUri;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfContentUri)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfContentUri);
        }
        _tmpContentUri = _tmp == null ? null : Uri.parse(_tmp);
        _item.setContentUri(_tmpContentUri);
        final AutoUploadMediaStoreFile.MediaStoreFileStatus _tmpStatus;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfStatus);
        }
        // Text that matches no constant name throws IllegalArgumentException, so the whole read
        // fails rather than skipping that row.
        _tmpStatus = stringToStatus(_tmp_1);
        _item.setStatus(_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countPendingOrUploading() {
    // These literals must equal what statusToString writes for PENDING and UPLOADING.
    final String _sql = "SELECT COUNT(id) FROM AutoUploadMediaStoreFile WHERE status = 'PENDING' OR status = 'UPLOADING'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT always yields one row, so the 0 fallback applies only to an empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<Long>> findAllIds() {
    // Returns only ids of rows in PENDING or UPLOADING state, in no defined order.
    final String _sql = "SELECT id FROM AutoUploadMediaStoreFile WHERE status = 'PENDING' OR status = 'UPLOADING'";
    // The query object is acquired once when the Single is built, not per subscription, so every
    // subscription reuses it until finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            // id is declared NOT NULL in the schema, so this branch is not reached for rows of
            // this table.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only once the callable is no longer referenced
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<AutoUploadMediaStoreFile> findAllPendingOrUploading(int limit) {
    // Same row mapping as findAll, limited to rows waiting for or in upload; with limit 2 and
    // PENDING rows modified at 5, 1 and 9, the result holds the rows at 1 and 5, in that order.
    final String _sql = "SELECT * FROM AutoUploadMediaStoreFile WHERE status = 'PENDING' OR status = 'UPLOADING' ORDER BY modified_at ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_at");
      final int _cursorIndexOfContentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "content_uri");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final List<AutoUploadMediaStoreFile> _result = new ArrayList<AutoUploadMediaStoreFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AutoUploadMediaStoreFile _item;
        _item = new AutoUploadMediaStoreFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpModifiedAt;
        _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
        _item.setModifiedAt(_tmpModifiedAt);
        final Uri _tmpContentUri;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfContentUri)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfContentUri);
        }
        _tmpContentUri = _tmp == null ? null : Uri.parse(_tmp);
        _item.setContentUri(_tmpContentUri);
        final AutoUploadMediaStoreFile.MediaStoreFileStatus _tmpStatus;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfStatus);
        }
        _tmpStatus = stringToStatus(_tmp_1);
        _item.setStatus(_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Completable insertAll(List<AutoUploadMediaStoreFile> files) {
    return Completable.fromCallable(new Callable<Object>() {
      @Override
      public Object call() {
        // One transaction around all inserts means an exception on any row skips
        // setTransactionSuccessful and rolls back the whole batch; rows ignored by OR IGNORE do
        // not throw.
        __db.beginTransaction();
        try {
          // One statement is bound and executed for every entity, on the same compiled statement.
          __insertionAdapterOfAutoUploadMediaStoreFile.insert(files);
          __db.setTransactionSuccessful();
        } finally {
          __db.endTransaction();
        }
        return null;
      }
    });
  }

  @Override
  public Completable updateStatus(List<Uri> contentUris, AutoUploadMediaStoreFile.MediaStoreFileStatus status) {
    return Completable.fromCallable(new Callable<Object>() {
      @Override
      public Object call() {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("UPDATE AutoUploadMediaStoreFile SET status = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE content_uri IN (");
        // The placeholder list is sized to the input: three URIs build "IN (?,?,?)", with status
        // at index 1 and the URIs at 2, 3 and 4. An empty list gives "IN ()", which SQLite accepts
        // and which matches no row.
        final int _inputSize = contentUris.size();
        for (int i = 0; i < _inputSize; i++) {
          _stringBuilder.append("?");
          if (i < _inputSize - 1) {
            _stringBuilder.append(",");
          }
        }
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled on every call because the placeholder count changes with the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        final String _tmp;
        _tmp = statusToString(AutoUploadMediaStoreFileDaoImpl.this, status);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        // URI parameters start at 2 because index 1 holds the status.
        _argIndex = 2;
        for (Uri _item : contentUris) {
          final String _tmp_1;
          // A null Uri binds NULL, which never equals any content_uri in the IN test, so it
          // updates nothing.
          _tmp_1 = _item == null ? null : _item.toString();
          if (_tmp_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _tmp_1);
          }
          _argIndex++;
        }
        // Binding happens before the transaction; only the execution runs inside it.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
        } finally {
          __db.endTransaction();
        }
        return null;
      }
    });
  }

  // Maps each constant to its own name, and null to null so it is stored as SQL NULL; the default
  // branch is reached only by a constant added to the enum without a case here.
  public static String statusToString(AutoUploadMediaStoreFileDaoImpl dao, AutoUploadMediaStoreFile.MediaStoreFileStatus value) {
    if(value == null) {
      return null;
    } else {
      switch (value) {
        case PENDING: return "PENDING";
        case UPLOADING: return "UPLOADING";
        case UPLOADED: return "UPLOADED";
        case DELETED: return "DELETED";
        case FAILED: return "FAILED";
        default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
      }
    }
  }

  // Inverse of statusToString; the match is exact and case-sensitive, so "pending" throws
  // IllegalArgumentException.
  public final AutoUploadMediaStoreFile.MediaStoreFileStatus stringToStatus(String value) {
    if(value == null) {
      return null;
    } else {
      switch (value) {
        case "PENDING": return AutoUploadMediaStoreFile.MediaStoreFileStatus.PENDING;
        case "UPLOADING": return AutoUploadMediaStoreFile.MediaStoreFileStatus.UPLOADING;
        case "UPLOADED": return AutoUploadMediaStoreFile.MediaStoreFileStatus.UPLOADED;
        case "FAILED": return AutoUploadMediaStoreFile.MediaStoreFileStatus.FAILED;
        case "DELETED": return AutoUploadMediaStoreFile.MediaStoreFileStatus.DELETED;
        default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
      }
    }
  }
}
