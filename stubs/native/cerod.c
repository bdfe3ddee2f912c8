/*
 * Stand-in for the native library "cerod" (SQLite's commercial CEROD extension), which can't be had.
 * It has no function: the project only loads it (System.loadLibrary("cerod")), and the replacement
 * org.sqlite.database.sqlite.SQLiteDatabase in stubs/ opens the plain database file behind the
 * ":cerod:<key>:" prefix through android.database.sqlite.
 */
