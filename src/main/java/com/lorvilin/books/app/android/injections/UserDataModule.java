/*
 * Opens the signed-in subject's Room book database when constructed and supplies it, along with
 * the repositories, sync client, book manager and view model factories built on it. Apart from the
 * database getter, each @Provides method creates its object on the first call, stores it in a
 * field and returns that field afterwards. One module instance therefore yields one object of each
 * type. Later providers take the repositories and sync client as parameters, so Dagger routes
 * those through the same cached providers and every consumer shares them.
 */
package com.lorvilin.books.app.android.injections;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.db.AnnotationDataSource;
import com.lorvilin.books.app.android.data.db.AnnotationRepository;
import com.lorvilin.books.app.android.data.db.BookDatabase;
import com.lorvilin.books.app.android.data.db.HighlightCategoryDataSource;
import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;
import com.lorvilin.books.app.android.data.db.HistoryDataSource;
import com.lorvilin.books.app.android.data.db.HistoryRepository;
import com.lorvilin.books.app.android.data.db.LicensedBookDataSource;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.network.ConfigClient;
import com.lorvilin.books.app.android.data.network.ConnectivityChecker;
import com.lorvilin.books.app.android.data.network.SyncClient;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesViewModelFactory;
import com.lorvilin.books.app.android.ui.library.LibraryViewModelFactory;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.Executor;

/**
 * Creates the user's book database and keeps single instances of the repositories, managers and
 * view model factories built on it.
 *
 * @see UserDataComponent
 * @see UserManager
 */
@Module(subcomponents = BookComponent.class)
public class UserDataModule {

    /**
     * Created once in the constructor; every repository takes its DAO from this instance.
     */
    private BookDatabase bookDatabase;

    /**
     * Repository caches, each null until its provider first runs.
     */
    private AnnotationRepository annotationRepository;
    private HighlightCategoryRepository highlightCategoryRepository;
    private HistoryRepository historyRepository;
    private LicensedBookRepository licensedBookRepository;

    private BookManager bookManager;
    private SyncClient syncClient;

    private LibraryViewModelFactory libraryViewModelFactory;
    private HighlightCategoriesViewModelFactory highlightCategoriesViewModelFactory;

    /**
     * Builds the database without opening it yet; Room opens it on first access, and that is when
     * the callbacks below fire. The name comes from the subject_id preference, so that preference
     * must hold the current subject before this runs. Upgrades apply the listed migrations one
     * schema step at a time from 19 to 28. allowMainThreadQueries lifts Room's check against
     * querying on the main thread.
     */
    public UserDataModule(Application application, SharedPreferences sharedPreferences) {
        // The identity hash tags the log lines so that messages from separate module instances,
        // and so separate databases, can be told apart.
        Log.v("UserDataModule", "Constructor " + System.identityHashCode(this));

        // The database file is named after the signed-in subject
        bookDatabase = Room.databaseBuilder(application,
                BookDatabase.class, sharedPreferences.getString("subject_id", null))
                .addMigrations(BookDatabase.MIGRATION_19_20, BookDatabase.MIGRATION_20_21,
                        BookDatabase.MIGRATION_21_22, BookDatabase.MIGRATION_22_23,
                        BookDatabase.MIGRATION_23_24, BookDatabase.MIGRATION_24_25,
                        BookDatabase.MIGRATION_25_26, BookDatabase.MIGRATION_26_27,
                        BookDatabase.MIGRATION_27_28)
                .allowMainThreadQueries()
                .addCallback(new RoomDatabase.Callback() {
                    // Runs only when Room creates the database file, before onOpen on that first
                    // open.
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        Log.v("UserDataModule", "BookDatabase created " + System.identityHashCode(UserDataModule.this));
                    }

                    // Runs on every open, the first one included.
                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        super.onOpen(db);
                        Log.v("UserDataModule", "BookDatabase opened " + System.identityHashCode(UserDataModule.this));
                    }
                })
                .build();
    }

    /**
     * Returns the instance built in the constructor, so every request shares one database object.
     */
    @Provides
    BookDatabase providesBookDatabase() {
        return bookDatabase;
    }

    /**
     * The executor from the first call is kept inside the repository; executors passed on later
     * calls are ignored.
     */
    @Provides
    AnnotationRepository providesAnnotationRepository(Executor executor) {
        if (annotationRepository == null) {
            annotationRepository = new AnnotationDataSource(bookDatabase.annotationDao(), executor);
        }
        return annotationRepository;
    }

    /**
     * Same lazy pattern over the highlight-category DAO.
     */
    @Provides
    HighlightCategoryRepository providesHighlightCategoryRepository(Executor executor) {
        if (highlightCategoryRepository == null) {
            highlightCategoryRepository = new HighlightCategoryDataSource(bookDatabase.highlightCategoryDao(), executor);
        }
        return highlightCategoryRepository;
    }

    @Provides
    HistoryRepository providesHistoryRepository(Executor executor) {
        if (historyRepository == null) {
            historyRepository = new HistoryDataSource(bookDatabase.historyDao(), executor);
        }
        return historyRepository;
    }

    /**
     * SyncClient, BookManager and LibraryViewModelFactory all receive this cached instance.
     */
    @Provides
    LicensedBookRepository providesLicensedBookRepository(Executor executor) {
        if (licensedBookRepository == null) {
            licensedBookRepository = new LicensedBookDataSource(bookDatabase.licensedBookDao(), executor);
        }
        return licensedBookRepository;
    }

    /**
     * The repository parameters arrive through the cached providers above, so SyncClient works on
     * the same repository objects as the rest of the graph; arguments on later calls are ignored.
     */
    @Provides
    SyncClient provideSyncClient(Application application, TexidiumApiClient apiClient, SharedPreferences sharedPreferences, LicensedBookRepository licensedBookRepository, AnnotationRepository annotationRepository, HighlightCategoryRepository hlRepository, TexidiumLogger logger, ConnectivityChecker connectivityChecker, UserManager userManager) {
        if (syncClient == null) {
            syncClient = new SyncClient(application, apiClient, sharedPreferences, licensedBookRepository, annotationRepository, hlRepository, logger, connectivityChecker, userManager);
        }
        return syncClient;
    }

    /**
     * Each request receives a fresh BookComponent.Builder, made possible by the subcomponent
     * declared on this module. Only the builder from the first call is kept, inside the cached
     * BookManager.
     */
    @Provides
    BookManager provideBookManager(Application application, BookComponent.Builder bookComponentBuilder, LicensedBookRepository licensedBookRepository, HistoryRepository historyRepository,
            TexidiumLogger logger, SyncClient syncClient, SharedPreferences sharedPreferences, TexidiumApiClient apiClient, UserManager userManager) {
        if (bookManager == null) {
            bookManager = new BookManager(application, bookComponentBuilder, licensedBookRepository, historyRepository,
                    logger, syncClient, sharedPreferences, apiClient, userManager);
        }
        return bookManager;
    }

    /**
     * Because it depends on BookManager and SyncClient, the first request here creates them
     * through their providers if they do not exist yet.
     */
    @Provides
    LibraryViewModelFactory provideLibraryViewModelFactory(Application application, LicensedBookRepository licensedBookRepository, UserManager userManager, BookManager bookManager, SharedPreferences sharedPreferences, SyncClient syncClient, ConfigClient configClient) {
        if (libraryViewModelFactory == null) {
            libraryViewModelFactory = new LibraryViewModelFactory(application,
                    licensedBookRepository, userManager, bookManager, sharedPreferences, syncClient, configClient);
        }
        return libraryViewModelFactory;
    }

    /**
     * Shares the cached highlight-category repository with SyncClient.
     */
    @Provides
    HighlightCategoriesViewModelFactory provideHighlightCategoriesViewModelFactory(Application application,
            HighlightCategoryRepository hlcRepository) {
        if (highlightCategoriesViewModelFactory == null) {
            highlightCategoriesViewModelFactory = new HighlightCategoriesViewModelFactory(application, hlcRepository);
        }
        return highlightCategoriesViewModelFactory;
    }

}
