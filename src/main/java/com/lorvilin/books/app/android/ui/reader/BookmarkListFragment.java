package com.lorvilin.books.app.android.ui.reader;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Lists the current book's bookmarks, filtered by a section spinner whose first entry stands for
 * all sections.
 */
public class BookmarkListFragment extends Fragment {
    @Inject
    ReaderViewModelFactory viewModelFactory;

    ListView bookmarksListView;
    Spinner sectionSpinner;
    TextView emptyBookmarks;

    ReaderViewModel readerViewModel;

    BookmarkSectionAdapter adapter;

    /**
     * -1 means no section filter. Any other value is a bookmark sectionIndex.
     */
    int selectedSection = -1;

    public static final String SPINNER_ITEM_TITLE = "Title";
    public static final String SPINNER_ITEM_VALUE = "Value";

    public BookmarkListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_bookmarks, container, false);
        ButterKnife.bind(this, rootView);

        // Note: we start off with bookmarks not viewable, they will be made visible once we have some to view
        sectionSpinner.setVisibility(View.GONE);
        emptyBookmarks.setVisibility(View.VISIBLE);

        // Init the adapter by connecting it to the ListView
        adapter = new BookmarkSectionAdapter(getActivity());
        bookmarksListView.setAdapter(adapter);

        // Add an on item click for the list items
        bookmarksListView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Get the bookmark from the clicked
            Object object = adapter.getItem(i);
            // Only bookmark rows trigger navigation. Any other item type returned by the adapter
            // is ignored.
            if (!(object instanceof BookmarkView))
                return;

            BookmarkView bookmark = (BookmarkView) object;
            readerViewModel.navigateToLocation(bookmark.location);
        });
        // The activity builds and handles the rows' context menu (delete).
        registerForContextMenu(bookmarksListView);

        return rootView;
    }

    /**
     * Injection runs only when both the user data component and the book component exist.
     * Otherwise viewModelFactory stays null and onActivityCreated skips all setup.
     */
    @Override
    public void onAttach(Context context) {
        // inject this fragment
        if (ReaderApp.getInstance().getUserDataComponent() != null &&
                ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent() != null)
            ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent().inject(this);

        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without injection there is no view model, so no observer is attached and the fragment
        // keeps its initial empty-state views.
        if (viewModelFactory == null)
            return;
        // The view model is scoped to the activity, so it is the same ReaderViewModel instance
        // that other fragments of that activity get.
        readerViewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(ReaderViewModel.class);

        // Get the LiveData object holding the results of the query
        LiveData<List<BookmarkView>> bookmarks = readerViewModel.getAllBookmarks();

        // Set up the observer, dropping any one left from an earlier view of this fragment
        bookmarks.removeObservers(this);
        bookmarks.observe(this, bookmarkList -> {
            // On each emission the spinner is rebuilt first, then the list is refreshed.
            updateSectionsSpinner(bookmarkList);
            refreshList(bookmarkList);
        });
    }

    /**
     * Rebuilds the spinner on every bookmark update. The "all sections" entry with value "-1"
     * comes first, then one entry per distinct sectionIndex in first-seen order. The spinner is
     * then reset to the first entry.
     */
    private void updateSectionsSpinner(List<BookmarkView> bookmarkList) {
        // Calculate the possible section spinner values by looping through the bookmarks
        ArrayList<HashMap<String, String>> sections = new ArrayList<>();
        HashMap<String, String> allSection = new HashMap<>();
        allSection.put(SPINNER_ITEM_TITLE, getString(R.string.Book_AllSections));
        allSection.put(SPINNER_ITEM_VALUE, "-1");
        sections.add(allSection);
        for (BookmarkView bookmark : bookmarkList) {
            boolean found = false;
            for (HashMap<String, String> section : sections) {
                // Values are compared as strings, so a bookmark whose sectionIndex is -1 matches
                // the "all sections" entry and gets no entry of its own.
                if (section.get(SPINNER_ITEM_VALUE).equalsIgnoreCase(String.valueOf(bookmark.sectionIndex))) {
                    found = true;
                    break;
                }
            }

            // Skip adding this section, since it is already there
            if (found)
                continue;

            String title = bookmark.sectionTitle;
            // Only the first bookmark seen for a section supplies its title. A missing or empty
            // title falls back to the untitled label.
            if (title == null || title.isEmpty())
                title = getString(R.string.Book_UntitledSection);

            // Add the bookmark section to our list
            HashMap<String, String> newSection = new HashMap<>();
            newSection.put(SPINNER_ITEM_TITLE, title);
            newSection.put(SPINNER_ITEM_VALUE, String.valueOf(bookmark.sectionIndex));
            sections.add(newSection);
        }

        // Bind the unique sections found in the book bookmarks to the spinner
        String[] from = { SPINNER_ITEM_TITLE };
        int[] to = { R.id.spinner_text };
        // Create the adapter
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), sections,
                R.layout.spinner_title, from, to);
        simpleAdapter.setDropDownViewResource(R.layout.spinner_item);
        sectionSpinner.setPrompt("Select a section");
        sectionSpinner.setAdapter(simpleAdapter);
        // A new listener replaces the old one each time the spinner is rebuilt.
        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Update and filter the table data from the selected spinner option
                HashMap<String, String> map = (HashMap<String, String>) sectionSpinner.getItemAtPosition(position);
                String valueString = map.get(SPINNER_ITEM_VALUE);
                // Re-selecting the section that is already active returns early, so the list is
                // not refreshed again.
                int sectionIndex = Integer.parseInt(valueString);
                if (selectedSection == sectionIndex)
                    return;

                selectedSection = sectionIndex;
                refreshList(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Select the first entry (all sections)
        sectionSpinner.setSelection(0);
    }

    /**
     * Passing null re-reads the latest value held in the view model's bookmark LiveData, which is
     * how a spinner change refreshes the list. With selectedSection at -1, the full list is used
     * as it is.
     */
    private void refreshList(List<BookmarkView> bookmarkList) {
        if (bookmarkList == null)
            bookmarkList = readerViewModel.getAllBookmarks().getValue();

        List<BookmarkView> filteredBookmarks = bookmarkList;
        if (selectedSection > -1) {
            filteredBookmarks = new ArrayList<>();

            // Filter the bookmarks by the selected section index
            for (BookmarkView b : bookmarkList) {
                if (selectedSection > -1 && b.sectionIndex != selectedSection)
                    continue;

                // Add this bookmark to the list
                filteredBookmarks.add(b);
            }
        }

        adapter.setDataAndBuildSections(filteredBookmarks);

        // Update the visibility of the UI components
        int bookmarkVisibility = filteredBookmarks.size() > 0 ? View.GONE : View.VISIBLE;
        int visibility = bookmarkList.size() > 0 ? View.VISIBLE : View.GONE;

        emptyBookmarks.setVisibility(bookmarkVisibility);
        sectionSpinner.setVisibility(visibility);
    }
}
