/*
 * Converts the app's enum types to the int values kept in INTEGER columns and back, for Room. Each
 * pair writes with the enum's getVal and reads with its fromInt, so a value survives a round trip
 * only as long as those two methods map to each other.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.persistence.room.TypeConverter;

import com.lorvilin.books.app.android.util.Enumerations;

/**
 * Holds only static methods, so Room can call them without an instance.
 */
public class BookTypeConverters {

    @TypeConverter
    public static int fromLocalBookStatusType(Enumerations.LocalBookStatusType type) {
        return type.getVal();
    }

    @TypeConverter
    public static Enumerations.LocalBookStatusType toLocalBookStatusType(int value) {
        return Enumerations.LocalBookStatusType.fromInt(value);
    }

    @TypeConverter
    public static int fromLicenseStatusType(Enumerations.LicenseStatusType type) {
        return type.getVal();
    }

    @TypeConverter
    public static Enumerations.LicenseStatusType toLicenseStatusType(int value) {
        return Enumerations.LicenseStatusType.fromInt(value);
    }

    @TypeConverter
    public static int fromAnnotationType(Enumerations.AnnotationType type) {
        return type.getVal();
    }

    @TypeConverter
    public static Enumerations.AnnotationType toAnnotationType(int value) {
        return Enumerations.AnnotationType.fromInt(value);
    }

    @TypeConverter
    public static int fromBookFormatType(Enumerations.BookFormatType type) {
        return type.getVal();
    }

    @TypeConverter
    public static Enumerations.BookFormatType toBookFormatType(int value) {
        return Enumerations.BookFormatType.fromInt(value);
    }

    @TypeConverter
    public static int fromSyncStatusType(Enumerations.SyncStatusType type) {
        return type.getVal();
    }

    @TypeConverter
    public static Enumerations.SyncStatusType toSyncStatusType(int value) {
        return Enumerations.SyncStatusType.fromInt(value);
    }

    @TypeConverter
    public static int fromSubscriptionStatus(Enumerations.SubscriptionStatus type) {
        return type.getVal();
    }

    @TypeConverter
    public static Enumerations.SubscriptionStatus toSubscriptionStatus(int value) {
        return Enumerations.SubscriptionStatus.fromInt(value);
    }

    @TypeConverter
    public static int fromSharingStatus(Enumerations.SharingStatus type) {
        return type.getVal();
    }

    @TypeConverter
    public static Enumerations.SharingStatus toSharingStatus(int value) {
        return Enumerations.SharingStatus.fromInt(value);
    }

    @TypeConverter
    public static int fromRightsProfileType(Enumerations.RightsProfileType type) {
        return type.getVal();
    }

    @TypeConverter
    public static Enumerations.RightsProfileType toRightsProfileType(int value) {
        return Enumerations.RightsProfileType.fromInt(value);
    }
}
