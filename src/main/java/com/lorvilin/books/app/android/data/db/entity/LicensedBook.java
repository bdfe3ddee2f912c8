/*
 * Room entity for one licensed book version. It holds server-supplied licence, metadata and rights
 * data, plus local download, reading and copy-count state. Fields marked @Ignore are not stored in
 * the table: the parsed rights package, the ingestion task list and the expiry cache.
 * licenseExpiryDateTimeAsLong parses the expiry string once and caches the result, and
 * isLicenseExpired compares that value with the current time.
 */
package com.lorvilin.books.app.android.data.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.Objects;
import com.lorvilin.books.app.android.util.TimeUtilities;

import java.util.List;

@Entity(tableName = "LicensedBook")
public class LicensedBook {

    //region Fields

    @PrimaryKey()
    @NonNull
    public int id;

    public int bookId;
    public int bookFileVersion;

    /**
     * Every per-version DAO query filters on this column.
     */
    @ColumnInfo(name = "BookFileVersionId")
    public int bookFileVersionId;

    @ColumnInfo(name = "RightsPackageEncrypted")
    public String rightsPackageEncrypted;

    public Enumerations.RightsProfileType rightsProfileType;
    public Enumerations.BookFormatType bookFormat;
    public boolean isTrial;
    public Enumerations.LicenseStatusType licenseStatus;
    public String licenseExpiryDateTime;
    public String licenseCreatedDateTime;
    public String cultureName;
    public String contentPageCount;
    public String title;
    public String titlePrefix;
    public String subtitle;
    public String shortDescription;
    public String editionStatement;
    public String publicationDate;
    public String publisherOrganizationName;
    public String contributors;
    public String customerOrganizationName;
    public int coverImageVersion;
    public String trialPreExpiryMessage;
    public String trialPostExpiryMessage;

    /**
     * Kept only in memory; it is never written to or read from the table.
     */
    @Ignore
    public RightsPackage rightsPackage;

    //region Ingestion Tasks

    @Ignore
    public List<IngestionTask> ingestionTaskList;
    /**
     * The stored column for ingestion data; the ignored list beside it is not persisted.
     */
    public String ingestionTasks;

    //endregion

    public String readingLocation;
    public String readingLocationDateTime;
    public String deviceFriendlyName;
    public Enumerations.LocalBookStatusType localBookStatus;
    /**
     * upsert keeps the stored value across server updates.
     */
    public int bookUpdateProgress;
    public Enumerations.SyncStatusType clientSyncStatus;

    // local-only fields
    public String clientLatestReadingLocation;
    public String clientLatestReadingDateTime;
    public boolean isInitialSync;
    // daily copy characters field
    public Integer dailyCopiedCharacters;

    public String optPeriodEndDateTime;

    //endregion

    //region Template Functions

    @Ignore private long licenseExpiryDateTimeLong = -1L;

    /**
     * -1 marks a value not parsed yet. A null or empty expiry becomes Long.MAX_VALUE, and any
     * other string is parsed by TimeUtilities. The result is kept for later calls, but a parse
     * that returns -1 is redone on the next call.
     */
    public
    long licenseExpiryDateTimeAsLong()
    {
        if (licenseExpiryDateTimeLong == -1)
        {
            if (licenseExpiryDateTime == null || Objects.equals(licenseExpiryDateTime, ""))
            {
                licenseExpiryDateTimeLong = Long.MAX_VALUE;
            }
            else {
                licenseExpiryDateTimeLong = TimeUtilities.getISO8601TimeToNumeric(licenseExpiryDateTime);
            }
        }

        return licenseExpiryDateTimeLong;
    }

    public boolean isLicenseExpired() {
        long expDate = licenseExpiryDateTimeAsLong();

        // For example, an empty expiry gives Long.MAX_VALUE, which is never below
        // System.currentTimeMillis(), so such a licence is never reported as expired.
        return (expDate < System.currentTimeMillis());
    }

    //endregion

    //region Helper Classes

    public static class IngestionTask {
        public String IngestionTaskCode;
        public int MajorVersion;
        public boolean MadeChanges;
        public String ResultInfo;

        public IngestionTask(String IngestionTaskCode, int MajorVersion, boolean MadeChanges, String ResultInfo) {
            this.IngestionTaskCode = IngestionTaskCode;
            this.MajorVersion = MajorVersion;
            this.MadeChanges = MadeChanges;
            this.ResultInfo = ResultInfo;
        }
    }

    public static class RightsPackage {

        public String BookKey;
        public String BookKeyIV;
        public String IndexKey;

        public Enumerations.RightsProfileType RightsProfileType;
        public String LicenseExpiryDateTime;
        public int CopyCharacterLimit;
        public Integer DailyCopyCharacterLimit;
        public int LicenseStatus;

    }

    //endregion
}
