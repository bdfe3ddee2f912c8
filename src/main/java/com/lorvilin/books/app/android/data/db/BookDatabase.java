/*
 * Defines the app's Room database: four abstract DAO accessors plus a chain of Migration objects
 * that carry an on-disk database from schema version 19 up to 28. Room runs each migration whose
 * start version matches the stored version, one step at a time, so every step from 19 to 28 is
 * covered, even those with no SQL. Most steps add nullable columns to LicensedBook. Step 21→22
 * also re-encrypts every stored rights package, and step 22→23 rebuilds all four tables with exact
 * column constraints by renaming, recreating, copying and dropping.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.util.AESCrypt;
import com.lorvilin.books.app.android.util.EncryptionService;

import java.nio.charset.Charset;

/**
 * The DAO accessors are abstract; Room builds their implementations.
 */
public abstract class BookDatabase extends RoomDatabase {

    public abstract LicensedBookDao licensedBookDao();
    public abstract AnnotationDao annotationDao();
    public abstract HighlightCategoryDao highlightCategoryDao();
    public abstract HistoryDao historyDao();

    /**
     * Adds a nullable TEXT column, so every existing LicensedBook row reads NULL for
     * IngestionTasks afterwards.
     */
    public static final Migration MIGRATION_19_20 = new Migration(19, 20) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE LicensedBook"
                    + " ADD COLUMN IngestionTasks TEXT");
        }
    };

    /**
     * An empty body still gives Room a migration across this version step.
     */
    public static final Migration MIGRATION_20_21 = new Migration(20, 21) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };

    public static final Migration MIGRATION_21_22 = new Migration(21, 22) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // None of the four new columns has a default, so existing rows get NULL in each. Step
            // 22→23 later turns a NULL IsTrial into 0 and redeclares the two message columns as
            // TEXT.
            database.execSQL("ALTER TABLE LicensedBook"
                    + " ADD COLUMN IsTrial INTEGER");
            database.execSQL("ALTER TABLE LicensedBook"
                    + " ADD COLUMN TrialPreExpiryMessage INTEGER");
            database.execSQL("ALTER TABLE LicensedBook"
                    + " ADD COLUMN TrialPostExpiryMessage INTEGER");
            database.execSQL("ALTER TABLE LicensedBook"
                    + " ADD COLUMN OptPeriodEndDateTime TEXT");


            // Runs after the columns are added, within the same migrate call. Exceptions inside
            // the helper are printed and not rethrown, so this migration still returns normally if
            // a row fails.
            upgradeRightsPackages(database);

        }
    };

    // Re-encrypts every stored rights package from AESCrypt to EncryptionService
    private static void upgradeRightsPackages(SupportSQLiteDatabase db) {

        // Declared outside the try so the finally block can close it whatever happens inside.
        Cursor cursor=null;
             try
            {

            // Reads the id and current ciphertext of every LicensedBook row; the query takes no
            // bind arguments.
            cursor = db.query("SELECT _id, RightsPackage FROM LicensedBook", null);
            // One ContentValues is reused for all rows; each pass overwrites its only key,
            // RightsPackage, so no value from an earlier row is written.
            ContentValues cv = new ContentValues();
            // A single EncryptionService instance serves every row.
            EncryptionService encryptionService = new EncryptionService();
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    // The integer id becomes a String because update binds its where arguments as
                    // strings; for example, _id 7 is bound as "7" into "_id = ?".
                    final String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));

                    // Decrypts with the legacy AESCrypt scheme before re-encrypting; the column
                    // index is looked up again on each row.
                    String oldRightsPackage = AESCrypt.decrypt(
                            cursor.getString(cursor.getColumnIndex("RightsPackage")));

                    // Encrypts with the application instance from ReaderApp and the platform
                    // default charset. Text and bytes only round-trip if decryption uses the same
                    // charset.
                    String encrypted = encryptionService.encrypt(
                            ReaderApp.getInstance(), oldRightsPackage, Charset.defaultCharset());
                    // The Base64 text goes into the TEXT column, where its readers fetch it as a
                    // String.
                    cv.put("RightsPackage", encrypted);
                    // Rewrites only the row with the matching _id, changing just RightsPackage, so
                    // the set of rows the cursor walks stays the same.
                    db.update("LicensedBook", SQLiteDatabase.CONFLICT_REPLACE,
                            cv,
                            "_id = ?", new String[] { id });


                }
            }
        } catch (Exception e) {
            // Rows updated before an exception keep their new value; the loop stops, so rows after
            // it keep their old ciphertext.
            e.printStackTrace();
        } finally {
            // Closes only a cursor that was opened and is still open; any failure while closing is
            // printed too.
            try{ if (cursor!=null && !cursor.isClosed()){
                cursor.close();
            } }catch(Exception ignore){
                ignore.printStackTrace();
            }
        }

    }

    /**
     * SQLite's ALTER TABLE cannot change an existing column's type or NOT NULL constraint, so each
     * table is rebuilt. It is renamed aside, recreated with the exact schema, refilled from the
     * old copy, and the old copy is dropped.
     */
    public static final Migration MIGRATION_22_23 = new Migration(22, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // All four renames come first so the new tables can take the original names that the
            // new foreign keys in Annotation refer to.
            database.execSQL("ALTER TABLE Annotation RENAME TO AnnotationTemp");
            database.execSQL("ALTER TABLE LicensedBook RENAME TO LicensedBookTemp");
            database.execSQL("ALTER TABLE HighlightCategory RENAME TO HighlightCategoryTemp");
            database.execSQL("ALTER TABLE History RENAME TO HistoryTemp");

            // Both foreign keys cascade on delete. When foreign key enforcement is on, removing a
            // LicensedBook or HighlightCategory row also deletes the annotations that point to it.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Annotation` (`_id` " +
                            "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `AnnotationId` TEXT, `AnnotationType` " +
                            "INTEGER, `BookFileVersionId` INTEGER NOT NULL, `Location` TEXT, `TextSnippet` " +
                            "TEXT, `Note` TEXT, `SectionTitle` TEXT, `SectionIndex` INTEGER NOT NULL, " +
                            "`PageNumber` TEXT, `ClientModifiedDateTime` TEXT, `IsConflict` INTEGER " +
                            "NOT NULL, `HighlightCategoryId` INTEGER NOT NULL, `HighlightCategoryGuid` " +
                            "TEXT, `ClientSyncStatus` INTEGER, `SyncStatus` INTEGER, FOREIGN KEY" +
                            "(`BookFileVersionId`) REFERENCES `LicensedBook`(`BookFileVersionId`) " +
                            "ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`HighlightCategoryGuid`) " +
                            "REFERENCES `HighlightCategory`(`HighlightCategoryGuid`) ON UPDATE NO " +
                            "ACTION ON DELETE CASCADE )");

            // IsTrial becomes NOT NULL, and the two trial message columns, added as INTEGER in
            // 21→22, are declared TEXT here.
            database.execSQL("CREATE TABLE IF NOT EXISTS `LicensedBook` (`_id` INTEGER PRIMARY KEY " +
                            "AUTOINCREMENT NOT NULL, `BookFileVersion` INTEGER NOT NULL, `BookFileVersionId` " +
                            "INTEGER NOT NULL, `BookId` INTEGER NOT NULL, `Contributors` TEXT, " +
                            "`TitlePrefix` TEXT, `Title` TEXT, `Subtitle` TEXT, `CoverImageVersion` " +
                            "INTEGER NOT NULL, `PublisherOrganizationName` TEXT, `ContentPageCount` " +
                            "TEXT, `EditionStatement` TEXT, `PublicationDate` TEXT, `CustomerOrganizationName` " +
                            "TEXT, `LicenseStatus` INTEGER, `LicenseExpiryDateTime` TEXT, `LicenseCreatedDateTime` " +
                            "TEXT, `ReadingLocation` TEXT, `ReadingLocationDateTime` TEXT, `BookFormat` " +
                            "INTEGER, `LocalBookStatus` INTEGER, `ShortDescription` TEXT, `RightsPackage` " +
                            "TEXT, `DeviceFriendlyName` TEXT, `IsInitialSync` INTEGER NOT NULL, " +
                            "`ClientLatestReadingLocation` TEXT, `ClientLatestReadingDateTime` TEXT, " +
                            "`BookUpdateProgress` INTEGER NOT NULL, `IngestionTasks` TEXT, `ClientSyncStatus` " +
                            "INTEGER, `IsTrial` INTEGER NOT NULL, `TrialPreExpiryMessage` TEXT, `TrialPostExpiryMessage` " +
                            "TEXT, `OptPeriodEndDateTime` TEXT)");

            // Created before the copy, so duplicate BookFileVersionId values in the old table make
            // the insert below throw. This unique column is what Annotation's foreign key
            // references.
            database.execSQL("CREATE UNIQUE INDEX `index_LicensedBook_BookFileVersionId` " +
                            "ON `LicensedBook` (`BookFileVersionId`)");

            database.execSQL("CREATE TABLE IF NOT EXISTS `HighlightCategory` (`_id` INTEGER PRIMARY " +
                            "KEY AUTOINCREMENT NOT NULL, `HighlightCategoryId` INTEGER NOT NULL, " +
                            "`HighlightCategoryGuid` TEXT, `HighlightCategoryName` TEXT, `SyncStatus` " +
                            "INTEGER, `DisplaySequence` INTEGER NOT NULL, `IsSubscription` INTEGER " +
                            "NOT NULL, `SubscriptionStatus` INTEGER, `SharingStatus` INTEGER, `SharerName` " +
                            "TEXT, `SharerInitials` TEXT, `SubscriptionCode` TEXT, `SubscriberCount` " +
                            "INTEGER NOT NULL, `IsVisible` INTEGER NOT NULL, `Colour` TEXT)");

            // Makes HighlightCategoryGuid unique, matching its role as the target of Annotation's
            // second foreign key.
            database.execSQL("CREATE UNIQUE INDEX `index_HighlightCategory_HighlightCategoryGuid` " +
                            "ON `HighlightCategory` (`HighlightCategoryGuid`)");

            // History has no foreign keys; only BookFileVersionId is NOT NULL.
            database.execSQL("CREATE TABLE IF NOT EXISTS `History` (`_id` INTEGER PRIMARY KEY " +
                            "AUTOINCREMENT NOT NULL, `BookFileVersionId` INTEGER NOT NULL, `cfi` " +
                            "TEXT, `idref` TEXT, `contentCFI` TEXT, `spineIndex` TEXT, `pageIndex` " +
                            "TEXT, `pageNumber` TEXT, `SectionTitle` TEXT, `dateTime` TEXT)");


            // Copy the old data across, replacing nulls in NOT NULL columns with 0
            database.execSQL("INSERT INTO HighlightCategory (HighlightCategoryId, " +
                            "HighlightCategoryGuid, HighlightCategoryName, SyncStatus, DisplaySequence, " +
                            "IsSubscription, SubscriptionStatus, SharingStatus, SharerName, SharerInitials, " +
                            "SubscriptionCode, SubscriberCount, IsVisible, Colour) SELECT IFNULL(HighlightCategoryId,0), " +
                            "HighlightCategoryGuid, HighlightCategoryName, SyncStatus, IFNULL(DisplaySequence,0), " +
                            "IFNULL(IsSubscription,0), SubscriptionStatus, SharingStatus, SharerName, SharerInitials, " +
                            "SubscriptionCode, IFNULL(SubscriberCount,0), IFNULL(IsVisible,0), Colour FROM HighlightCategoryTemp");

            // _id is not copied, so every row gets a fresh AUTOINCREMENT id. BookFileVersionId is
            // copied as is, so it must already be non-null and unique for this insert to succeed.
            database.execSQL("INSERT INTO LicensedBook (BookFileVersion, BookFileVersionId, BookId, " +
                            "Contributors, TitlePrefix, Title, Subtitle, CoverImageVersion, PublisherOrganizationName, " +
                            "ContentPageCount, EditionStatement, PublicationDate, CustomerOrganizationName, LicenseStatus, " +
                            "LicenseExpiryDateTime, LicenseCreatedDateTime, ReadingLocation, ReadingLocationDateTime, " +
                            "BookFormat, LocalBookStatus, ShortDescription, RightsPackage, DeviceFriendlyName, IsInitialSync, " +
                            "ClientLatestReadingLocation, ClientLatestReadingDateTime, BookUpdateProgress, IngestionTasks, " +
                            "ClientSyncStatus, IsTrial, TrialPreExpiryMessage, TrialPostExpiryMessage, OptPeriodEndDateTime) SELECT " +
                            "IFNULL(BookFileVersion,0), BookFileVersionId, IFNULL(BookId,0), Contributors, TitlePrefix, Title, " +
                            "Subtitle, IFNULL(CoverImageVersion,0), PublisherOrganizationName, ContentPageCount, EditionStatement, " +
                            "PublicationDate, CustomerOrganizationName, LicenseStatus, LicenseExpiryDateTime, LicenseCreatedDateTime, " +
                            "ReadingLocation, ReadingLocationDateTime, BookFormat, LocalBookStatus, ShortDescription, " +
                            "RightsPackage, DeviceFriendlyName, IFNULL(IsInitialSync,0), ClientLatestReadingLocation, " +
                            "ClientLatestReadingDateTime, IFNULL(BookUpdateProgress,0), IngestionTasks, ClientSyncStatus, " +
                            "IFNULL(IsTrial,0), TrialPreExpiryMessage, TrialPostExpiryMessage, OptPeriodEndDateTime " +
                            "FROM LicensedBookTemp");

            // Copied after both parent tables are filled. CAST stores ClientSyncStatus with
            // integer type, so a text value such as '2' becomes 2.
            database.execSQL("INSERT INTO Annotation (AnnotationId, AnnotationType, BookFileVersionId, " +
                            "Location, TextSnippet, Note, SectionTitle, SectionIndex, PageNumber, ClientModifiedDateTime, " +
                            "IsConflict, HighlightCategoryId, HighlightCategoryGuid, ClientSyncStatus, SyncStatus) " +
                            "SELECT AnnotationId, AnnotationType, BookFileVersionId, Location, TextSnippet, Note, " +
                            "SectionTitle, IFNULL(SectionIndex,0), PageNumber, ClientModifiedDateTime, IFNULL(IsConflict,0), " +
                            "IFNULL(HighlightCategoryId,0), HighlightCategoryGuid, CAST(ClientSyncStatus AS INT), " +
                            "SyncStatus FROM AnnotationTemp");

            // Copied without _id, so History ids are regenerated as well.
            database.execSQL("INSERT INTO History (BookFileVersionId, cfi, idref, contentCFI, spineIndex, " +
                            "pageIndex, pageNumber, SectionTitle, dateTime) SELECT BookFileVersionId, cfi, " +
                            "idref, contentCFI, spineIndex, pageIndex, pageNumber, SectionTitle, dateTime " +
                            "FROM HistoryTemp");

            // The old copies are dropped only after all four inserts have succeeded.
            database.execSQL("DROP TABLE AnnotationTemp");
            database.execSQL("DROP TABLE LicensedBookTemp");
            database.execSQL("DROP TABLE HighlightCategoryTemp");
            database.execSQL("DROP TABLE HistoryTemp");
        }
    };

    /**
     * An empty body still gives Room a path from 23 to 24.
     */
    public static final Migration MIGRATION_23_24 = new Migration(23, 24) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        }
    };

    public static final Migration MIGRATION_24_25 = new Migration(24, 25) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // A nullable INTEGER with no default, so existing rows read NULL until the column is
            // written.
            database.execSQL("ALTER TABLE LicensedBook"
                    + " ADD COLUMN DailyCopiedCharacters INTEGER");
        }

    };

    /**
     * An empty body still gives Room a path from 25 to 26.
     */
    public static final Migration MIGRATION_25_26 = new Migration(25, 26) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };

    public static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // DEFAULT 1 gives every existing row the value 1 rather than NULL.
            database.execSQL("ALTER TABLE LicensedBook"
                    + " ADD COLUMN RightsProfileType INTEGER DEFAULT 1");
        }

    };

    public static final Migration MIGRATION_27_28 = new Migration(27, 28) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // A nullable TEXT column with no default, so existing rows get NULL.
            database.execSQL("ALTER TABLE LicensedBook"
                    + " ADD COLUMN CultureName TEXT");
        }

    };
}
