/*
 * Keeps the reader screen's state for one opened book and publishes it to the UI as ReaderModel
 * snapshots through readerData. The constructor opens the book through the book manager, builds
 * the first model from the wrapper's initial and conflicting locations, and sets it. Later changes
 * copy the latest model with newModelInstance, edit the copy and set or post it.
 * updateReadingLocation is the main path: it saves the location, can add a History row, and, once
 * the reader is initialized, swaps the repository queries behind the bookmark and highlight
 * mediators when the location crosses a scope boundary (section for ePub, page set otherwise). If
 * openBook returns null the constructor stops early, so readerData holds no value and the
 * mediators and annotation queries are never created.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.book.BookWrapper;
import com.lorvilin.books.app.android.data.book.model.EpubReadingLocation;
import com.lorvilin.books.app.android.data.book.model.PdfReadingLocation;
import com.lorvilin.books.app.android.data.book.model.ReadingLocation;
import com.lorvilin.books.app.android.data.db.AnnotationRepository;
import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;
import com.lorvilin.books.app.android.data.db.HistoryRepository;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.db.entity.Annotation;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.data.db.entity.History;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.search.BookSearchService;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.data.search.model.SearchResults;
import com.lorvilin.books.app.android.ui.common.ReviewRequestDialog;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.TexidiumLogger;
import com.lorvilin.books.app.android.util.TimeUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;

public class ReaderViewModel extends AndroidViewModel {

    /**
     * Cleared by the constructor only when the book manager returns no wrapper; in that case no
     * model, mediator or annotation query has been created.
     */
    boolean loadingSuccessful = true;
    /**
     * Granularity at which the current bookmark and highlight lists are queried and at which a
     * move counts as a scope change; the constructor picks Section for ePub and PageSet for every
     * other format, and each switch below also handles SinglePage.
     */
    private AnnotationScope annotationScope = AnnotationScope.Section;

    public enum AnnotationScope {
        SinglePage,
        PageSet,
        Section
    }

    private final Application application;
    private final LicensedBookRepository bookRepository;
    private final HistoryRepository historyRepository;
    private final AnnotationRepository annotationRepository;
    private final HighlightCategoryRepository highlightCategoryRepository;
    private final SharedPreferences sharedPreferences;
    /**
     * Location at which the annotation sources were last switched; null means the next update that
     * is not a navigation counts as a scope change, because isAnnotationScopeChange returns true
     * when only one side is null.
     */
    private ReadingLocation lastReadingLocation;
    private final TexidiumLogger logger;
    private final LicensedBook book;
    private final BookManager bookManager;
    /**
     * Nulled by onCleared after the book is closed; except searchBook, the methods that use it do
     * not check for null, so they need an open book.
     */
    private BookWrapper bookWrapper;

    // LiveData objects
    private LiveData<List<History>> observableHistory;
    /**
     * Mediators keep one stable LiveData for observers while updateAnnotationData swaps the
     * scope-filtered repository queries feeding them.
     */
    private MediatorLiveData<List<BookmarkView>> observableBookmarks;
    private MediatorLiveData<List<HighlightView>> observableHighlights;
    /**
     * Whole-book lists, fixed at construction and never swapped, unlike the scope-filtered
     * mediators.
     */
    private LiveData<List<BookmarkView>> observableBookmarksAll;
    private LiveData<List<HighlightView>> observableHighlightsAll;
    /** The model last set or posted, which getValue() returns only once a post is delivered. */
    private volatile ReaderModel latestModel;
    /**
     * Both setters are overridden so that every path that changes the value also updates
     * latestModel.
     */
    private final MutableLiveData<ReaderModel> readerData = new MutableLiveData<ReaderModel>() {
        @Override
        public void postValue(ReaderModel value) {
            latestModel = value;
            super.postValue(value);
        }

        @Override
        public void setValue(ReaderModel value) {
            latestModel = value;
            super.setValue(value);
        }
    };
    private LiveData<List<HighlightCategory>> observableHighlightCategories;

    /**
     * During a swap the previous query stays attached until the new query first delivers, so the
     * mediator keeps the old list instead of going empty; the old fields are non-null only during
     * that window.
     */
    private LiveData<List<BookmarkView>> oldBookmarkSource;
    private LiveData<List<HighlightView>> oldHighlightSource;
    /**
     * The query currently attached to the matching mediator; null until the first scope change is
     * processed.
     */
    private LiveData<List<BookmarkView>> currentBookmarkSource;
    private LiveData<List<HighlightView>> currentHighlightSource;

    /**
     * Category stamped onto new highlights; resolved lazily by getCurrentHighlightCategory and
     * written back to preferences on every change.
     */
    private HighlightCategory currentHighlightCategory;

    @Inject
    public ReaderViewModel(
            final Application app,
            final LicensedBook book,
            final BookManager bookManager,
            final LicensedBookRepository bookRepository,
            final HistoryRepository historyRepository,
            final AnnotationRepository annotationRepository,
            final HighlightCategoryRepository categoryRepository,
            final SharedPreferences sharedPreferences,
            final TexidiumLogger logger
    ) {
        super(app);
        this.application = app;
        this.bookRepository = bookRepository;
        this.historyRepository = historyRepository;
        this.annotationRepository = annotationRepository;
        this.highlightCategoryRepository = categoryRepository;
        this.sharedPreferences = sharedPreferences;
        this.logger = logger;
        this.book = book;
        this.bookManager = bookManager;
        // The book stays open for the life of this ViewModel; onCleared closes it.
        this.bookWrapper = bookManager.openBook(book);
        if (this.bookWrapper == null) {
            loadingSuccessful = false;
            return;
        }
        this.annotationScope = book.bookFormat == Enumerations.BookFormatType.ePub
                ? AnnotationScope.Section : AnnotationScope.PageSet;
        ReaderModel model = new ReaderModel();
        model.readingLocation = this.bookWrapper.getInitialReadingLocation();
        model.conflictingReadingLocation = this.bookWrapper.getConflictingReadingLocation();
        // A conflicting location leaves initialization incomplete so the UI can ask which location
        // to use; the next updateReadingLocation clears the conflict and marks it complete.
        model.readingLocationInitializationComplete = model.conflictingReadingLocation == null;
        model.isNavigateToPageSupported = this.bookWrapper.isNavigateToPageSupported();
        // setValue makes the first model available at once through getValue and latestModel, which
        // newModelInstance needs; LiveData requires this call on the main thread.
        this.readerData.setValue(model);

        // Every highlight category is made visible again each time a reader ViewModel is built.
        this.setVisibilityOnAllHighlightCategories(true);

        // The mediators start without sources; they get their first one on the first scope change
        // after readerInitializationComplete becomes true.
        this.observableBookmarks = new MediatorLiveData<>();
        this.observableHighlights = new MediatorLiveData<>();
        this.observableBookmarksAll = annotationRepository.selectBookmarks(book.bookFileVersionId);
        this.observableHighlightsAll = annotationRepository.selectHighlights(book.bookFileVersionId, -1,
                null);
        this.observableHighlightCategories = categoryRepository.getAllCategories();
        // Called for its side effect: it caches the category and saves its GUID to preferences.
        getCurrentHighlightCategory();
    }

    @Override
    protected void onCleared() {
        // Closes the wrapper, drops the reference, then tells the manager; the null check covers a
        // constructor that stopped early.
        if (bookWrapper != null) {
            bookWrapper.closeBook();
        }
        bookWrapper = null;
        bookManager.closeBook();
    }

    LiveData<ReaderModel> getReaderData() {
        return this.readerData;
    }

    LicensedBook getBook() {
        return this.book;
    }

    BookWrapper getBookWrapper() {
        return this.bookWrapper;
    }

    BookSearchService getBookSearchService() {
        return this.bookWrapper.getBookSearchService();
    }

    LiveData<List<BookmarkView>> getCurrentBookmarks() {
        return this.observableBookmarks;
    }

    LiveData<List<HighlightView>> getCurrentHighlights() {
        return this.observableHighlights;
    }

    LiveData<List<BookmarkView>> getAllBookmarks() {
        return this.observableBookmarksAll;
    }

    LiveData<List<HighlightView>> getAllHighlights() {
        return this.observableHighlightsAll;
    }

    LiveData<List<History>> getHistory() {
        // The placeholder is replaced at once by loadHistory with the repository's query LiveData,
        // so the caller gets the repository's object and the null check makes the query run only
        // once.
        if (this.observableHistory == null) {
            this.observableHistory = new MutableLiveData<>();

            // load the book history from the DB
            loadHistory(this.book.bookFileVersionId);
        }

        return this.observableHistory;
    }

    LiveData<List<HighlightCategory>> getHighlightCategories() {
        return this.observableHighlightCategories;
    }

    private void loadHistory(final int bookFileVersionId) {
        observableHistory = historyRepository.selectByBook(bookFileVersionId);
    }

    void createBookmark(final ReadingLocation readingLocation) {
        // Inserts only when no bookmark is visible at the current position, so a repeated request
        // adds no duplicate; reads the delivered model, which must exist.
        ReaderModel curModel = readerData.getValue();
        if (curModel.visibleBookmarkId == null) {
            // add the bookmark
            bookWrapper.setSectionInfo(readingLocation);
            Annotation bookmark = new Annotation();
            bookmark.annotationId = UUID.randomUUID().toString();
            bookmark.type = Enumerations.AnnotationType.Bookmark;
            bookmark.location = readingLocation.toPersistedFormat();
            bookmark.clientModifiedDateTime = TimeUtilities.getISO8601StringForCurrentDate();
            bookmark.sectionIndex = readingLocation.sectionIndex;
            bookmark.sectionTitle = readingLocation.sectionTitle;
            bookmark.bookFileVersionId = book.bookFileVersionId;
            // Falls back to the model's current page label when the passed location has none, e.g.
            // a label of null or "" takes curModel.readingLocation.pageLabel.
            bookmark.pageNumber = readingLocation.pageLabel != null && !readingLocation.pageLabel.isEmpty()
                    ? readingLocation.pageLabel : curModel.readingLocation.pageLabel;
            bookmark.textSnippet = readingLocation.textSnippet;
            annotationRepository.insert(bookmark);

            // The post is asynchronous: getValue keeps returning the old model until delivery, but
            // latestModel already holds the new id.
            ReaderModel newModel = newModelInstance();
            newModel.visibleBookmarkId = bookmark.annotationId;
            readerData.postValue(newModel);
        }
    }

    void deleteBookmark() {
        ReaderModel curModel = readerData.getValue();
        // Does nothing when no bookmark is visible; otherwise marks it and posts a copy with no
        // visible id.
        if (curModel.visibleBookmarkId != null) {
            annotationRepository.markForDeletion(curModel.visibleBookmarkId);

            ReaderModel newModel = newModelInstance();
            newModel.visibleBookmarkId = null;
            readerData.postValue(newModel);
        }
    }

    /**
     * Marks the given id only; visibleBookmarkId in the model is left as it is.
     */
    void deleteBookmark(final String bookmarkId) {
        annotationRepository.markForDeletion(bookmarkId);
    }

    HighlightView createHighlight(final ReadingLocation readingLocation, final String selectedText,
                                  final String annotationId, FragmentActivity activity) {

        // Each highlight creation records its flag in the "GenericPrefs" file, then passes through
        // the review-request check.
        SharedPreferences prefs = activity.getSharedPreferences("GenericPrefs",
                Context.MODE_PRIVATE);
        if (prefs != null)
            prefs.edit().putBoolean("isHighlightCreated", true).apply();

        // Passes the book's format and version id and the stored "subject_id", which is "" when
        // unset.
        ReviewRequestDialog requestReview = new ReviewRequestDialog();
        requestReview.validateAndShow(activity, getBook().bookFormat,
                getBook().bookFileVersionId,
                sharedPreferences.getString("subject_id", ""));

        bookWrapper.setSectionInfo(readingLocation);

        Annotation annotation = new Annotation();
        // Uses the caller's id when one is given, otherwise a random UUID.
        annotation.annotationId = annotationId != null ? annotationId : UUID.randomUUID().toString();
        annotation.type = Enumerations.AnnotationType.Highlight;
        annotation.location = readingLocation.toPersistedFormat();
        annotation.clientModifiedDateTime = TimeUtilities.getISO8601StringForCurrentDate();
        annotation.sectionIndex = readingLocation.sectionIndex;
        // Title and snippet go through removeUnwantedChars here, while createBookmark stores them
        // unchanged.
        annotation.sectionTitle = CommonUtilities.removeUnwantedChars(readingLocation.sectionTitle);
        annotation.bookFileVersionId = book.bookFileVersionId;
        annotation.textSnippet = CommonUtilities.removeUnwantedChars(selectedText);
        // Reads the delivered model, not latestModel, so a pending post is not seen here.
        annotation.pageNumber = readingLocation.pageLabel != null && !readingLocation.pageLabel.isEmpty()
                ? readingLocation.pageLabel : readerData.getValue().readingLocation.pageLabel;
        // The field was resolved when the model was built (getCurrentHighlightCategory), from the
        // saved category where there is one.
        annotation.highlightCategoryGuid = this.currentHighlightCategory.highlightCategoryGuid;
        annotationRepository.insert(annotation);
        try {
            // Pauses the calling thread 10 ms between the insert and the view lookup; an interrupt
            // is printed and the lookup still runs.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Returns whatever the repository holds for the id after the insert, rather than building
        // the view from the annotation.
        return getHighlightView(annotation.annotationId);
    }

    HighlightView getHighlightView(String highlightId) {
        return annotationRepository.selectHighlightView(highlightId);
    }

    void deleteHighlight(final String highlightId) {
        annotationRepository.markForDeletion(highlightId);
    }

    void updateCategoryForHighlight(final String highlightId, final String categoryGuid) {
        annotationRepository.updateCategory(highlightId, categoryGuid);
    }

    void updateNoteForHighlight(final String highlightId, final String note) {
        annotationRepository.updateNote(highlightId, note);
    }

    void updateHighlightLocation(final String highlightId, final String location, final String pageNumber, final String highlightText) {
        annotationRepository.updateLocation(highlightId, location, pageNumber, highlightText);
    }

    void clearHighlightNote(final String highlightId) {
        annotationRepository.clearNote(highlightId);
    }

    void navigateFromToC(int navigationType, Object value) {
        // Marking the location as navigation makes updateReadingLocation skip annotation handling
        // and reset lastReadingLocation.
        ReadingLocation readingLocation = this.bookWrapper.getReadingLocationFromNavigationValue(navigationType, value);
        readingLocation.isFromNavigationAction = true;
        this.updateReadingLocation(readingLocation, null, false);
    }

    void navigateFromSearchResult(SearchResult searchResult, FragmentActivity activity){

        ReadingLocation[] locations = this.bookWrapper.getReadingLocationsFromSearchResult(
                searchResult);
        // With no locations nothing happens: no navigation, no preference flag and no review
        // check.
        if (locations.length > 0) {
            ReaderModel curModel = this.latestModel;
            // Set on the model last posted in place, without posting. The copy made inside
            // updateReadingLocation carries it into the posted model.
            curModel.searchResult = searchResult;
            // Only the first of the returned locations is navigated to.
            ReadingLocation location = locations[0];
            location.isFromNavigationAction = true;
            this.updateReadingLocation(location, null, false);
            ReviewRequestDialog requestReview = new ReviewRequestDialog();
            SharedPreferences prefs = activity.getSharedPreferences("GenericPrefs", Context.MODE_PRIVATE);
            // The flag is written before validateAndShow runs.
            prefs.edit().putBoolean("isNavigatedSearch", true).apply();
            requestReview.validateAndShow(activity, getBook().bookFormat,
                    getBook().bookFileVersionId,
                    this.sharedPreferences.getString("subject_id", ""));
        }
    }

    void navigateToLocation(String persistedLocation) {
        // Turns a stored location string back into a location through the wrapper, then navigates
        // like any other navigation action.
        navigateToLocation(bookWrapper.getReadingLocationFromPersistedFormat(persistedLocation));
    }

    void navigateToLocation(ReadingLocation readingLocation) {
        readingLocation.isFromNavigationAction = true;
        this.updateReadingLocation(readingLocation, null, false);
    }

    /**
     * Update the reading location in the view model and the DB. Optionally add a new History row to
     * the DB for the given reading location.
     * @param readingLocation The reading location
     * @param lastVisibleLocation The last visible reading location
     * @param saveHistory True to add a History entry to the DB
     */
    void updateReadingLocation(ReadingLocation readingLocation, ReadingLocation lastVisibleLocation,
                               boolean saveHistory) {
        // Taken first, so readerInitializationComplete and visibleBookmarkId below come from the
        // latest model, including a search result set in place just before.
        ReaderModel newModel = newModelInstance();

        // A null location falls back to the format's default, ePub or PDF.
        if (readingLocation == null) {
            if (this.book.bookFormat == Enumerations.BookFormatType.ePub) {
                readingLocation = EpubReadingLocation.getDefault();
            } else {
                readingLocation = PdfReadingLocation.getDefault();
            }
        }
        String serializedLocation = readingLocation.toPersistedFormat();
        // A location whose persisted form is null is not saved on the book row but is still
        // posted.
        if (serializedLocation != null) {
            bookRepository.updateReadingLocation(this.book.bookFileVersionId, serializedLocation);
        }
        if (saveHistory) {
            // The version id is set on the location before conversion so the History row is tied
            // to this book.
            readingLocation.bookFileVersionId = book.bookFileVersionId;
            History history = readingLocation.toHistory();
            historyRepository.insert(history);
        }

        bookWrapper.setSectionInfo(readingLocation);

        // if this update is from a navigation action, do not
        // detect or execute changes in annotation data
        if (readingLocation.isFromNavigationAction) {
            // Clearing it makes the next update that is not a navigation count as a scope change,
            // so the sources are rebuilt for the place navigation reached.
            lastReadingLocation = null;
        } else {
            // if the annotation scope has changed from the previous location
            if (isAnnotationScopeChange(lastReadingLocation, readingLocation)
                    && newModel.readerInitializationComplete) {
                // store the last reading location so we can check for changes
                // in the next call
                lastReadingLocation = readingLocation;

                // change the annotation data sources
                updateAnnotationData(readingLocation);
            } else {
                // if there are bookmarks, check for an update to the current bookmark visibility
                List<BookmarkView> bookmarks = observableBookmarks.getValue();
                // Also reached when the scope changed but the reader is not initialized;
                // lastReadingLocation is then left as it was, so the change is found again on a
                // later update. The list is null until a source has delivered.
                if (bookmarks != null) {
                    String visibleMarkId = bookWrapper.getFirstVisibleBookmarkId(bookmarks,
                            readingLocation, lastVisibleLocation);
                    if (!Objects.equals(visibleMarkId, newModel.visibleBookmarkId)) {
                        newModel.visibleBookmarkId = visibleMarkId;
                    }
                }
            }
        }

        // Set on every path above: the conflict is cleared and location initialization is marked
        // complete.
        newModel.readingLocation = readingLocation;
        newModel.lastVisibleReadingLocation = lastVisibleLocation;
        newModel.conflictingReadingLocation = null;
        newModel.readingLocationInitializationComplete = true;
        readerData.postValue(newModel);
    }

    void resetStateOnRestart() {
        // Nulling lastReadingLocation makes the next update count as a scope change.
        resetReadingLocation();  // this will guarantee the next location is processed on restart
        ReaderModel newModel = newModelInstance();
        // setValue makes the flag false at once, so scope changes wait for
        // setReaderInitializationComplete; this must run on the main thread.
        newModel.readerInitializationComplete = false;
        readerData.setValue(newModel);
    }

    void setReaderInitializationComplete() {
        // Posted, but latestModel is updated at once, so the next updateReadingLocation already
        // sees the flag.
        ReaderModel newModel = newModelInstance();
        newModel.readerInitializationComplete = true;
        readerData.postValue(newModel);
    }

    void resetReadingLocation() {
        lastReadingLocation = null;
    }

    SearchResults searchBook(String searchText) {
        // Returns null once the wrapper is gone, after onCleared or a failed load.
        if (bookWrapper != null) {
            return bookWrapper.searchBook(searchText);
        }

        return null;
    }

    SearchResults searchNotes(String searchText) {
        return annotationRepository.searchNoteText(book.bookFileVersionId, searchText);
    }

    void resetSearchResults() {
        // Copy with searchResult cleared; the other fields come from latestModel.
        ReaderModel newModel = newModelInstance();
        newModel.searchResult = null;
        readerData.postValue(newModel);
    }

    ReadingLocation[] getReadingLocationsFromSearchResult(SearchResult searchResult) {
        return this.bookWrapper.getReadingLocationsFromSearchResult(searchResult);
    }

    private void updateAnnotationData(final ReadingLocation location) {

        // If no swap is pending, the current query is kept as the old one until the new query
        // delivers; if one is pending, the current query has not yet delivered and is dropped,
        // keeping the first old one. On the first call current is null, so nothing is kept.
        if (this.oldBookmarkSource == null) {
            this.oldBookmarkSource = this.currentBookmarkSource;
        } else {
            this.observableBookmarks.removeSource(this.currentBookmarkSource);
        }
        if (this.oldHighlightSource == null) {
            this.oldHighlightSource = this.currentHighlightSource;
        } else {
            this.observableHighlights.removeSource(this.currentHighlightSource);
        }
        // The new queries follow the same scope switch as isAnnotationScopeChange for the new
        // location.
        this.currentBookmarkSource = getBookmarkSourceForScope(location);
        this.currentHighlightSource = getHighlightSourceForScope(location);

        // Runs on each delivery of the new query; the first delivery detaches the old query, so
        // observers go straight from the old list to the new one.
        this.observableBookmarks.addSource(this.currentBookmarkSource, bookmarkViews -> {

            // if there is an 'old' source, remove it as a source
            if (oldBookmarkSource != null) {
                observableBookmarks.removeSource(oldBookmarkSource);
                oldBookmarkSource = null;
            }

            // set the current bookmarks value to the updated list
            observableBookmarks.setValue(bookmarkViews);

            // after the bookmarks are retrieved, update the visible bookmark in the view model
            // and post a change notification if it differs
            ReaderModel newModel = newModelInstance();
            // Computed against the latest model's locations and posted only when it differs, so a
            // list refresh with the same visible bookmark posts nothing.
            String visibleMarkId = bookWrapper.getFirstVisibleBookmarkId(bookmarkViews,
                    newModel.readingLocation, newModel.lastVisibleReadingLocation);
            if (!Objects.equals(visibleMarkId, newModel.visibleBookmarkId)) {
                newModel.visibleBookmarkId = visibleMarkId;
                readerData.postValue(newModel);
            }
        });

        this.observableHighlights.addSource(this.currentHighlightSource, highlightViews -> {

            // if there is an 'old' source, remove it as a source
            if (oldHighlightSource != null) {
                observableHighlights.removeSource(oldHighlightSource);
                oldHighlightSource = null;
            }

            // set the current highlights value to the updated list
            observableHighlights.setValue(highlightViews);
        });
    }

    /**
     * Examples: under PageSet, two locations whose pageSet arrays hold equal elements are no
     * change even if they are different array objects; under Section, section 3 to section 4 is a
     * change.
     */
    private boolean isAnnotationScopeChange(ReadingLocation oldLocation, ReadingLocation newLocation) {
        // false if both locations are null, true if only one of them is null
        boolean changeOccurred = oldLocation != null || newLocation != null;
        if (oldLocation != null && newLocation != null) {
            switch (this.annotationScope) {

                case SinglePage:
                    changeOccurred = !Objects.equals(oldLocation.pageLabel, newLocation.pageLabel);
                    break;

                case PageSet:
                    changeOccurred = !Arrays.equals(oldLocation.pageSet, newLocation.pageSet);
                    break;

                // Section and any other value compare sectionIndex.
                default:
                    changeOccurred = oldLocation.sectionIndex != newLocation.sectionIndex;
                    break;
            }
        }

        return changeOccurred;
    }

    /**
     * Returns a repository query for the location's page label, page set or section index,
     * matching the boundary used by isAnnotationScopeChange.
     */
    private LiveData<List<BookmarkView>> getBookmarkSourceForScope(final ReadingLocation location) {

        LiveData<List<BookmarkView>> source = null;

        switch (this.annotationScope) {

            case SinglePage:
                source = this.annotationRepository.selectBookmarksByPage(this.book.bookFileVersionId,
                        location.pageLabel);
                break;

            case PageSet:
                source = this.annotationRepository.selectBookmarksByPageSet(this.book.bookFileVersionId,
                        location.pageSet);
                break;

            default:
                source = this.annotationRepository.selectBookmarksBySection(this.book.bookFileVersionId,
                        location.sectionIndex);
                break;
        }

        return source;
    }


    /**
     * Highlight counterpart of getBookmarkSourceForScope, using the same scope switch and location
     * fields.
     */
    private LiveData<List<HighlightView>> getHighlightSourceForScope(final ReadingLocation location) {

        LiveData<List<HighlightView>> source = null;

        switch (this.annotationScope) {

            case SinglePage:
                source = this.annotationRepository.selectHighlightsByPage(this.book.bookFileVersionId,
                        location.pageLabel);
                break;

            case PageSet:
                source = this.annotationRepository.selectHighlightsByPageSet(this.book.bookFileVersionId,
                        location.pageSet);
                break;

            default:
                source = this.annotationRepository.selectHighlightsBySection(this.book.bookFileVersionId,
                        location.sectionIndex);
                break;
        }

        return source;
    }

    HighlightCategory getCurrentHighlightCategory() {
        // Order: the category whose GUID is saved in preferences if it exists, else the repository
        // default; when both are null the field stays null and the lookup repeats on the next
        // call.
        if (this.currentHighlightCategory == null) {
            HighlightCategory category = null;
            String defaultCategoryGuid = sharedPreferences.getString("default_highlight_category_GUID", "");
            if (!defaultCategoryGuid.isEmpty()) {
                category = this.highlightCategoryRepository.selectCategoryByGuid(defaultCategoryGuid);
            }

            if (category != null) {
                setCurrentHighlightCategory(category);
            } else {
                setCurrentHighlightCategory(this.highlightCategoryRepository.selectDefaultCategory());
            }
        }
        return this.currentHighlightCategory;
    }

    void setCurrentHighlightCategory(HighlightCategory category) {
        // A null category is ignored, so a failed lookup keeps the previous choice; otherwise its
        // GUID becomes the saved preference default.
        if(category != null) {
            this.currentHighlightCategory = category;
            sharedPreferences.edit().putString("default_highlight_category_GUID", category.highlightCategoryGuid).apply();
        }
    }

    void setCurrentHighlightCategory(String categoryGuid) {
        // An unknown GUID yields null, which leaves the current category unchanged.
        HighlightCategory category = this.highlightCategoryRepository.selectCategoryByGuid(categoryGuid);
        this.setCurrentHighlightCategory(category);
    }

    void toggleHighlightCategoryVisibility(HighlightCategory category) {
        // Visibility is flipped in the repository by GUID; nothing is cached here.
        this.highlightCategoryRepository.toggleVisibility(category.highlightCategoryGuid);
    }

    void setVisibilityOnAllHighlightCategories(boolean isVisible) {
        this.highlightCategoryRepository.updateVisibilityForAll(isVisible);
    }

    /**
     * Return a new copy of the current reader model data
     */
    private ReaderModel newModelInstance() {
        // Each change posts a fresh copy so a model already delivered is never mutated. The copy
        // starts from the model last posted, even if not yet delivered: a later post replaces a
        // pending one, so copying the delivered value would undo it. This needs a model set.
        ReaderModel currentModel = this.latestModel;
        // Needs latestModel set, which the constructor does unless loading failed.
        return new ReaderModel(currentModel);
    }

    void logInfo(String text) {
        logger.info(text);
    }

    void logError(String text) {
        logger.error(text);
    }

    void logWarning(String text) {
        logger.warning(text);
    }

    void logException(Exception e) {
        logger.error(e);
    }

    /**
     * Snapshot of reader state published through readerData; changes are normally made on a copy,
     * and navigateFromSearchResult is the one place that edits the last posted model in place.
     */
    static final class ReaderModel{

        // The current reading location.

        ReadingLocation readingLocation;

        // The last visible reading location.

        ReadingLocation lastVisibleReadingLocation;

        // The conflicting reading location if the user must be prompted for the location to initialize the reader.


        ReadingLocation conflictingReadingLocation;

        // The current search result.
        SearchResult searchResult;

        // True if initialization of the reading location is complete.
        boolean readingLocationInitializationComplete;

        // True if the reader has been initialized.
        boolean readerInitializationComplete;

        // True if the book supports navigation by page number.
        boolean isNavigateToPageSupported;

        // The annotation ID (Bookmark) of the current visible bookmark.
        String visibleBookmarkId;

        // Current section title
        String sectionTitle;

        ReaderModel() {
        }

        ReaderModel(ReadingLocation readingLocation,
                    ReadingLocation lastVisibleReadingLocation,
                    ReadingLocation conflictingReadingLocation,
                    SearchResult searchResult,
                    boolean readingLocationInitializationComplete,
                    boolean readerInitializationComplete,
                    boolean isNavigateToPageSupported,
                    String visibleBookmarkId,
                    String sectionTitle) {
            this.readingLocation = readingLocation;
            this.lastVisibleReadingLocation = lastVisibleReadingLocation;
            this.conflictingReadingLocation = conflictingReadingLocation;
            this.searchResult = searchResult;
            this.readingLocationInitializationComplete = readingLocationInitializationComplete;
            this.readerInitializationComplete = readerInitializationComplete;
            this.isNavigateToPageSupported = isNavigateToPageSupported;
            this.visibleBookmarkId = visibleBookmarkId;
            this.sectionTitle = sectionTitle;
        }

        /**
         * Shallow copy: the ReadingLocation and SearchResult objects are shared with the source
         * model, only the references are copied.
         */
        ReaderModel(ReaderModel model) {
            this(model.readingLocation,
                    model.lastVisibleReadingLocation,
                    model.conflictingReadingLocation,
                    model.searchResult,
                    model.readingLocationInitializationComplete,
                    model.readerInitializationComplete,
                    model.isNavigateToPageSupported,
                    model.visibleBookmarkId,
                    model.sectionTitle);
        }
    }
}
