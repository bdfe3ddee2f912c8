package com.lorvilin.books.app.android.ui.reader;

import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Test support for the reader's tests: the backend stand-in, the sample user signed in and the library open; the page a test opens is closed after it. */
abstract class ReaderTestBase {
    TestBackend backend;
    LibraryActivity library;
    ReaderPage page;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        TestBackend.signIn();
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (page != null) page.close();
        backend.stop();
    }
}
