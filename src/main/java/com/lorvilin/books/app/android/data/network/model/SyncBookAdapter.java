/*
 * Moshi @FromJson adapter that flattens a parsed SyncBook into a LicensedBook entity. It copies
 * top-level ids and status, the optional reading location, the named Detail fields, the rights
 * package and the ingestion tasks, turning integer codes into enum values through Enumerations.
 */
package com.lorvilin.books.app.android.data.network.model;

import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.util.Enumerations;
import com.squareup.moshi.FromJson;

import java.util.ArrayList;

public class SyncBookAdapter {
    @FromJson
    LicensedBook licensedBookFromJson(SyncBook syncBook) {
        LicensedBook book = new LicensedBook();
        book.bookFileVersionId = syncBook.BookFileVersionId;
        book.isInitialSync = syncBook.IsInitialSync;
        book.localBookStatus = Enumerations.LocalBookStatusType.fromInt(syncBook.LocalBookStatus);
        book.bookId = syncBook.BookId;
        // The reading location is optional; when it is absent the three entity fields are not set
        // here.
        if (syncBook.ReadingLocation != null) {
            book.readingLocation = syncBook.ReadingLocation.ReadingLocation;
            book.readingLocationDateTime = syncBook.ReadingLocation.ReadingLocationDateTime;
            book.deviceFriendlyName = syncBook.ReadingLocation.DeviceFriendlyName;
        }
        // LicensedBookDetail is read with no null check, so a sync book that lacks it throws
        // NullPointerException at this point.
        book.titlePrefix = syncBook.LicensedBookDetail.TitlePrefix;
        book.title = syncBook.LicensedBookDetail.Title;
        book.subtitle = syncBook.LicensedBookDetail.Subtitle;
        book.shortDescription = syncBook.LicensedBookDetail.ShortDescription;
        book.editionStatement = syncBook.LicensedBookDetail.EditionStatement;
        book.contributors = syncBook.LicensedBookDetail.Contributors;
        book.publicationDate = syncBook.LicensedBookDetail.PublicationDate;
        book.contentPageCount = syncBook.LicensedBookDetail.ContentPageCount;
        book.bookFormat = Enumerations.BookFormatType.fromInt(syncBook.LicensedBookDetail.BookFormat);
        book.publisherOrganizationName = syncBook.LicensedBookDetail.PublisherOrganizationName;
        book.customerOrganizationName = syncBook.LicensedBookDetail.CustomerOrganizationName;
        book.licenseStatus = Enumerations.LicenseStatusType.fromInt(syncBook.LicensedBookDetail.LicenseStatus);
        book.licenseCreatedDateTime = syncBook.LicensedBookDetail.LicenseCreatedDateTime;
        book.licenseExpiryDateTime = syncBook.LicensedBookDetail.LicenseExpiryDateTime;
        book.isTrial = syncBook.LicensedBookDetail.IsTrial;
        book.trialPreExpiryMessage = syncBook.LicensedBookDetail.TrialPreExpiryMessage;
        book.trialPostExpiryMessage = syncBook.LicensedBookDetail.TrialPostExpiryMessage;
        book.optPeriodEndDateTime = syncBook.LicensedBookDetail.OptPeriodEndDate;
        book.cultureName = syncBook.LicensedBookDetail.CultureName;
        // The rights package object is always created, so rightsPackage is never null; when the
        // JSON has no RightsPackage its fields are left unset.
        book.rightsPackage = new LicensedBook.RightsPackage();
        if (syncBook.RightsPackage != null) {
            book.rightsPackage.BookKey = syncBook.RightsPackage.BookKey;
            book.rightsPackage.BookKeyIV = syncBook.RightsPackage.BookKeyIV;
            book.rightsPackage.CopyCharacterLimit = syncBook.RightsPackage.CopyCharacterLimit;
            book.rightsPackage.IndexKey = syncBook.RightsPackage.IndexKey;
            book.rightsPackage.LicenseExpiryDateTime = syncBook.RightsPackage.LicenseExpiryDateTime;
            book.rightsPackage.LicenseStatus = syncBook.RightsPackage.LicenseStatus;
            book.rightsPackage.DailyCopyCharacterLimit = syncBook.RightsPackage.DailyCopyCharacterLimit;
            // Only the profile type becomes an enum here, and LicenseStatus is copied as a plain
            // int.
            book.rightsPackage.RightsProfileType = Enumerations.RightsProfileType.fromInt(syncBook.RightsPackage.RightsProfileType);
        }
        // The task list is always non-null as well: an absent IngestionTasks gives an empty list,
        // and two tasks in the JSON give two entries in the same order.
        book.ingestionTaskList = new ArrayList<>();
        if (syncBook.IngestionTasks != null) {
            for (SyncBook.IngestionTask task : syncBook.IngestionTasks) {
                book.ingestionTaskList.add(new LicensedBook.IngestionTask(task.IngestionTaskCode, task.MajorVersion, task.MadeChanges, task.ResultInfo));
            }
        }
        return book;
    }
}
