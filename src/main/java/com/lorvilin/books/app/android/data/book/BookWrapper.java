/*
 * Base class for an opened book of one format. Subclasses supply the latest client and server
 * reading locations, opening, navigation, search and location parsing. The shared logic decides
 * where reading starts and whether the server holds a newer, different position. Both decisions
 * rely only on the two abstract location getters and the book's format.
 */
package com.lorvilin.books.app.android.data.book;

import com.lorvilin.books.app.android.data.book.model.EpubReadingLocation;
import com.lorvilin.books.app.android.data.book.model.PdfReadingLocation;
import com.lorvilin.books.app.android.data.book.model.ReadingLocation;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.search.BookSearchService;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.data.search.model.SearchResults;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.TimeUtilities;

import java.util.List;

import org.readium.sdk.android.components.navigation.NavigationTable;

public abstract  class BookWrapper {

    /**
     * The licensed book whose bookFormat picks the default location when neither side has one.
     */
    protected final LicensedBook book;

    public BookWrapper(LicensedBook book, BookSearchService bookSearchService) {
        this.book = book;
    }

    /**
     * The client location wins whenever it exists, even if the server's is newer. For example,
     * with client null and server S the result is S, and with both null an ePub book starts at
     * EpubReadingLocation.getDefault().
     */
    public ReadingLocation getInitialReadingLocation() {
        ReadingLocation clientLocation = this.getLatestClientReadingLocation();
        ReadingLocation serverLocation = this.getLatestServerReadingLocation();

        ReadingLocation readingLocation = clientLocation == null ? serverLocation : clientLocation;
        if (readingLocation == null) {
            // Every format other than ePub falls back to the PDF default.
            if (this.book.bookFormat == Enumerations.BookFormatType.ePub) {
                readingLocation = EpubReadingLocation.getDefault();
            } else {
                readingLocation = PdfReadingLocation.getDefault();
            }
        }

        return readingLocation;
    }

    /**
     * Returns the server location only when both locations exist, differ by equals, and
     * TimeUtilities.isServerTimeGreater holds for the server time against the client time; in
     * every other case it returns null. If either side is missing, no conflict is reported.
     */
    public ReadingLocation getConflictingReadingLocation() {
        ReadingLocation clientLocation = this.getLatestClientReadingLocation();
        ReadingLocation serverLocation = this.getLatestServerReadingLocation();

        if (clientLocation != null && serverLocation != null && !clientLocation.equals(serverLocation)) {
            if (TimeUtilities.isServerTimeGreater(serverLocation.recordedOnDateTime, clientLocation.recordedOnDateTime)) {
                return serverLocation;
            }
        }

        return null;
    }

    public BookSearchService getBookSearchService() { return null; }

    abstract ReadingLocation getLatestClientReadingLocation();

    abstract ReadingLocation getLatestServerReadingLocation();

    public abstract Object getBookData();

    public abstract boolean openBook(String bookPath);

    public abstract boolean isNavigateToPageSupported();

    public abstract boolean isBookReadyToSearch();

    public abstract NavigationTable getNavigationTree(Enumerations.NavigationTableType navigationTableType);

    public abstract ReadingLocation getReadingLocationFromPersistedFormat(String lastKnownLocation);

    public abstract ReadingLocation[] getReadingLocationsFromSearchResult(SearchResult searchResult);

    public abstract ReadingLocation getReadingLocationFromNavigationValue(int valueType, Object value);

    public abstract String getFirstVisibleBookmarkId(List<BookmarkView> visibleBookmarks, ReadingLocation startReadingLocation, ReadingLocation endReadingLocation);

    public abstract String getPageNumberTarget(String target);

    /**
     * Does nothing by default; only subclasses that keep section information need to override it.
     */
    public void setSectionInfo(ReadingLocation readingLocation) {
    }

    public abstract SearchResults searchBook(String query);

    public abstract void closeBook();
}
