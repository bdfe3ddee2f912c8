/*
 * Per-user Dagger subcomponent scoped with UserDataScope, obtained from
 * ApplicationComponent.userDataBuilder and built with a UserDataModule instance that opens that
 * user's database. It hands out BookComponent builders, exposes the database, repositories, sync
 * client and book manager to code outside the graph, and injects UserManager and the library
 * screens. The activity injectors from UserDataBindingModule are resolved here, against this
 * graph's bindings and the application's.
 */
package com.lorvilin.books.app.android.injections;

import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.db.AnnotationRepository;
import com.lorvilin.books.app.android.data.db.BookDatabase;
import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;
import com.lorvilin.books.app.android.data.db.HistoryRepository;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.network.SyncClient;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightEditCatDialogFragment;
import com.lorvilin.books.app.android.ui.library.BookListFragment;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;
import dagger.android.support.DaggerApplication;

/**
 * Gives other components and activities access to the objects created in UserDataModule.
 *
 * @see UserDataModule
 * @see UserManager
 */
@UserDataScope
@Subcomponent(modules = {
        UserDataModule.class,
        UserDataBindingModule.class,
        AndroidSupportInjectionModule.class
})
public interface UserDataComponent extends AndroidInjector<DaggerApplication> {

    // Each call returns a builder for a new book graph that is a child of this one.
    BookComponent.Builder bookComponent();

    BookDatabase bookDatabase();
    AnnotationRepository annotationRepository();
    HighlightCategoryRepository highlightCategoryRepository();
    HistoryRepository historyRepository();
    LicensedBookRepository licensedBookRepository();
    SyncClient syncClient();
    BookManager bookManager();

    @Subcomponent.Builder
    interface Builder {

        /**
         * The module must be supplied, because its constructor takes an Application and
         * SharedPreferences; building without it fails.
         */
        Builder userDataModule(UserDataModule userDataModule);

        UserDataComponent build();
    }

    // Fills an existing UserManager's fields, since that object comes from the application graph
    // rather than being created here.
    void inject(UserManager userManager);
    void inject(BookListFragment bookListFragment);
    void inject(HighlightEditCatDialogFragment highlightEditCatDialogFragment);
    void inject(LibraryActivity libraryActivity);
}
