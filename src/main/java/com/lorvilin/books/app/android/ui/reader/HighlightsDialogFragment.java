/*
 * Shows a dialog listing highlight categories, with an added all-categories entry at the top,
 * where each tap toggles one category's visibility or every category's. Injection in onAttach
 * depends on a book component being present. Without it, onActivityCreated returns before
 * observing and the list stays empty. The observer puts the all-categories entry first, marked
 * visible only when every real category is visible, and taps go to the view model's visibility
 * methods. The settings button starts the categories activity for a result and closes the dialog.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.ui.custom.DataListAdapter;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesActivity;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Enumerations;

import java.util.ArrayList;

import javax.inject.Inject;

public class HighlightsDialogFragment extends DialogFragment implements DataListAdapter.ItemCallback<HighlightCategory> {
    private ReaderViewModel readerViewModel;

    RecyclerView highlightCategoryList;

    TextView mBtnSettings;

    private HighlightsDialogListAdapter adapter;

    public static final int COLOUR_REQUEST_CODE = 32;

    @Inject
    ReaderViewModelFactory viewModelFactory;

    public static HighlightsDialogFragment newInstance() {
        return new HighlightsDialogFragment();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.highlight_options, container, false);
        ButterKnife.bind(this, view);

        mBtnSettings.setOnClickListener(view1 -> {
            Intent highlightCategoriesIntent = new Intent(getActivity(), HighlightCategoriesActivity.class);
            // The dialog is dismissed right after the activity starts, so it is no longer shown
            // when the user returns.
            startActivityForResult(highlightCategoriesIntent, COLOUR_REQUEST_CODE);
            dismiss();
        });

        // This fragment is the adapter's item callback, so row taps arrive in onClick below.
        adapter = new HighlightsDialogListAdapter(getActivity(), this);
        highlightCategoryList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        if ((ReaderApp.getInstance().getUserDataComponent() != null) &&
                (ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent() != null)) {
            ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent().inject(this);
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

        readerViewModel.getHighlightCategories().observe(this, highlightCategories -> {
            // A null category list clears the adapter, and no all-categories entry is shown.
            if (highlightCategories == null) {
                adapter.setItems(null);
                return;
            }

            // The list is copied so the added entry can be inserted without changing the list the
            // LiveData holds.
            ArrayList<HighlightCategory> modifiedHighlightCategories = new ArrayList<>(highlightCategories);
            HighlightCategory allCategoriesItem = getAllCategoriesItem();

            // For example, with categories visible, hidden, visible, the scan stops at the second
            // one and the all-categories entry shows as not visible. With an empty list, the entry
            // stays visible.
            for (HighlightCategory highlightCategory : highlightCategories) {
                if (!highlightCategory.isVisible) {
                    allCategoriesItem.isVisible = false;
                    break;
                }
            }

            modifiedHighlightCategories.add(0, allCategoriesItem);

            adapter.setItems(modifiedHighlightCategories);
        });
    }

    @Override
    public void onClick(HighlightCategory highlightCategory) {
        // An id of -1 marks the entry built by getAllCategoriesItem. Tapping it while any category
        // is hidden passes true and shows them all, and tapping it while all are visible hides
        // them all.
        if (highlightCategory.id == -1) {
            // It's all categories, toggle them all
            readerViewModel.setVisibilityOnAllHighlightCategories(!highlightCategory.isVisible);

        } else {
            // Toggle the specific one
            readerViewModel.toggleHighlightCategoryVisibility(highlightCategory);
        }
    }

    /**
     * Builds a new entry on each emission. Its ids of -1 are what onClick checks for, and it is
     * always visible before the observer's scan.
     */
    private HighlightCategory getAllCategoriesItem() {
        HighlightCategory highlightCategory = new HighlightCategory();

        highlightCategory.id = -1;
        highlightCategory.highlightCategoryId = -1;
        highlightCategory.highlightCategoryGuid = "all_categories";

        // Needs an attached context, which LiveData ensures here by delivering only while the
        // fragment is started.
        highlightCategory.colour = CommonUtilities.hexToRGBA(ContextCompat.getColor(getContext(), R.color.accentColor));
        highlightCategory.highlightCategoryName = getContext().getString(R.string.Book_AllCategories);

        highlightCategory.displaySequence = 0;
        highlightCategory.isVisible = true;

        highlightCategory.syncStatus = Enumerations.SyncStatusType.Unmodified;
        highlightCategory.sharingStatus = Enumerations.SharingStatus.NotShared;
        highlightCategory.subscriptionStatus = Enumerations.SubscriptionStatus.NotSubscription;

        return highlightCategory;
    }
}
