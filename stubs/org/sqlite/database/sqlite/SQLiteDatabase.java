// Replacement for sqlite.org's Android bindings (org.sqlite.database.sqlite.SQLiteDatabase, with the CEROD
// extension), which can't be had; written from the project's callers. It hands on to android.database.sqlite and,
// for a CEROD name ":cerod:<key>:<path>", opens the plain SQLite file at <path> (the key is not used).
package org.sqlite.database.sqlite;

import android.database.Cursor;

public final class SQLiteDatabase {
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    private static final String CEROD_PREFIX = ":cerod:";

    /** Only null is passed: queries give the framework's cursors. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase mDatabase;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    public static SQLiteDatabase openDatabase(String path, CursorFactory factory, int flags) {
        if (path.startsWith(CEROD_PREFIX)) {
            // the key runs to the next ':'
            path = path.substring(path.indexOf(':', CEROD_PREFIX.length()) + 1);
        }
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    public void close() {
        mDatabase.close();
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDatabase.rawQuery(sql, selectionArgs);
    }
}
