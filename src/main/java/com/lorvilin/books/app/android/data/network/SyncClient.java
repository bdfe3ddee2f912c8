/*
 * Keeps local annotations, highlight categories and licensed books in step with the server.
 * monitorDatabase observes the repositories' modified-row LiveData, and any non-empty emission
 * calls sync. sync builds a SyncRequest from preferences and pending rows, posts it through
 * TexidiumApiClient on an IO thread, then applies the SyncResponse with updateDB. An AtomicBoolean
 * lets only one sync run at a time, and local broadcasts report sync_started, sync_finished and
 * sync_error. Preferences keyed by the current subject id supply the device id and the last sync
 * token, and the token is replaced only after a response has been applied.
 */
package com.lorvilin.books.app.android.data.network;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.db.AnnotationRepository;
import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.db.entity.Annotation;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.db.entity.LicensedBookView;
import com.lorvilin.books.app.android.data.network.model.SyncRequest;
import com.lorvilin.books.app.android.data.network.model.SyncResponse;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.ConfigHelpers;
import com.lorvilin.books.app.android.util.EncryptionService;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.TexidiumLogger;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.codehaus.plexus.util.ExceptionUtils;

import retrofit2.HttpException;

public class SyncClient {
    /**
     * Holds the running sync subscription so onCleared can dispose it; disposal still triggers
     * doFinally, which clears syncInProgress.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final TexidiumLogger LOG;
    private final HighlightCategoryRepository categoryRepository;
    private final AnnotationRepository annotationRepository;
    private final UserManager userManager;
    private final TexidiumApiClient apiClient;
    private final LicensedBookRepository bookRepository;
    private final SharedPreferences sharedPreferences;
    private final Application application;
    /**
     * Kept as fields so the same LiveData instances observed in monitorDatabase are the ones
     * onCleared detaches from.
     */
    private final LiveData<List<Annotation>> annotationLiveData;
    private final Observer<List<Annotation>> annotationObserver;
    private final LiveData<List<HighlightCategory>> categoryLiveData;
    private final Observer<List<HighlightCategory>> categoryObserver;
    /**
     * Set to true only by the compareAndSet in sync and back to false only by onFinishSync.
     */
    private final AtomicBoolean syncInProgress;
    private final ConnectivityChecker connectivityChecker;

    @Inject
    public SyncClient(
            Application application,
            TexidiumApiClient apiClient,
            SharedPreferences sharedPreferences,
            LicensedBookRepository bookRepository,
            AnnotationRepository annotationRepository,
            HighlightCategoryRepository categoryRepository,
            TexidiumLogger logger,
            ConnectivityChecker connectivityChecker,
            UserManager userManager) {
        // Both observers point at the same raw-List handler, so a change reported for either table
        // leads to the same sync.
        this.annotationObserver = this::onDataUpdated;
        this.categoryObserver = this::onDataUpdated;
        this.application = application;
        this.apiClient = apiClient;
        this.sharedPreferences = sharedPreferences;
        this.bookRepository = bookRepository;
        this.annotationRepository = annotationRepository;
        this.annotationLiveData = annotationRepository.selectModified();
        this.categoryRepository = categoryRepository;
        this.categoryLiveData = categoryRepository.selectModified();
        this.LOG = logger;
        this.connectivityChecker = connectivityChecker;
        this.userManager = userManager;
        this.syncInProgress = new AtomicBoolean(false);
    }

    /**
     * Must be called on the main thread, as LiveData.observeForever requires; with no lifecycle
     * owner the observers stay attached until onCleared removes them.
     */
    public void monitorDatabase() {
        annotationLiveData.observeForever(annotationObserver);
        categoryLiveData.observeForever(categoryObserver);
    }

    /**
     * Cancels any sync in flight first, then posts observer removal to the main looper because
     * removeObserver must run on the main thread, so this method works from any calling thread.
     */
    public void onCleared() {
        disposables.clear();
        (new Handler(Looper.getMainLooper())).post(() -> {
            annotationLiveData.removeObserver(annotationObserver);
            categoryLiveData.removeObserver(categoryObserver);
        });
    }

    /**
     * Any non-empty emission from either query starts a sync; an empty one, meaning nothing is
     * pending, is ignored.
     */
    private void onDataUpdated(List entities) {
        if (entities.size() > 0) {
            sync();
        }
    }

    /**
     * Returns at once when offline or when another sync holds the flag; calls made while a sync
     * runs are dropped, not queued.
     */
    public void sync(){
        //if no network, do not schedule sync.
        if (!connectivityChecker.isConnectedToTheNetwork()) {
            return;
        }
        //if sync in progress, do not schedule another.
        if (!syncInProgress.compareAndSet(false, true)) {
            return;
        }

        // Building the request is deferred to subscription, so with subscribeOn(io) the preference
        // and database reads run off the calling thread. doOnSubscribe sends sync_started before
        // that work begins, and doFinally releases the flag after success, error or disposal.
        disposables.add(createSyncRequest()
            .flatMap(apiClient::sync)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSubscribe(d->onStartSync())
            .doFinally(this::onFinishSync)
            .subscribe(this::handleSuccess, this::handleError)
        );
    }

    private void onStartSync() {
        sendSyncStatusBroadcast("sync_started");
    }

    private void onFinishSync(){
        syncInProgress.set(false);
    }

    /**
     * Every status goes out as a local Intent with action broadcast_event and the status string in
     * the broadcast_action extra, so receivers filter on that one action.
     */
    private void sendSyncStatusBroadcast(String action) {
        Intent intent = new Intent("broadcast_event");
        intent.putExtra("broadcast_action", action);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * Preference keys are suffixed with the subject id, so with subject_id "42" the device id is
     * read from device_id42 and the token from sync_token42; a missing value becomes an empty
     * string.
     */
    private Single<SyncRequest> createSyncRequest() {
        return Single.fromCallable(() -> {
            SyncRequest request = new SyncRequest();
            String userId = sharedPreferences.getString("subject_id", "");
            String deviceId = sharedPreferences.getString("device_id" + userId,"");
            String syncToken = sharedPreferences.getString("sync_token" + userId,"");
            String currentVersion = ConfigHelpers.getCurrentVersion();

            request.DeviceId = deviceId;
            request.LastSyncToken = syncToken;
            request.CultureName = CommonUtilities.getLocaleAndRegion();
            request.AppVersion = currentVersion;
            request.HighlightCategories = getSyncHighlightCategories();
            request.Annotations = getSyncAnnotations();
            request.LicensedBooks = getSyncLicensedBook();
            return request;
        });
    }

    /**
     * The token is saved only after updateDB returns. If updateDB throws, the old token stays and
     * sync_error is sent.
     */
    private void handleSuccess(SyncResponse response) {
        // Rows written by updateDB before a failure are not rolled back here.
        try{
            LOG.info("SyncClient:: success ");
            updateDB(response);
            updateSyncToken(response.SyncToken);
            sendSyncStatusBroadcast("sync_finished");
        }catch(Exception e){
            LOG.error(e);
            e.printStackTrace();
            sendSyncStatusBroadcast("sync_error");
        }
    }

    /**
     * Runs for request-building, registration and HTTP failures alike. Every failure broadcasts
     * sync_error, and only an HttpException with status 498 also wipes user data and logs out,
     * after the broadcast.
     */
    private void handleError(Throwable t) {
        LOG.error("SyncClient:: failure: " + ExceptionUtils.getStackTrace(t));

        sendSyncStatusBroadcast("sync_error");

        //on HTTP 498, delete user data & logout
        if (t instanceof HttpException && ((HttpException) t).response().code() == 498) {
            userManager.deleteUserDataAndLogout();
        }
    }

    /**
     * Returns only categories whose syncStatus is not Unmodified, or an empty array when there are
     * none; an empty subscriptionCode is set to null on the entity object itself before it is
     * sent.
     */
    private HighlightCategory[] getSyncHighlightCategories() {
        List<HighlightCategory> highlightCategories = new ArrayList();
        List<HighlightCategory> highlightCategoryFromDB = categoryRepository.getAll(true);

        for(HighlightCategory hc : highlightCategoryFromDB){
            if(hc.syncStatus != Enumerations.SyncStatusType.Unmodified){
                hc.subscriptionCode = "".equals(hc.subscriptionCode) ? null : hc.subscriptionCode;
                highlightCategories.add(hc);
            }
        }

        return highlightCategories.toArray(new HighlightCategory[highlightCategories.size()]);
    }

    /**
     * The repository's raw List is copied into a typed list; its elements must be Annotation
     * instances or toArray throws ArrayStoreException.
     */
    private Annotation[] getSyncAnnotations() {
        List annotationsDB = this.annotationRepository.selectModifiedSync();
        List<Annotation> annotations = new ArrayList<>();
        annotations.addAll(annotationsDB);

        return annotations.toArray(new Annotation[annotations.size()]);
    }

    /**
     * Same copy as getSyncAnnotations, for the LicensedBookView rows returned by selectSyncViews.
     */
    private LicensedBookView[] getSyncLicensedBook(){
        List booksDB = this.bookRepository.selectSyncViews();
        List<LicensedBookView> books = new ArrayList<>();

        books.addAll(booksDB);

        return books.toArray(new LicensedBookView[books.size()]);
    }

    //region updateDB
    private void updateDB(SyncResponse response) {
        // Applies books, then categories, then annotations. Each section runs only when its list
        // is non-null and ends with that repository's updateAfterSync. An exception anywhere stops
        // the remaining sections and propagates to handleSuccess.
        LOG.info("SYNC response - LicensedBooks");
        if(response.LicensedBooks != null) {
            // The Moshi adapters are built once per response and reused for every book.
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<LicensedBook.RightsPackage> rightsPkgJA = moshi.adapter(LicensedBook.RightsPackage.class);
            Type listOfIngestionType = Types.newParameterizedType(List.class, LicensedBook.IngestionTask.class);
            JsonAdapter<List<LicensedBook.IngestionTask>> ingestionTaskListJA = moshi.adapter(listOfIngestionType);

            for(LicensedBook book : response.LicensedBooks){
                LOG.info("SYNC - LicensedBooks BookFileVersionId: " + book.bookFileVersionId);
                // Books with a null or empty title are skipped and not upserted.
                if (book.title != null && !book.title.isEmpty()) {
                    book.ingestionTasks = ingestionTaskListJA.toJson(book.ingestionTaskList);
                    // rightsPackage is read outside the try, so a book without one throws out of
                    // updateDB. An encryption failure below is only printed, and the book is still
                    // upserted.
                    book.rightsProfileType = book.rightsPackage.RightsProfileType;
                    try {
                        EncryptionService bs = new EncryptionService();
                        String rightsJson = rightsPkgJA.toJson(book.rightsPackage);
                        book.rightsPackageEncrypted = bs.encrypt(ReaderApp.getInstance(), rightsJson, Charset.defaultCharset());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.bookRepository.upsert(book);
                } else {
                    LOG.info("SYNC - skipping book with empty title: " + book.bookFileVersionId);
                }
            }

            this.bookRepository.updateAfterSync();
        }
        LOG.info("SYNC response - HighlightCategories");
        if(response.HighlightCategories != null) {
            for (HighlightCategory category : response.HighlightCategories) {
                LOG.info("SYNC - HighlightCategory GUID: " + category.highlightCategoryGuid);
                // Deleted removes the category by GUID; every other status upserts it.
                switch (category.syncStatus) {
                    case Deleted:
                        this.categoryRepository.deleteByGuid(category.highlightCategoryGuid);
                        break;
                    default:
                        this.categoryRepository.upsert(category);
                }

                // Checked independently of syncStatus, so a rescinded subscription deletes the
                // category's local annotations even when the category itself is kept.
                if(category.subscriptionStatus == Enumerations.SubscriptionStatus.Rescinded){
                    this.annotationRepository.deleteByCategory(category.highlightCategoryGuid);
                }
            }

            this.categoryRepository.updateAfterSync();
        }

        LOG.info("SYNC response - Annotations: ");
        if(response.Annotations != null) {
            for (Annotation annotation : response.Annotations) {
                LOG.info("SYNC - Annotation GUID: " + annotation.annotationId );
                // Same rule as categories: Deleted removes by id and any other status upserts.
                // Annotations are applied after categories, so ones in a rescinded category are
                // reinserted here if the response carries them.
                switch (annotation.syncStatus) {
                    case Deleted:
                        this.annotationRepository.deleteById(annotation.annotationId);
                        break;
                    default:
                        this.annotationRepository.upsert(annotation);
                }
            }

            this.annotationRepository.updateAfterSync();
        }
    }
    //endregion


    private void updateSyncToken(String syncToken){
        // Stores the token under sync_token plus the subject id, matching the key
        // createSyncRequest reads; apply updates the in-memory preferences at once and writes to
        // disk in the background.
        String userId = this.sharedPreferences.getString("subject_id", "");
        LOG.info("SYNC response - Adding syncToken to prefs (key | value): sync_token" + userId + " | " + syncToken);
        SharedPreferences.Editor e = this.sharedPreferences.edit();
        e.putString("sync_token" + userId, syncToken);
        e.apply();
    }
}
