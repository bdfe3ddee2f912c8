/*
 * Holds the library screen's state: a LibraryModel in libraryData (sort order, filter,
 * organization filter, grid flag, organization names and one-shot messages) and the book list in
 * observableBooks, fed from a LicensedBookRepository query chosen by sort order. Every setter
 * copies the current model through newModelInstance, changes one field and publishes the copy;
 * sort and filter choices are also saved to SharedPreferences and read back in the constructor.
 * Changing sort, filter or organization swaps the repository source, because filtering happens in
 * memory in getBooks and only reruns when the list emits again. Network work reports back by
 * posting a new model.
 */
package com.lorvilin.books.app.android.ui.library;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.network.ConfigClient;
import com.lorvilin.books.app.android.data.network.SyncClient;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.Objects;
import com.lorvilin.books.app.android.util.TimeUtilities;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;

public class LibraryViewModel extends AndroidViewModel {
  /**
   * Current screen state; it is non-null from the end of the constructor on, which every getter
   * and newModelInstance rely on.
   */
  private final MutableLiveData<LibraryModel> libraryData = new MutableLiveData<>();
  /**
   * Subscriptions from network calls, disposed together in onCleared.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  private final BookManager bookManager;
  private final UserManager userManager;
  private final LicensedBookRepository bookRepository;
  private final SharedPreferences sharedPreferences;
  private final SyncClient syncClient;
  private final ConfigClient configClient;

  /**
   * Unfiltered book list, re-emitted from whichever repository source is attached; getBooks
   * filters it.
   */
  private final MediatorLiveData<List<LicensedBook>> observableBooks;
  /**
   * oldBookSource stays attached, still supplying its list, after a requery until the replacement
   * first emits; currentBookSource is the latest query.
   */
  private LiveData<List<LicensedBook>> oldBookSource, currentBookSource;

  @Inject
  LibraryViewModel(Application application,
                   LicensedBookRepository bookRepository,
                   UserManager userManager,
                   BookManager bookManager,
                   SharedPreferences sharedPreferences,
                   SyncClient syncClient,
                   ConfigClient configClient) {

    super(application);
    this.bookRepository = bookRepository;
    this.userManager = userManager;
    this.bookManager = bookManager;
    this.sharedPreferences = sharedPreferences;
    this.syncClient = syncClient;
    this.configClient = configClient;

    LibraryModel initialValues = new LibraryModel();
    // Stored ints map back through fromInt; with no saved choice the defaults are RECENT and
    // MYBOOKS.
    int sortBy = sharedPreferences.getInt("sortby_choice", Enumerations.BookSortOrder.RECENT.getVal());
    int filterBy = sharedPreferences.getInt("filter_choice", Enumerations.BookFilterType.MYBOOKS.getVal());

    initialValues.bookSortOrder = Enumerations.BookSortOrder.fromInt(sortBy);
    initialValues.bookFilterType = Enumerations.BookFilterType.fromInt(filterBy);

    observableBooks = new MediatorLiveData<>();
    currentBookSource = bookRepository.getAllBooks(initialValues.bookSortOrder);
    // The callback reads libraryData through newModelInstance, so libraryData must hold a model
    // before the source first delivers; a MediatorLiveData only observes its sources while it has
    // active observers, which cannot happen before this constructor returns.
    observableBooks.addSource(currentBookSource, this::switchBookSourceAndProcessData);

    initialValues.showAsGrid = sharedPreferences.getBoolean("showAsGrid", true);
    // Empty until the first list arrives and switchBookSourceAndProcessData fills it.
    initialValues.customerOrganizationNames = new String[0];

    libraryData.setValue(initialValues);
  }

  @Override
  protected void onCleared() {
    disposables.clear();
  }

  LiveData<LibraryModel> getLibraryData() {
    return libraryData;
  }

  void recheckApplicationVersionIsSupported() {
    // The config request runs and is observed on an io thread, which is why the result is
    // delivered with postValue rather than setValue.
    disposables.add(
        configClient.callServerForClientConfig()
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .subscribe((clientConfig, throwable) -> {
            // On error the callback gets a null config, so failures post nothing; a model is
            // posted only when the server reports this version as unsupported.
            if (clientConfig != null && !clientConfig.IsCurrentVersionSupported) {
              LibraryModel model = newModelInstance();
              model.applicationVersionIsNotSupported = true;
              libraryData.postValue(model);
            }
          }));
  }

  void returnBookToLibrary(int bookFileVersionId) {
    disposables.add(
        bookManager.returnBookToLibrary(bookFileVersionId)
            .subscribe(response -> {
            // The copy constructor does not copy message fields, so this success message appears
            // only in the model posted here.
            LibraryModel model = newModelInstance();
            model.successMessage = R.string.Library_ReturnBookSuccess;

            LicensedBook book = getBook(bookFileVersionId);
            String whole = CommonUtilities.getWholeTitle(book.titlePrefix, book.title);

            // Stores the title built from prefix and title under the {Var:BookTitle} key of the
            // posted model.
            model.putMessageVariable("{Var:BookTitle}", whole);
            libraryData.postValue(model);
          }, throwable -> {
            LibraryModel model = newModelInstance();
            model.failureMessage = R.string.Library_ReturnBookError;
            libraryData.postValue(model);
          }));
  }

  void setOrganizationFilter(String orgFilter) {
    LibraryModel model = newModelInstance();

    // Repeating the current non-null filter does nothing; passing null while the filter is already
    // null still requeries.
    if (model.organizationNameFilter != null && model.organizationNameFilter.equals(orgFilter)) {
      return;
    }

    model.organizationNameFilter = orgFilter;
    // The model must be set first: requeryBooks reads it, and passesOrganizationFilter reads
    // libraryData when getBooks filters the next list.
    libraryData.setValue(model);
    // Organization filtering is done in memory, so a new source emission is what makes getBooks
    // refilter.
    retireCurrentBookSource();
    requeryBooks();
  }

  Enumerations.BookSortOrder getCurrentBookSortOrder() {
    LibraryModel model = libraryData.getValue();
    return model.bookSortOrder;
  }

  void setBookSortOrder(Enumerations.BookSortOrder order) {
    LibraryModel model = newModelInstance();
    if (order == model.bookSortOrder) {
      return;
    }

    model.bookSortOrder = order;
    libraryData.setValue(model);
    // Saved as the enum's int so the constructor can restore it through fromInt.
    sharedPreferences.edit().putInt("sortby_choice", model.bookSortOrder.getVal()).apply();

    retireCurrentBookSource();
    // The repository query takes the sort order, so a new source is needed to get the list in the
    // new order.
    requeryBooks();
  }

  Enumerations.BookFilterType getCurrentBookFilter() {
    LibraryModel model = libraryData.getValue();
    return model.bookFilterType;
  }

  void setBookFilter(Enumerations.BookFilterType filter) {
    LibraryModel model = newModelInstance();
    if (filter == model.bookFilterType) {
      return;
    }

    model.bookFilterType = filter;
    libraryData.setValue(model);
    sharedPreferences.edit().putInt("filter_choice", model.bookFilterType.getVal()).apply();

    retireCurrentBookSource();
    // Filter type is applied only in getBooks, so this requery exists to produce a fresh emission
    // that refilters.
    requeryBooks();
  }

  boolean isLibraryShownAsGrid() {
    LibraryModel model = libraryData.getValue();
    return model.showAsGrid;
  }

  void toggleLibraryViewMode() {
    LibraryModel model = newModelInstance();

    // Layout only: the list is not requeried.
    model.showAsGrid = !model.showAsGrid;
    sharedPreferences.edit().putBoolean("showAsGrid", model.showAsGrid).apply();
    libraryData.setValue(model);
  }

  /**
   * Keeps the oldest displayed source until the next emission; a replaced source that never
   * emitted is detached at once.
   */
  private void retireCurrentBookSource() {
    // Example: A is shown; switching to B makes old = A with A and B attached; switching to C
    // before B emits removes B, keeps old = A and adds C; C's first list then removes A.
    if (oldBookSource == null) {
      oldBookSource = currentBookSource;
    } else {
      observableBooks.removeSource(currentBookSource);
    }
  }

  private void requeryBooks() {
    LibraryModel model = libraryData.getValue();
    // Uses the sort order from the model the caller has just set; filters are applied later, in
    // getBooks.
    currentBookSource = bookRepository.getAllBooks(model.bookSortOrder);
    observableBooks.addSource(currentBookSource, this::switchBookSourceAndProcessData);
  }

  private void switchBookSourceAndProcessData(List<LicensedBook> srcData) {
    // Stop observing the source that was replaced by the last requery
    if (oldBookSource != null) {
      observableBooks.removeSource(oldBookSource);
      oldBookSource = null;
    }

    // TreeSet sorts names in natural order and drops duplicates, e.g. books from Beta, Alpha, Beta
    // give [Alpha, Beta].
    Set<String> sortedOrganizations = new TreeSet<>();
    for (LicensedBook book : srcData) {
      sortedOrganizations.add(book.customerOrganizationName);
    }

    LibraryModel model = newModelInstance();
    model.customerOrganizationNames = sortedOrganizations.toArray(new String[0]);

    // Set, not posted: this runs on the main thread, and a post here would replace a message
    // model that a network call has posted but that has not reached the screen yet.
    libraryData.setValue(model);
    // libraryData changes first, so list observers see organization names that already match this
    // list.
    observableBooks.setValue(srcData);
  }

  LicensedBook getBook(int bookFileVersionId) {
    // Looks in the last emitted list first; with no list yet or no match it asks the repository.
    List<LicensedBook> cache = observableBooks.getValue();
    if (cache != null) {
      for (LicensedBook b : cache) {
        if (b.bookFileVersionId == bookFileVersionId) {
          return b;
        }
      }
    }

    return bookRepository.getBook(bookFileVersionId);
  }

  void removeDownloadedBook(int bookFileVersionId) {
    bookManager.removeDownloadedBook(bookFileVersionId);
  }

  boolean areDownloadsInProgress() {
    return bookRepository.hasDownloadsInProgress();
  }

  void resetLocalBookDownloadingStatuses() {
    // Stored download statuses are reset only when BookManager reports no downloads running, so an
    // active download keeps its status.
    if (!bookManager.hasDownloadsInProgress()) {
        bookRepository.resetBookDownloadStatus();
    }
  }

  LiveData<List<LicensedBook>> getAllBooks() {
    return observableBooks;
  }

  LiveData<List<LicensedBook>> getBooks() {
    // Each call returns a new mapped LiveData; the filters read libraryData when a list arrives,
    // not when a filter changes, so setters must requery for the result to refresh.
    return Transformations.map(observableBooks, items -> {
          List<LicensedBook> filteredList = new ArrayList<>();

          for (LicensedBook b : items) {
            if (passesOrganizationFilter(b) && passesBookFilter(b)) {
              filteredList.add(b);
            }
          }

          return filteredList;
        }
    );
  }

  void logout(boolean deleteEverything) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // Filter goes back to MYBOOKS and scroll position to 0 for the next session; sort order and
    // grid choice are kept.
    editor.putInt("filter_choice", Enumerations.BookFilterType.MYBOOKS.getVal());
    editor.putInt("scrollIndex", 0);
    editor.apply();

    // Downloads are cancelled before the user manager logs out or deletes data.
    bookManager.cancelAllDownloads();

    if (deleteEverything) {
      userManager.deleteUserDataAndLogout();
    }
    else {
      userManager.logout();
    }
  }

  void ignoreOptionalVersionUpgrade() {
    String latestVersion = sharedPreferences.getString("LatestAppVersion", "");
    // Records the latest version as ignored only if one is stored; with none stored nothing
    // changes.
    if (!latestVersion.isEmpty()) {
      sharedPreferences.edit().putString("IGNORE_UPGRADE_VERSION", latestVersion).apply();
    }
  }

  void sync() {
    syncClient.sync();
  }

  private boolean passesOrganizationFilter(LicensedBook book) {
    LibraryModel model = libraryData.getValue();
    // A null organization filter lets every book through.
    return model.organizationNameFilter == null ||
        Objects.equals(book.customerOrganizationName, model.organizationNameFilter);
  }

  private boolean passesBookFilter(LicensedBook book) {
    // A book is valid only if its license is not expired and its status is Redeemed; EXPIRED shows
    // the complement, so unredeemed books land there too. Example: a redeemed, unexpired,
    // downloaded book passes MYBOOKS and DEVICE but not CLOUD or EXPIRED.
    boolean isValidBook = !book.isLicenseExpired() &&
        (book.licenseStatus == Enumerations.LicenseStatusType.Redeemed);

    LibraryModel model = libraryData.getValue();
    switch (model.bookFilterType) {
      case MYBOOKS: return isValidBook;
      case DEVICE: return isValidBook && (book.localBookStatus == Enumerations.LocalBookStatusType.Downloaded);
      case CLOUD: return isValidBook  && (book.localBookStatus != Enumerations.LocalBookStatusType.Downloaded);
      // Valid books whose expiry timestamp TimeUtilities.isWithinNDays accepts for a window of 8
      // days.
      case EXPIRING: return isValidBook && TimeUtilities.isWithinNDays(book.licenseExpiryDateTimeAsLong(), 8);
      case EXPIRED: return !isValidBook;
      default: return false;
    }
  }

  private LibraryModel newModelInstance() {
    // Copies only the lasting fields: failureMessage, successMessage and messageVariables start
    // unset, and the organization names array is shared by reference rather than cloned.
    LibraryModel oldModel = libraryData.getValue();
    return new LibraryModel(oldModel);
  }

  /**
   * State snapshot published through libraryData; callers build a new one from the current model
   * instead of changing the published one.
   */
  static final class LibraryModel {
    Enumerations.BookSortOrder bookSortOrder = Enumerations.BookSortOrder.RECENT;
    Enumerations.BookFilterType bookFilterType = Enumerations.BookFilterType.MYBOOKS;
    String[] customerOrganizationNames;
    boolean showAsGrid;
    String organizationNameFilter;

    /**
     * String resource ids for one-shot messages, left 0 unless set; the copy constructor does not
     * carry them over.
     */
    int failureMessage;
    int successMessage;
    HashMap<String, String> messageVariables;

    /**
     * The copy constructor does carry this flag, so once the version check sets it every later
     * model keeps it.
     */
    boolean applicationVersionIsNotSupported;

    LibraryModel() {}

    LibraryModel(Enumerations.BookSortOrder sortOrder, boolean isGridView,
                 Enumerations.BookFilterType filterType, String orgFilter, String[] organizationNames,
                 boolean appVersionNotSupported) {

      bookSortOrder = sortOrder;
      showAsGrid = isGridView;
      bookFilterType = filterType;
      organizationNameFilter = orgFilter;
      customerOrganizationNames = organizationNames;
      applicationVersionIsNotSupported = appVersionNotSupported;
    }

    LibraryModel(LibraryModel model) {
      this(model.bookSortOrder, model.showAsGrid, model.bookFilterType,
           model.organizationNameFilter, model.customerOrganizationNames, model.applicationVersionIsNotSupported);
    }

    void putMessageVariable(String k, String v) {
      // Created on first use, so the map stays null for models without message variables.
      if (messageVariables == null) {
        messageVariables = new HashMap<>();
      }

      messageVariables.put(k, v);
    }

    int getBookFilterTypeNameId() {
      switch (bookFilterType) {
        case MYBOOKS: return R.string.Library_FilterMyBooks;
        case DEVICE: return R.string.Library_FilterOnDeviceShort;
        case CLOUD: return R.string.Library_FilterInCloudShort;
        case EXPIRING: return R.string.Library_FilterExpiringSoonShort;
        case EXPIRED: return R.string.Library_FilterExpired;
        // Any other filter type falls back to the Expired label, as unknown sort orders fall back
        // to Recent below.
        default: return R.string.Library_FilterExpired;
      }
    }

    int getBookSortOrderNameId() {
      switch (bookSortOrder) {
        case RECENT: return R.string.Library_SortByRecent;
        case TITLE: return R.string.Library_SortByTitle;
        case AUTHOR: return R.string.Library_SortByAuthor;
        default: return R.string.Library_SortByRecent;
      }
    }
  }
}
