package com.lorvilin.books.app.android.ui.reader;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lorvilin.books.app.android.TestBackend.EPUB;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static com.lorvilin.books.app.android.ui.reader.ReaderPage.searchIndex;
import static com.lorvilin.books.app.android.ui.reader.ReaderPage.stored;
import static com.lorvilin.books.app.android.ui.reader.ReaderPage.tap;
import static com.lorvilin.books.app.android.ui.reader.ReaderPage.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Searching the book through its search index, and searching notes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReaderPage.RecordingWebView.class, ReaderPage.RealTabHost.class, ReaderPage.RealTabSpec.class})
public class SearchFragmentTest extends ReaderTestBase {
    @Test
    public void searchesTheBookWithSuggestionsAndPageResultsAndGoesToAResult() throws Exception {
        TestBackend.download(library, EPUB);
        waitFor("the search index", () -> searchIndex(library).exists());
        page = ReaderPage.openDownloaded(library);
        page.show("1");
        MultiAutoCompleteTextView search = openSearch();

        search.setSelection(0);
        search.append("lig");
        CursorAdapter suggestions = (CursorAdapter) search.getAdapter();
        waitFor("the suggestions", () -> suggestions.getCount() == 3);
        List<String> terms = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) terms.add(suggestions.convertToString((Cursor) suggestions.getItem(i)).toString());
        assertEquals(Arrays.asList("light", "lighthouse", "lighthouses"), terms);

        ListView results = page.reader.findViewById(android.R.id.list);
        search("lantern");
        waitFor("the results", () -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        waitFor("the rows", () -> withText(results, "Page 1") != null && withText(results, "Page 5") != null);
        tap(withText(results, "Page 1"));
        JSONObject lantern = page.range("lantern");
        assertEquals(lantern.getString("idref") + "!" + lantern.getString("contentCFI"), page.wentTo());
        assertEquals(lantern.getString("contentCFI"), page.sent("KaizenReadiumHelpers.addTransientHighlight", 0));

        search("4");
        TextView pageResult = page.reader.findViewById(R.id.lblPageResultNumber);
        waitFor("the page result", () -> "4".equals(pageResult.getText().toString())
                && page.reader.findViewById(R.id.pageResultContainer).getVisibility() == View.VISIBLE);
        pageResult.performClick();
        assertEquals("ch2.xhtml#page4", page.openBookRequest().getJSONObject("openPageRequest").getString("contentRefUrl"));
    }

    @Test
    public void searchesNotesAndGoesToOne() throws Exception {
        page = ReaderPage.open(library);
        page.show("1");
        String steps = page.highlight("ninety steps");
        ReaderApp.getInstance().getUserDataComponent().annotationRepository().updateNote(steps, "Count the steps at dusk.");
        waitFor("the note", () -> stored(steps).hasNote());
        page.show("3");
        MultiAutoCompleteTextView search = openSearch();

        search("steps at");
        TabHost tabs = page.reader.findViewById(R.id.searchtabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        ListView notes = page.reader.findViewById(R.id.list_notes);
        waitFor("the note found", () -> withText(notes, "Count the steps at dusk.") != null);
        tap(withText(notes, "Count the steps at dusk."));
        assertEquals(stored(steps).location, page.wentTo());
    }

    @Test
    public void aBookWithoutAnIndexSaysSearchIsNotAvailable() throws Exception {
        TestBackend.download(library, EPUB);
        waitFor("the search index", () -> searchIndex(library).exists());
        assertTrue(searchIndex(library).delete());
        page = ReaderPage.openDownloaded(library);

        openSearch();

        assertEquals(library.getString(R.string.Book_SearchNotAvailableOnlineMessage),
                ((TextView) page.reader.findViewById(android.R.id.empty)).getText().toString());
    }

    private MultiAutoCompleteTextView openSearch() {
        page.reader.findViewById(R.id.btnSearch).performClick();
        TestBackend.idle();
        return page.reader.findViewById(R.id.editSearch);
    }

    /** Types the words and presses the keyboard's search key. */
    private void search(String words) {
        MultiAutoCompleteTextView search = page.reader.findViewById(R.id.editSearch);
        search.setText(words);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
