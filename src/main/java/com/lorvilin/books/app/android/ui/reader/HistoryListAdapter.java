/*
 * Lists reading-history entries in a RecyclerView. setHistoryList supplies data: the first call
 * inserts everything, and later calls diff the old list against the new one by id and content,
 * dispatching only the changes. Each bound row stores its contentCFI as the view tag, and the
 * click listener made at creation passes that tag to the HistoryClickCallback. Until the first
 * setHistoryList the adapter reports zero items.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.db.entity.History;
import com.lorvilin.books.app.android.util.Objects;

import java.text.DateFormat;
import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.HistoryViewHolder> {

	private final HistoryClickCallback historyClickCallback;
	private final Context context;
	private List<History> historyList;

	public HistoryListAdapter(Context context, HistoryClickCallback historyClickCallback) {
		this.context = context;
		this.historyClickCallback = historyClickCallback;
		// Stable ids from getItemId let the RecyclerView track rows across updates. This relies on
		// each History id being distinct within a list.
		this.setHasStableIds(true);
	}


	@NonNull
	@Override
	public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext())
							   .inflate(R.layout.history_list_item, parent, false);
		// The tag read here is the contentCFI set in onBindViewHolder, so the callback receives
		// the location of the row as it is bound at click time.
		view.setOnClickListener(v -> historyClickCallback.onClick(view.getTag().toString()));
		return new HistoryViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
		History history = historyList.get(position);
		String pageNumber = history.pageNumber != null ? history.pageNumber : "";
		String dateTime = "";
		String sectionTitle = history.sectionTitle != null ? history.sectionTitle : "";

		if(history.dateTime != null)
			dateTime = history.dateTime;

		// The localized template's {Var:PageNumber} placeholder takes the page number, or an empty
		// string when the entry has none.
		String dateTimeAndPageNumber = context.getString(R.string.Book_PageNumber)
												.replace("{Var:PageNumber}", pageNumber);

		if(!dateTime.isEmpty()) {
			// dateTime holds epoch milliseconds as decimal text. It is formatted as a medium date
			// plus a short time in the device locale and appended as " - date, time". A
			// non-numeric value makes Long.parseLong throw NumberFormatException.
			Long createDateTimeUnixMs = Long.parseLong(dateTime);
			String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(createDateTimeUnixMs);
			String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(createDateTimeUnixMs);
			dateTimeAndPageNumber += " - " + date + ", " + time;
		}

		holder.itemView.setTag(history.contentCFI);
		holder.lblDateTimePageNum.setText(dateTimeAndPageNumber.trim());
		holder.section.setText(sectionTitle.trim());
	}

	@Override
	public int getItemCount() {
		return historyList == null ? 0 : historyList.size();
	}

	@Override
	public long getItemId(int i) {
		// Returns 0 for a null list or an index past the end. For example, with size 3 and i = 3,
		// the check 3 >= 4 fails.
		return historyList != null && historyList.size() >= i + 1 ?
				   historyList.get(i).id : 0;
	}

	public void setHistoryList(final List<History> newList) {
		// On the first call there is nothing to diff against, so the whole new list is announced
		// as inserted from position 0.
		if (this.historyList == null) {
			this.historyList = newList;
			notifyItemRangeInserted(0, newList.size());
		} else {
			// calculateDiff runs synchronously while historyList still refers to the old list. The
			// field is replaced only afterwards, and dispatchUpdatesTo then issues the
			// fine-grained notifications. Swapping the assignment before the diff would make the
			// callback compare the new list with itself.
			DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
				@Override
				public int getOldListSize() {
					return HistoryListAdapter.this.historyList.size();
				}

				@Override
				public int getNewListSize() {
					return newList.size();
				}

				@Override
				public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
					// A matching id marks the same entry, even if it moved or changed.
					return HistoryListAdapter.this.historyList.get(oldItemPosition).id == newList.get(newItemPosition).id;
				}

				@Override
				public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
					final History old = HistoryListAdapter.this.historyList.get(oldItemPosition),
							  _new = newList.get(newItemPosition);
					// Only the three displayed fields decide whether a matching row is rebound.
					// Objects.equals treats two nulls as equal.
					return Objects.equals(old.pageNumber, _new.pageNumber) &&
									   Objects.equals(old.dateTime, _new.dateTime) &&
									   Objects.equals(old.sectionTitle, _new.sectionTitle);
				}
			});
			this.historyList = newList;
			result.dispatchUpdatesTo(this);
		}
	}


	static class HistoryViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.lblDateTimePageNum)
		TextView lblDateTimePageNum;
		@BindView(R.id.lblSection)
		TextView section;

		HistoryViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * Receives the content location string (contentCFI) of the tapped history row.
	 */
	public interface HistoryClickCallback {
		void onClick(String contentCFI);
	}
}
