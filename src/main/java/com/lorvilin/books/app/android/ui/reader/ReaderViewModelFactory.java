/*
 * Builds ReaderViewModel instances for a ViewModelProvider from collaborators injected once into
 * this factory. The provider calls create with the requested class. A class assignable from
 * ReaderViewModel gets a new instance built from the stored collaborators, and any other class
 * gets an IllegalArgumentException. Because the factory holds one LicensedBook, every ViewModel it
 * creates is for that book.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.db.AnnotationRepository;
import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;
import com.lorvilin.books.app.android.data.db.HistoryRepository;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import javax.inject.Inject;

public class ReaderViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final LicensedBookRepository bookRepository;
    private final HistoryRepository historyRepository;
    private final AnnotationRepository annotationRepository;
    private final HighlightCategoryRepository highlightCategoryRepository;
    private final SharedPreferences sharedPreferences;
    private final LicensedBook book;
    private final BookManager bookManager;
    private final TexidiumLogger logger;

    /**
     * Only stores the collaborators; the book is not opened until create builds a ViewModel.
     */
    @Inject
    public ReaderViewModelFactory(
            final Application app,
            final LicensedBook book,
            final BookManager bookManager,
            final LicensedBookRepository bookRepository,
            final HistoryRepository historyRepository,
            final AnnotationRepository annotationRepository,
            final HighlightCategoryRepository categoryRepository,
            final SharedPreferences sharedPreferences,
            final TexidiumLogger logger) {
        this.application = app;
        this.bookRepository = bookRepository;
        this.historyRepository = historyRepository;
        this.annotationRepository = annotationRepository;
        this.highlightCategoryRepository = categoryRepository;
        this.sharedPreferences = sharedPreferences;
        this.book = book;
        this.bookManager = bookManager;
        this.logger = logger;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Accepts ReaderViewModel itself or any supertype of it, such as ViewModel.
        if (modelClass.isAssignableFrom(ReaderViewModel.class)) {
            // The unchecked cast holds because the check above makes T a supertype of
            // ReaderViewModel; each call builds a new instance, whose constructor opens the book.
            return (T) new ReaderViewModel(application,
                    book,
                    bookManager,
                    bookRepository,
                    historyRepository,
                    annotationRepository,
                    highlightCategoryRepository,
                    sharedPreferences,
                    logger);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
