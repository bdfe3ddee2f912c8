/*
 * Dagger subcomponent scoped with BookScope and built around one LicensedBook, which its Builder
 * binds directly so anything in this graph can request it. It injects the reader activity and the
 * reader fragments and dialogs, and BookScope objects live as long as the component instance. Its
 * builders come from the user-data graph, whose module declares it, so it also sees the user-data
 * and application bindings.
 */
package com.lorvilin.books.app.android.injections;

import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.ui.reader.BaseBookFragment;
import com.lorvilin.books.app.android.ui.reader.BookmarkListFragment;
import com.lorvilin.books.app.android.ui.reader.DictionaryDialogFragment;
import com.lorvilin.books.app.android.ui.reader.HighlightListFragment;
import com.lorvilin.books.app.android.ui.reader.HighlightsDialogFragment;
import com.lorvilin.books.app.android.ui.reader.HistoryListFragment;
import com.lorvilin.books.app.android.ui.reader.ReaderFragmentActivity;
import com.lorvilin.books.app.android.ui.reader.SearchFragment;
import com.lorvilin.books.app.android.ui.reader.TocFragment;

import dagger.BindsInstance;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;
import dagger.android.support.DaggerApplication;

/**
 * @see BookBindingModule
 */
@BookScope
@Subcomponent(modules = {
        BookBindingModule.class,
        AndroidSupportInjectionModule.class
})
public interface BookComponent extends AndroidInjector<DaggerApplication> {

    @Subcomponent.Builder
    interface Builder {

        /**
         * The book must be bound before build, since the binding is not marked nullable.
         */
        @BindsInstance
        Builder bookModule(LicensedBook licensedBook);

        BookComponent build();
    }

    // Each overload fills the @Inject members of its declared type and supertypes, so an instance
    // of a subclass gets no members that are declared only on the subclass.
    void inject(BaseBookFragment baseBookFragment);
    void inject(TocFragment tocFragment);
    void inject(ReaderFragmentActivity readerFragmentActivity);
    void inject(SearchFragment searchFragment);
    void inject(HighlightsDialogFragment highlightDialogFragment);
    void inject(HighlightListFragment highlightListFragment);
    void inject(BookmarkListFragment bookmarkListFragment);
    void inject(HistoryListFragment historyListFragment);
    void inject(DictionaryDialogFragment dictionaryDialogFragment);
}
