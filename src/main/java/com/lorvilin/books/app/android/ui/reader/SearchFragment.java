/*
 * Runs the reader's search screen: a query box that completes words, and two tabs that list
 * matches in the book text and in the user's notes. Dependencies are injected in onAttach, and the
 * shared ReaderViewModel is fetched in onActivityCreated; only after both is the query box wired
 * up. The keyboard search action starts two AsyncTasks that query the view model off the UI thread
 * and fill each list once they return. Clearing the text resets both lists and the view model's
 * stored results, and tapping a result passes it to the view model for navigation.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.data.search.model.SearchResults;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.FontManager;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import javax.inject.Inject;

public class SearchFragment extends Fragment implements View.OnClickListener {

    static final String TAG = SearchFragment.class.getSimpleName();

    /*
     * / /*** INJECTED FIELDS ****
     */

    @Inject
    SharedPreferences mPrefs;
    @Inject
    TexidiumLogger LOG;

    @Inject
    ReaderViewModelFactory viewModelFactory;
    /**
     * Stays null when no factory was injected, because onActivityCreated then returns before
     * fetching it; every method that reads it depends on that fetch having happened.
     */
    ReaderViewModel readerViewModel;

    /**
     * / /*** BOUND FIELDS ****
     */

    @BindView(android.R.id.list)
    ListView mResultsListTextbook;
    @BindView(R.id.list_notes)
    ListView mResultsListNotes;
    @BindView(R.id.loadingIndicator)
    ContentLoadingProgressBar mLoadingIndicator;

    @BindView(R.id.searchtabhost)
    TabHost mTabHost;
    @BindView(android.R.id.empty)
    TextView mEmptyText;
    @BindView(R.id.lblHeaderSearchResults)
    TextView mSearchResultsHeader;
    @BindView(R.id.lblHeaderPageResult)
    TextView mPageResultHeader;
    @BindView(R.id.lblPageResultNumber)
    TextView mPageResult;
    @BindView(R.id.pageResultContainer)
    View mPageResultContainer;
    @BindView(R.id.searchResultsContainer)
    View mSearchResultsContainer;
    @BindView(R.id.btnClearSearch)
    TextView mClearSearch;
    @BindView(R.id.editSearch)
    MultiAutoCompleteTextView editSearch;

    /**
     * / /*** OTHER PRIVATE FIELDS ****
     */

    Enumerations.LocalBookStatusType mSearchDBStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.tab_search, container, false);
        // Binding must come before any use of the bound fields below, which are null until then.
        ButterKnife.bind(this, rootView);

        // Hidden until refresh or refreshNotes shows it, and hidden again by the result handlers.
        mLoadingIndicator.setVisibility(View.GONE);

        // Both clicks go to onClick, which tells them apart by view id.
        mClearSearch.setOnClickListener(this);
        mPageResult.setOnClickListener(this);

        // SEARCH IN TEXTBOOK
        mResultsListTextbook.setOnItemClickListener((parent, view, position, id) -> {
            SearchResult clickedSearchResult = (SearchResult) parent
                    .getItemAtPosition(position);
            // The same SearchResult object taken from the adapter is marked as a book hit before
            // the view model uses it.
            clickedSearchResult.searchInTextbook = true;
            readerViewModel.navigateFromSearchResult(clickedSearchResult, getActivity());
        });
        mResultsListTextbook.setEmptyView(mEmptyText);

        // SEARCH IN NOTES
        mResultsListNotes.setEmptyView(rootView.findViewById(R.id.emptyNotes));
        mResultsListNotes.setOnItemClickListener((parent, view, position, id) -> {
            SearchResult clickedSearchResult = (SearchResult) parent
                    .getItemAtPosition(position);
            clickedSearchResult.searchInTextbook = false;
            readerViewModel.navigateFromSearchResult(clickedSearchResult, getActivity());
        });

        // Enables the loading indicator only while the book list sits at its very top. For
        // example, firstVisibleItem 0 with a first child whose top is -12 gives listOffset -12 and
        // disables it.
        mResultsListTextbook.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Set enable based on scroll offset. We'll use the more
                // conservative version of both offset and firstchild here...
                boolean enableOnOffset = true;
                int listOffset = 0;

                if (mResultsListTextbook != null && mResultsListTextbook.getChildCount() != 0)
                    listOffset = mResultsListTextbook.getChildAt(0).getTop();
                boolean enableOnFirstItem = !(firstVisibleItem > 0 || (listOffset < 0));
                mLoadingIndicator.setEnabled(enableOnOffset && enableOnFirstItem);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // A TabHost found by id rather than hosted by a TabActivity must be set up before tabs are
        // added.
        mTabHost.setup();
        // Setting the drop-down height to 0 on the notes tab hides the word suggestions. Any other
        // tab restores them.
        mTabHost.setOnTabChangedListener(tabId -> {
            if (editSearch != null) {
                // Tab ids are the tab label strings, so this matches the tag given to the notes
                // tab below.
                if (tabId.equals(getString(R.string.Book_SearchNotes))) {
                    editSearch.setDropDownHeight(0);
                } else {
                    editSearch.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
            updateTabColors();
        });

        TabHost.TabSpec textbookTab = mTabHost.newTabSpec(getString(R.string.Book_SearchBook));
        textbookTab.setContent(R.id.tab_book_search);
        textbookTab.setIndicator(getString(R.string.Book_SearchBook));
        mTabHost.addTab(textbookTab);

        TabHost.TabSpec notesTab = mTabHost.newTabSpec(getString(R.string.Book_SearchNotes));
        notesTab.setContent(R.id.tab_notes_search);
        notesTab.setIndicator(getString(R.string.Book_SearchNotes));
        mTabHost.addTab(notesTab);

        // Styling the tabs needs both of them to exist, because updateTabColors walks the tab
        // widget's children.
        updateTabColors();

        return rootView;
    }

    @Override
    public void onClick(View button) {

        switch (button.getId()) {
            // The label holds the text set by updateSearchTextbookResults. When it is empty, a tap
            // does nothing.
            case R.id.lblPageResultNumber: {

                CharSequence pageNumber = ((TextView) button).getText();
                if (pageNumber.length() > 0) {
                    // The cast requires the host activity to be a ReaderFragmentActivity; any
                    // other host throws ClassCastException here.
                    ReaderFragmentActivity fta = (ReaderFragmentActivity) getActivity();
                    fta.goToPage(pageNumber.toString());
                }
                break;
            }

            case R.id.btnClearSearch: {
                // The TextWatcher sees the new length 0 and calls resetState, so clearing also
                // clears every result.
                editSearch.setText("");
                break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Injection happens only when both the user data component and the book component exist.
        // Otherwise the injected fields stay null, and onActivityCreated skips setup.
        if (ReaderApp.getInstance().getUserDataComponent() != null &&
                ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent() != null) {
            ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent().inject(this);
        }
        // Injection happens before super.onAttach, so the fields are filled before the base class
        // handles the attach.
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        // showKeyboard calls getActivity() and uses editSearch, so both must still be available at
        // pause and at resume.
        showKeyboard(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeyboard(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (viewModelFactory == null) return;
        // Scoped to the activity, so other fragments of the same activity that ask the same
        // factory get this same instance.
        readerViewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(ReaderViewModel.class);
        initSearchParams();
    }

    /**
     * Removes the tab divider and sets a typeface on each tab title. It relies on every indicator
     * view containing a view with android.R.id.title, as the plain-string indicators added in
     * onCreateView do.
     */
    public void updateTabColors() {
        TabWidget w = mTabHost.getTabWidget();

        // remove divider
        w.setDividerDrawable(null);
        // customize font
        for (int i = 0; i < w.getChildCount(); i++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);

            FontManager.markAsIconContainer(tv,
                    FontManager.getTypeface(getContext(), "fonts/proximanova-regular-webfont.ttf"));
        }
    }

    private void initSearchParams() {

        // Sets the empty-list message to match whether the book can be searched, before the query
        // box is wired.
        checkSearchStatus();

        // The tokenizer splits on spaces, so each word in the query is completed on its own.
        editSearch.setTokenizer(new SpaceTokenizer());
        // The adapter starts with no cursor and maps the "Term" column to text1. Cursors come only
        // from the filter query provider set below.
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_1, null,
                new String[]{"Term"},
                new int[]{android.R.id.text1}, 0);

        editSearch.setAdapter(adapter);
        editSearch.setOnItemClickListener((parent, view, position, id) -> {

        });

        // Only ePub books get a query provider. For other formats the adapter has no cursor to
        // filter, so no suggestions appear.
        if (readerViewModel.getBook().bookFormat == Enumerations.BookFormatType.ePub) {
            adapter.setFilterQueryProvider(constraint -> getCursor(constraint));
            // The value of the Term column is the text inserted when a suggestion is picked.
            // SpaceTokenizer then adds a trailing space.
            adapter.setCursorToStringConverter(cursor -> cursor.getString(cursor.getColumnIndex("Term")));
        }

        // Only the search action is consumed. Returning false for other actions leaves them to the
        // default handling.
        editSearch.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                showKeyboard(false); // always hide keyboard on search
                // Both searches read the same current text, each in its own task.
                searchTextbook();
                searchNotes();
                handled = true;
            }
            return handled;
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an empty box resets state. Shortening the query to a non-empty value keeps
                // the old results on screen.
                if (s.length() == 0) {
                    resetState();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The search database counts as present exactly when the book wrapper reports it ready to
     * search. If it is not, the keyboard is hidden, since a search could not run.
     */
    public void checkSearchStatus() {
        if (readerViewModel.getBookWrapper().isBookReadyToSearch()) {
            updateSearchDBStatus(Enumerations.LocalBookStatusType.Downloaded);
        } else {
            LOG.info("Search DB wasn't present when opening the book... Trying to download again.");
            updateSearchDBStatus(Enumerations.LocalBookStatusType.NotDownloaded);
            showKeyboard(false);
        }
    }

    /**
     * Stores the status even when the fragment is detached. The message update is posted to the UI
     * thread, so this can be called from any thread. NotDownloaded and DownloadInProgress share
     * one message, and other statuses leave the text as it is.
     */
    public void updateSearchDBStatus(Enumerations.LocalBookStatusType downloadstatus) {
        LOG.info("updateSearchDBStatus: " + downloadstatus);
        mSearchDBStatus = downloadstatus;
        final Activity activity = getActivity();
        if (activity == null)
            return;

        activity.runOnUiThread(() -> {
            if (mEmptyText != null) {
                switch (mSearchDBStatus) {
                    case Downloaded:
                        mEmptyText.setText(getString(R.string.Book_NoSearchResultsMessage));
                        break;
                    case NotDownloaded:
                    case DownloadInProgress:
                        mEmptyText.setText(getString(R.string.Book_SearchNotAvailableOnlineMessage));
                        break;
                }
            }
        });
    }

    /**
     * Clears the notes list and shows the indicator first, then searches the text as it stands at
     * this call.
     */
    public void searchNotes() {

        refreshNotes();

        SearchNotesTask snt = new SearchNotesTask();
        snt.execute(editSearch.getText().toString());
    }

    /**
     * Same order as searchNotes, but for the book list and the page result.
     */
    public void searchTextbook() {
        refresh();

        SearchTask st = new SearchTask();
        st.execute(editSearch.getText().toString());
    }

    /**
     * Called by the adapter's filter off the UI thread. A null constraint becomes an empty filter,
     * and the lookup covers the single file version id of the current book, with 0 passed
     * unchanged as the first argument.
     */
    public Cursor getCursor(CharSequence constraint) {

        String filter = constraint == null ? "" : constraint.toString();

        return readerViewModel
                .getBookSearchService()
                .GetAutoCompleteResults(0, new int[]{readerViewModel.getBook().bookFileVersionId}, filter);
    }

    public void updateSearchTextbookResults(SearchResults results) {

        // Views are null after unbinding, so a task that finishes late returns here.
        if (mResultsListTextbook == null)
            return;

        try {

            // Null results, missing results and empty results all take the same path: the list is
            // cleared and its container hidden.
            if (results == null || results.Results == null || results.Results.isEmpty()) {
                mResultsListTextbook.setAdapter(null);
                mSearchResultsContainer.setVisibility(View.GONE);
            } else {
                SearchAdapter sa = new SearchAdapter(getActivity(),
                        R.layout.search_result_item, results.Results);
                mResultsListTextbook.setAdapter(sa);
                mSearchResultsContainer.setVisibility(View.VISIBLE);
            }

            // Page
            if (results != null &&
                    results.PageSearchResultTarget != null
                    && !results.PageSearchResultTarget.isEmpty()
                    ) {

                mPageResult.setText(results.OriginalSearchTerms.get(0));
                mPageResultContainer.setVisibility(View.VISIBLE);
                mEmptyText.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            mResultsListTextbook.setAdapter(null);
        }

        if (mLoadingIndicator != null)
            mLoadingIndicator.setVisibility(View.GONE);
    }

    public void updateSearchNotesResults(SearchResults results) {

        if (mResultsListNotes == null)
            return;

        try {

            // If results itself is null, this dereference throws, and the catch clears the list.
            if (results.Results != null && !results.Results.isEmpty()) {

                SearchNotesAdapter sa = new SearchNotesAdapter(getActivity(), R.layout.search_result_item_notes);

                String lastSectionName = "";
                for (int i = 0; i < results.Results.size(); i++) {
                    SearchResult thisSearchResult = results.Results.get(i);
                    // A separator is added each time SectionTitle changes from the previous
                    // result. For example, titles A, A, B, A give separators before results 1, 3
                    // and 4.
                    if (!lastSectionName.equals(thisSearchResult.SectionTitle)) {
                        // add separator
                        sa.addSeparatorItem(thisSearchResult);
                        lastSectionName = thisSearchResult.SectionTitle;
                    }
                    sa.addItem(results.Results.get(i));
                }
                mResultsListNotes.setAdapter(sa);

            } else {
                mResultsListNotes.setAdapter(null);
            }

        } catch (Exception e) {
            mResultsListNotes.setAdapter(null);
        }

        if (mLoadingIndicator != null)
            mLoadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Showing the keyboard first gives the box focus, because the input method shows only for a
     * focused view. Hiding it also drops focus.
     */
    private void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            editSearch.requestFocus();
            imm.showSoftInput(editSearch, 0);
        } else {
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            editSearch.clearFocus();
        }
    }

    /**
     * Unlike resetState, this shows the loading indicator, because a search is about to start.
     */
    public void refresh() {

        if (mPageResultContainer != null)
            mPageResultContainer.setVisibility(View.GONE);

        if (mSearchResultsContainer != null)
            mSearchResultsContainer.setVisibility(View.GONE);

        if (mResultsListTextbook != null)
            mResultsListTextbook.setAdapter(null);

        if (mLoadingIndicator != null)
            mLoadingIndicator.setVisibility(View.VISIBLE);

        // Commits a show transaction when the fragment is hidden, so results are visible when they
        // arrive.
        if (!this.isVisible())
            getFragmentManager().beginTransaction().show(this).commit();
    }

    /**
     * Clears only the notes list; the page and book-result containers are left as they are.
     */
    public void refreshNotes() {

        if (mResultsListNotes != null)
            mResultsListNotes.setAdapter(null);

        if (mLoadingIndicator != null)
            mLoadingIndicator.setVisibility(View.VISIBLE);

        if (!this.isVisible())
            getFragmentManager().beginTransaction().show(this).commit();
    }

    /**
     * Clears both lists, hides every container and the indicator, and clears the view model's
     * stored results. It is only reached through the TextWatcher, which is added after
     * readerViewModel is set.
     */
    private void resetState() {

        if (mPageResultContainer != null)
            mPageResultContainer.setVisibility(View.GONE);

        if (mSearchResultsContainer != null)
            mSearchResultsContainer.setVisibility(View.GONE);

        if (mResultsListTextbook != null)
            mResultsListTextbook.setAdapter(null);

        if (mResultsListNotes != null) {
            mResultsListNotes.setAdapter(null);
        }

        if (mLoadingIndicator != null)
            mLoadingIndicator.setVisibility(View.GONE);
        readerViewModel.resetSearchResults();
    }

    /**
     * A new task is created for each search, as an AsyncTask runs only once. doInBackground runs
     * on a worker thread, and onPostExecute delivers the result on the UI thread.
     */
    private class SearchTask extends AsyncTask<String, Void, SearchResults> {

        @Override
        protected void onPostExecute(SearchResults result) {
            updateSearchTextbookResults(result);
        }

        @Override
        protected SearchResults doInBackground(String... params) {
            return readerViewModel.searchBook(params[0]);
        }
    }

    public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        /**
         * Walks back to just after the previous space, then skips any spaces up to cur. For "foo
         * ba" with cur 6, it stops at 4 and the token is "ba".
         */
        public int findTokenStart(CharSequence text, int cur) {
            int i = cur;

            while (i > 0 && text.charAt(i - 1) != ' ') {
                i--;
            }
            while (i < cur && text.charAt(i) == ' ') {
                i++;
            }

            return i;
        }

        /**
         * Returns the index of the first space at or after cur, or the text length if there is
         * none. For "foo ba" with cur 1, it returns 3.
         */
        public int findTokenEnd(CharSequence text, int cur) {
            int i = cur;
            int len = text.length();

            while (i < len) {
                if (text.charAt(i) == ' ') {
                    return i;
                } else {
                    i++;
                }
            }

            return len;
        }

        /**
         * Returns the completion with a space appended, so the next word starts a new token. For
         * Spanned input, the spans are copied onto the new string at the same offsets so any
         * styling carries over.
         */
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == ' ') {
                return text;
            } else {
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                            Object.class, sp, 0);
                    return sp;
                } else {
                    return text + " ";
                }
            }
        }
    }

    /**
     * Same pattern as SearchTask, but for the notes search and its list.
     */
    private class SearchNotesTask extends AsyncTask<String, Void, SearchResults> {
        @Override
        protected void onPostExecute(SearchResults results) {
            updateSearchNotesResults(results);
        }

        @Override
        protected SearchResults doInBackground(String... params) {
            return readerViewModel.searchNotes(params[0]);
        }
    }
}
