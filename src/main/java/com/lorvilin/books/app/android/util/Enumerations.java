/*
 * Defines the integer-coded enums used across the app, each pairing its constants with a stored
 * number exposed through getVal(). Two shared generic helpers do the lookups. getEnumFromInt maps
 * a number back to a constant and falls back to a given default, and getEnumFromString matches a
 * constant name ignoring case and surrounding whitespace. Every enum forwards its fromInt and
 * fromString to these helpers, so adding an enum means copying that pattern and choosing a
 * default. A few plain int constants mirror LocalBookStatusType values for use where an enum
 * cannot appear.
 */
package com.lorvilin.books.app.android.util;

import java.util.EnumSet;

public class Enumerations {
    /*The database values are not zero based, so each enum constant carries its corresponding database value,
    * exposed through getVal().
    */
    public interface EnumInt {
        int getVal();
    }

    /**
     * Trims the input and compares it to each constant name without regard to case, so "
     * downloaded " gives LocalBookStatusType.Downloaded. It returns null for a null class, null
     * input or no match, so fromString callers must handle null.
     */
    private static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
        if( c != null && string != null ) {
            String name = string.trim();
            // Case-insensitive match against the constant names
            for (T en : EnumSet.allOf(c)) {
                if (en.name().equalsIgnoreCase(name)) {
                    return en;
                }
            }
        }
        return null;
    }

    /**
     * Scans constants in declaration order and returns the first whose getVal() equals intVal. It
     * returns defaultVal when nothing matches or when the class does not implement EnumInt.
     */
    private static <T extends Enum<T>> T getEnumFromInt(Class<T> c, int intVal, T defaultVal) {
        if( c != null) {
            if(EnumInt.class.isAssignableFrom(c)) {
                for (T en : EnumSet.allOf(c)) {
                    EnumInt enInt = (EnumInt) en;
                    if (enInt.getVal() == intVal) {
                        return en;
                    }
                }
            }
        }
        return defaultVal;
    }

    public enum OrganizationType implements EnumInt
    {
        Customer (1),
        Publisher (2),
        Vendor(3);

        private int type;
        OrganizationType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static OrganizationType fromInt(int i) {
            // Unknown numbers resolve to Customer; for example, fromInt(7) returns Customer rather
            // than null.
            return getEnumFromInt(OrganizationType.class, i, Customer);
        }

        public static OrganizationType fromString(String s) {
            return getEnumFromString(OrganizationType.class, s);
        }
    }

    public enum LocalBookStatusType implements EnumInt
    {
        NotDownloaded (1),
        DownloadInProgress(2),
        Downloaded(3),
        Deleted(4),
        Pending(5);

        private int type;
        LocalBookStatusType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static LocalBookStatusType fromInt(int i) {
            // A value such as 0 or 6 falls back to NotDownloaded.
            return getEnumFromInt(LocalBookStatusType.class, i, NotDownloaded);
        }

        public static LocalBookStatusType fromString(String s) {
            return getEnumFromString(LocalBookStatusType.class, s);
        }
    }

    /**
     * LocalBookStatusType values as compile-time constants, for the SQL text of LicensedBookDao's
     * annotations. The initial-sync state is kept in its own IsInitialSync column, so a downloaded
     * book keeps the Downloaded status while it waits for its initial sync.
     */
    public static final int NOT_DOWNLOADED_TYPE = 1;
    /**
     * These literals must stay equal to NotDownloaded (1) and Downloaded (3) in
     * LocalBookStatusType; nothing in the code ties them together.
     */
    public static final int DOWNLOADED_TYPE = 3;
    public static final int IS_INITIAL_SYNC_TYPE = DOWNLOADED_TYPE;

    public enum RecordStatusType implements EnumInt
    {
        Active (1),
        Deleted(2);

        private int type;
        RecordStatusType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static RecordStatusType fromInt(int i) {
            // Any number other than 1 or 2 resolves to Active.
            return getEnumFromInt(RecordStatusType.class, i, Active);
        }

        public static RecordStatusType fromString(String s) {
            return getEnumFromString(RecordStatusType.class, s);
        }
    }

    public enum LicenseStatusType implements EnumInt
    {
        Unredeemed (1),
        Redeemed (2),
        Revoked(3),
        Destroyed(4);

        private int type;
        LicenseStatusType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static LicenseStatusType fromInt(int i) {
            // Unknown values resolve to Unredeemed.
            return getEnumFromInt(LicenseStatusType.class, i, Unredeemed);
        }

        public static LicenseStatusType fromString(String s) {
            return getEnumFromString(LicenseStatusType.class, s);
        }
    }

    public enum RightsProfileType implements EnumInt
    {
        REGULAR (1),
        RESTRICTEDPERIOD (2),
        TRIAL (3),
        TESTING(4),
        LIBRARY(5);

        private int type;
        RightsProfileType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static RightsProfileType fromInt(int i) {
            // Unknown values resolve to REGULAR.
            return getEnumFromInt(RightsProfileType.class, i, REGULAR);
        }

        public static RightsProfileType fromString(String s) {
            return getEnumFromString(RightsProfileType.class, s);
        }
    }

    public enum BookIdentifierType implements EnumInt
    {
        Isbn10 (1),
        Isbn13 (2);

        private int type;
        BookIdentifierType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static BookIdentifierType fromInt(int i) {
            // Unknown values resolve to Isbn10.
            return getEnumFromInt(BookIdentifierType.class, i, Isbn10);
        }

        public static BookIdentifierType fromString(String s) {
            return getEnumFromString(BookIdentifierType.class, s);
        }
    }

    public enum SyncStatusType implements EnumInt
    {
        New (1),
        Modified (2),
        Unmodified (3),
        Deleted(4);

        private int type;
        SyncStatusType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static SyncStatusType fromInt(int i) {
            // Unknown values resolve to New.
            return getEnumFromInt(SyncStatusType.class, i, New);
        }

        public static SyncStatusType fromString(String s) {
            return getEnumFromString(SyncStatusType.class, s);
        }
    }

    public enum FileStatusType implements EnumInt
    {
        NotStarted (1),
        InProgress(2),
        Completed(3);

        private int type;
        FileStatusType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static FileStatusType fromInt(int i) {
            // Unknown values resolve to NotStarted.
            return getEnumFromInt(FileStatusType.class, i, NotStarted);
        }

        public static FileStatusType fromString(String s) {
            return getEnumFromString(FileStatusType.class, s);
        }
    }

    public enum BookFormatType implements EnumInt
    {
        ePub (1),
        Pdf (2),
        /**
         * Its name is lowercase, but fromString still matches "SQL" because the match ignores
         * case.
         */
        sql(3);

        private int type;
        BookFormatType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static BookFormatType fromInt(int i) {
            // Unknown values resolve to ePub.
            return getEnumFromInt(BookFormatType.class, i, ePub);
        }
        public static BookFormatType fromString(String s) {
            return getEnumFromString(BookFormatType.class, s);
        }
    }

    public enum AppType implements EnumInt     {
        Browser (1),
        Windows (2),
        Ios (3),
        Android (4),
        MacOS (5);

        private int type;
        AppType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static AppType fromInt(int i) {
            // Unknown values resolve to Browser.
            return getEnumFromInt(AppType.class, i, Browser);
        }
        public static AppType fromString(String s) {
            return getEnumFromString(AppType.class, s);
        }
    }

    public enum SubscriptionStatus implements EnumInt
    {
        NotSubscription (1),
        Active (2),
        Rescinded(3);

        private int type;
        SubscriptionStatus(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static SubscriptionStatus fromInt(int i) {
            // Unknown values resolve to NotSubscription.
            return getEnumFromInt(SubscriptionStatus.class, i, NotSubscription);
        }

        public static SubscriptionStatus fromString(String s) {
            return getEnumFromString(SubscriptionStatus.class, s);
        }
    }

    public enum AnnotationType implements EnumInt
    {
        Bookmark (1),
        Highlight (2);

        private int type;
        AnnotationType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static AnnotationType fromInt(int i) {
            // Unknown values resolve to Bookmark.
            return getEnumFromInt(AnnotationType.class, i, Bookmark);
        }

        public static AnnotationType fromString(String s) {
            return getEnumFromString(AnnotationType.class, s);
        }
    }

    public enum SharingStatus implements EnumInt
    {
        NotShared (1),
        Shared (2);

        private int type;
        SharingStatus(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static SharingStatus fromInt(int i) {
            // Unknown values resolve to NotShared.
            return getEnumFromInt(SharingStatus.class, i, NotShared);
        }

        public static SharingStatus fromString(String s) {
            return getEnumFromString(SharingStatus.class, s);
        }
    }

    public enum NavigationTableType implements EnumInt
    {
        TOC (1),
        TABLES(2),
        IMAGES(3),
        FIGURES(4),
        PAGES(5);


        private int type;
        NavigationTableType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static NavigationTableType fromInt(int i) {
            // Unknown values resolve to TOC.
            return getEnumFromInt(NavigationTableType.class, i, TOC);
        }

        public static NavigationTableType fromString(String s) {
            return getEnumFromString(NavigationTableType.class, s);
        }
    }

    public enum BookFilterType implements EnumInt
    {
        /**
         * This enum, BookSortOrder and BookOptionsType number from 0, unlike the enums above.
         */
        MYBOOKS (0),
        DEVICE(1),
        CLOUD(2),
        EXPIRING(3),
        EXPIRED(4);


        private int type;
        BookFilterType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static BookFilterType fromInt(int i) {
            // Both fromInt(0) and an unknown value such as 9 give MYBOOKS, so the two cases cannot
            // be told apart.
            return getEnumFromInt(BookFilterType.class, i, MYBOOKS);
        }

        public static BookFilterType fromString(String s) {
            return getEnumFromString(BookFilterType.class, s);
        }
    }

    public enum BookSortOrder implements EnumInt
    {
        RECENT(0),
        TITLE(1),
        AUTHOR(2);

        private int type;
        BookSortOrder(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static BookSortOrder fromInt(int i) {
            // Unknown values resolve to RECENT.
            return getEnumFromInt(BookSortOrder.class, i, RECENT);
        }

        public static BookSortOrder fromString(String s) {
            return getEnumFromString(BookSortOrder.class, s);
        }
    }

    public enum BookOptionsType implements EnumInt
    {
        BOOKINFO(0),
        DOWNLOAD(1),
        REMOVE(2),
        RETURN(3);

        private int type;
        BookOptionsType(int type) { this.type = type; }

        @Override
        public int getVal() {
            return type;
        }

        public static BookOptionsType fromInt(int i) {
            // Unknown values resolve to BOOKINFO.
            return getEnumFromInt(BookOptionsType.class, i, BOOKINFO);
        }

        public static BookOptionsType fromString(String s) {
            return getEnumFromString(BookOptionsType.class, s);
        }
    }
}
