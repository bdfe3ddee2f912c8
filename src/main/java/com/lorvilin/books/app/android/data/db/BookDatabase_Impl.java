/*
 * Backs the BookDatabase type with a Room schema of four tables: Annotation, LicensedBook,
 * HighlightCategory and History. createOpenHelper wraps a RoomOpenHelper delegate that creates the
 * schema on a fresh database, drops it for a destructive migration, turns foreign keys on at every
 * open and, after migrations, checks each table against its expected columns, foreign keys and
 * indices. The invalidation tracker watches the same four tables, clearAllTables empties them in
 * one transaction, and each DAO accessor lazily builds a single shared instance bound to this
 * database. Annotation rows depend on LicensedBook and HighlightCategory through cascading foreign
 * keys, which is why deletes and drops handle Annotation before its parents.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Every DAO accessor passes this object to its DAO's constructor, so all DAOs work against the
 * same database instance.
 */
public class BookDatabase_Impl extends BookDatabase {
  /**
   * Each DAO field starts null and is set at most once by its accessor; volatile lets the
   * accessor's unlocked first read see a fully built instance published by another thread.
   */
  private volatile AnnotationDao _annotationDao;

  private volatile HighlightCategoryDao _highlightCategoryDao;

  private volatile HistoryDao _historyDao;

  private volatile LicensedBookDao _licensedBookDao;

  /**
   * Builds the open helper from the Room configuration: the callback below carries schema
   * creation, open-time setup and migration checks, and the helper itself comes from the
   * configured factory.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 28, and the two strings passed after it are the
    // identity hash and legacy hash that RoomOpenHelper compares with the value stored in
    // room_master_table when it opens a database, throwing if neither matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(28) {
      // Runs only on a fresh database file; Annotation is created before the tables it references,
      // which SQLite allows because foreign key targets are resolved when rows are written, not
      // when the table is declared.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Deleting a LicensedBook row or a HighlightCategory row removes every Annotation pointing
        // at it, as long as foreign keys are on (see onOpen); a null HighlightCategoryGuid is not
        // checked against the parent table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Annotation` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `AnnotationId` TEXT, `AnnotationType` INTEGER, `BookFileVersionId` INTEGER NOT NULL, `Location` TEXT, `TextSnippet` TEXT, `Note` TEXT, `SectionTitle` TEXT, `SectionIndex` INTEGER NOT NULL, `PageNumber` TEXT, `ClientModifiedDateTime` TEXT, `IsConflict` INTEGER NOT NULL, `HighlightCategoryId` INTEGER NOT NULL, `HighlightCategoryGuid` TEXT, `ClientSyncStatus` INTEGER, `SyncStatus` INTEGER, FOREIGN KEY(`BookFileVersionId`) REFERENCES `LicensedBook`(`BookFileVersionId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`HighlightCategoryGuid`) REFERENCES `HighlightCategory`(`HighlightCategoryGuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LicensedBook` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `BookFileVersion` INTEGER NOT NULL, `BookFileVersionId` INTEGER NOT NULL, `BookId` INTEGER NOT NULL, `Contributors` TEXT, `TitlePrefix` TEXT, `Title` TEXT, `Subtitle` TEXT, `CoverImageVersion` INTEGER NOT NULL, `PublisherOrganizationName` TEXT, `ContentPageCount` TEXT, `EditionStatement` TEXT, `PublicationDate` TEXT, `CustomerOrganizationName` TEXT, `LicenseStatus` INTEGER, `LicenseExpiryDateTime` TEXT, `LicenseCreatedDateTime` TEXT, `ReadingLocation` TEXT, `ReadingLocationDateTime` TEXT, `BookFormat` INTEGER, `LocalBookStatus` INTEGER, `ShortDescription` TEXT, `RightsPackage` TEXT, `DeviceFriendlyName` TEXT, `IsInitialSync` INTEGER NOT NULL, `ClientLatestReadingLocation` TEXT, `ClientLatestReadingDateTime` TEXT, `BookUpdateProgress` INTEGER NOT NULL, `IngestionTasks` TEXT, `ClientSyncStatus` INTEGER, `IsTrial` INTEGER NOT NULL, `TrialPreExpiryMessage` TEXT, `TrialPostExpiryMessage` TEXT, `OptPeriodEndDateTime` TEXT, `DailyCopiedCharacters` INTEGER, `RightsProfileType` INTEGER, `CultureName` TEXT)");
        // SQLite needs a referenced parent column to carry a unique index or key, so this index
        // lets the Annotation foreign key on BookFileVersionId resolve, and it also rejects two
        // books with the same BookFileVersionId.
        _db.execSQL("CREATE UNIQUE INDEX `index_LicensedBook_BookFileVersionId` ON `LicensedBook` (`BookFileVersionId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HighlightCategory` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HighlightCategoryId` INTEGER NOT NULL, `HighlightCategoryGuid` TEXT, `HighlightCategoryName` TEXT, `SyncStatus` INTEGER, `DisplaySequence` INTEGER NOT NULL, `IsSubscription` INTEGER NOT NULL, `SubscriptionStatus` INTEGER, `SharingStatus` INTEGER, `SharerName` TEXT, `SharerInitials` TEXT, `SubscriptionCode` TEXT, `SubscriberCount` INTEGER NOT NULL, `IsVisible` INTEGER NOT NULL, `Colour` TEXT)");
        // Unique index serving as the parent key for Annotation.HighlightCategoryGuid, so no two
        // categories share a GUID, though several rows may hold null.
        _db.execSQL("CREATE UNIQUE INDEX `index_HighlightCategory_HighlightCategoryGuid` ON `HighlightCategory` (`HighlightCategoryGuid`)");
        // History has no foreign key, so its rows stay when the matching LicensedBook is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `History` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `BookFileVersionId` INTEGER NOT NULL, `cfi` TEXT, `idref` TEXT, `contentCFI` TEXT, `spineIndex` TEXT, `pageIndex` TEXT, `pageNumber` TEXT, `SectionTitle` TEXT, `dateTime` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps room_master_table at one row with id 42, overwriting any earlier
        // identity string; that stored value is what the open-time identity check reads back.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"894a5abe7316819112c7b8c3e4d8d599\")");
      }

      // RoomOpenHelper calls this when no migration path exists and destructive fallback is
      // allowed, then recreates the schema with createAllTables. Annotation is dropped before its
      // two parents so no parent is dropped while child rows still reference it; room_master_table
      // is left in place and its row is overwritten on recreation.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Annotation`");
        _db.execSQL("DROP TABLE IF EXISTS `LicensedBook`");
        _db.execSQL("DROP TABLE IF EXISTS `HighlightCategory`");
        _db.execSQL("DROP TABLE IF EXISTS `History`");
      }

      // Runs after createAllTables on a fresh database and hands it to each callback registered on
      // the builder, in registration order; a null list means none were registered and nothing
      // runs.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any creation or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off on each new connection, so it is switched on
        // at every open; without it the cascading deletes from LicensedBook and HighlightCategory
        // into Annotation would not happen.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking for the tables named in createInvalidationTracker before user
        // callbacks receive the database.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after RoomOpenHelper applies migrations. For each table it builds the expected
      // TableInfo, reads the actual one with TableInfo.read, and throws IllegalStateException with
      // both descriptions if they differ, so a migration that leaves a wrong column type,
      // nullability, primary key, foreign key or index stops the open instead of leaving a
      // mismatched schema.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAnnotation = new HashMap<String, TableInfo.Column>(16);
        // Column arguments are name, affinity, not-null and primary key position: _id is NOT NULL
        // at position 1, the first and only key column, while 0 on the others means they are not
        // in the key.
        _columnsAnnotation.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsAnnotation.put("AnnotationId", new TableInfo.Column("AnnotationId", "TEXT", false, 0));
        _columnsAnnotation.put("AnnotationType", new TableInfo.Column("AnnotationType", "INTEGER", false, 0));
        _columnsAnnotation.put("BookFileVersionId", new TableInfo.Column("BookFileVersionId", "INTEGER", true, 0));
        _columnsAnnotation.put("Location", new TableInfo.Column("Location", "TEXT", false, 0));
        _columnsAnnotation.put("TextSnippet", new TableInfo.Column("TextSnippet", "TEXT", false, 0));
        _columnsAnnotation.put("Note", new TableInfo.Column("Note", "TEXT", false, 0));
        _columnsAnnotation.put("SectionTitle", new TableInfo.Column("SectionTitle", "TEXT", false, 0));
        _columnsAnnotation.put("SectionIndex", new TableInfo.Column("SectionIndex", "INTEGER", true, 0));
        _columnsAnnotation.put("PageNumber", new TableInfo.Column("PageNumber", "TEXT", false, 0));
        _columnsAnnotation.put("ClientModifiedDateTime", new TableInfo.Column("ClientModifiedDateTime", "TEXT", false, 0));
        _columnsAnnotation.put("IsConflict", new TableInfo.Column("IsConflict", "INTEGER", true, 0));
        _columnsAnnotation.put("HighlightCategoryId", new TableInfo.Column("HighlightCategoryId", "INTEGER", true, 0));
        _columnsAnnotation.put("HighlightCategoryGuid", new TableInfo.Column("HighlightCategoryGuid", "TEXT", false, 0));
        _columnsAnnotation.put("ClientSyncStatus", new TableInfo.Column("ClientSyncStatus", "INTEGER", false, 0));
        _columnsAnnotation.put("SyncStatus", new TableInfo.Column("SyncStatus", "INTEGER", false, 0));
        // ForeignKey arguments are parent table, ON DELETE, ON UPDATE, child columns and parent
        // columns, so this pair mirrors the CASCADE and NO ACTION clauses in the Annotation CREATE
        // TABLE.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnnotation = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysAnnotation.add(new TableInfo.ForeignKey("LicensedBook", "CASCADE", "NO ACTION",Arrays.asList("BookFileVersionId"),Arrays.asList("BookFileVersionId")));
        _foreignKeysAnnotation.add(new TableInfo.ForeignKey("HighlightCategory", "CASCADE", "NO ACTION",Arrays.asList("HighlightCategoryGuid"),Arrays.asList("HighlightCategoryGuid")));
        final HashSet<TableInfo.Index> _indicesAnnotation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnnotation = new TableInfo("Annotation", _columnsAnnotation, _foreignKeysAnnotation, _indicesAnnotation);
        final TableInfo _existingAnnotation = TableInfo.read(_db, "Annotation");
        if (! _infoAnnotation.equals(_existingAnnotation)) {
          throw new IllegalStateException("Migration didn't properly handle Annotation(com.lorvilin.books.app.android.data.db.entity.Annotation).\n"
                  + " Expected:\n" + _infoAnnotation + "\n"
                  + " Found:\n" + _existingAnnotation);
        }
        // Capacity 37 equals the number of LicensedBook columns listed below; it only presizes the
        // map and does not limit it.
        final HashMap<String, TableInfo.Column> _columnsLicensedBook = new HashMap<String, TableInfo.Column>(37);
        _columnsLicensedBook.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsLicensedBook.put("BookFileVersion", new TableInfo.Column("BookFileVersion", "INTEGER", true, 0));
        _columnsLicensedBook.put("BookFileVersionId", new TableInfo.Column("BookFileVersionId", "INTEGER", true, 0));
        _columnsLicensedBook.put("BookId", new TableInfo.Column("BookId", "INTEGER", true, 0));
        _columnsLicensedBook.put("Contributors", new TableInfo.Column("Contributors", "TEXT", false, 0));
        _columnsLicensedBook.put("TitlePrefix", new TableInfo.Column("TitlePrefix", "TEXT", false, 0));
        _columnsLicensedBook.put("Title", new TableInfo.Column("Title", "TEXT", false, 0));
        _columnsLicensedBook.put("Subtitle", new TableInfo.Column("Subtitle", "TEXT", false, 0));
        _columnsLicensedBook.put("CoverImageVersion", new TableInfo.Column("CoverImageVersion", "INTEGER", true, 0));
        _columnsLicensedBook.put("PublisherOrganizationName", new TableInfo.Column("PublisherOrganizationName", "TEXT", false, 0));
        _columnsLicensedBook.put("ContentPageCount", new TableInfo.Column("ContentPageCount", "TEXT", false, 0));
        _columnsLicensedBook.put("EditionStatement", new TableInfo.Column("EditionStatement", "TEXT", false, 0));
        _columnsLicensedBook.put("PublicationDate", new TableInfo.Column("PublicationDate", "TEXT", false, 0));
        _columnsLicensedBook.put("CustomerOrganizationName", new TableInfo.Column("CustomerOrganizationName", "TEXT", false, 0));
        _columnsLicensedBook.put("LicenseStatus", new TableInfo.Column("LicenseStatus", "INTEGER", false, 0));
        _columnsLicensedBook.put("LicenseExpiryDateTime", new TableInfo.Column("LicenseExpiryDateTime", "TEXT", false, 0));
        _columnsLicensedBook.put("LicenseCreatedDateTime", new TableInfo.Column("LicenseCreatedDateTime", "TEXT", false, 0));
        _columnsLicensedBook.put("ReadingLocation", new TableInfo.Column("ReadingLocation", "TEXT", false, 0));
        _columnsLicensedBook.put("ReadingLocationDateTime", new TableInfo.Column("ReadingLocationDateTime", "TEXT", false, 0));
        _columnsLicensedBook.put("BookFormat", new TableInfo.Column("BookFormat", "INTEGER", false, 0));
        _columnsLicensedBook.put("LocalBookStatus", new TableInfo.Column("LocalBookStatus", "INTEGER", false, 0));
        _columnsLicensedBook.put("ShortDescription", new TableInfo.Column("ShortDescription", "TEXT", false, 0));
        _columnsLicensedBook.put("RightsPackage", new TableInfo.Column("RightsPackage", "TEXT", false, 0));
        _columnsLicensedBook.put("DeviceFriendlyName", new TableInfo.Column("DeviceFriendlyName", "TEXT", false, 0));
        _columnsLicensedBook.put("IsInitialSync", new TableInfo.Column("IsInitialSync", "INTEGER", true, 0));
        _columnsLicensedBook.put("ClientLatestReadingLocation", new TableInfo.Column("ClientLatestReadingLocation", "TEXT", false, 0));
        _columnsLicensedBook.put("ClientLatestReadingDateTime", new TableInfo.Column("ClientLatestReadingDateTime", "TEXT", false, 0));
        _columnsLicensedBook.put("BookUpdateProgress", new TableInfo.Column("BookUpdateProgress", "INTEGER", true, 0));
        _columnsLicensedBook.put("IngestionTasks", new TableInfo.Column("IngestionTasks", "TEXT", false, 0));
        _columnsLicensedBook.put("ClientSyncStatus", new TableInfo.Column("ClientSyncStatus", "INTEGER", false, 0));
        _columnsLicensedBook.put("IsTrial", new TableInfo.Column("IsTrial", "INTEGER", true, 0));
        _columnsLicensedBook.put("TrialPreExpiryMessage", new TableInfo.Column("TrialPreExpiryMessage", "TEXT", false, 0));
        _columnsLicensedBook.put("TrialPostExpiryMessage", new TableInfo.Column("TrialPostExpiryMessage", "TEXT", false, 0));
        _columnsLicensedBook.put("OptPeriodEndDateTime", new TableInfo.Column("OptPeriodEndDateTime", "TEXT", false, 0));
        _columnsLicensedBook.put("DailyCopiedCharacters", new TableInfo.Column("DailyCopiedCharacters", "INTEGER", false, 0));
        _columnsLicensedBook.put("RightsProfileType", new TableInfo.Column("RightsProfileType", "INTEGER", false, 0));
        _columnsLicensedBook.put("CultureName", new TableInfo.Column("CultureName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLicensedBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLicensedBook = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag and columns; the name must match the CREATE UNIQUE
        // INDEX statement, since it takes part in the comparison.
        _indicesLicensedBook.add(new TableInfo.Index("index_LicensedBook_BookFileVersionId", true, Arrays.asList("BookFileVersionId")));
        final TableInfo _infoLicensedBook = new TableInfo("LicensedBook", _columnsLicensedBook, _foreignKeysLicensedBook, _indicesLicensedBook);
        final TableInfo _existingLicensedBook = TableInfo.read(_db, "LicensedBook");
        if (! _infoLicensedBook.equals(_existingLicensedBook)) {
          throw new IllegalStateException("Migration didn't properly handle LicensedBook(com.lorvilin.books.app.android.data.db.entity.LicensedBook).\n"
                  + " Expected:\n" + _infoLicensedBook + "\n"
                  + " Found:\n" + _existingLicensedBook);
        }
        final HashMap<String, TableInfo.Column> _columnsHighlightCategory = new HashMap<String, TableInfo.Column>(15);
        _columnsHighlightCategory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsHighlightCategory.put("HighlightCategoryId", new TableInfo.Column("HighlightCategoryId", "INTEGER", true, 0));
        _columnsHighlightCategory.put("HighlightCategoryGuid", new TableInfo.Column("HighlightCategoryGuid", "TEXT", false, 0));
        _columnsHighlightCategory.put("HighlightCategoryName", new TableInfo.Column("HighlightCategoryName", "TEXT", false, 0));
        _columnsHighlightCategory.put("SyncStatus", new TableInfo.Column("SyncStatus", "INTEGER", false, 0));
        _columnsHighlightCategory.put("DisplaySequence", new TableInfo.Column("DisplaySequence", "INTEGER", true, 0));
        _columnsHighlightCategory.put("IsSubscription", new TableInfo.Column("IsSubscription", "INTEGER", true, 0));
        _columnsHighlightCategory.put("SubscriptionStatus", new TableInfo.Column("SubscriptionStatus", "INTEGER", false, 0));
        _columnsHighlightCategory.put("SharingStatus", new TableInfo.Column("SharingStatus", "INTEGER", false, 0));
        _columnsHighlightCategory.put("SharerName", new TableInfo.Column("SharerName", "TEXT", false, 0));
        _columnsHighlightCategory.put("SharerInitials", new TableInfo.Column("SharerInitials", "TEXT", false, 0));
        _columnsHighlightCategory.put("SubscriptionCode", new TableInfo.Column("SubscriptionCode", "TEXT", false, 0));
        _columnsHighlightCategory.put("SubscriberCount", new TableInfo.Column("SubscriberCount", "INTEGER", true, 0));
        _columnsHighlightCategory.put("IsVisible", new TableInfo.Column("IsVisible", "INTEGER", true, 0));
        _columnsHighlightCategory.put("Colour", new TableInfo.Column("Colour", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHighlightCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHighlightCategory = new HashSet<TableInfo.Index>(1);
        _indicesHighlightCategory.add(new TableInfo.Index("index_HighlightCategory_HighlightCategoryGuid", true, Arrays.asList("HighlightCategoryGuid")));
        final TableInfo _infoHighlightCategory = new TableInfo("HighlightCategory", _columnsHighlightCategory, _foreignKeysHighlightCategory, _indicesHighlightCategory);
        final TableInfo _existingHighlightCategory = TableInfo.read(_db, "HighlightCategory");
        if (! _infoHighlightCategory.equals(_existingHighlightCategory)) {
          throw new IllegalStateException("Migration didn't properly handle HighlightCategory(com.lorvilin.books.app.android.data.db.entity.HighlightCategory).\n"
                  + " Expected:\n" + _infoHighlightCategory + "\n"
                  + " Found:\n" + _existingHighlightCategory);
        }
        // History is expected with no foreign keys and no indices, matching its CREATE TABLE.
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(10);
        _columnsHistory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsHistory.put("BookFileVersionId", new TableInfo.Column("BookFileVersionId", "INTEGER", true, 0));
        _columnsHistory.put("cfi", new TableInfo.Column("cfi", "TEXT", false, 0));
        _columnsHistory.put("idref", new TableInfo.Column("idref", "TEXT", false, 0));
        _columnsHistory.put("contentCFI", new TableInfo.Column("contentCFI", "TEXT", false, 0));
        _columnsHistory.put("spineIndex", new TableInfo.Column("spineIndex", "TEXT", false, 0));
        _columnsHistory.put("pageIndex", new TableInfo.Column("pageIndex", "TEXT", false, 0));
        _columnsHistory.put("pageNumber", new TableInfo.Column("pageNumber", "TEXT", false, 0));
        _columnsHistory.put("SectionTitle", new TableInfo.Column("SectionTitle", "TEXT", false, 0));
        _columnsHistory.put("dateTime", new TableInfo.Column("dateTime", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistory = new TableInfo("History", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(_db, "History");
        if (! _infoHistory.equals(_existingHistory)) {
          throw new IllegalStateException("Migration didn't properly handle History(com.lorvilin.books.app.android.data.db.entity.History).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
      }
    }, "894a5abe7316819112c7b8c3e4d8d599", "6583e77d24bd108dc5524a9b078b1251");
    // Passes the configured name straight through; for the platform open helper a null name means
    // an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation can be swapped
    // without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the tables whose writes the tracker reports to observers; each name must match its
   * CREATE TABLE statement.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "Annotation","LicensedBook","HighlightCategory","History");
  }

  /**
   * Deletes every row from all four tables but keeps the schema, then checkpoints and compacts the
   * file; assertNotMainThread makes it throw when called on the main thread.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // defer_foreign_keys is used only from Lollipop on; on older versions foreign keys are
    // switched off instead for the duration of the clear.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Annotation, the child table, is cleared before its parents, so no parent delete has to
      // cascade into it.
      _db.execSQL("DELETE FROM `Annotation`");
      _db.execSQL("DELETE FROM `LicensedBook`");
      _db.execSQL("DELETE FROM `HighlightCategory`");
      _db.execSQL("DELETE FROM `History`");
      // Only marks success; endTransaction in the finally block commits, or rolls back if an
      // execSQL above threw before this line.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Restores enforcement on older versions whether or not the clear succeeded.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint writes pending pages back into the main file before VACUUM; the
      // returned cursor is closed at once since only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when an outer transaction is still
      // open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: once the field is set the first read skips the lock; otherwise the
   * check repeats under this object's monitor, so if threads A and B both saw null, A creates the
   * instance while B waits, then B finds it set and returns A's object.
   */
  @Override
  public AnnotationDao annotationDao() {
    if (_annotationDao != null) {
      return _annotationDao;
    } else {
      synchronized(this) {
        if(_annotationDao == null) {
          _annotationDao = new AnnotationDao_Impl(this);
        }
        return _annotationDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern as annotationDao, for HighlightCategoryDao_Impl.
   */
  @Override
  public HighlightCategoryDao highlightCategoryDao() {
    if (_highlightCategoryDao != null) {
      return _highlightCategoryDao;
    } else {
      synchronized(this) {
        if(_highlightCategoryDao == null) {
          _highlightCategoryDao = new HighlightCategoryDao_Impl(this);
        }
        return _highlightCategoryDao;
      }
    }
  }

  /**
   * Same pattern for HistoryDao_Impl, bound to this database object.
   */
  @Override
  public HistoryDao historyDao() {
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDao_Impl(this);
        }
        return _historyDao;
      }
    }
  }

  /**
   * Same pattern for LicensedBookDao_Impl.
   */
  @Override
  public LicensedBookDao licensedBookDao() {
    if (_licensedBookDao != null) {
      return _licensedBookDao;
    } else {
      synchronized(this) {
        if(_licensedBookDao == null) {
          _licensedBookDao = new LicensedBookDao_Impl(this);
        }
        return _licensedBookDao;
      }
    }
  }
}
