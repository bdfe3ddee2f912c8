/*
 * Shows the reader's history tab. onAttach injects viewModelFactory from the current book
 * component when one exists, and onCreateView binds views and attaches an empty
 * HistoryListAdapter. onActivityCreated then fetches the activity-scoped ReaderViewModel and
 * observes its history, feeding each update to the adapter and toggling the empty message. Tapping
 * a row asks the view model to navigate to that entry's location.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;

import javax.inject.Inject;

public class HistoryListFragment extends Fragment implements HistoryListAdapter.HistoryClickCallback {

    @BindView(R.id.list_history)
    RecyclerView historyList;
    @BindView(R.id.emptyHistory)
    TextView emptyHistory;
    HistoryListAdapter adapter;
    ReaderViewModel readerViewModel;

    @Inject
    ReaderViewModelFactory viewModelFactory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_history, container, false);
        ButterKnife.bind(this, view);

	    // The empty notice stays visible until the first history update reports entries.
	    emptyHistory.setVisibility(View.VISIBLE);

        HistoryListAdapter adapter = new HistoryListAdapter(getActivity(), this);
        this.adapter = adapter;
        // set item adapter
        historyList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
	    // Injection happens only when both the user data component and its book component exist.
	    // Otherwise viewModelFactory stays null and onActivityCreated skips all setup.
	    if (ReaderApp.getInstance().getUserDataComponent() != null &&
		        ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent() != null)
	        ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent().inject(this);

        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection may have been skipped in onAttach.
        if (viewModelFactory == null)
            return;

        // Scoping to the activity makes this fragment share one ReaderViewModel with anything else
        // using the same activity and factory.
        readerViewModel = ViewModelProviders.of(getActivity(),viewModelFactory).get(ReaderViewModel.class);

        // Dropping observers already registered for this fragment avoids duplicate deliveries if
        // onActivityCreated runs again on the same instance.
        readerViewModel.getHistory().removeObservers(this);
        readerViewModel.getHistory().observe(this, history -> {
            adapter.setHistoryList(history);
	        emptyHistory.setVisibility(history.size() > 0 ? View.GONE : View.VISIBLE);
        });
    }

    @Override
    public void onClick(String contentCFI) {
        readerViewModel.navigateToLocation(contentCFI);
    }
}
