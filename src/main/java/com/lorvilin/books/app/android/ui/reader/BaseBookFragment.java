/*
 * Base fragment for a book reader screen: it follows a view model shared with the activity and
 * leaves drawing, navigation and search display to subclasses through abstract methods. Highlight
 * lists from the view model are compared with an in-memory map keyed by annotation id, and only
 * the differences are passed to the subclass on the UI thread. Text selections and tapped
 * annotations open an Android action mode whose menu depends on the annotation type, with a colour
 * picker for highlight categories and a copy path that enforces per-copy and daily character
 * limits per book file version. Dependencies are injected in onAttach, the view model is obtained
 * in onActivityCreated, and the observers start only after that.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.book.model.ReadingLocation;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.ui.DialogHelper;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Constants;
import com.lorvilin.books.app.android.util.CopyHelpers;
import com.lorvilin.books.app.android.util.FontManager;
import com.lorvilin.books.app.android.util.Objects;
import com.lorvilin.books.app.android.util.TextDrawable;
import com.lorvilin.books.app.android.util.TimeUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base controller for the reader's book view: handles highlights, action modes
 * and copying of text.
 */
public abstract class BaseBookFragment extends Fragment {
    static final int PAGE_SLIDER_MIN_WIDTH_DP = 240;
    private static final String TAG = BaseBookFragment.class.getSimpleName();
    /**
     * Set in initActionMode when a menu is built and set back to null in onDestroyActionMode;
     * hideAnnotationMenu uses it to close the mode.
     */
    public ActionMode mActionMode;
    /**
     * Replaced in showAnnotationMenu for each tapped annotation; selectColor reads its type to
     * choose between recategorizing a highlight and creating one.
     */
    public CustomActionModeCallback mActionModeCallback;
    @Inject
    ReaderViewModelFactory viewModelFactory;
    /**
     * Read by onPrepareActionMode to decide whether the dictionary item is shown, and by the
     * dictionary action; cleared when the action mode is destroyed.
     */
    protected String currentSelectionText;
    /**
     * True from onCreateActionMode until onDestroyActionMode; while it is true, showAnnotationMenu
     * does not start a second action mode.
     */
    protected boolean mActionModeActive;
    /**
     * Found in initActionMode only for menus other than the subscription one; updateColor does
     * nothing while it is null.
     */
    MenuItem mColorAction;
    @Inject
    SharedPreferences sharedPreferences;
    /**
     * Parsed by setIngestionTasks; null when the book has no tasks or the JSON cannot be parsed.
     */
    JSONArray mIngestionTasks;
    ReaderViewModel readerViewModel;
    /**
     * Last location this fragment navigated to or reported; reset to null while the reader is
     * still initializing.
     */
    ReadingLocation lastObservedReadingLocation;
    // 'current' collections here are for in-memory state, not for actual backing data storage
    Map<String, HighlightView> currentHighlights;
    /**
     * When true, destroying a CREATE action mode saves the selection as a highlight; copy and
     * dictionary actions set it to false, and onDestroyActionMode sets it back to true for the
     * next mode.
     */
    boolean mShouldHighlightOnDestroyActionMode = true;
    /**
     * Set in onDestroyActionMode to true when the mode closed without any menu item being clicked.
     */
    boolean ignoreNextSingleTapAction = false;
    LicensedBookRepository licensedBookRepository;
    private Integer dailyRemainingLimit = 0;
    ClipboardManager mClipboard;
    /**
     * Daily total written to the repository by the Copy button in copyLimitDialog.
     */
    private Integer totalCopiedCharacters = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds views against the container passed in and returns that container as the fragment's
        // view.
        ButterKnife.bind(this, container);
        mClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        return container;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs only when both the user data component and the book component exist;
        // otherwise viewModelFactory, sharedPreferences and licensedBookRepository stay null. It
        // runs before super.onAttach.
        if (ReaderApp.getInstance().getUserDataComponent() != null) {
            if (ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent() != null) {
                ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent().inject(this);
                licensedBookRepository = ReaderApp.getInstance().getUserDataComponent().licensedBookRepository();
            }
        }
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping the view model to the activity lets this fragment share the same reader state
        // with the activity and any other fragment of it.
        readerViewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(ReaderViewModel.class);
        // Ingestion tasks are parsed once here, before the observers are registered.
        setIngestionTasks(readerViewModel.getBook().ingestionTasks);
        observeReaderData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs today's copied-character count for the open book file version; needs
        // licensedBookRepository and readerViewModel to be set by earlier lifecycle steps.
        Log.d("UsedCpChars", String.valueOf(licensedBookRepository.getDailyCopiedCharacters(readerViewModel.getBook().bookFileVersionId)));
    }

    private void observeReaderData() {
        // The three observers are tied to this fragment's lifecycle, so they stop delivering once
        // it is destroyed.
        readerViewModel.getReaderData().observe(this, this::processReaderData);
        readerViewModel.getCurrentBookmarks().observe(this, this::processBookmarks);
        readerViewModel.getCurrentHighlights().observe(this, this::processHighlights);
    }

    private void processReaderData(ReaderViewModel.ReaderModel model) {
        // Search results are passed on with every emission; navigation happens only after
        // initialization completes.
        displaySearchResults(model.searchResult);

        if (model.readerInitializationComplete) {
            checkForUpdatedReadingLocation(model);
        } else {
            // Forgetting the last location means the first complete model after initialization
            // always gets compared against null.
            lastObservedReadingLocation = null;
        }
    }

    private void processBookmarks(List<BookmarkView> bookmarkViews) {
    }

    /**
     * Builds addNew and removeExisting, applies them to currentHighlights, then hands them to the
     * subclass. Example: map {A, B}, loaded [A unchanged, B' changed, C new, D hidden] gives
     * addNew [B', C], removeExisting [B'] and loaded ids {A, B, C}. No map entry is missing from
     * the loaded ids, so nothing else is removed. The map ends as {A, B', C}.
     */
    private void processHighlights(List<HighlightView> highlightViews) {
        if (currentHighlights == null) {
            currentHighlights = new HashMap<>();
        }

        ArrayList<HighlightView> addNew = new ArrayList<>();
        ArrayList<HighlightView> removeExisting = new ArrayList<>();
        HashSet<String> loadedViewAnnotationUuids = new HashSet<>();

        // find highlights that need added or removed
        for (HighlightView loadedHighlightView : highlightViews) {
            // A hidden highlight counts as absent, so a copy of it in the map falls into the
            // removal loop below.
            if (!loadedHighlightView.isVisible)
                continue;

            loadedViewAnnotationUuids.add(loadedHighlightView.annotationId);

            // Highlights are matched by annotation id; equals then decides whether a matched one
            // has changed.
            HighlightView existingHighlightView = currentHighlights.get(
                    loadedHighlightView.annotationId);

            if (existingHighlightView == null) {
                // new highlight, add it
                addNew.add(loadedHighlightView);
            } else if (!loadedHighlightView.equals(existingHighlightView)) {
                // highlight has changed, remove the existing one and add the updated one
                removeExisting.add(loadedHighlightView);
                // A changed highlight is in both lists, so its old drawing is removed and the new
                // one drawn.
                addNew.add(loadedHighlightView);
            }
        }

        // handle removals
        for (HighlightView existingHighlight : currentHighlights.values()) {
            // keep the highlight if the latest load still includes it
            if (loadedViewAnnotationUuids.contains(existingHighlight.annotationId))
                continue;

            // remove
            removeExisting.add(existingHighlight);
        }

        // finish list operations
        for (HighlightView removeHighlight : removeExisting) {
            // Removals run before additions, so a changed highlight that is in both lists ends
            // with its new version in the map.
            currentHighlights.remove(removeHighlight.annotationId);
        }

        for (HighlightView addHighlight : addNew) {
            currentHighlights.put(addHighlight.annotationId, addHighlight);
        }

        ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
        if (activity == null) // do this outside of the runOnUiThread call
            return;           // so it happens immediately when not ready

        // On the UI thread, drawn highlights and their marginalia are removed before new ones are
        // added, so a changed highlight is not drawn twice.
        activity.runOnUiThread(() -> {
            removeHighlights(removeExisting);

            for (HighlightView hv : removeExisting) {
                activity.removeMarginale(hv.annotationId);
            }

            addHighlights(addNew);
        });
    }

    protected void clearHighlightState() {
        // An empty load makes every current highlight a removal, which empties the map and clears
        // what is drawn.
        processHighlights(new ArrayList<>());
    }

    private void checkForUpdatedReadingLocation(ReaderViewModel.ReaderModel model) {
        // Navigates when the location differs from the last one, or when it comes from a
        // navigation action even if it equals the last one.
        if (!model.readingLocation.equals(lastObservedReadingLocation) || model.readingLocation.isFromNavigationAction) {
            navigateToReadingLocation(model.readingLocation, lastObservedReadingLocation);
            lastObservedReadingLocation = model.readingLocation;
        }
    }

    protected void updateReadingLocation(ReadingLocation lastObservedReadingLocation,
                                         ReadingLocation readingLocation, boolean isFromNavigationAction) {
        // Recording the new location before passing it to the view model means the echoed model
        // fails the equality test in checkForUpdatedReadingLocation, so the fragment does not
        // navigate to a place it already shows unless the flag is set.
        this.lastObservedReadingLocation = readingLocation;
        // The parameter, not the field, is passed on as the previous location; the field already
        // holds the new one here.
        readerViewModel.updateReadingLocation(lastObservedReadingLocation,
                readingLocation, isFromNavigationAction);
    }


    //<editor-fold desc="Androids Action Mode managers">
    public void updateColor() {
        if (mColorAction != null) {
            GradientDrawable gradient = (GradientDrawable) ((LayerDrawable) mColorAction.getIcon()).findDrawableByLayerId(R.id.circleShape);
            HighlightCategory cat = readerViewModel.getCurrentHighlightCategory();
            // Translucent black is used when there is no current category or the category has no
            // colour.
            String color = "rgba(0,0,0,0.4)";
            if (cat != null)
                if (cat.colour != null)
                    color = cat.colour;
            // The rgba string is converted to a long by CommonUtilities and cast to an int colour
            // for the drawable.
            int colorInt = (int) CommonUtilities.rgbaToHexLong(color);
            gradient.setColor(colorInt);

            if (getActivity() != null) {
                ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
                activity.updateColor(colorInt);
            }
        }
    }

    /**
     * Handles the Android action mode callback.
     */
    public class CustomActionModeCallback implements ActionMode.Callback {
        ActionModeType mActionType;
        /**
         * Set by any item click, even on ids this callback does not handle; onDestroyActionMode
         * uses it to decide whether the next single tap is ignored.
         */
        boolean actionPerformed = false;
        CustomActionModeCallback(ActionModeType mActionType) {
            this.mActionType = mActionType;
        }

        public ActionModeType getActionModeType() {
            return mActionType;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            final ReaderFragmentActivity activity = (ReaderFragmentActivity)getActivity();
            if (activity !=null) {
                // make sure the control bar isn't going to reappear
                activity.cancelAutoHide();
            }
            // EDIT uses the edit-annotation menu and READ_ONLY the subscription view menu; any
            // other type gets the create menu, after the activity makes room for the action bar.
            switch (mActionType) {
                case EDIT:
                    initActionMode(R.menu.epub_edit_annotation, mode, menu);
                    break;
                case READ_ONLY:
                    initActionMode(R.menu.epub_view_sub_annotation, mode, menu);
                    break;
                default:
                    if (activity !=null) {
                        activity.makeRoomForActionBar(true);
                    }
                    initActionMode(R.menu.epub_create_annotation, mode, menu);
                    break;
            }

            mActionModeActive = true;

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem dictionaryItem = menu.findItem(R.id.action_dictionary);
            // Menus without a dictionary item need no further preparation.
            if (dictionaryItem == null)
                return true;

            dictionaryItem.setVisible(CommonUtilities.isValidSelectionForDictionaryLookup(currentSelectionText));
            // The mode tag holds the selection text seen at the previous prepare. If it equals the
            // current text (including both being null), the subclass refreshes the selection; the
            // current text is then stored for the next prepare.
            String tag = (String)mode.getTag();
            if (java.util.Objects.equals(tag, currentSelectionText)) {
                refreshTextSelection();
            }
            mode.setTag(currentSelectionText);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // hides highlighting if pressed
            boolean exitActionMode = false;

            actionPerformed = true;
            switch (item.getItemId()) {
                case R.id.action_color:
                    onColorClicked();
                    break;
                case R.id.action_copy:
                    // Turning off the save-on-destroy flag stops the copied selection from also
                    // being saved as a highlight when the mode finishes.
                    mShouldHighlightOnDestroyActionMode = false;
                    onCopy(mActionType);
                    exitActionMode = true;
                    break;
                case R.id.action_dictionary:
                    mShouldHighlightOnDestroyActionMode = false;
                    ReaderFragmentActivity activity =
                            (ReaderFragmentActivity)getActivity();
                    if (activity != null) {
                        if (currentSelectionText != null && !currentSelectionText.isEmpty()) {
                            activity.showDictionaryDialog(currentSelectionText);
                        }
                    }
                    clearFocus();
                    exitActionMode = true;
                    break;
                case R.id.action_edit:
                    // For an existing annotation the note editor opens with empty text; for a new
                    // selection the highlight is created with selection reset.
                    if (mActionType == ActionModeType.EDIT || mActionType == ActionModeType.READ_ONLY) {
                        activity =
                                (ReaderFragmentActivity)getActivity();
                        if (activity != null) {
                            activity.editNote("");
                        }
                    } else {
                        addHighlight(true);
                    }
                    exitActionMode = true;
                    break;
                case R.id.action_delete:
                    removeCurrentAnnotation();
                    exitActionMode = true;
                    break;

                default:
                    // Unhandled ids return false without finishing the mode.
                    return false;
            }
            if (exitActionMode)
                mode.finish();

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            Log.v(TAG, "onDestroyActionMode()");


            // wrap up the create annotation - and piggy back it with killing the highlight
            if (mActionType == ActionModeType.CREATE &&
                    mShouldHighlightOnDestroyActionMode) {
                // Closing a create menu without copy or dictionary saves the selection as a
                // highlight, without resetting the selection.
                addHighlight(false);
            }

            if (!mShouldHighlightOnDestroyActionMode) {
                mShouldHighlightOnDestroyActionMode = true;
            }

            final ReaderFragmentActivity activity =
                    (ReaderFragmentActivity)getActivity();
            if (activity != null) {
                // Gives back the room made for the action bar when the mode was created.
                activity.makeRoomForActionBar(false);
            }

            mActionMode = null;
            mActionModeActive = false;
            currentSelectionText = null;
            // A mode dismissed without any item click sets the flag, so the next single tap is
            // ignored.
            ignoreNextSingleTapAction = !actionPerformed;

        }
    }

    /**
     * Nothing happens when the text is null or empty or the fragment has no activity. Otherwise
     * the copy dialog is shown or a restriction message is shown, depending on the book's rights
     * package.
     */
    protected void copyTextToClipboardWithAttribution(String mKeyWord) {
        final ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
        if (mKeyWord != null && !mKeyWord.isEmpty()) {
            if (activity != null) {
                final LicensedBook book = readerViewModel.getBook();
                // Despite the field's name, this holds the number of characters already copied
                // today for this book file version. A null result, or a count stored on an earlier
                // day, counts as nothing copied yet.
                dailyRemainingLimit = licensedBookRepository.getDailyCopiedCharacters(readerViewModel.getBook().bookFileVersionId);
                // The day of the last copy is stored in preferences under a key that ends with the
                // book file version id; a different day resets the count.
                if (dailyRemainingLimit == null || !TimeUtilities.getDayStringForCurrentDate().equals(
                        sharedPreferences.getString(Constants.COPIED_CHARACTERS_DAY + book.bookFileVersionId, null)))
                    dailyRemainingLimit = 0;

                // A per-copy or daily limit of zero blocks copying completely.
                if (book.rightsPackage.CopyCharacterLimit == 0 || book.rightsPackage.DailyCopyCharacterLimit == 0) {
                    DialogHelper.showMessage(getContext(), getContext().getString(R.string.Book_DailyCopyRestricted), getContext().getString(R.string.Book_CannotCopyMessage));
                } else {
                    // Example: daily limit 500 and 120 used today opens the dialog; with 500 used
                    // the limit-reached message is shown instead. A daily limit of -1 never passes
                    // this test because the count is not negative, so the next branch handles it.
                    if (dailyRemainingLimit < book.rightsPackage.DailyCopyCharacterLimit) {
                        StringBuilder result = CopyHelpers.getCopyWithAttribution(mKeyWord, book, CopyHelpers.getLocalizedAttributionStrings(activity), dailyRemainingLimit);
                        copyLimitDialog(result, book.rightsPackage.CopyCharacterLimit, dailyRemainingLimit, book);
                    } else if (book.rightsPackage.DailyCopyCharacterLimit == -1) {
                        StringBuilder result = CopyHelpers.getCopyWithAttribution(mKeyWord, book, CopyHelpers.getLocalizedAttributionStrings(activity), dailyRemainingLimit);
                        copyLimitDialog(result, book.rightsPackage.CopyCharacterLimit, dailyRemainingLimit, book);
                    } else {
                        DialogHelper.showMessage(getContext(), getString(R.string.Book_DailyCopyRestricted), getString(R.string.Book_DailyCopyLimitReached));
                    }
                }
            }
        }
    }


    //</editor-fold>

    //<editor-fold desc="Search">

    public void setIngestionTasks(String book_ingestionTasks) {
        // Clearing first means the previous book's tasks never survive empty or malformed input.
        mIngestionTasks = null;
        if (book_ingestionTasks != null && !book_ingestionTasks.isEmpty()) {
            try {
                mIngestionTasks = new JSONArray(book_ingestionTasks);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Annotation Handling">
    public void onColorClicked() {
        // build the color picker dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.Account_HighlightCategoriesHeading);
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.color_picker, (ViewGroup) getView(), false);
        RadioGroup radioGroup = (RadioGroup) promptsView.findViewById(R.id.radioGrp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialogBuilder.setView(promptsView);

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Converts dp to pixels with rounding; at density 2.0, padding is 18 × 2 + 0.5 = 36.5,
        // which becomes 36 px, and the margin is 3 × 2 + 0.5 = 6.5, which becomes 6 px.
        final float scale = getResources().getDisplayMetrics().density;
        final int padding = (int) (18 * scale + 0.5f);
        final int margin = (int) (3 * scale + 0.5f);
        params.setMargins(margin, margin, margin, margin);
        // Captured before the observer runs and compared with each category to check the matching
        // radio button.
        HighlightCategory currentHighlightCategory = readerViewModel.getCurrentHighlightCategory();
        readerViewModel.getHighlightCategories().observe(this, highlightCategories -> {
            // The observer removes itself on the first emission, so buttons are added only once
            // for this dialog.
            readerViewModel.getHighlightCategories().removeObservers(BaseBookFragment.this);
            for (final HighlightCategory highlightCategory :
                    highlightCategories) {
                // Subscription categories cannot be chosen as a highlight colour.
                if (highlightCategory.isSubscription)
                    continue;

                final RadioButton btn = new RadioButton(getActivity());
                btn.setLayoutParams(params);
                btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.highlight_circle, 0);
                btn.setText(highlightCategory.highlightCategoryName);
                btn.setPadding(padding, padding, padding, padding);
                FontManager.markAsIconContainer(btn, FontManager.getTypeface(getContext(), "fonts/proximanova-bold-webfont.ttf"));
                btn.setOnClickListener(view -> {
                    selectColor(highlightCategory);
                    btn.setChecked(true);
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                });

                // Index 2 of the compound drawables is the end drawable set just above from
                // highlight_circle; its circle layer gets the category colour.
                GradientDrawable gradient = ((GradientDrawable) ((LayerDrawable) btn.getCompoundDrawables()[2]).findDrawableByLayerId(R.id.circleShape));
                int colorInt = (int) CommonUtilities.rgbaToHexLong(highlightCategory.colour);
                gradient.setColor(colorInt);
                radioGroup.addView(btn);

                if (Objects.equals(highlightCategory.highlightCategoryGuid, currentHighlightCategory.highlightCategoryGuid)) {
                    btn.setChecked(true);
                }
            }

            alertDialog.setCancelable(true);
            alertDialog.setOnDismissListener(dialogInterface -> {
                final ReaderFragmentActivity activity =
                        (ReaderFragmentActivity)getActivity();
                if (activity != null) {
                    activity.exitNavigationMode();
                }
            });
            alertDialog.show();

            // The window stays unfocusable while the activity's system UI visibility flags are
            // copied onto it, then it is made focusable again so the dialog can take input.
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // keep the activity's system UI visibility on the dialog
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                    getActivity().getWindow().getDecorView().getSystemUiVisibility());

            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        });
    }

    /*
     * This is called by the button listener set within onColorClicked().
     */
    private void selectColor(HighlightCategory category) {
        readerViewModel.setCurrentHighlightCategory(category);
        updateColor();

        if (mActionModeCallback != null &&
                mActionModeCallback.getActionModeType() == ActionModeType.EDIT) {
            String currentAnnotationId = getCurrentAnnotationID();
            if (currentAnnotationId != null && !currentAnnotationId.isEmpty()) {
                readerViewModel.updateCategoryForHighlight(currentAnnotationId, category.highlightCategoryGuid);
                clearFocus();
            }
        } else if (mActionModeCallback != null){
            mShouldHighlightOnDestroyActionMode = true;
        }

        hideAnnotationMenu();

    }

    abstract void removeHighlights(List<HighlightView> loadedHighlightViews);

    abstract void addHighlights(List<HighlightView> toAdd);

    /**
     * Called with true from the edit action on a new selection and with false when a create mode
     * is destroyed.
     */
    abstract public String addHighlight(boolean withSelectionReset);

    public abstract void clearFocus();
    public abstract boolean onBackPressed();

    public abstract String getCurrentAnnotationID();
    public abstract void refreshTextSelection();

    // Implementation will have knowledge of exactly which web view is in use
    // right now (regular or marginale).
    public void showAnnotationMenu(View web, String annotationID) {
        //
        // Show the custom action mode.
        //
        try {

            // Do the rest of the setup required for the action mode.
            HighlightView hv = readerViewModel.getHighlightView(annotationID);
            // Unknown annotation ids are ignored and no menu opens.
            if(hv ==null){
                return;
            }

            // to keep color selection dialog (near show) up to date
            if (!hv.isSubscription) {
                // Subscription highlights leave the current category unchanged because their
                // categories are not offered in the colour picker.
                readerViewModel.setCurrentHighlightCategory(hv.highlightCategoryGuid);
            }

            final ReaderFragmentActivity activity =
                    (ReaderFragmentActivity)getActivity();
            if (activity != null) {
                activity.onAnnotationSelected(annotationID);
            }

            // A mode is started only when the fragment has a view and none is open; subscription
            // highlights get the read-only menu. The view is cast to ViewParent to start the mode
            // for the given web view.
            if (getView() != null && !mActionModeActive) {
                ActionModeType type = hv.isSubscription
                        ? ActionModeType.READ_ONLY : ActionModeType.EDIT;
                mActionModeCallback = new CustomActionModeCallback(type);
                ((ViewParent) getView()).startActionModeForChild(web, mActionModeCallback);
            }
        } catch (Exception e) {
            // Any exception during setup is printed and no menu is shown.
            e.printStackTrace();
        }
    }

    public boolean hideAnnotationMenu() {
        // Returns whether a mode was open; finishing it runs onDestroyActionMode, which clears
        // mActionMode.
        if (mActionMode != null) {
            mActionMode.finish();
            return true;
        }
        return false;
    }

    private void initActionMode(int menuResource, ActionMode mode, Menu menu) {
        mActionMode = mode;
        // Clearing before inflating stops items from being added twice when a menu is built again.
        menu.clear();

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(menuResource, menu);

        // Create Menu Items with icon(options) and text
        Drawable iconEditText = new TextDrawable(getContext(), R.string.fa_notes);
        Drawable iconCopy = new TextDrawable(getContext(), R.string.fa_files_o);
        Drawable iconTrashCan = new TextDrawable(getContext(), R.string.fa_trash);
        Drawable iconDictText = new TextDrawable(getContext(), R.string.fa_dictionary);

        ((TextDrawable) iconDictText).setTextColor(getResources().getColor(R.color.body_text_color));
        ((TextDrawable) iconEditText).setTextColor(getResources().getColor(R.color.body_text_color));
        ((TextDrawable) iconCopy).setTextColor(getResources().getColor(R.color.body_text_color));
        ((TextDrawable) iconTrashCan).setTextColor(getResources().getColor(R.color.body_text_color));


        MenuItem editAction = menu.findItem(R.id.action_edit);
        MenuItem copyAction = menu.findItem(R.id.action_copy);
        MenuItem deleteAction = menu.findItem(R.id.action_delete);
        MenuItem dictionaryAction = menu.findItem(R.id.action_dictionary);


        // Menus other than the subscription one get all icons and a colour circle for the current
        // category; that path needs both a current category and an action_color item in the menu.
        if (menuResource != R.menu.epub_view_sub_annotation) {
            HighlightCategory currentHighlightCategory = readerViewModel.getCurrentHighlightCategory();
            mColorAction = menu.findItem(R.id.action_color);
            if (copyAction != null) {
                copyAction.setIcon(iconCopy);
            }
            if (deleteAction != null) {
                deleteAction.setIcon(iconTrashCan);
            }
            if (editAction != null) {
                editAction.setIcon(iconEditText);
            }
            if (dictionaryAction != null) {
                dictionaryAction.setIcon(iconDictText);
                // Hidden here; onPrepareActionMode shows it when the selection suits a dictionary
                // lookup.
                dictionaryAction.setVisible(false);
            }
            GradientDrawable gradient = ((GradientDrawable) ((LayerDrawable) mColorAction.getIcon()).findDrawableByLayerId(R.id.circleShape));
            int colorInt = (int) CommonUtilities.rgbaToHexLong(currentHighlightCategory.colour);
            gradient.setColor(colorInt);
        } else if (getCurrentAnnotationID() != null) {
            HighlightView hv = readerViewModel.getHighlightView(getCurrentAnnotationID());

            if (editAction != null) {
                editAction.setIcon(iconEditText);
                editAction.setVisible(hv.hasNote());
            }
            if (copyAction != null) {
                copyAction.setIcon(iconCopy);
            }
        }

        // An empty custom view replaces the mode's title area.
        mode.setCustomView(new View(getActivity()));
    }

    public void executeSync() {
        // Sync is skipped when there is no user data component.
        if (ReaderApp.getInstance().getUserDataComponent() != null) {
            ReaderApp.getInstance().getUserDataComponent().syncClient().sync();
        }
    }

    //</editor-fold>

    public void saveNote() {
        ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
        if (activity == null)
            return;

        ReaderFragmentActivity.EditCardHolder holder =
                activity.editCardHolder;

        HighlightView hv;
        try {
            hv = readerViewModel.getHighlightView(holder.uuid);
            if (hv.isSubscription) {
                LicensedBook book = readerViewModel.getBook();

                String text = holder.note_text.getText().toString();

                if (!text.isEmpty()) {
                    if (CopyHelpers.assertCopyPermission(activity, book)) {
                        // Passes the last count read by copyTextToClipboardWithAttribution; this
                        // path does not update the daily count.
                        StringBuilder clipBoardString = CopyHelpers.getCopyWithAttribution(text, book, CopyHelpers.getLocalizedAttributionStrings(activity), dailyRemainingLimit);
                        ClipData clip = ClipData.newPlainText(getString(R.string.Reader_AppName), clipBoardString);
                        mClipboard.setPrimaryClip(clip);
                        Toast.makeText(activity, getString(R.string.Book_TextCopied), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                readerViewModel.updateNoteForHighlight(holder.uuid, holder.note_text.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.closeEditCard();
    }

    abstract void displaySearchResults(SearchResult searchResult);

    public abstract void createBookmark();

    public abstract void deleteBookmark();

    public abstract void navigateToReadingLocation(ReadingLocation loc, ReadingLocation lastObservedReadingLocation);

    abstract void repositionMarginalia(boolean toggleCompleted);

    public abstract void redrawAnnotations();

    public abstract void onCopy(ActionModeType actionType);

    /**
     * Shows the attributed text in a read-only field with limit messages; only the Copy button
     * writes to the clipboard and records usage. The selection size is copyTxt's length minus
     * CopyHelpers.getCopyCharacterSize(). Example: 650 characters minus 150 gives 500; with a
     * daily limit of 2000 and 300 used, 1200 is shown as available and 800 is stored on Copy.
     */
    public void copyLimitDialog(final StringBuilder copyTxt, final int copyLimit, final int DailyUsed, final LicensedBook book) {
        String Copy_Msg = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dv = inflater.inflate(R.layout.dialog_copy_limit, null);

        TextView textView = new TextView(getContext());
        textView.setText("Copy");
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        textView.setTextColor(getResources().getColor(R.color.black));

        builder.setCustomTitle(textView)
                .setView(dv)
                .setPositiveButton(R.string.tools_qm_copy, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ClipData clip = ClipData.newPlainText(getString(R.string.Reader_AppName), copyTxt);
                        mClipboard.setPrimaryClip(clip);
                        totalCopiedCharacters = DailyUsed + (copyTxt.length() - CopyHelpers.getCopyCharacterSize());
                        licensedBookRepository.updateDailyCopiedCharacters(book.bookFileVersionId,
                                totalCopiedCharacters);
                        // Storing today's day string lets copyTextToClipboardWithAttribution tell
                        // whether the stored count belongs to today.
                        sharedPreferences.edit().putString(Constants.COPIED_CHARACTERS_DAY + book.bookFileVersionId,
                                TimeUtilities.getDayStringForCurrentDate()).apply();
                        Log.d("DailyUsed", String.valueOf(totalCopiedCharacters));
                        Toast.makeText(getActivity(), getString(R.string.Book_TextCopied), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        EditText copyTxtET = (EditText) dv.findViewById(R.id.copyTextET);

        copyTxtET.setText(copyTxt);
        copyTxtET.setBackground(getResources().getDrawable(R.drawable.edit_text_border));
        // Removing the key listener keeps the text from being edited while the field still shows
        // it.
        copyTxtET.setKeyListener(null);
        TextView copy_Msg = (TextView) dv.findViewById(R.id.copy_Message);
        TextView copy_selection = (TextView) dv.findViewById(R.id.copy_selectionTV);
        TextView copy_dlllimt = (TextView) dv.findViewById(R.id.copy_dailyLimitTV);
        TextView copy_attdisclaimer = (TextView) dv.findViewById(R.id.copy_attDisclaimerTV);
        // The daily-limit message is chosen when CopyHelpers reports the daily limit exceeded;
        // otherwise the per-copy message is prepared. Either is shown only when one of the two
        // limits was exceeded.
        if (CopyHelpers.isIsDailyCopyLimitExceeded()) {
            Copy_Msg = getString(R.string.Book_DailyCopyLimitExceeded).replace("{Var:DailyCopyLimit}", Integer.toString(book.rightsPackage.DailyCopyCharacterLimit));
        } else {
            Copy_Msg = getString(R.string.Book_InstanceCopyLimitExceeded).replace("{Var:InstanceCopyLimit}", Integer.toString(copyLimit));
        }
        if (CopyHelpers.isIsDailyCopyLimitExceeded() || CopyHelpers.isPerTimeCopyLimitExceeded()) {
            copy_Msg.setVisibility(View.VISIBLE);
        } else {
            copy_Msg.setVisibility(View.GONE);
        }
        // With no daily limit, only the per-copy message can apply.
        if (book.rightsPackage.DailyCopyCharacterLimit == -1) {
            if (CopyHelpers.isPerTimeCopyLimitExceeded()) {
                copy_Msg.setVisibility(View.VISIBLE);
                Copy_Msg = getString(R.string.Book_InstanceCopyLimitExceeded).replace("{Var:InstanceCopyLimit}", Integer.toString(copyLimit));
            }
        }
        copy_Msg.setText(Copy_Msg);
        String selection = String.valueOf(copyTxt.length() - CopyHelpers.getCopyCharacterSize());
        copy_selection.setText(getString(R.string.Book_Selection).replace("{Var:SelectionSize}", selection));

        copy_attdisclaimer.setText(getString(R.string.Book_AttributionDisclaimer));

        // Available characters are the daily limit minus today's count minus this selection's
        // size.
        String DailyMessage =
                getString(R.string.Book_DailyCopyLimit).replace("{Var:CharactersAvailable}", Integer.toString((book.rightsPackage.DailyCopyCharacterLimit - DailyUsed - (copyTxt.length() - CopyHelpers.getCopyCharacterSize()))))
                        .replace("{Var:DailyCopyLimit}", Integer.toString(book.rightsPackage.DailyCopyCharacterLimit));
        // A daily limit of -1 hides the daily line.
        if (book.rightsPackage.DailyCopyCharacterLimit != -1) {
            copy_dlllimt.setText(DailyMessage);
        } else {
            copy_dlllimt.setVisibility(View.GONE);
        }
        builder.create();
        builder.show();
    }

    public abstract void onClick(View view);

    public abstract void ttsHighlight(String keyWord);

    public abstract void clearTTSFragmentHighlight();

    public abstract void showBookmarkFlag(boolean showBookmarkFlag);

    public abstract void addFragmentsToSpeak(int webViewId);

    public abstract void startTts();

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void updateOrientation(int orientation) {

    }

    public abstract void initOpenPageRequest(String startAt);

    public abstract void removeCurrentAnnotation();
    public abstract void restoreDefaults();
    public abstract void updateHighlightVisibility(boolean visible);
}
