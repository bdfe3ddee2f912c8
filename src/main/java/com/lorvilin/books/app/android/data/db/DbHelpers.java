/*
 * Reads a named column from the cursor's current row without throwing when the column is absent,
 * and returns null, 0 or false in that case. The three-argument overloads use the default only
 * when the column exists, holds SQL NULL and the default is non-null, non-zero or true. The
 * two-argument forms pass null, 0 or false, so they never use a default.
 */
package com.lorvilin.books.app.android.data.db;

import android.database.Cursor;

/**
 * Misc. static helper classes for the database.
 */
public class DbHelpers {

	/* Cursors: convenience methods to help unpack Cursors */
	static public class Cursors {

		static public String safeGetString(Cursor cursor, String colName) {
			return safeGetString(cursor, colName, null);
		}

		static public String safeGetString(Cursor cursor, String colName, String def) {
			String value = null;
			int colIndex = cursor.getColumnIndex(colName);
			if (colIndex != -1) {
				if ((def != null) && cursor.isNull(colIndex)) {
					value = def;
				} else {
					value = cursor.getString(colIndex);
				}
			}
			return value;
		}

		static public int safeGetInt(Cursor cursor, String colName) {
			return safeGetInt(cursor, colName, 0);
		}

		static public int safeGetInt(Cursor cursor, String colName, int def) {
			int value = 0;
			int colIndex = cursor.getColumnIndex(colName);
			if (colIndex != -1) {
				if ((def != 0) && cursor.isNull(colIndex)) {
					value = def;
				} else {
					value = cursor.getInt(colIndex);
				}
			}
			return value;
		}

		static public boolean safeGetBool(Cursor cursor, String colName) {
			return safeGetBool(cursor, colName, false);
		}

		static public boolean safeGetBool(Cursor cursor, String colName, boolean def) {
			boolean value = false;
			int colIndex = cursor.getColumnIndex(colName);
			if (colIndex != -1) {
				if (def && cursor.isNull(colIndex)) {
					value = true;
				} else {
					// Only a stored 1 reads as true; 0, 2 or -1 all give false.
					value = cursor.getInt(colIndex) == 1;
				}
			}
			return value;
		}

	}

}
