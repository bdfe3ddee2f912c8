/*
 * Wire shape of one licensed book in a sync reply: ids, an integer local status and an
 * initial-sync flag, plus an optional reading position, a rights package with keys and copy
 * limits, a bibliographic and licence Detail, and a list of ingestion task results.
 * SyncBookAdapter reads this into a LicensedBook entity.
 */
package com.lorvilin.books.app.android.data.network.model;

import java.util.List;

public class SyncBook {

    public static class IngestionTask {
        public String IngestionTaskCode;
        public int MajorVersion;
        public boolean MadeChanges;
        public String ResultInfo;
    }

    public static class ReadingLocation {
        public String ReadingLocation;
        public String ReadingLocationDateTime;
        public String DeviceFriendlyName;
    }

    public static class RightsPackage {
        public String BookKey;
        public String BookKeyIV;
        public int CopyCharacterLimit;
        public String IndexKey;
        public String LicenseExpiryDateTime;
        public int LicenseStatus;
        /**
         * Boxed Integer, so an absent daily limit stays null instead of becoming zero.
         */
        public Integer DailyCopyCharacterLimit;
        public int RightsProfileType;
    }

    public static class Detail {
        public String TitlePrefix;
        public String Title;
        public String Subtitle;
        public String ShortDescription;
        public String EditionStatement;
        public String Contributors;
        public String PublicationDate;
        public String ContentPageCount;
        public int BookFormat;
        public String PublisherOrganizationName;
        public String CustomerOrganizationName;
        public int LicenseStatus;
        public String LicenseCreatedDateTime;
        public String LicenseExpiryDateTime;
        /**
         * Boxed Boolean, so a missing value stays null rather than false.
         */
        public Boolean IsTrial;
        public String TrialPreExpiryMessage;
        public String TrialPostExpiryMessage;
        public String OptPeriodEndDate;
        public String CultureName;
        public String CoverImageVersion;
    }

    public int BookFileVersionId;
    public int BookId;
    public int LocalBookStatus;
    public boolean IsInitialSync;
    /**
     * May be null; the adapter copies its three fields only when it is present.
     */
    public ReadingLocation ReadingLocation;
    public RightsPackage RightsPackage;
    public String RightsPackageEncrypted;

    public Detail LicensedBookDetail;
    /**
     * Null when the JSON omits it; the adapter turns that case into an empty list.
     */
    public List<IngestionTask> IngestionTasks;
}
