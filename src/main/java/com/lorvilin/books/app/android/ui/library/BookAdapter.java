/*
 * Shows licensed books as RecyclerView rows. setBookList supplies the data. The first list is
 * inserted whole, and later lists are diffed with DiffUtil so that only changed rows are rebound.
 * onBindViewHolder loads the cover through Picasso, tints it by download and licence state, shows
 * download progress and asks BookExpiryMessaging whether a warning is needed. Row and menu clicks
 * go to the constructing context, which must implement BookAdapterCallback, and they pass the
 * book's bookFileVersionId.
 */
package com.lorvilin.books.app.android.ui.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Enumerations;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {
    /**
     * A URL template in which "{0}" is replaced by the book's bookId in onBindViewHolder. For
     * example, "covers/{0}" with bookId 42 becomes "covers/42".
     */
    private final String imageUrl;
    protected Context mContext;
    private BookAdapterCallback mCallback;
    private int mLayoutID;
    private List<LicensedBook> bookList;

    BookAdapter(Context context, int mLayoutID, String imageBaseUrl) {
        // The cast fails with ClassCastException at construction when the context does not
        // implement BookAdapterCallback.
        mCallback = (BookAdapterCallback) context;
        imageUrl = imageBaseUrl;
        this.mLayoutID = mLayoutID;
        mContext = context;
        // Stable ids make RecyclerView key rows by getItemId, so each book must keep the same id
        // across list updates.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return bookList == null ? 0 : bookList.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when there is no list or the position is past the end. For example, with size
        // 3 and position 3, the test 3 >= 4 is false, so the result is 0.
        return (bookList != null && bookList.size() >= position + 1) ? bookList.get(position).id : 0;
    }

    /**
     * Only holders created after this call in onCreateViewHolder use the new layout. Rows that
     * already exist keep the one they were inflated with.
     */
    void setLayoutID(int layoutID) {
        mLayoutID = layoutID;
    }

    public BookAdapterCallback getCallback() {
        return mCallback;
    }

    void setBookList(final List<LicensedBook> newBooks) {
        // On the first call the whole list is announced as inserted. newBooks must not be null
        // here, because size() is called on it.
        if (bookList == null) {
            bookList = newBooks;
            notifyItemRangeInserted(0, newBooks.size());
        } else {
            // The diff is calculated while bookList still holds the old list, because the callback
            // reads the old items through that field. Assigning the new list first would compare
            // the new list with itself.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return bookList.size();
                }

                @Override
                public int getNewListSize() {
                    return newBooks.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Identity is the same id that getItemId reports, so moves and changes line up
                    // with the stable ids.
                    return bookList.get(oldItemPosition).id == newBooks.get(newItemPosition).id;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    LicensedBook newBook = newBooks.get(newItemPosition);
                    LicensedBook old = bookList.get(oldItemPosition);
                    // Only these fields decide whether a row is rebound. A change only in another
                    // field, such as bookId or bookFileVersionId, does not trigger
                    // onBindViewHolder for that row.
                    return newBook.id == old.id
                            && Objects.equals(newBook.title, old.title)
                            && Objects.equals(newBook.titlePrefix, old.titlePrefix)
                            && Objects.equals(newBook.contributors, old.contributors)
                            && newBook.localBookStatus == old.localBookStatus
                            && newBook.bookUpdateProgress == old.bookUpdateProgress
                            && newBook.isTrial == old.isTrial
                            && Objects.equals(newBook.trialPreExpiryMessage, old.trialPreExpiryMessage)
                            && Objects.equals(newBook.trialPostExpiryMessage, old.trialPostExpiryMessage)
                            && Objects.equals(newBook.optPeriodEndDateTime, old.optPeriodEndDateTime)
                            && Objects.equals(newBook.licenseExpiryDateTime, old.licenseExpiryDateTime)
                            && newBook.licenseStatus == old.licenseStatus;
                }
            });
            bookList = newBooks;
            // The updates are dispatched after the assignment so that the rebinds they cause read
            // from the new list.
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row view is inflated with whatever layout mLayoutID holds at the moment the holder
        // is created.
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutID, parent, false);
        // For the item click events
        view.setOnClickListener(new BookClickListener());
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        LicensedBook book = bookList.get(position);
        // The item view's tag remembers the last cover URL loaded into this holder. It is null on
        // a fresh holder, so the first bind always loads.
        String currentDisplayedImageUrl = (String) holder.itemView.getTag();
        String newUrl = imageUrl.replace("{0}", Integer.toString(book.bookId));
        // Only load the image from the url if the image is not the same as previously
        if (!Objects.equals(currentDisplayedImageUrl, newUrl)) {
            holder.placeholderBookImage.setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load(newUrl)
                    .resize((int) mContext.getResources().getDimension(R.dimen.book_cover_width), (int) mContext.getResources().getDimension(R.dimen.book_cover_height))
                    .onlyScaleDown()
                    .into(holder.imgBookCover);
            holder.itemView.setTag(newUrl);
            holder.lblTitle.setText(CommonUtilities.getWholeTitle(book.titlePrefix, book.title));
            holder.lblSubTitle.setText(book.contributors);
        }
        // Set the visibility of download, license expired etc.
        boolean isViewProgressBar = false;
        // The options view shows this string resource as its text. It switches to fa_close while a
        // download is running or pending.
        int menuIconCharId = R.string.fa_ellipsis_v;
        // Downloaded books get a transparent LIGHTEN tint, so the cover shows plainly. Pending and
        // in-progress books show the progress area and a dark overlay. All other states fall to
        // the licence check below.
        switch (book.localBookStatus) {
            case Downloaded:
                holder.imgDownloadStatus.setVisibility(View.GONE);
                ImageViewCompat.setImageTintList(holder.imgBookCover, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.transparent)));
                ImageViewCompat.setImageTintMode(holder.imgBookCover, PorterDuff.Mode.LIGHTEN);
                holder.placeholderBookImage.setBackgroundColor(ContextCompat.getColor(mContext, R.color.texidium_light_grey));
                break;
            case DownloadInProgress:
            case Pending:
                isViewProgressBar = true;
                menuIconCharId = R.string.fa_close;
                holder.imgDownloadStatus.setVisibility(View.VISIBLE);
                holder.placeholderBookImage.setBackgroundColor(ContextCompat.getColor(mContext, R.color.book_overlay));
                ImageViewCompat.setImageTintList(holder.imgBookCover, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.book_overlay)));
                ImageViewCompat.setImageTintMode(holder.imgBookCover, PorterDuff.Mode.DARKEN);
                break;
            default:
                // An expired or non-Redeemed licence gets the lighter expired overlay and hides
                // the download icon. Otherwise the dark overlay shows with the download icon.
                if (book.isLicenseExpired() || book.licenseStatus != Enumerations.LicenseStatusType.Redeemed) {
                    holder.imgDownloadStatus.setVisibility(View.GONE);
                    holder.placeholderBookImage.setBackgroundColor(ContextCompat.getColor(mContext, R.color.book_overlay_expired));
                    ImageViewCompat.setImageTintList(holder.imgBookCover, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.book_overlay_expired)));
                    ImageViewCompat.setImageTintMode(holder.imgBookCover, PorterDuff.Mode.LIGHTEN);

                } else {
                    holder.imgDownloadStatus.setVisibility(View.VISIBLE);
                    holder.placeholderBookImage.setBackgroundColor(ContextCompat.getColor(mContext, R.color.book_overlay));
                    ImageViewCompat.setImageTintList(holder.imgBookCover, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.book_overlay)));
                    ImageViewCompat.setImageTintMode(holder.imgBookCover, PorterDuff.Mode.DARKEN);
                }
        }
        // Every branch sets visibility and tint explicitly, because recycled holders keep whatever
        // the previous book left.
        holder.progressLayout.setVisibility(isViewProgressBar ? View.VISIBLE : View.GONE);
        // Set the progress text
        if (book.localBookStatus == Enumerations.LocalBookStatusType.Pending) {
            holder.lblProgress.setText(R.string.Library_DownloadPending);
        } else {
            holder.lblProgress.setText("");
        }

        if (isViewProgressBar) {
            // Set the progress bar progress
            try {
                // Any exception from setting the progress is printed, and binding continues with
                // the rest of the row.
                holder.progressBar.setProgress(book.bookUpdateProgress);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // The bar is reset to 0 for books that are not downloading, so a reused holder does
            // not carry over progress.
            holder.progressBar.setProgress(0);
        }
        holder.btnMenu.setClickable(true);
        // Each bind replaces the listener with one that captures this book's version id, so a
        // recycled row never reports the previous book.
        holder.btnMenu.setOnClickListener(new BookOptionClickListener(book.bookFileVersionId));
        // Set the tag so we can use it to decide whether the options can be opened
        holder.btnMenu.setTag(book.localBookStatus);

        // Set information for the options menu
        holder.imgBookOptions.setTag(book.bookFileVersionId);
        holder.imgBookOptions.setText(menuIconCharId);

        // Show the revoked or expiring message if needed
        BookExpiryMessaging expiryMessaging = new BookExpiryMessaging(mContext, book);
        if (expiryMessaging.isMessagingVisible) {
            // Show the supported views
            if (holder.expiryText != null) {
                holder.expiryView.setVisibility(View.VISIBLE);
                holder.expiryView.setOnClickListener(expiryMessaging.getWarningMessageClickListener(mContext));
                holder.expiryText.setText(expiryMessaging.warningMessage);
                holder.expiryText.setTextColor(mContext.getResources().getColor(expiryMessaging.warningMessageColour));
                holder.expiryIcon.setTextColor(mContext.getResources().getColor(expiryMessaging.warningMessageColour));
            } else {
                holder.imgStatusBadge.setVisibility(View.VISIBLE);
                holder.imgStatusBadge.setOnClickListener(expiryMessaging.getWarningMessageClickListener(mContext));
            }
        } else if (holder.expiryText != null) {
            holder.expiryView.setVisibility(View.GONE);
        } else {
            holder.imgStatusBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Both methods receive the book's bookFileVersionId, not its id or bookId, despite the
     * parameter name.
     */
    public interface BookAdapterCallback {
        void onBookClicked(BookAdapter adapter, int bookID, View v);

        void onBookOptionsClicked(BookAdapter adapter, int bookID, View v);
    }

    /**
     * ButterKnife.bind fills the required fields. The three expiry views are looked up with
     * findViewById and stay null when the layout lacks them, which onBindViewHolder uses to pick
     * between the expiry view and the badge.
     */
    static class BookViewHolder extends RecyclerView.ViewHolder {
        TextView lblTitle;
        TextView lblSubTitle;
        View placeholderBookImage;
        ImageView imgBookCover;
        View btnMenu;
        View progressLayout;
        TextView lblProgress;
        ProgressBar progressBar;
        View imgDownloadStatus;
        TextView imgBookOptions;
        TextView imgStatusBadge;
        View expiryView;
        TextView expiryText;
        TextView expiryIcon;

        BookViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            expiryView = itemView.findViewById(R.id.expiryView);
            expiryText = itemView.findViewById(R.id.expiryText);
            expiryIcon = itemView.findViewById(R.id.expiryIcon);
        }
    }

    /**
     * Attached to each row's item view in onCreateViewHolder, so v is the row itself.
     */
    private class BookClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Get the book id stored in the book options view
            int bookVersionID = (int) v.findViewById(R.id.imgBookOptions).getTag();
            mCallback.onBookClicked(BookAdapter.this, bookVersionID, v);
        }
    }

    /**
     * Holds the version id captured at bind time and forwards menu clicks with it.
     */
    private class BookOptionClickListener implements View.OnClickListener {
        private int mBookVersionID;

        public BookOptionClickListener(int bookVersionID) {
            mBookVersionID = bookVersionID;
        }

        @Override
        public void onClick(View v) {
            mCallback.onBookOptionsClicked(BookAdapter.this, mBookVersionID, v);
        }
    }
}
