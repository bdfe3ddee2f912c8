/*
 * Adapts an EPUB book to the BookWrapper contract. openBook registers the license's book key,
 * opens the container, sets root URLs on its default package and starts a local EpubServer over
 * that package; closeBook closes the container, stops the server and closes the search DAO.
 * Navigation tables come from the default package, and EpubReadingLocation builds reading
 * locations from persisted strings, navigation points or search hits. setSectionInfo resolves a
 * location's spine index and a table-of-contents title, caching titles per idref. Several methods
 * read ePubData, so openBook must have succeeded before they are called.
 */
package com.lorvilin.books.app.android.data.book;

import com.lorvilin.books.app.android.data.book.model.EpubReadingLocation;
import com.lorvilin.books.app.android.data.book.model.ReadingLocation;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.search.BookSearchService;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.data.search.model.SearchResults;
import com.lorvilin.books.app.android.ui.reader.EPubData;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.EpubServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.EPub3;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class EpubWrapper extends BookWrapper {
    /**
     * Section titles keyed by spine idref, filled by setSectionInfo. An empty string is stored
     * when no TOC entry matches, and it still counts as a hit, so that chapter's TOC is not walked
     * again while this wrapper lives.
     */
    private final HashMap<String, String> mSpineItemTitles = new HashMap<>();
    private EPubData ePubData;
    private EpubServer webServer;
    private BookSearchService searchService;

    public EpubWrapper(LicensedBook licensedBook, BookSearchService searchService) {
        super(licensedBook, searchService);
        // Also kept in this class because closeBook, isBookReadyToSearch, getBookSearchService and
        // searchBook read this field.
        this.searchService = searchService;
    }

    @Override
    public boolean openBook(String bookPath) {
        try {
            // Access is registered before the book is opened. Any failure here or in the steps
            // below is caught and reported as false.
            EPub3.registerAccess(book.rightsPackage.BookKey, bookPath);

            ePubData = new EPubData();
            ePubData.container = EPub3.openBook(bookPath);

            // A null container is turned into an exception so that the catch block reports false
            // instead of continuing with no package.
            if (ePubData.container == null) {
                String msg = String.format("Empty container when opening book, path %s", bookPath);
                throw new IllegalStateException(msg);
            }

            ePubData.bookPackage = ePubData.container.getDefaultPackage();
            // The root URL is set both with and without a trailing slash, on the loopback host,
            // before the server is created over this same package.
            ePubData.bookPackage.setRootUrls("http://127.0.0.1:8080", "http://127.0.0.1:8080/");

            // Start local web server
            webServer = new EpubServer(ePubData.bookPackage, book);
            // The server keeps running until closeBook calls stop.
            webServer.startServer();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void closeBook() {
        try {
            // Each resource is checked for null so closeBook also works after a failed or partial
            // openBook. All steps share one try, so an exception in one step skips the steps after
            // it.
            if (ePubData != null && ePubData.container != null)
                EPub3.closeBook(ePubData.container);

            if (webServer != null)
                webServer.stop();

            if (searchService != null && searchService.getDao() != null)
                searchService.getDao().close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public Object getBookData() {
        return ePubData;
    }

    @Override
    public NavigationTable getNavigationTree(Enumerations.NavigationTableType toFetch) {
        // Needs the ePubData created by openBook. Without a package, every table type yields null.
        if (ePubData.bookPackage == null) return null;

        switch (toFetch) {
            case TOC:
                return ePubData.bookPackage.getTableOfContents();
            case TABLES:
                return ePubData.bookPackage.getListOfTables();
            case IMAGES:
                return ePubData.bookPackage.getListOfIllustrations();
            case FIGURES:
                return ePubData.bookPackage.getListOfFigures();
            case PAGES:
                return ePubData.bookPackage.getPageList();
            default:
                return null;
        }
    }

    @Override
    public boolean isNavigateToPageSupported() {
        try {
            // Page navigation is offered only when the book has a page list with at least one
            // entry. Any exception, for example before the book is opened, yields false.
            NavigationTable tblPages = getNavigationTree(Enumerations.NavigationTableType.PAGES);
            if (tblPages == null) return false;
            List<NavigationElement> pageEntities = tblPages.getChildren();

            return !pageEntities.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }

    @Override
    public boolean isBookReadyToSearch() {
        if (searchService != null)
            return searchService.hasSearchDB();
        else
            return false;
    }

    //region ReadingLocation methods

    @Override
    public ReadingLocation getLatestClientReadingLocation() {
        // The client-side location string and timestamp come from the licensed book. Unlike the
        // server variant, no device name is set.
        EpubReadingLocation readingLocation = EpubReadingLocation.fromPersistedFormat(book.clientLatestReadingLocation);
        readingLocation.recordedOnDateTime = book.clientLatestReadingDateTime;
        return readingLocation;
    }

    @Override
    public ReadingLocation getLatestServerReadingLocation() {
        EpubReadingLocation readingLocation = EpubReadingLocation.fromPersistedFormat(book.readingLocation);
        readingLocation.recordedOnDateTime = book.readingLocationDateTime;
        readingLocation.recordedOnDevice = book.deviceFriendlyName;
        return readingLocation;
    }

    @Override
    public ReadingLocation getReadingLocationFromNavigationValue(int tableType, Object tableElement) {
        // A null element or anything that is not a NavigationPoint yields null.
        if (!(tableElement instanceof NavigationPoint)) return null;

        NavigationPoint navPt = (NavigationPoint) tableElement;
        Enumerations.NavigationTableType tableTypeEnum = Enumerations.NavigationTableType.fromInt(tableType);
        NavigationTable tbl = getNavigationTree(tableTypeEnum);
        // The table is fetched again only to pass its source href together with the point's
        // content.
        return EpubReadingLocation.fromContentUrl(navPt.getContent(), tbl.getSourceHref());
    }

    @Override
    public ReadingLocation getReadingLocationFromPersistedFormat(String persistedFormat) {
        return EpubReadingLocation.fromPersistedFormat(persistedFormat);
    }

    @Override
    public String getFirstVisibleBookmarkId(List<BookmarkView> bookmarks, ReadingLocation start, ReadingLocation end) {
        // Only the start location's page label is compared; end is not used. The match ignores
        // case and skips bookmarks without a pageNumber, and the first match in list order wins,
        // so label "iv" matches a bookmark page "IV".
        EpubReadingLocation epubStartReadingLocation = (EpubReadingLocation) start;
        String pageLabel = epubStartReadingLocation.pageLabel;
        for (BookmarkView bookmarkView : bookmarks)
            if (bookmarkView.pageNumber != null && bookmarkView.pageNumber.equalsIgnoreCase(pageLabel))
                return bookmarkView.annotationId;
        return null;
    }

    @Override
    public String getPageNumberTarget(final String pageLabel) {
        // An empty label is returned unchanged. Otherwise the result is "" when there is no page
        // list or no title equals the label exactly (case-sensitive, unlike
        // getFirstVisibleBookmarkId), or else a JSON string with contentRefUrl and sourceFileHref.
        if (pageLabel.isEmpty()) return pageLabel;

        NavigationTable tblPageList = getNavigationTree(Enumerations.NavigationTableType.PAGES);
        if (tblPageList == null) return "";
        List<NavigationElement> pageEntities = tblPageList.getChildren();
        NavigationPoint selectedPage = null;
        // The first exact title match wins. The cast expects the page list's children to be
        // NavigationPoints.
        for (NavigationElement element : pageEntities) {
            if (element.getTitle().equals(pageLabel)) {
                selectedPage = (NavigationPoint) element;
                break;
            }
        }
        JSONObject result = new JSONObject();
        if (selectedPage == null) {
            return "";
        } else {
            try {
                result.put("contentRefUrl", selectedPage.getContent());
                result.put("sourceFileHref", tblPageList.getSourceHref());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    @Override
    public void setSectionInfo(ReadingLocation readingLocation) {
        EpubReadingLocation location = (EpubReadingLocation) readingLocation;
        // The location's own spine index is used when set. A missing index and an explicit 0 are
        // both treated as unknown and resolved by looking up the idref in the spine, which gives
        // -1 when the looked-up item is not in the spine list.
        readingLocation.sectionIndex = location.spineItemIndex != null ? location.spineItemIndex : 0;
        if (readingLocation.sectionIndex == 0) {
            SpineItem spineItem = ePubData.bookPackage.getSpineItem(location.idref);
            readingLocation.sectionIndex = ePubData.bookPackage.getSpineItems().indexOf(spineItem);
        }

        // A cached title skips the TOC walk entirely.
        String sectionTitle = mSpineItemTitles.get(location.idref);
        if (sectionTitle != null) {
            readingLocation.sectionTitle = sectionTitle;
            return;
        }

        NavigationTable toc = getNavigationTree(Enumerations.NavigationTableType.TOC);
        // Without a TOC or a spine item for the idref, sectionTitle is left as it was and nothing
        // is cached.
        if (toc == null) return;

        SpineItem chapter = ePubData.bookPackage.getSpineItem(location.idref);
        if (chapter == null) return;
        String chapterFilename = chapter.getHref();
        if (chapterFilename == null || chapterFilename.length() < 1) return;
        // Only the name after the last slash is matched against the TOC, so href "Text/ch03.xhtml"
        // gives "ch03.xhtml".
        final String fileName = chapterFilename.substring(chapterFilename.lastIndexOf('/') + 1);
        TitleSearchResult result = new TitleSearchResult();
        findTitleInTocElements(toc.getChildren(), fileName, result);

        sectionTitle = result.title == null ? "" : result.title;
        // The title is trimmed, runs of tabs and line breaks become one space, and repeated spaces
        // collapse, so "  Part\n\tOne " becomes "Part One".
        sectionTitle = sectionTitle.trim().replaceAll("[\\t\\n\\r]+", " ").replaceAll(" +", " ");
        mSpineItemTitles.put(location.idref, sectionTitle);
        readingLocation.sectionTitle = sectionTitle;
    }

    /**
     * Walks the TOC depth-first. An entry whose content equals the file name is an exact match: it
     * sets the title and the flag and stops every level. Otherwise the first entry whose content
     * contains the name, such as "ch03.xhtml#sec2", is kept as a fallback that later partial
     * matches do not replace. Children are searched after their parent's own check, and an exact
     * match in a subtree also stops the remaining siblings.
     */
    private void findTitleInTocElements(List<NavigationElement> tocElements, String chapterFilename, TitleSearchResult result) {
        for (NavigationElement navElement : tocElements) {
            if (!(navElement instanceof NavigationPoint)) continue;
            String content = ((NavigationPoint) navElement).getContent();
            if (Objects.equals(content, chapterFilename)) {
                result.title = navElement.getTitle();
                result.isExactMatch = true;
                break;
            } else if (content != null && content.contains(chapterFilename) && result.title == null) {
                result.title = navElement.getTitle();
            }

            List<NavigationElement> elements = navElement.getChildren();
            if (elements.isEmpty()) continue;
            findTitleInTocElements(elements, chapterFilename, result);
            if (result.isExactMatch) break;
        }
    }
    @Override
    public ReadingLocation[] getReadingLocationsFromSearchResult(SearchResult result) {
        // In-textbook hits give one location per word location, built by formatLocation. Other
        // hits turn their stored Location into a single location. When WordLocations is null the
        // result is null, and any exception gives an empty array.
        ReadingLocation[] locations = null;
        try {
            if (result.searchInTextbook) {
                if (result.WordLocations != null) {
                    locations = new ReadingLocation[result.WordLocations.size()];
                    for (int i = 0; i < result.WordLocations.size(); i++) {
                        String strLocation = formatLocation(result, i);
                        locations[i] = this.getReadingLocationFromPersistedFormat(strLocation);
                    }
                }
            } else {
                ReadingLocation start = getReadingLocationFromPersistedFormat(result.Location);
                locations = new ReadingLocation[]{start};
            }
        } catch (Exception e) {
            e.printStackTrace();
            locations = new ReadingLocation[0];
        }
        return locations;
    }

    /**
     * Rewrites the hit's Location into a range for word i. The part before "!" yields the
     * bracketed idref, and the part after it is split at its last "/". For example,
     * "/6/4[ch03]!/4/2/10" with offsets 5 and 12 gives "ch03!/4/2,/10:5,/10:12". A Location
     * without "!" gives an empty string.
     */
    private String formatLocation(SearchResult result, int i) {
        String[] strlocations = result.Location.split("!");
        StringBuilder strbuilder = new StringBuilder();
        if (strlocations.length > 1) {
            String idref = strlocations[0];
            String elementCfi = strlocations[1];
            idref = idref.substring(idref.indexOf("[") + 1, idref.indexOf("]"));
            String strfile = elementCfi.substring(strlocations[1].lastIndexOf("/") + 1);
            String strpathName = elementCfi.substring(0, strlocations[1].lastIndexOf("/"));
            strbuilder.append(idref).append("!").append(strpathName).append(",").append("/");
            strbuilder.append(strfile).append(":").append(result.WordLocations.get(i).startingOffset);
            strbuilder.append(",").append("/").append(strfile).append(":").append(result.WordLocations.get(i).endingOffset);
        }
        return strbuilder.toString();
    }

    @Override
    public BookSearchService getBookSearchService() {
        return searchService;
    }

    @Override
    public SearchResults searchBook(String searchText) {
        // Searches only this book's file version.
        SearchResults searchResults = searchService.GetSearchResults(1, Collections.singletonList(book.bookFileVersionId), searchText, 1000);
        // When exactly one original term was searched, that term is also looked up as a page
        // label, so the results can carry a jump target. The target is "" when no page matches.
        if (searchResults != null && searchResults.OriginalSearchTerms != null && searchResults.OriginalSearchTerms.size() == 1) {
            String searchResultTarget = getPageNumberTarget(searchResults.OriginalSearchTerms.get(0));
            searchResults.PageSearchResultTarget = searchResultTarget;
        }
        return searchResults;
    }

    /**
     * Mutable accumulator shared by the recursive calls of findTitleInTocElements.
     */
    private static class TitleSearchResult {
        public String title;
        boolean isExactMatch = false;
    }

}
