/*
 * Shows the current book's highlights as a list grouped by section, which the user can narrow with
 * a section spinner and a category spinner, and copies the shown highlights to the clipboard.
 * Dependencies are injected in onAttach only when a book component exists. onActivityCreated then
 * gets the activity-scoped ReaderViewModel and observes its highlights. Each emission rebuilds
 * both spinners and calls refreshList, which filters by the selectedSection and selectedCategory
 * fields that the spinner listeners also change before refreshing. Tapping a row moves the reader
 * to that highlight, and the options popup either opens the category dialog or copies highlights
 * with attribution.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.util.CopyHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import javax.inject.Inject;

public class HighlightListFragment extends Fragment
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Keys of the spinner row maps: SimpleAdapter binds the title to the spinner text view, and
     * the value holds the section index or category guid used for filtering.
     */
    public static final String SPINNER_ITEM_TITLE = "Title";
    public static final String SPINNER_ITEM_VALUE = "Value";

    /**
     * Stays null when injection was skipped, so every callback that uses it depends on
     * onActivityCreated having got past its early return.
     */
    ReaderViewModel readerViewModel;

    /**
     * These view fields are assigned by the ButterKnife binding in onCreateView and are null
     * before it runs.
     */
    Button btnOptions;
    ListView highlightListView;
    TextView emptyHighlights;
    Spinner sectionSpinner;
    Spinner categorySpinner;
    HighlightSectionAdapter adapter;

    /**
     * Current filters: -1 means every section and an empty string means every category, and
     * refreshList skips filtering only when both hold.
     */
    int selectedSection = -1;
    String selectedCategory = "";

    @Inject
    ReaderViewModelFactory viewModelFactory;
    /**
     * Assigned in onAttach together with injection and read only when copying highlights.
     */
    LicensedBookRepository licensedBookRepository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.tab_highlights, container, false);

        // Binding has to come before the view fields are used below, or they are still null.
        ButterKnife.bind(this, rootView);
        // The spinners stay hidden until refreshList sees at least one highlight, and the empty
        // message shows until a non-empty filtered list arrives.
        sectionSpinner.setVisibility(View.GONE);
        categorySpinner.setVisibility(View.GONE);

        emptyHighlights.setVisibility(View.VISIBLE);

        adapter = new HighlightSectionAdapter(getActivity());
        highlightListView.setAdapter(adapter);
        highlightListView.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter mixes section header rows with HighlightView rows, so a list position is
            // not an index into the highlights.
            Object object = adapter.getItem(position);
            if (!(object instanceof HighlightView)) {
                // It's the header
                return;
            }

            HighlightView clickedHighlight = (HighlightView) object;

            readerViewModel.navigateToLocation(clickedHighlight.location);
        });

        btnOptions.setOnClickListener(this);
        // The activity builds and handles the rows' context menu (edit note, delete).
        registerForContextMenu(highlightListView);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // When there is no user data component or no book component, injection is skipped and
        // viewModelFactory stays null, so onActivityCreated returns early and the list stays
        // empty.
        if ((ReaderApp.getInstance().getUserDataComponent() != null) &&
                (ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent() != null)) {
            ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent().inject(this);
            this.licensedBookRepository = ReaderApp.getInstance().getUserDataComponent().licensedBookRepository();
        }

        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (viewModelFactory == null) {
            // Dependencies were not injected
            return;
        }

        readerViewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(ReaderViewModel.class);

        // Observers that this fragment owns are removed first, so a repeated onActivityCreated
        // does not leave a second observer that would rebuild everything twice for each change.
        readerViewModel.getAllHighlights().removeObservers(this);
        readerViewModel.getAllHighlights().observe(this, highlightViews -> {
            // Both spinners are rebuilt before filtering. The section spinner is moved back to its
            // all-sections entry, and if its listener then reports a value other than
            // selectedSection, the filter resets to -1 and the list refreshes again.
            updateSectionsSpinner(highlightViews);
            updateCategoriesSpinner(highlightViews);

            refreshList(highlightViews);
        });
    }

    /**
     * Only the options button is handled, and clicks from any other view are ignored.
     */
    public void onClick(View view) {
        if (view.getId() == btnOptions.getId()) {
            PopupMenu popup = new PopupMenu(getContext(), view);
            popup.setOnMenuItemClickListener(this);
            popup.inflate(R.menu.tab_highlights_options);

            popup.show();
        }
    }

    /**
     * Puts the all-sections entry (value -1) first, then adds one entry for each distinct
     * sectionIndex in order of first appearance, found by a linear scan of the entries built so
     * far. For example, highlights in sections 3, 3, 1 give entries -1, 3, 1. Each title is taken
     * from the first highlight of that index, or is the untitled-section string when that title is
     * null or empty.
     */
    private void updateSectionsSpinner(List<HighlightView> highlights) {
        ArrayList<HashMap<String, String>> sectionsList = new ArrayList<>();

        HashMap<String, String> allSectionsOption = new HashMap<>();
        allSectionsOption.put(SPINNER_ITEM_TITLE, getString(R.string.Book_AllSections));
        allSectionsOption.put(SPINNER_ITEM_VALUE, "-1");

        sectionsList.add(allSectionsOption);

        // Build the list of sections
        for (HighlightView highlight : highlights) {
            boolean existsAlready = false;

            for (HashMap<String, String> section : sectionsList) {
                // Section indices are compared as their decimal strings, because spinner values
                // are stored as strings.
                if (section.get(SPINNER_ITEM_VALUE).equalsIgnoreCase(String.valueOf(highlight.sectionIndex))) {
                    existsAlready = true;
                    break;
                }
            }

            if (existsAlready) {
                continue;
            }

            String displaySectionTitle = highlight.sectionTitle;
            if ((displaySectionTitle == null) || displaySectionTitle.isEmpty()) {
                displaySectionTitle = getString(R.string.Book_UntitledSection);
            }

            HashMap<String, String> newSection = new HashMap<>();
            newSection.put(SPINNER_ITEM_TITLE, displaySectionTitle);
            newSection.put(SPINNER_ITEM_VALUE, String.valueOf(highlight.sectionIndex));

            sectionsList.add(newSection);
        }

        String[] from = {SPINNER_ITEM_TITLE};
        int[] to = {R.id.spinner_text};

        SimpleAdapter sectionsAdapter = new SimpleAdapter(getContext(), sectionsList,
                R.layout.spinner_title, from, to);
        sectionsAdapter.setDropDownViewResource(R.layout.spinner_item);

        sectionSpinner.setPrompt("Select a section");
        sectionSpinner.setAdapter(sectionsAdapter);

        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // SimpleAdapter returns the HashMap built above for each position, which is why
                // this cast holds.
                HashMap<String, String> selectedSectionItem = (HashMap<String, String>) sectionSpinner.getItemAtPosition(pos);
                int newSectionSelection = Integer.parseInt(selectedSectionItem.get(SPINNER_ITEM_VALUE));

                // Refreshing only on a real change avoids rebuilding the list when a reselection
                // or the reset below reports the same section.
                if (selectedSection != newSectionSelection) {
                    selectedSection = newSectionSelection;
                    // Passing null makes refreshList read the view model's latest highlights.
                    refreshList(null);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each rebuild shows all sections again as the visible choice.
        sectionSpinner.setSelection(0);
    }

    /**
     * Follows the same pattern as the section spinner, but keys entries by highlightCategoryGuid,
     * uses "" for all categories and takes titles from highlightCategoryName. Unlike the section
     * spinner, it does not reset its selection after the adapter is replaced.
     */
    private void updateCategoriesSpinner(List<HighlightView> highlights) {
        // Build the list of Categories
        ArrayList<HashMap<String, String>> categoriesList = new ArrayList<>();

        HashMap<String, String> allCategoriesOption = new HashMap<>();
        allCategoriesOption.put(SPINNER_ITEM_TITLE, getString(R.string.Book_AllCategories));
        allCategoriesOption.put(SPINNER_ITEM_VALUE, "");

        categoriesList.add(allCategoriesOption);

        // Build the list of categories
        for (HighlightView highlight : highlights) {
            boolean existsAlready = false;

            for (HashMap<String, String> category : categoriesList) {
                // Guids are compared case-insensitively, so two highlights whose guids differ only
                // in case share one entry.
                if (category.get(SPINNER_ITEM_VALUE).equalsIgnoreCase(highlight.highlightCategoryGuid)) {
                    existsAlready = true;
                    break;
                }
            }

            if (existsAlready) {
                continue;
            }

            HashMap<String, String> newCategory = new HashMap<>();
            newCategory.put(SPINNER_ITEM_TITLE, highlight.highlightCategoryName);
            newCategory.put(SPINNER_ITEM_VALUE, highlight.highlightCategoryGuid);

            categoriesList.add(newCategory);
        }

        String[] from = {SPINNER_ITEM_TITLE};
        int[] to = {R.id.spinner_text};

        SimpleAdapter categoriesAdapter = new SimpleAdapter(getContext(), categoriesList,
                R.layout.spinner_title, from, to);
        categoriesAdapter.setDropDownViewResource(R.layout.spinner_item);

        categorySpinner.setAdapter(categoriesAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                HashMap<String, String> selectedCategoryItem = (HashMap<String, String>) categorySpinner.getItemAtPosition(pos);
                // Objects.equals tolerates a null value from a category row.
                if (!Objects.equals(selectedCategory, selectedCategoryItem.get(SPINNER_ITEM_VALUE))) {
                    selectedCategory = selectedCategoryItem.get(SPINNER_ITEM_VALUE);
                    refreshList(null);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Filters the given list, or the view model's current value when null, by section and then by
     * category, then rebuilds the adapter's sections and sets which views are shown. For example,
     * selectedSection 2 with selectedCategory "" keeps only highlights whose sectionIndex is 2.
     * With no filter active, the source list goes to the adapter as it is.
     */
    private void refreshList(List<HighlightView> highlightSource) {
        if (highlightSource == null) {
            highlightSource = readerViewModel.getAllHighlights().getValue();
        }

        List<HighlightView> filteredHighlights;

        if (Objects.equals(selectedCategory, "") && (selectedSection <= -1)) {
            filteredHighlights = highlightSource;

        } else {
            filteredHighlights = new ArrayList<>();

            for (HighlightView highlight : highlightSource) {
                if (selectedSection > -1) {
                    if (highlight.sectionIndex != selectedSection) {
                        continue;
                    }
                }

                if (!Objects.equals(selectedCategory, "")) {
                    // The category filter matches case-insensitively, the same way the spinner
                    // groups guids.
                    if (!highlight.highlightCategoryGuid.equalsIgnoreCase(selectedCategory)) {
                        continue;
                    }
                }
                filteredHighlights.add(highlight);
            }
        }

        adapter.setDataAndBuildSections(filteredHighlights);

        emptyHighlights.setVisibility(filteredHighlights.size() > 0 ? View.GONE : View.VISIBLE);

        // Spinner visibility follows the unfiltered source, so the spinners stay reachable when a
        // filter leaves no rows.
        sectionSpinner.setVisibility(highlightSource.size() > 0 ? View.VISIBLE : View.GONE);
        categorySpinner.setVisibility(highlightSource.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Assumes the host is a ReaderFragmentActivity. When the fragment is detached, the click
        // is consumed and nothing happens.
        final ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
        if (activity == null) {
            return true;
        }

        // Every menu item other than the categories toggle is treated as the copy command.
        if (item.getItemId() == R.id.action_show_hide_categories) {
            activity.showHighlightCategoriesDialog();

        } else {
            try {
                // Only the rows now in the adapter are copied, so the active section and category
                // filters decide what is copied, and the type check below drops the header rows.
                int listItemCount = this.adapter.getCount();

                // Sorted by the copy comparator
                TreeSet<HighlightView> highlightsSet = new TreeSet<>(new CopyHelpers.HighlightsCopyComparator());

                // Besides sorting, the TreeSet drops any highlight that its comparator ranks equal
                // to one already added.
                for (int i = 0; i < listItemCount; i++) {
                    Object object = adapter.getItem(i);

                    if (object != null) {
                        if (object instanceof HighlightView) {
                            HighlightView highlight = (HighlightView) object;
                            highlightsSet.add(highlight);
                        }
                    }
                }

                String pageLabel = getString(R.string.Book_PageNumber);
                // The plain text and HTML versions are built from the same ordered set, so both
                // clip formats hold the same highlights.
                StringBuilder highlightsText = CopyHelpers.getHighlightsAndNotesForCopyPlaintext(highlightsSet, pageLabel);
                StringBuilder highlightsHtml = CopyHelpers.getHighlightsAndNotesForCopyHtml(highlightsSet, pageLabel);

                // The attribution is built once and appended to both versions. It follows three
                // line separators in the text and sits inside a div in the HTML, and it is given
                // the repository's daily copied-character count for this book file version.
                StringBuilder copyWithAttribution = CopyHelpers.getCopyWithAttribution("",
                        readerViewModel.getBook(),
                        CopyHelpers.getLocalizedAttributionStrings(activity),
                        licensedBookRepository.getDailyCopiedCharacters(readerViewModel.getBook().bookFileVersionId));

                highlightsText.append(System.lineSeparator()).append(System.lineSeparator()).append(System.lineSeparator());
                highlightsText.append(copyWithAttribution);

                highlightsHtml.append("<div>");
                highlightsHtml.append(copyWithAttribution);
                highlightsHtml.append("</div>");

                // newHtmlText stores both the plain text and the HTML so the app receiving the
                // paste can pick one, and the clip label is the localized long highlights title.
                ClipData clipData = ClipData.newHtmlText(getString(R.string.Book_HighlightsAndNotesLong),
                        highlightsText.toString(),
                        highlightsHtml.toString());

                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clipData);

                Toast.makeText(this.getActivity(), this.getString(R.string.Book_TextCopied), Toast.LENGTH_SHORT).show();

            } catch (
                    Exception exception) {
                // Any failure while building or copying is printed and logged through the view
                // model. In that case the toast is skipped, but the menu click is still reported
                // as handled.
                exception.printStackTrace();
                readerViewModel.logException(exception);
            }
        }
        return true;
    }
}
