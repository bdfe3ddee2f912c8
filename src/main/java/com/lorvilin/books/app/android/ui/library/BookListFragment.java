/*
 * Shows the user's library as a list or grid of books fed by the activity-scoped LibraryViewModel,
 * and deletes local copies whose license has expired or been revoked. The "showAsGrid" preference
 * picks the item layout and layout manager, and whether swipe-to-delete is attached. Injection
 * runs in onAttach only when a user data component exists; otherwise sharedPreferences stays null
 * and each later lifecycle step stops early. The first visible position is saved under
 * "scrollIndex" in onPause and restored in onResume.
 */
package com.lorvilin.books.app.android.ui.library;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.ui.custom.CustomRecyclerView;
import com.lorvilin.books.app.android.util.Constants;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.FontManager;

import java.util.List;

import javax.inject.Inject;

public class BookListFragment extends Fragment {

    @Inject
    SharedPreferences sharedPreferences;
    @Inject
    LibraryViewModelFactory viewModelFactory;
    /**
     * Obtained in onActivityCreated from the activity's provider, so fragments of the same
     * activity share one instance.
     */
    LibraryViewModel viewModel;
    BookAdapter bookAdapter;
    /**
     * Reused by onChildDraw on every swipe frame for both the red background and the white icon.
     */
    private Paint paint = new Paint();
    @BindView(R.id.bookRecyclerView)
    CustomRecyclerView recyclerView;
    @BindView(R.id.lblNoBooksMsg)
    TextView noBooksMsgView;
    static final String TAG = LibraryActivity.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_library, container, false);
        ButterKnife.bind(this, rootView);

        if (isNotInjected()) {
            return rootView;
        }
        // The same "{0}" cover URL template BookInfoActivity uses, passed to the adapter.
        String bookImageUrl = sharedPreferences.getString("LargeBookImageUrl", "");

        bookAdapter = new BookAdapter(rootView.getContext(), R.layout.book_list_item, bookImageUrl);
        // Grid is the default when the preference has never been set.
        boolean showAsGrid = sharedPreferences.getBoolean("showAsGrid", true);
        bookAdapter.setLayoutID(showAsGrid ? R.layout.book_grid_item : R.layout.book_list_item);
        recyclerView.setAdapter(bookAdapter);
        // A zero change duration makes notifyItemChanged redraw a row without a cross-fade, e.g.
        // after a swipe is undone.
        recyclerView.getItemAnimator().setChangeDuration(0);
        registerForContextMenu(recyclerView);

        /* set layout manager based on adapter view: list or grid */
        if (showAsGrid) {
            // The column count comes from the custom RecyclerView rather than from a fixed number.
            recyclerView.setGridLayoutManager(new GridLayoutManager(rootView.getContext(), recyclerView.numGridColumns()));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        }

        noBooksMsgView.setText(R.string.Library_AllBooksFilteredMessage);
        // The empty view shows the all-filtered message whenever the adapter has no items.
        recyclerView.setEmptyView(noBooksMsgView);

        // Overriding getMovementFlags means the directions passed to this constructor are not
        // consulted for movement.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.DOWN, 0) {
            @Override
            public int getMovementFlags( RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder )
            {
                // no move support
                Enumerations.LocalBookStatusType LocalBookStatus = (Enumerations.LocalBookStatusType) viewHolder.itemView.findViewById( R.id.bookMenu ).getTag();

                // The row's local status is read from the tag on its bookMenu view; only
                // downloaded rows can be swiped, and only to the left.
                if( LocalBookStatus  == Enumerations.LocalBookStatusType.Downloaded)
                {
                    return makeMovementFlags(0, ItemTouchHelper.LEFT );
                }
                else
                {
                    return makeMovementFlags(0, 0 );
                }
            }
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The book version ID is read from the tag on the row's imgBookOptions view.
                int BookVersionID = (int) viewHolder.itemView.findViewById(R.id.imgBookOptions).getTag();
                if (direction == ItemTouchHelper.LEFT) {
                    ((LibraryActivity) getActivity()).promptDelete(BookVersionID);
                    // Rebinding the row draws it back in place, so it does not stay swiped away
                    // while the delete prompt is open.
                    bookAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
                } else {
                    Intent i = new Intent(getActivity(), BookInfoActivity.class);
                    i.putExtra("BookObject", BookVersionID);
                    getActivity().startActivityForResult(i, Constants.REQ_CODE_BOOK_INFO);
                }
            }
            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // draw a red background with a trash icon behind the swiped item
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;

                    // The icon is centred half a row height in from the right edge, e.g. a 200 px
                    // row with right 1080 puts it at x 980.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 2;

                    paint.setColor( Color.parseColor("#d32f2f"));
                    // dX is negative on a left swipe, so the rectangle grows from the right edge:
                    // dX -300 with right 1080 spans 780 to 1080.
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    canvas.drawRect(background, paint);

                    // 25 dp converted to pixels and rounded, e.g. density 2.0 gives 50.5 and then
                    // 50.
                    int fontSize = (int) (25 * getResources().getDisplayMetrics().density + 0.5f);
                    Typeface typeface = FontManager.getTypeface(getContext(), "fonts/texifont.ttf");

                    paint.setTypeface(typeface);
                    paint.setTextSize(fontSize);
                    paint.setColor(Color.WHITE);

                    paint.setTextAlign( Paint.Align.CENTER );
                    float xPos = (itemView.getRight() - width );
                    // A third of the text size below the row's vertical centre roughly centres the
                    // glyph: top 100, bottom 300, size 50 gives y 216.67.
                    float yPos = ((itemView.getTop() + itemView.getBottom()) / 2.0f ) + ((paint.getTextSize() / 3));
                    String text = getContext().getResources().getString( R.string.fa_trash );
                    canvas.drawText( text, xPos, yPos, paint );

                }

                // The default drawing is still needed to translate the item view by dX over the
                // painted background.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);

        // Grid rows never get the swipe handler, so delete by swipe is only available in list
        // view.
        if( !showAsGrid ) // swipe is only attached in list view
        {
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isNotInjected()) {
            return;
        }
        viewModel = ViewModelProviders.of(this.getActivity(), viewModelFactory).get(LibraryViewModel.class);
        // The filtered list drives what the adapter shows.
        viewModel.getBooks().observe(this, bookList -> bookAdapter.setBookList(bookList));
        // Expired or revoked downloads are cleaned up on every emission of all the books, since
        // the filtered list shows them only under the Expired filter.
        viewModel.getAllBooks().observe(this, this::removeInaccessibleBooks);

    }

    /**
     * A null SharedPreferences field marks that onAttach skipped injection.
     */
    private boolean isNotInjected() {
        return sharedPreferences == null;
    }

    @Override
    public void onAttach(Context context) {
        // Injection happens before super.onAttach, so the fields are set before any later
        // lifecycle callback reads them.
        if ( ReaderApp.getInstance().getUserDataComponent() != null )
        {
            ReaderApp.getInstance().getUserDataComponent().inject(this);
        }
        super.onAttach(context);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (isNotInjected()) {
            return;
        }
        int index;

        // The first visible position is read from whichever layout manager onCreateView installed.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            index = llm.findFirstVisibleItemPosition();
        } else {
            GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
            index = glm.findFirstVisibleItemPosition();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("scrollIndex", index);

        // Apply the edits!
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNotInjected()) {
            return;
        }
        int index = sharedPreferences.getInt("scrollIndex", 0);

        // The saved position is used only while the adapter has more items than it, e.g. index 12
        // is skipped when only 10 books are loaded.
        if( recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > index )
        {
            recyclerView.scrollToPosition(index);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs over the full, unfiltered list; an empty list deletes nothing, and books not marked
     * Downloaded are left alone.
     */
    private void removeInaccessibleBooks(List<LicensedBook> bookList) {
        // clean up expired / revoked books - check per book
        for ( LicensedBook book : bookList )
        {
            if ( book.localBookStatus == Enumerations.LocalBookStatusType.Downloaded && ( book.isLicenseExpired() || book.licenseStatus == Enumerations.LicenseStatusType.Revoked ) )
            {
                // The removal is keyed by the file version ID, not the book version ID used
                // elsewhere in this fragment.
                viewModel.removeDownloadedBook(book.bookFileVersionId);
            }
        }
    }
}
