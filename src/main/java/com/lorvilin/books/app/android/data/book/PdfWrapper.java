/*
 * Adapts an encrypted PDF to the BookWrapper contract. openBook loads a PDFDoc from the file and
 * unlocks it with the license's book key through the standard security handler, and the other
 * document methods read that pdfDoc, so they need openBook to have succeeded. Outline bookmarks
 * become a TOC NavigationTable whose point content is a page index string. Reading locations are
 * page numbers read from the JsonRect persisted format and labelled by getPageLabelOrNumber.
 * Search runs over the document text with TextSearch, and a single term is also resolved as a page
 * label.
 */
package com.lorvilin.books.app.android.data.book;

import com.lorvilin.books.app.android.data.book.model.PdfReadingLocation;
import com.lorvilin.books.app.android.data.book.model.ReadingLocation;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.search.BookSearchService;
import com.lorvilin.books.app.android.data.search.model.FragmentWordLocation;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.data.search.model.SearchResults;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Enumerations;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Action;
import com.pdftron.pdf.Bookmark;
import com.pdftron.pdf.Destination;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.PageLabel;
import com.pdftron.pdf.TextSearch;
import com.pdftron.pdf.TextSearchResult;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class PdfWrapper extends BookWrapper {

    /**
     * Set by openBook and nulled by closeBook. It still holds the document when openBook returned
     * false because the key was rejected.
     */
    private PDFDoc pdfDoc;

    public PdfWrapper(LicensedBook licensedBook, BookSearchService searchService) {
        super(licensedBook, searchService);
    }

    @Override
    public boolean openBook(String bookPath) {
        try {
            File sourceFile = new File(bookPath);
            // The stream is closed in the finally block whether or not unlocking succeeds.
            FileInputStream fis = new FileInputStream(sourceFile);
            try {
                pdfDoc = new PDFDoc(fis);
                // A rejected key returns false. Exceptions such as a missing file or an unreadable
                // PDF also return false.
                if (!pdfDoc.initStdSecurityHandler(book.rightsPackage.BookKey))
                    return false;
            } finally {
                fis.close();
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void closeBook() {
        if (pdfDoc != null) {
            try {
                pdfDoc.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nulled even if close threw, so later calls never see the closed document.
        pdfDoc = null;
    }

    @Override
    public Object getBookData() {
        return pdfDoc;
    }

    @Override
    public NavigationTable getNavigationTree(Enumerations.NavigationTableType toFetch) {
        // Only the TOC is built from the outline. Every other table type, including PAGES, gives
        // null.
        if (toFetch != Enumerations.NavigationTableType.TOC)
            return null;

        NavigationTable toc = null;
        try {
            // The security handler is initialized before the outline is read, as searchBook also
            // does.
            pdfDoc.initSecurityHandler();
            Bookmark root = pdfDoc.getFirstBookmark();
            // The table exists before the walk, so an exception during the walk returns a partly
            // filled table. An exception before this line returns null.
            toc = new NavigationTable(Enumerations.NavigationTableType.TOC.toString(), "", "");

            buildTocTree(root, toc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toc;
    }

    /**
     * Walks a bookmark and its following siblings, recursing into children so the tree mirrors the
     * outline. An entry without a valid GoTo action or destination is skipped together with its
     * children. A title "Introduction" on a page labelled "ix" becomes "Introduction, ix", and the
     * content is the page index as a string, such as "12".
     */
    private void buildTocTree(Bookmark bookmark, NavigationElement parent) throws PDFNetException {
        for (; bookmark.isValid(); bookmark = bookmark.getNext()) {
            String entryName = bookmark.getTitle();
            if (entryName == null || entryName.isEmpty()) {
                entryName = "";
            } else
                entryName = entryName.trim();
            String strContent = "";

            Action action = bookmark.getAction();
            // only GoTo actions (type 0) point to a page in this document
            if (!action.isValid() || action.getType() != 0)
                continue;

            Destination dest = action.getDest();
            if (!dest.isValid())
                continue;

            Page page = dest.getPage();
            PageLabel label = pdfDoc.getPageLabel(page.getIndex());
            if (label.isValid())
                entryName += ", " + label.getLabelTitle(page.getIndex());
            strContent = String.valueOf(page.getIndex());

            NavigationPoint newElement = new NavigationPoint(entryName, strContent);
            parent.appendChild(newElement);

            if (bookmark.hasChildren())
                buildTocTree(bookmark.getFirstChild(), newElement);
        }
    }

    //region ReadingLocation methods

    @Override
    public ReadingLocation getInitialReadingLocation() {
        // The default location (page 0) opens on the first page, so it carries that page's label.
        ReadingLocation location = super.getInitialReadingLocation();
        // Only a default pageNumber of 0 is relabelled; any other default keeps the label set by
        // super.
        if (((PdfReadingLocation) location).pageNumber == 0) location.pageLabel = getPageLabelOrNumber(1);
        return location;
    }

    @Override
    public ReadingLocation getLatestClientReadingLocation() {
        // With no persisted location the result is null, not a default location.
        if (book.clientLatestReadingLocation == null) return null;

        // The page is read from the JsonRect string; its label falls back to the plain number.
        int page = CommonUtilities.fromJsonRectFormat(book.clientLatestReadingLocation); // clientLatestReadingLocation: JsonRect
        PdfReadingLocation readingLocation = new PdfReadingLocation(page, getPageLabelOrNumber(page));
        readingLocation.recordedOnDateTime = book.clientLatestReadingDateTime;
        return readingLocation;
    }

    @Override
    public ReadingLocation getLatestServerReadingLocation() {
        if (book.readingLocation == null) return null;

        int page = CommonUtilities.fromJsonRectFormat(book.readingLocation); // readingLocation: JsonRect
        PdfReadingLocation readingLocation = new PdfReadingLocation(page, getPageLabelOrNumber(page));
        readingLocation.recordedOnDateTime = book.readingLocationDateTime;
        readingLocation.recordedOnDevice = book.deviceFriendlyName;
        return readingLocation;
    }

    @Override
    public ReadingLocation getReadingLocationFromNavigationValue(int tableType, Object tableElement) {
        try {
            NavigationPoint point = (NavigationPoint) tableElement;
            // The content written by buildTocTree is a page index string. A non-numeric content or
            // a non-NavigationPoint element throws and yields null. tableType is not used.
            int pageNumber = Integer.valueOf(point.getContent());
            return new PdfReadingLocation(pageNumber, getPageLabelOrNumber(pageNumber));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public ReadingLocation getReadingLocationFromPersistedFormat(String persistedFormat) {
        try {
            // Any parse failure yields null, which getReadingLocationsFromSearchResult turns into
            // an empty array.
            int page = CommonUtilities.fromJsonRectFormat(persistedFormat); // persistedFormat: JsonRect
            return new PdfReadingLocation(page, getPageLabelOrNumber(page));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public ReadingLocation[] getReadingLocationsFromSearchResult(SearchResult result) {
        // A hit maps to at most one location: the page in its Location.
        ReadingLocation readingLocation = getReadingLocationFromPersistedFormat(result.Location);
        return readingLocation != null ? new ReadingLocation[]{readingLocation} : new ReadingLocation[0];
    }

    @Override
    public String getFirstVisibleBookmarkId(List<BookmarkView> bookmarks, ReadingLocation start, ReadingLocation end) {
        // Compares each bookmark's page, read from its JsonRect location, with the start page; end
        // is not used. The first match in list order wins.
        PdfReadingLocation pdfStartReadingLocation = (PdfReadingLocation) start;
        for (BookmarkView bookmarkView : bookmarks) {
            int page = CommonUtilities.fromJsonRectFormat(bookmarkView.location); // bookmark.location: JsonRect
            if (page == pdfStartReadingLocation.pageNumber)
                return bookmarkView.annotationId;
        }

        return null;
    }

    @Override
    public String getPageNumberTarget(String pageLabel) {
        if (pageLabel.isEmpty()) return pageLabel;
        // Returns the first page number (counted from 1) whose label matches case-insensitively. It
        // gives "" if the document has labels but none match, and gives the input back when no
        // page has a valid label.
        Boolean pageLabelsPresent = false;
        // -1 marks that no page has matched yet.
        int result = -1;

        try {
            int totalPages = pdfDoc.getPageCount();
            // Pages are scanned from 1 to the page count. For example, "II" returns "2" when the
            // second page is labelled "ii". An exception stops the scan, and the outcome is
            // decided from what was seen so far.
            for (int pageNumber = 1; pageNumber <= totalPages; pageNumber++) {
                PageLabel thisPageLabel = pdfDoc.getPageLabel(pageNumber);
                if (!thisPageLabel.isValid()) continue;

                String strLabelTitle = thisPageLabel.getLabelTitle(pageNumber);
                pageLabelsPresent = true;
                if (strLabelTitle.equalsIgnoreCase(pageLabel)) {
                    result = pageNumber;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != -1)
            return Integer.toString(result);
        else if (pageLabelsPresent)
            return "";

        return pageLabel; // PDF probably does not have labels, pageLabel is actually page number
    }

    @Override
    public void setSectionInfo(ReadingLocation readingLocation) {
        // The defaults, index 0 and an empty title, remain when the outline is empty, when the
        // location lies before the first chapter, or when an exception occurs before any match.
        int sectionIndex = 0;
        String sectionTitle = "";
        try {
            PdfReadingLocation location = (PdfReadingLocation) readingLocation;
            Bookmark tocItem = pdfDoc.getFirstBookmark();

            int chapter = 0;
            // Walks only top-level bookmarks in order. Each chapter starting at or before the
            // location becomes the candidate; an exact start-page match stops at once, and so does
            // the first chapter starting after the location. With chapters at pages 1, 10 and 25
            // and location 12, the result is index 1. An exception midway keeps the last
            // candidate.
            while (tocItem.isValid()) {
                Action action = tocItem.getAction();

                Destination dest = action.getDest();
                Page page = dest.getPage();

                int startPage = page.getIndex();
                // location matches the chapter start page or lies after it
                if (location.pageNumber == startPage || location.pageNumber > startPage) {
                    sectionIndex = chapter;
                    sectionTitle = tocItem.getTitle();
                    if (location.pageNumber == startPage)
                        break;
                } else
                    break;

                tocItem = tocItem.getNext();
                chapter++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        readingLocation.sectionIndex = sectionIndex;
        readingLocation.sectionTitle = sectionTitle;
    }

    @Override
    public boolean isNavigateToPageSupported() {
        // Always true, since getPageNumberTarget works from page labels or plain numbers without a
        // page list.
        return true;
    }

    @Override
    public boolean isBookReadyToSearch() {
        // Search needs no prebuilt database; it runs on the open document.
        return true;
    }

    @Override
    public SearchResults searchBook(String query) {
        SearchResults results = new SearchResults();
        results.Results = new ArrayList<>();
        results.OriginalSearchTerms = new ArrayList<>();

        // Terms are split on single spaces, so "two words" gives ["two", "words"]. They are
        // recorded before the length check, so even a rejected query returns them.
        if (query.contains(" "))
            results.OriginalSearchTerms.addAll(Arrays.asList(query.split(" ")));
        else
            results.OriginalSearchTerms.add(query);

        // Queries with fewer than 3 characters after trimming return no hits and no page target.
        if (query.length() < 3 || query.trim().length() < 3)
            return results;

        try {
            pdfDoc.initSecurityHandler();
            TextSearch textSearch = new TextSearch();
            // search mode flags
            textSearch.begin(pdfDoc, query, 116, -1, -1);
            TextSearchResult textSearchResult = null;

            // Runs until the search reports e_done. Each e_found code adds one SearchResult, and
            // any other code just continues the loop.
            do {
                textSearchResult = textSearch.run();
                if (textSearchResult.getCode() == TextSearchResult.e_found) {

                    // Offsets are the first occurrence of the matched text inside the ambient
                    // snippet, so ambient "the cat sat" with result "cat" gives 4 and 7.
                    int matchStartOffset = textSearchResult.getAmbientStr().indexOf(textSearchResult.getResultStr());
                    int matchEndOffset = matchStartOffset + textSearchResult.getResultStr().length();

                    SearchResult searchResult = new SearchResult();
                    searchResult.PageNumber = Integer.toString(textSearchResult.getPageNum());
                    searchResult.PageLabel = getPageLabelOrNumber(textSearchResult.getPageNum());
                    searchResult.ShortText = textSearchResult.getAmbientStr();
                    searchResult.WordLocations = Collections.singletonList(new FragmentWordLocation(matchStartOffset, matchEndOffset));
                    // Location is the bare page number string, which
                    // getReadingLocationsFromSearchResult later parses.
                    searchResult.Location = Integer.toString(textSearchResult.getPageNum());
                    searchResult.PDFHighLights = textSearchResult.getHighlights();

                    results.Results.add(searchResult);
                }
            } while (textSearchResult.getCode() != TextSearchResult.e_done);
        } catch (Exception e) {
            // An exception ends the search but keeps the hits found so far.
            e.printStackTrace();
        }

        // Only a single-term query gets a page target; a query split into several terms does not.
        if (results.OriginalSearchTerms != null && results.OriginalSearchTerms.size() == 1) {
            String searchResultTarget = getPageNumberTarget(results.OriginalSearchTerms.get(0));
            results.PageSearchResultTarget = searchResultTarget;
        }

        return results;
    }

    /**
     * Returns the page's label when one is valid, otherwise its decimal number. For example, page
     * 5 gives "v" under roman labels and "5" with no labels; an exception also falls back to the
     * number.
     */
    private String getPageLabelOrNumber(int pageNumber) {
        String label = "";
        try {
            PageLabel pdfLabel = pdfDoc.getPageLabel(pageNumber);
            if (pdfLabel.isValid())
                label = pdfLabel.getLabelTitle(pageNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (label.isEmpty())
            label = Integer.toString(pageNumber);

        return label;
    }
}
