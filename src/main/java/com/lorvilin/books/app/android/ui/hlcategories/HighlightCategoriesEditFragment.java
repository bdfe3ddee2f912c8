/*
 * Shows one list of highlight categories, either the user's own or the subscribed ones, chosen by
 * the page position in its arguments. onCreateView sets up the views and the adapter.
 * onActivityCreated fetches the shared view model, whose LiveData passes each new list to the
 * adapter and toggles the empty view. Tapping a row asks the host activity to open the edit dialog
 * for that category.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.ui.custom.DataListAdapter;
import com.lorvilin.books.app.android.util.TextDrawable;

import dagger.android.support.DaggerFragment;

import java.util.List;

import javax.inject.Inject;

public class HighlightCategoriesEditFragment extends DaggerFragment implements DataListAdapter.ItemCallback<HighlightCategory>
{

    /**
     * Argument key for the page position: 1 selects subscribed categories, and any other value
     * selects the user's own.
     */
    public static final String ARG_POSITION = "buttonName";

    @Inject HighlightCategoriesViewModelFactory viewModelFactory;
    /**
     * Taken from the activity's ViewModelProviders scope, so both pages share one instance.
     */
    HighlightCategoriesViewModel highlightCategoriesViewModel;

    @BindView(R.id.list_highlightCategories) RecyclerView highlightCategoryList;
    @BindView(android.R.id.empty) View emptyView;
    @BindView(R.id.add_button) FloatingActionButton floatingActionButton;

    HighlightCategoryListAdapter adapter;
    boolean isForSubscriptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.highlight_edit_list, container, false);
        ButterKnife.bind(this, view);

        TextDrawable d = new TextDrawable(this.getContext(), R.string.fa_plus);
        // The plus glyph is drawn at 50 dp.
        d.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
        this.floatingActionButton.setImageDrawable(d);

        // The empty view stays visible until the first list arrives.
        this.emptyView.setVisibility(View.VISIBLE);

        this.adapter = new HighlightCategoryListAdapter(this.getActivity(), this);
        this.highlightCategoryList.setAdapter(this.adapter);

        // Arguments must be set before the view is created, or this lookup has no bundle to read.
        this.isForSubscriptions = this.getArguments().getInt(ARG_POSITION) == 1;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity rather than this fragment, so both tabs observe the same view
        // model.
        this.highlightCategoriesViewModel = ViewModelProviders.of(this.getActivity(), this.viewModelFactory).get(HighlightCategoriesViewModel.class);

        // With this fragment as lifecycle owner, updates pause while it is not started, and the
        // observer is removed when the fragment is destroyed.
        if (this.isForSubscriptions)
            this.highlightCategoriesViewModel.getSubscribedHighlightCategories().observe(this, this::processHighlightCategoryList);
        else
            this.highlightCategoriesViewModel.getUserHighlightCategories().observe(this, this::processHighlightCategoryList);
    }

    private void processHighlightCategoryList(List<HighlightCategory> highlightCategoryList)
    {
        this.adapter.setItems(highlightCategoryList);
        // An empty list shows the empty view; any other list hides it.
        this.emptyView.setVisibility((highlightCategoryList.size() > 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * The cast requires the host to be HighlightCategoriesActivity, and the same edit dialog opens
     * from either page.
     */
    @Override
    public void onClick(HighlightCategory item)
    {
        ((HighlightCategoriesActivity) this.getActivity()).showAddHighlightCat(item);
    }
}
