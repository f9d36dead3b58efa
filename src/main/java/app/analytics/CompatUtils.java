/*
 * Independent static helpers around Android framework calls: a few pure checks, plus two routines
 * that open a cursor or a file channel, read from it and must close it on every path. Both
 * routines close through ActivityResultHelper.closeFinally. On failure they pass it the caught
 * throwable before the throwable leaves, and on success they pass it null. The file reader also
 * turns any checked failure into an undeclared throw through sneakyThrow.
 */
package app.analytics;

import android.content.pm.PackageManager;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.CancellationSignal;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import sqlite.DbQuery;
import util.ActivityResultHelper;

public class CompatUtils {

    public static boolean initialized;
    public static boolean enabled;

    public static boolean hasPermission(String permission) {
        boolean retval = false;
        // Returns false instead of throwing when no app context is set; otherwise the permission
        // is checked for the calling process or this app.
        if ((AppContext.context != null) && (AppContext.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)) {
            retval = true;
        }
        return retval;
    }

    public static final Cursor queryCompat(androidx.room.b_2 db, DbQuery sqLiteQuery, boolean supportsAsync, CancellationSignal signal) {
        Preconditions3.checkNotNull(db, "db");
        Preconditions3.checkNotNull(sqLiteQuery, "sqLiteQuery");
        Cursor c = db.query(sqLiteQuery, null);
        // Only windowed cursors can report how many rows their window holds. Other cursor types,
        // and calls with supportsAsync false, get the cursor back untouched.
        if (supportsAsync && (c instanceof AbstractWindowedCursor)) {
            AbstractWindowedCursor windowedCursor = (AbstractWindowedCursor) c;
            int count = windowedCursor.getCount();
            // Without a window the full count stands in, so the test below passes on API 23 and
            // up.
            int rowCount = windowedCursor.hasWindow() ? windowedCursor.getWindow().getNumRows() : count;
            // The live cursor is kept only when its window already holds every row on API 23 or
            // later; otherwise all rows are copied. Example: a count of 5000 with a window of 2000
            // rows forces a copy.
            if (Build.VERSION.SDK_INT >= 23 && rowCount >= count) {
                return c;
            }
            // Copy the rows into memory and close the original cursor.
            Preconditions3.checkNotNull(c, "c");
            MatrixCursor result;
            try {
                result = new MatrixCursor(c.getColumnNames(), c.getCount());
                while (c.moveToNext()) {
                    Object[] row = new Object[c.getColumnCount()];
                    int columnCount = c.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        // The codes follow Cursor's FIELD_TYPE constants: 0 null, 1 integer, 2
                        // float, 3 string, 4 blob. Any other code throws IllegalStateException.
                        int columnType = c.getType(i);
                        if (columnType == 0) {
                            row[i] = null;
                        } else if (columnType == 1) {
                            row[i] = c.getLong(i);
                        } else if (columnType == 2) {
                            row[i] = c.getDouble(i);
                        } else if (columnType == 3) {
                            row[i] = c.getString(i);
                        } else if (columnType != 4) {
                            throw new IllegalStateException();
                        } else {
                            row[i] = c.getBlob(i);
                        }
                    }
                    result.addRow(row);
                }
            } catch (Throwable e) {
                // Rethrowing inside try/finally closes the cursor, with the failure passed along,
                // before the throwable leaves the method.
                try {
                    throw e;
                } finally {
                    ActivityResultHelper.closeFinally(c, e);
                }
            }
            ActivityResultHelper.closeFinally(c, null);
            return result;
        }
        return c;
    }

    /**
     * Clamps a value between a lower and upper bound.
     *
     * @param value value to clamp.
     * @param min   minimum of the range to clamp to.
     * @param max   maximum of the range to clamp to.
     */
    public static int clamp(int value, int min, int max) {
        // There is no check that min <= max. clamp(15, 0, 10) gives 10, and with min 10 and max 0
        // a value of 5 gives 10.
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    public static boolean isFromSource(MotionEvent event, int source) {
        // Every bit of source must be set in the event's source, so a combined mask matches only
        // when all of its bits are present.
        return (event.getSource() & source) == source;
    }

    /**
     * Reads the four-byte value at offset 60 of the database file header.
     */
    public static final int readSchemaVersion(File databaseFile) {
        try {
            Preconditions3.checkNotNull(databaseFile, "databaseFile");

            FileChannel channel = new FileInputStream(databaseFile).getChannel();
            int schemaVersion;
            try {
                ByteBuffer buffer = ByteBuffer.allocate(4);
                // Asks for a shared lock over just the four bytes being read; the returned lock is
                // not kept.
                channel.tryLock(60L, 4L, true);
                channel.position(60L);
                // A short read, as from a file under 64 bytes, fails with an IOException.
                if (channel.read(buffer) != 4) {
                    throw new IOException("Bad database header, unable to read 4 bytes at offset 60");
                }
                ((Buffer) buffer).rewind();
                // ByteBuffer reads big-endian by default, so the bytes 00 00 00 07 give 7.
                schemaVersion = buffer.getInt();
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    ActivityResultHelper.closeFinally(channel, e);
                }
            }
            ActivityResultHelper.closeFinally(channel, null);
            return schemaVersion;
        } catch (Throwable thrown) {
            // Here the type parameter of sneakyThrow is inferred as an unchecked type. The method
            // therefore declares nothing, yet callers still receive the original exception.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
