package com.lorvilin.books.app.android.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.book.BookWrapper;
import com.lorvilin.books.app.android.data.book.EpubWrapper;
import com.lorvilin.books.app.android.data.book.PdfWrapper;
import com.lorvilin.books.app.android.data.db.HistoryRepository;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.network.SyncClient;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;
import com.lorvilin.books.app.android.data.network.model.DownloadTempUrlResponse;
import com.lorvilin.books.app.android.data.search.BookSearchService;
import com.lorvilin.books.app.android.data.search.SQLiteBookSearchDataAccess;
import com.lorvilin.books.app.android.injections.BookComponent;
import com.lorvilin.books.app.android.ui.DialogHelper;
import com.lorvilin.books.app.android.ui.reader.ReaderFragmentActivity;
import com.lorvilin.books.app.android.util.EncryptionService;
import com.lorvilin.books.app.android.util.Enumerations.BookFormatType;
import com.lorvilin.books.app.android.util.Enumerations.LicenseStatusType;
import com.lorvilin.books.app.android.util.Enumerations.LocalBookStatusType;
import com.lorvilin.books.app.android.util.Enumerations.RightsProfileType;
import com.lorvilin.books.app.android.util.Enumerations.SyncStatusType;
import com.lorvilin.books.app.android.util.TexidiumLogger;
import com.lorvilin.books.app.android.util.TimeUtilities;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.codehaus.plexus.util.ExceptionUtils;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Responsible for book downloading and providing book reader component for the UI.
 */
@Singleton
public class BookManager {
    /**
     * Pending network calls started here; onCleared() disposes them.
     */
    private final CompositeDisposable disposables;
    private final LicensedBookRepository bookRepository;
    private final HistoryRepository historyRepository;
    private final Application application;
    private final BookComponent.Builder bookBuilder;
    private final TexidiumLogger logger;
    private final SyncClient syncClient;
    private final SharedPreferences sharedPreferences;
    private final TexidiumApiClient apiClient;
    private final UserManager userManager;

    /**
     * Keyed by bookFileVersionId. Entries are written from the Schedulers.io() thread in
     * doDownload and read from public methods, so the maps are concurrent. No entry is ever
     * removed, so an id stays mapped after its download ends.
     */
    private final Map<Integer, DownloadInfo> bookDownloadMap;
    private final Map<Integer, DownloadInfo> searchDbDownloadMap;

    /**
     * Set by navigateToReader and reset to null by closeBook or by a failure while opening the
     * reader.
     */
    private BookComponent bookComponent;

    @Inject
    public BookManager(Application application,
                       BookComponent.Builder bookBuilder,
                       LicensedBookRepository bookRepository,
                       HistoryRepository historyRepository,
                       TexidiumLogger logger,
                       SyncClient syncClient,
                       SharedPreferences sharedPreferences,
                       TexidiumApiClient apiClient,
                       UserManager userManager) {
        this.application = application;
        this.bookBuilder = bookBuilder;
        this.bookRepository = bookRepository;
        this.historyRepository = historyRepository;
        this.logger = logger;
        this.syncClient = syncClient;
        this.sharedPreferences = sharedPreferences;
        this.apiClient = apiClient;
        this.userManager = userManager;

        // Disposables of pending network calls, cleared in onCleared().
        disposables = new CompositeDisposable();

        bookDownloadMap = new ConcurrentHashMap<>();
        searchDbDownloadMap = new ConcurrentHashMap<>();
    }

    /**
     * Shows book cannot open information dialog.
     *
     * @param context The context.
     * @param book    The licensed book.
     */
    public static void showCannotOpenBookInfoDialog(Context context, LicensedBook book) {
        View dialogView = LayoutInflater.from(context).
                        inflate(R.layout.information_dialog, null);

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogView);

        // The title is always Library_Expired; only the message varies.
        final String trialPostExpiryMessage = book.trialPostExpiryMessage;
        final String optPeriodEndDateTime = book.optPeriodEndDateTime;
        final String licenseExpiryDateTime = book.licenseExpiryDateTime;
        String dialogTitle = context.getString(R.string.Library_Expired);
        String dialogMessage = "";
        final int minutesLeft = TimeUtilities.minutesLeftInExpiry(optPeriodEndDateTime);
        final String formattedLicenseExpiryTime =
                TimeUtilities.formatStringFromDate(licenseExpiryDateTime, false);
        final String formattedOptPeriodEndTime =
                TimeUtilities.formatStringFromDate(optPeriodEndDateTime, false);

        // A trial whose opt period has ended, and every non-trial book, get the generic
        // invalid-status message. A trial still inside its opt period shows the server's message,
        // or an empty one if that message is null.
        if (book.isTrial) {
            if (minutesLeft <= 0) {
                dialogMessage = context.getString(R.string.Library_CannotOpenBookInvalidStatusMessage);
            } else if (trialPostExpiryMessage != null) {
                // Each placeholder becomes a bold date followed by a space. The result is rendered
                // through Html.fromHtml below, so any other markup in the message is interpreted
                // too.
                dialogMessage = trialPostExpiryMessage
                        .replace("{Var:ExpiryDate}",
                                String.format("<b>%s</b> ", formattedLicenseExpiryTime))
                        .replace("{Var:OptPeriodEndDateTime}",
                                String.format("<b>%s</b> ", formattedOptPeriodEndTime));
            }
        } else {
            dialogMessage = context.getString(R.string.Library_CannotOpenBookInvalidStatusMessage);
        }

        TextView message = (TextView) dialogView.findViewById(R.id.dialogText);
        TextView title = (TextView) dialogView.findViewById(R.id.dialogTitle);

        message.setText(Html.fromHtml(dialogMessage));
        title.setText(dialogTitle);
        dialogView.findViewById(R.id.dialogOk).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Clears all disposables and cancel network calls.
     */
    public void onCleared() {
        // clear() rather than dispose(), so the same container keeps accepting new calls after
        // this.
        disposables.clear();
    }

    /**
     * Checks whether book can be accessed.
     * @param context The context.
     * @param bookId The packageId of the book to open.
     * @return true if it can, otherwise false.
     */
    public boolean canAccessBook(Context context, int bookId) {
        // An id with no stored book is simply not accessible.
        LicensedBook book = bookRepository.getBook(bookId);
        return book != null && canAccessBook(context, book);
    }

    /**
     * Checks whether book can be accessed.
     * @param context The context.
     * @param book The book to open.
     * @return true if it can, otherwise false.
     */
    public boolean canAccessBook(Context context, LicensedBook book) {
        // This replaces book.rightsPackage on every call, even when the book already had one.
        boolean canAccess = decryptRightsPackage(context, book);

        // Equivalent to canAccess && Redeemed && not expired. Testing !canAccess first keeps a
        // failed decryption from reading rightsPackage.
        if (!canAccess
                || (LicenseStatusType.fromInt(book.rightsPackage.LicenseStatus) == LicenseStatusType.Redeemed
                && !book.isLicenseExpired())) {
            return canAccess;
        } else {
            return false;
        }
    }

    /**
     * Gets book reader dagger component.
     * @return The book component.
     */
    public BookComponent getBookComponent() {
        return bookComponent;
    }

    /**
     * Opens book reader the given book packageId.
     * @param context The context.
     * @param bookId The packageId of the book.
     */
    public void navigateToReader(Context context, int bookId) {
        // If getBook returns null, the field access below throws, and the catch clears the
        // component.
        navigateToReader(context, bookRepository.getBook(bookId));
    }

    /**
     * Creates book reader dagger component for the given book and starts the reader.
     * @param context The context to use for startActivity().
     * @param book The book.
     */
    public void navigateToReader(Context context, LicensedBook book) {
        try {
            // Built before the format check and the decryption, so any exception below resets it
            // to null.
            bookComponent = bookBuilder.bookModule(book).build();

            // Decrypt the rights package if it is not attached to the book yet.
            if (book.rightsPackage == null) {
                decryptRightsPackage(context, book);
            }

            // Only Pdf and ePub are supported.
            if (book.bookFormat != BookFormatType.Pdf && book.bookFormat != BookFormatType.ePub) {
                logger.info("Invalid book format type, cannot open.");
                DialogHelper.showMessage(context, context.getString(R.string.Common_GeneralError));
                return;
            }

            syncClient.sync();

            Intent intent = new Intent(context, ReaderFragmentActivity.class);
            intent.putExtra("BookFormat", book.bookFormat.getVal());
            // If a reader is already on top of the stack it is reused, and any activities above it
            // are removed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            bookComponent = null; // Clear the component.
        }
    }

    /**
     * Opens the given book.
     * @param book The book.
     * @return The BookWrapper instance to access the book pages and metadata.
     */
    public BookWrapper openBook(LicensedBook book) {
        // Absolute form of getBookPath, e.g. <filesDir>/{subjectId}/1643.epub, the same file
        // doDownload writes.
        String bookPath =
                application.getFilesDir().getAbsolutePath() + "/"
                        + getBookPath(book.bookFileVersionId, book.bookFormat);

        // Any format other than ePub is opened as a Pdf, with no search service.
        BookWrapper bookWrapper = book.bookFormat == BookFormatType.ePub
                ? new EpubWrapper(book, createSearchService(book)) : new PdfWrapper(book, null);

        // On failure nothing else happens, and history is left untouched.
        if (!bookWrapper.openBook(bookPath)) {
            return null;
        }

        historyRepository.truncateHistory();
        return bookWrapper;
    }

    /**
     * Creates search service for the book. It only required for the epub book.
     * @param book The book.
     * @return Search service for the given book.
     */
    private BookSearchService createSearchService(LicensedBook book) {
        BookSearchService searchService = null;

        if (book.bookFormat == BookFormatType.Pdf) {
            return null;
        }

        String subjectId = sharedPreferences.getString("subject_id", "");

        // Reads rightsPackage.IndexKey, so decryptRightsPackage must already have attached the
        // package, or this throws.
        SQLiteBookSearchDataAccess dataAccess = new SQLiteBookSearchDataAccess(application,
                book.bookFileVersionId,
                book.rightsPackage.IndexKey,
                subjectId);
        searchService = new BookSearchService(application, dataAccess);

        return searchService;
    }

    /**
     * Closes the book.
     */
    public void closeBook() {
        // Only drops the component; the BookWrapper returned by openBook is not closed here.
        bookComponent = null;
    }

    /**
     * Decrypts the rights package of the book and attaches it to the book.
     * The rights package has the following fields.
     * Book Key: A secret key used to decrypt the downloaded book.
     * Index Key: A secret key used to decrypt the downloaded index.
     * License Expiry Date Time: The date and time the user no longer has the right to read the book.
     * License Status: The status of the license.
     * Copy Character Limit: The number of character that the user can copy at once.
     * Daily Copy Character Limit: The number of character that the user can copy per day.
     * Rights Profile Type: The profile type.
     * @param context The context.
     * @param book The book to decrypt its rights package.
     * @return true if successfully decrypted, otherwise false.
     */
    private boolean decryptRightsPackage(Context context, LicensedBook book) {
        try {
            EncryptionService encryptionService = new EncryptionService();
            String decryptedJsonStr =
                    encryptionService.decrypt(context,
                                              book.rightsPackageEncrypted,
                                              Charset.defaultCharset());

            // optString returns "" for a missing key and the text "null" for a JSON null, which is
            // why the expiry is compared with "null" below.
            JSONObject rightsPackageJsonObj = new JSONObject(decryptedJsonStr);
            String bookKey= rightsPackageJsonObj.optString("BookKey");
            String licenseExpiryDateTime= rightsPackageJsonObj.optString("LicenseExpiryDateTime");
            String licenseStatus= rightsPackageJsonObj.optString("LicenseStatus");
            String indexKey= rightsPackageJsonObj.optString("IndexKey");
            String copyCharacterLimit= rightsPackageJsonObj.optString("CopyCharacterLimit");
            String dailyCopyCharacterLimit= rightsPackageJsonObj.optString("DailyCopyCharacterLimit");
            String rightsProfileType= rightsPackageJsonObj.optString("RightsProfileType");

            // Attached before the fields are parsed. If a parseInt below throws, the book keeps a
            // partly filled package, and this method returns false.
            book.rightsPackage = new LicensedBook.RightsPackage();
            book.rightsPackage.LicenseExpiryDateTime = licenseExpiryDateTime.equals("null") ? null : licenseExpiryDateTime;
            book.rightsPackage.LicenseStatus = Integer.parseInt(licenseStatus);
            book.rightsPackage.CopyCharacterLimit = Integer.parseInt(copyCharacterLimit);
            // An absent or empty daily limit is stored as -1.
            book.rightsPackage.DailyCopyCharacterLimit = Integer.parseInt(dailyCopyCharacterLimit.equals("") ? "-1" : dailyCopyCharacterLimit);
            book.rightsPackage.RightsProfileType = RightsProfileType.fromString(rightsProfileType);

            // For any other format neither key is set, but the method still returns true.
            switch (book.bookFormat) {
                case Pdf:
                    //Used for PDF
                    book.rightsPackage.BookKey = new String(Base64.decode(bookKey.getBytes("UTF-16"), Base64.DEFAULT));
                    break;

                case ePub:
                    //Used for epub books
                    if(bookKey!= null && !bookKey.isEmpty()){
                        // BookKeyIV is empty in both branches; only BookKey differs.
                        book.rightsPackage.BookKeyIV = "";
                        book.rightsPackage.BookKey = bookKey;
                    }else{
                        book.rightsPackage.BookKeyIV = "";
                        book.rightsPackage.BookKey = "";
                    }

                    //Used for epub search
                    book.rightsPackage.IndexKey = new String(Base64.decode(indexKey.getBytes("UTF-16"), Base64.DEFAULT));
                    break;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Removes downloaded book and updates its status to NotDownloaded in the db.
     * @param bookId The book ID.
     */
    public void removeDownloadedBook(int bookId) {
        LicensedBook book = bookRepository.getBook(bookId);
        if (book != null) {
            removeDownloadedBook(book, true);
        }
    }

    /**
     * Deletes the files a version may have left (book and search db) when its db row is already
     * gone, as after sync replaced the version with a newer one.
     * @param bookFileVersionId The version ID.
     */
    public void removeBookFiles(int bookFileVersionId) {
        for (BookFormatType format : BookFormatType.values()) {
            new File(application.getFilesDir(), getBookPath(bookFileVersionId, format)).delete();
        }
    }

    /**
     * Removes downloaded book and updates its status to NotDownloaded in the db.
     * @param book The book to remove.
     * @param shouldSync whether to synch changes with the server.
     */
    private void removeDownloadedBook(LicensedBook book, boolean shouldSync) {
        // The db row is updated before any file is deleted, so the status is NotDownloaded even if
        // a delete fails.
        book.localBookStatus = LocalBookStatusType.NotDownloaded;

        // Mark the book as deleted for the server sync.
        book.clientSyncStatus = SyncStatusType.Deleted;
        book.isInitialSync = true;
        bookRepository.update(book);

        File rootDir = application.getFilesDir();

        // Remove book file.
        boolean bookFileRemoved = new File(rootDir,
                                           getBookPath(book.bookFileVersionId,
                                           book.bookFormat)).delete();

        // Remove search db file.
        boolean searchDbFileRemoved =  new File(rootDir,
                                               getBookPath(book.bookFileVersionId,
                                                           BookFormatType.sql)).delete();

        String bookFileStatus = bookFileRemoved ? " is removed." : " failed to removed.";
        String bookSearchDbFileStatus = searchDbFileRemoved ? " is removed." : " failed to removed.";

        // onBookReturned passes false and syncs once itself, after it has also cleared the expiry.
        if (bookFileRemoved && shouldSync) {
            syncClient.sync();
        }

        logger.info("Book with ID " + book.bookFileVersionId + bookFileStatus);
        logger.info("Book sql with ID " + book.bookFileVersionId + bookSearchDbFileStatus);
    }

    /**
     * Generates path of the book file.
     * The file is stored under the folder of the current subject ID.
     * ePub example: {subjectId}/1643.epub
     * Pdf example: {subjectId}/1643.pdf
     * @param bookFileVersionId The book ID.
     * @param bookFormatType The book format type.
     * @return The path of the book.
     */
    private String getBookPath(int bookFileVersionId, BookFormatType bookFormatType) {
        String subjectId = sharedPreferences.getString("subject_id", "");
        StringBuilder sb = new StringBuilder(subjectId);
        sb.append("/");
        sb.append(bookFileVersionId);

        // The pdf and epub extensions must match bookFormat.toString().toLowerCase() as used in
        // doDownload. Otherwise opening and removal would miss the downloaded file. Other formats
        // get no extension.
        switch (bookFormatType) {
            case Pdf:
                sb.append(".pdf");
                break;
            case ePub:
                sb.append(".epub");
                break;
            case sql:
                sb.append(".sql");
                break;
        }

        // Relative to getFilesDir(), e.g. subject "s1", id 1643, ePub gives "s1/1643.epub".
        return sb.toString();
    }

    /**
     * Returns book to the library.
     * @param bookId The book packageId.
     * @return The response of the API call.
     */
    public Single<Response> returnBookToLibrary(int bookId) {
        // Nothing is sent until the caller subscribes. onBookReturned then runs on an io thread,
        // not the UI thread.
        return apiClient
            .returnBookToLibrary(bookId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSuccess(response -> {
                // The Response wrapper keeps Retrofit from failing on an error status, so a
                // refused return fails here and the book stays.
                if (!response.isSuccessful()) {
                    throw new HttpException(response);
                }
                onBookReturned(bookId);
            });
    }

    /**
     * Called when book successfully returned.
     * @param bookId The book packageId.
     */
    private void onBookReturned(int bookId) {
        try {
            LicensedBook book = bookRepository.getBook(bookId);
            if (book != null) {
                removeDownloadedBook(book, false);
                // removeDownloadedBook has already saved the row once; this second update persists
                // the cleared expiry.
                book.licenseExpiryDateTime = null;
                bookRepository.update(book);
            }

            // Runs even when the book is missing locally. Exceptions are swallowed so they never
            // fail the returned Single.
            syncClient.sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts book download while also updating its Downloaded field in the db.
     * @param activity The activity.
     * @param book The book to download.
     */
    public void downloadBook(Activity activity, LicensedBook book) {
        if (book == null) {
            return;
        }
        logger.info("Book does not exist, downloading it.");
        // Pending is set before the temporary URL is requested; doDownload moves it to
        // DownloadInProgress.
        bookRepository.updateBookStatus(book.bookFileVersionId, LocalBookStatusType.Pending);

        // Only the URL request is tied to disposables. File downloads already started by
        // PRDownloader are not stopped by onCleared().
        disposables.add(
                apiClient
                        .downloadTempUrl(book.bookFileVersionId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .doOnSuccess(downloadResponse -> doDownload(book, downloadResponse, activity))
                        .subscribe(response -> {
                        }, t -> handleError(activity, t, book))
        );
    }

    /**
     * Called when downloading the book failed.
     * @param activity The activity.
     * @param throwable The exception.
     * @param book The book.
     */
    private void handleError(Activity activity,  Throwable throwable, LicensedBook book) {
        logger.error("DownloadTempUrl failed for " + book.bookFileVersionId);
        logger.error(ExceptionUtils.getStackTrace(throwable));

        // Errors that are not HTTP errors are only logged.
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;

            // A 498 response deletes the user's data and logs out; the 499 check below is still
            // evaluated.
            if (httpException.response().code() == 498) {
                userManager.deleteUserDataAndLogout();
            }

            if (httpException.response().code() == 499) {
                // Checked before the reset, so for a finishing activity the stored download status
                // is not reset either.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                String title;
                String message;

                bookRepository.resetBookDownloadStatus(book.bookFileVersionId);

                title = book.title == null ? activity.getString(R.string.Common_Error) : book.title;
                message = activity.getString(R.string.Library_DownloadLimitExceededError);

                // handleError runs on an io thread, so the dialog is posted to the UI thread.
                activity.runOnUiThread(() -> DialogHelper.showMessage(activity, title, message));
            }
        }
    }

    /**
     * Starts book download while also updating its Downloaded field in the db.
     * @param book The book to download.
     * @param downloadUriResponse The DTO of the downloadTempUrl API call.
     * @param activity The activity to view.
     */
    private void doDownload(LicensedBook book, DownloadTempUrlResponse downloadUriResponse, Activity activity) {
        bookRepository.updateBookStatus(book.bookFileVersionId, LocalBookStatusType.DownloadInProgress);
        String bookFileName = book.bookFileVersionId + "." + book.bookFormat.toString().toLowerCase();
        String dbBookFileName = book.bookFileVersionId + ".sql";
        // The same folder that getBookPath resolves against getFilesDir().
        String dir = String.format("%s/%s", application.getFilesDir().getAbsolutePath(), sharedPreferences.getString("subject_id", ""));
        int downloadId = PRDownloader.download(downloadUriResponse.FullUrl, dir, bookFileName)
                .build()
                .setOnProgressListener(progress -> {
                    // The 100L keeps the multiplication in long, e.g. 3,500,000 of 10,000,000
                    // bytes gives 35.
                    int downloadPercentage = (int) (progress.currentBytes * 100L / progress.totalBytes);
                    DownloadInfo downloadInfo = getDownloadInfo(book.bookFileVersionId);

                    // Update only after more than 2 percent of progress.
                    if (downloadInfo != null && downloadPercentage - downloadInfo.progress > 2) {
                        bookRepository.updateDownloadProgress(book.bookFileVersionId, String.valueOf(downloadPercentage));
                        downloadInfo.progress = downloadPercentage;
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        handleDownloadCompleteSuccess(book);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        logger.error("Book download error: " + book.bookFileVersionId);
                        logger.error(error.toString());
                        bookRepository.resetBookDownloadStatus(book.bookFileVersionId);
                        // Called on the UI thread.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            DialogHelper.showMessage(activity,
                                    book.title == null ? activity.getString(R.string.Common_Error) : book.title,
                                    activity.getString(R.string.Library_DownloadError));
                        }
                    }
                });

        // Register for downloadId, it can be used in cancelDownload() later.
        setDownloadInfo(bookDownloadMap, book.bookFileVersionId, downloadId, 0);

        // Start search db download for ePub.
        if (book.bookFormat == BookFormatType.ePub) {
            // The search db download reports no progress and changes no db status. The book counts
            // as Downloaded from the main file alone.
            int dbDownloadId = PRDownloader.download(downloadUriResponse.SearchDbUrl, dir, dbBookFileName)
                    .build()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            logger.info("Search DB downloaded: " + book.bookFileVersionId);
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            logger.error("Search DB download error: " + book.bookFileVersionId);
                            logger.error(error.toString());
                        }
                    });
            // Register for downloadId, it can be used in cancelDownload() later.
            setDownloadInfo(searchDbDownloadMap, book.bookFileVersionId, dbDownloadId, 0);
        }
    }

    /**
     * It called when book successfully downloaded.
     * Updates book state in the db and notifies UI.
     * @param book The downloaded book.
     */
    private void handleDownloadCompleteSuccess(LicensedBook book) {
        logger.info("Book downloaded: " + book.bookFileVersionId);
        bookRepository.updateBookStatus(book.bookFileVersionId, LocalBookStatusType.Downloaded);

        // Notify the UI that the download completed.
        Intent intent = new Intent("broadcast_event");
        intent.putExtra("broadcast_action", "download_complete");
        intent.putExtra("BookFileVersionId", book.bookFileVersionId);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * Cancels all started downloads.
     */
    public void cancelAllDownloads() {
        try {
            // Stops every PRDownloader download. The maps and the db statuses are left unchanged.
            PRDownloader.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the book state to NotDownloaded in the db and cancels its downloads.
     * @param bookId The book packageId.
     */
    public void cancelDownload(int bookId) {
        try {
            // Set first, so the status is reset even when no download was ever registered for this
            // id.
            bookRepository.updateBookStatus(bookId, LocalBookStatusType.NotDownloaded);
            if (bookDownloadMap.containsKey(bookId)) {
                // get() after containsKey() cannot return null here, because entries are never
                // removed.
                cancel(bookDownloadMap.get(bookId).downloadId);
            }

            if (searchDbDownloadMap.containsKey(bookId)) {
                cancel(searchDbDownloadMap.get(bookId).downloadId);
            }

            syncClient.sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels download for the given downloadId if there is an active download using downloadId
     * @param downloadId The downloadId of the file.
     */
    private void cancel(Integer downloadId) {
        if (downloadId == null) {
            return;
        }

        Status status = PRDownloader.getStatus(downloadId);
        // Downloads that have already finished, been cancelled or are unknown to PRDownloader are
        // left alone.
        if (status == Status.PAUSED || status == Status.QUEUED || status == Status.RUNNING) {
            PRDownloader.cancel(downloadId);
        }
    }

    /**
     * Checks whether there is any download is in progress.
     */
    public boolean hasDownloadsInProgress() {
        // Only book files are checked; search db downloads do not count.
        for (Map.Entry<Integer, DownloadInfo> entry : bookDownloadMap.entrySet()) {
            Status status = PRDownloader.getStatus(entry.getValue().downloadId);

            if (status == Status.PAUSED || status == Status.QUEUED || status == Status.RUNNING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves downloadId information in the memory, it is used to check status or cancel the download
     * later.
     * @param downloadInfoMap Map to update.
     * @param bookId The book ID to initialize.
     * @param downloadId The downloadId of the file which is given by the downloader library.
     * @param downloadPercentage The download percentage value.
     */
    private void setDownloadInfo(Map<Integer, DownloadInfo> downloadInfoMap,
                                 int bookId,
                                 int downloadId,
                                 int downloadPercentage) {
        DownloadInfo downloadInfo;
        // An existing entry is updated in place rather than replaced.
        if (downloadInfoMap.containsKey(bookId)) {
            downloadInfo = downloadInfoMap.get(bookId);
            downloadInfo.downloadId = downloadId;
            downloadInfo.progress = downloadPercentage;
        } else {
            downloadInfo = new DownloadInfo(downloadId, downloadPercentage);
            downloadInfoMap.put(bookId, downloadInfo);
        }
    }

    /**
     * Gets the downloadInfo of the book download to update its downloadPercentage.
     * @param bookId The ID of the book.
     * @return DownloadInfo for the given bookId.
     */
    private DownloadInfo getDownloadInfo(int bookId) {
        try {
            // Returns null until setDownloadInfo has registered the book.
            return bookDownloadMap.get(bookId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Holds the downloadId and progress of a download.
     */
    static class DownloadInfo {
        int downloadId;
        int progress;

        /**
         * @param downloadId The given downloadId of the file.
         * @param progress The downloadPercentage of the file.
         */
        DownloadInfo(int downloadId, int progress) {
            this.downloadId = downloadId;
            this.progress = progress;
        }
    }
}
