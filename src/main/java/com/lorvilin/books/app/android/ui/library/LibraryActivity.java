/*
 * The library screen takes its data from LibraryViewModel's LiveData: onLibraryDataChanged redraws
 * the filter and sort labels and the drawer entries, and shows any message or the upgrade prompt
 * carried by each model. User actions go to the view model, to BookManager, or to the API client
 * for book codes, and a network check runs before syncing, downloading and redeeming. Two
 * listeners close the screen on sign-out, one on the session key in SharedPreferences and one on
 * the local broadcast; both are registered in onCreate and removed in onDestroy.
 */
package com.lorvilin.books.app.android.ui.library;

import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.network.ConnectivityChecker;
import com.lorvilin.books.app.android.ui.DialogHelper;
import com.lorvilin.books.app.android.ui.login.LoginActivity;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Constants;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.android.AndroidInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.HttpException;

/**
 * The user's library: hosts BookListFragment and shares LibraryViewModel with it. The filter and
 * sort bars choose what the list shows, the drawer holds view mode, sync, redeeming a book code
 * and sign-out, and the status line follows SyncClient's broadcasts. A book's card opens or
 * downloads it, and its options menu and BookInfoActivity's results act on it through BookManager.
 */
public class LibraryActivity extends AppCompatActivity implements BookAdapter.BookAdapterCallback {
    /**
     * Drawer positions, matching the order in which onLibraryDataChanged adds the five entries;
     * changing one order without the other sends clicks to the wrong action.
     */
    private static final int DRAWER_VIEW_MODE = 0;
    private static final int DRAWER_SYNC = 1;
    private static final int DRAWER_REDEEM_CODE = 2;
    private static final int DRAWER_SIGN_OUT = 3;
    private static final int DRAWER_SIGN_OUT_DELETE = 4;

    /**
     * AndroidInjection.inject in onCreate fills these fields, so none of them may be used before
     * it, and they stay null when onCreate leaves early for sign-in.
     */
    @Inject TexidiumLogger LOG;
    @Inject SharedPreferences mPreferences;
    @Inject ConnectivityChecker connectivityChecker;
    @Inject BookManager bookManager;
    @Inject LibraryViewModelFactory viewModelFactory;

    /**
     * ButterKnife.bind sets these views after setContentView; like the injected fields, they stay
     * null on the early-exit path.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.currentFilterName) TextView currentFilterName;
    @BindView(R.id.currentSortName) TextView currentSortName;
    @BindView(R.id.lblSyncStatus) TextView mSyncStatus;
    @BindView(R.id.sync_progress_bar) View mSyncBar;
    @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    @BindView(R.id.navDrawerList) ListView mDrawerList;
    @BindView(R.id.filterSelection) LinearLayout filterSelection;
    @BindView(R.id.sortSelection) LinearLayout sortSelection;

    /**
     * Obtained in onCreate from ViewModelProviders with the injected factory, so an activity
     * recreated after rotation gets the same instance back.
     */
    LibraryViewModel viewModel;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ArrayAdapter<String> mDrawerAdapter;
    /**
     * Kept per instance and not saved in the bundle, so a recreated activity may show the upgrade
     * prompt again.
     */
    private boolean upgradePromptShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only a signed-in user's graph can inject this activity. Without one (a restart into
        // this screen), the sign-in screen restores the session or asks for it.
        if (ReaderApp.getInstance().getUserDataComponent() == null) {
            // super.onCreate still runs before finish, because an activity must call it even when
            // it closes at once.
            super.onCreate(savedInstanceState);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // Injection runs before super.onCreate, so the fields are set before any fragment restored
        // by super.onCreate attaches.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.Library_OpenDrawer, R.string.Library_CloseDrawer);
        mDrawerLayout.addDrawerListener(drawerToggle);
        // syncState, called after the listener is added, draws the drawer icon to match whether
        // the drawer is open.
        drawerToggle.syncState();

        // The drawer starts empty; onLibraryDataChanged fills it each time a model arrives.
        mDrawerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> onDrawerItemClick(position));

        filterSelection.setOnClickListener(v -> showFilterDialog());
        sortSelection.setOnClickListener(v -> showSortDialog());

        // Registered before syncLibrary runs below, so the first sync's started broadcast can
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter(Constants.BROADCAST_EVENT));
        // SharedPreferences does not keep a strong reference to its listeners, which is why the
        // listener is a field that this activity holds.
        mPreferences.registerOnSharedPreferenceChangeListener(sessionListener);

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(LibraryViewModel.class);
        // observe ties delivery to this activity's lifecycle, so models arrive only while it is
        // started and stop after it is destroyed.
        viewModel.getLibraryData().observe(this, this::onLibraryDataChanged);

        // Only on a fresh start: after a rotation the fragment manager restores the list, and the
        // reset, version check and sync are not repeated.
        if (savedInstanceState == null) {
            // No download survives a restart, so books left "downloading" are reset.
            viewModel.resetLocalBookDownloadingStatuses();
            showBookList();
            // The version check and the sync each run once per fresh start; their outcomes come
            // back through the model and the sync broadcasts.
            viewModel.recheckApplicationVersionIsSupported();
            syncLibrary();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        // mPreferences is null when onCreate left early for sign-in, hence the check.
        if (mPreferences != null) mPreferences.unregisterOnSharedPreferenceChangeListener(sessionListener);
        // Disposing cancels any redeem request still running, so its callbacks never touch the
        // dialog or fields after the activity is gone.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // mDrawerLayout is null when onCreate exited before binding, so Back then falls through to
        // the default.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by BookListFragment when a downloaded book is swiped away.
     */
    void promptDelete(int bookFileVersionId) {
        DialogHelper.showOkCancelMessage(this, getString(R.string.Common_Delete),
                getString(R.string.Library_RemoveDownloadConfirmMessage), (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Only the positive button removes the book; Cancel reaches this listener
                        // too and is ignored.
                        viewModel.removeDownloadedBook(bookFileVersionId);
                    }
                });
    }

    /**
     * A downloaded book opens, one in the cloud downloads; a tap while it downloads does nothing.
     */
    @Override
    public void onBookClicked(BookAdapter adapter, int bookID, View v) {
        // A book missing from the view model's data is ignored.
        LicensedBook book = viewModel.getBook(bookID);
        if (book == null) {
            return;
        }
        // Any other status goes to downloadBook, which still checks the license and the network.
        switch (book.localBookStatus) {
            case Downloaded:
                openBook(bookID);
                break;
            case Pending:
            case DownloadInProgress:
                break;
            default:
                downloadBook(bookID);
        }
    }

    /**
     * The options are Enumerations.BookOptionsType, each menu item under its value: info always,
     * download (or cancel while downloading) and return for a book that can still be read, and
     * remove for a downloaded one.
     */
    @Override
    public void onBookOptionsClicked(BookAdapter adapter, int bookID, View v) {
        LicensedBook book = viewModel.getBook(bookID);
        if (book == null) {
            return;
        }
        // Worked case: a redeemed, unexpired book that is not downloaded gets info, download and
        // return; once downloaded it gets info, remove and return; while downloading it gets info,
        // cancel and, if valid, return.
        boolean downloading = book.localBookStatus == Enumerations.LocalBookStatusType.Pending
                || book.localBookStatus == Enumerations.LocalBookStatusType.DownloadInProgress;
        boolean valid = !book.isLicenseExpired() && book.licenseStatus == Enumerations.LicenseStatusType.Redeemed;

        PopupMenu popup = new PopupMenu(this, v);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, Enumerations.BookOptionsType.BOOKINFO.getVal(), Menu.NONE, R.string.Library_BookInfo);
        if (downloading) {
            menu.add(Menu.NONE, Enumerations.BookOptionsType.DOWNLOAD.getVal(), Menu.NONE, R.string.Library_CancelDownload);
        } else if (valid && book.localBookStatus != Enumerations.LocalBookStatusType.Downloaded) {
            menu.add(Menu.NONE, Enumerations.BookOptionsType.DOWNLOAD.getVal(), Menu.NONE, R.string.Library_Download);
        }
        if (book.localBookStatus == Enumerations.LocalBookStatusType.Downloaded) {
            menu.add(Menu.NONE, Enumerations.BookOptionsType.REMOVE.getVal(), Menu.NONE, R.string.Library_RemoveDownload);
        }
        if (valid) {
            menu.add(Menu.NONE, Enumerations.BookOptionsType.RETURN.getVal(), Menu.NONE, R.string.Library_ReturnBook);
        }
        // downloading and valid are captured when the menu is built, so a status change while the
        // menu is open does not change what DOWNLOAD does.
        popup.setOnMenuItemClickListener(item -> {
            switch (Enumerations.BookOptionsType.fromInt(item.getItemId())) {
                case BOOKINFO:
                    Intent intent = new Intent(this, BookInfoActivity.class);
                    intent.putExtra("BookObject", bookID);
                    // The book id goes out under "BookObject" and comes back in the result that
                    // onActivityResult reads.
                    startActivityForResult(intent, Constants.REQ_CODE_BOOK_INFO);
                    break;
                case DOWNLOAD:
                    if (downloading) {
                        bookManager.cancelDownload(bookID);
                    } else {
                        downloadBook(bookID);
                    }
                    break;
                case REMOVE:
                    promptDelete(bookID);
                    break;
                case RETURN:
                    viewModel.returnBookToLibrary(bookID);
                    break;
            }
            return true;
        });
        popup.show();
    }

    /**
     * BookInfoActivity's open, download and delete, each with the book under "BookObject".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data carries no book id and is ignored.
        if (requestCode != Constants.REQ_CODE_BOOK_INFO || data == null) {
            return;
        }
        // getIntExtra gives 0 when the extra is missing.
        int bookID = data.getIntExtra("BookObject", 0);
        switch (resultCode) {
            case Constants.RESULT_CODE_OPEN:
                openBook(bookID);
                break;
            case Constants.RESULT_CODE_DOWNLOAD:
                downloadBook(bookID);
                break;
            case Constants.RESULT_CODE_DELETE:
                promptDelete(bookID);
                break;
        }
    }

    private void openBook(int bookID) {
        // The reader opens only when canAccessBook allows it; otherwise the cannot-open dialog is
        // shown for that book.
        if (bookManager.canAccessBook(this, bookID)) {
            bookManager.navigateToReader(this, bookID);
        } else {
            BookManager.showCannotOpenBookInfoDialog(this, viewModel.getBook(bookID));
        }
    }

    /**
     * Only a book that can still be read is downloaded, and only with a network.
     */
    private void downloadBook(int bookID) {
        // The license check runs before the network check, so an unreadable book shows its dialog
        // even when offline.
        LicensedBook book = viewModel.getBook(bookID);
        if (book.isLicenseExpired() || book.licenseStatus != Enumerations.LicenseStatusType.Redeemed) {
            BookManager.showCannotOpenBookInfoDialog(this, book);
        } else if (!connectivityChecker.isConnectedToTheNetwork()) {
            DialogHelper.showMessage(this, getString(R.string.Common_NoNetworkConnectionError));
        } else {
            bookManager.downloadBook(this, book);
        }
    }

    /**
     * BookListFragment reads the view mode when it creates its view, so a new one is put in.
     */
    private void showBookList() {
        // replace removes the fragment already in library_content, so the view-mode toggle gets a
        // freshly created list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.library_content, new BookListFragment())
                .commit();
    }

    private void syncLibrary() {
        // When offline, the status line reports it and the view model is not asked, so no sync
        // broadcasts follow.
        if (!connectivityChecker.isConnectedToTheNetwork()) {
            mSyncStatus.setText(R.string.Common_NoNetworkConnectionError);
            return;
        }
        viewModel.sync();
    }

    private void onLibraryDataChanged(LibraryViewModel.LibraryModel model) {
        // Example: filter name "Downloaded" and organization "North" give "Downloaded · North".
        String filterName = getString(model.getBookFilterTypeNameId());
        if (model.organizationNameFilter != null) {
            filterName += " \u00b7 " + model.organizationNameFilter;
        }
        currentFilterName.setText(filterName);
        currentSortName.setText(model.getBookSortOrderNameId());

        // Rebuilt on every model, so the first entry always offers the view mode not currently
        // shown.
        mDrawerAdapter.clear();
        mDrawerAdapter.add(getString(model.showAsGrid ? R.string.Library_ShowAsList : R.string.Library_ShowAsGrid));
        mDrawerAdapter.add(getString(R.string.Library_SyncNow));
        mDrawerAdapter.add(getString(R.string.Library_RedeemCode));
        mDrawerAdapter.add(getString(R.string.Library_SignOut));
        mDrawerAdapter.add(getString(R.string.Library_SignOutAndDelete));

        // A success message wins over a failure one; 0 means there is none.
        int message = model.successMessage != 0 ? model.successMessage : model.failureMessage;
        if (message != 0) {
            String text = getString(message);
            if (model.messageVariables != null) {
                // Each key is replaced literally by its value, e.g. key "{Var:Count}" with value
                // "3" turns "{Var:Count} books" into "3 books".
                for (Map.Entry<String, String> variable : model.messageVariables.entrySet()) {
                    text = text.replace(variable.getKey(), variable.getValue());
                }
            }
            DialogHelper.showMessage(this, text);
        }

        // upgradePromptShown limits the prompt to once per activity instance, however many models
        // arrive.
        if (model.applicationVersionIsNotSupported && !upgradePromptShown) {
            upgradePromptShown = true;
            showUpgradePrompt();
        }
    }

    private void onDrawerItemClick(int position) {
        // The drawer closes before any action, including the ones that finish the activity.
        mDrawerLayout.closeDrawer(GravityCompat.START);

        switch (position) {
            case DRAWER_VIEW_MODE:
                // The view model flips the mode first, so the fragment created next reads the new
                // one.
                viewModel.toggleLibraryViewMode();
                showBookList();
                break;
            case DRAWER_SYNC:
                syncLibrary();
                break;
            case DRAWER_REDEEM_CODE:
                showRedeemCodeDialog();
                break;
            case DRAWER_SIGN_OUT:
                // The flag is true only on the delete entry's path, and only after confirmation.
                viewModel.logout(false);
                finish();
                break;
            case DRAWER_SIGN_OUT_DELETE:
                DialogHelper.showOkCancelMessage(this, getString(R.string.Library_SignOutAndDelete),
                        getString(R.string.Library_SignOutDeleteConfirmMessage), (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                viewModel.logout(true);
                                finish();
                            }
                        });
                break;
        }
    }

    /**
     * Built as the categories screen's subscribe dialog: the OK button's handler is set after
     * show(), so an empty code, no network or a refusal keeps the dialog and its code. A redeemed
     * book comes into the list with the sync that follows.
     */
    private void showRedeemCodeDialog() {
        // subscibe_dialog is reused, with its hint changed to the book-code text.
        View view = View.inflate(this, R.layout.subscibe_dialog, null);
        EditText code = view.findViewById(R.id.input_code);
        code.setHint(R.string.Library_RedeemCodeHint);
        // Both buttons get null listeners here, so Cancel just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.Library_RedeemCode)
                .setView(view)
                .setPositiveButton(R.string.Common_OK, null)
                .setNegativeButton(R.string.Common_Cancel, null)
                .show();
        // getButton returns the button only after show(), hence this order.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (code.getText().toString().isEmpty()) {
                code.setError(getString(R.string.Library_RedeemCodeEnterCode));
            } else if (!connectivityChecker.isConnectedToTheNetwork()) {
                code.setError(getString(R.string.Common_NoNetworkConnectionError));
            } else {
                // The request runs on the io scheduler and its result is handled on the main
                // thread, where the dialog and fields can be touched.
                disposables.add(ReaderApp.getInstance().getUserManager().getApiClient().redeemBookCode(code.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(redeemed -> {
                            dialog.dismiss();
                            // The whole title is built from prefix and title and put in place of
                            // "{Var:BookTitle}".
                            DialogHelper.showMessage(this, getString(R.string.Library_RedeemCodeSuccess).replace("{Var:BookTitle}",
                                    CommonUtilities.getWholeTitle(redeemed.getDetail().TitlePrefix, redeemed.getDetail().Title)));
                            syncLibrary();
                        }, e -> {
                            // HTTP 409 is a code already redeemed; any other HTTP status, a code not found.
                            int error = R.string.Common_NoNetworkConnectionError;
                            if (e instanceof HttpException) {
                                error = ((HttpException) e).code() == 409
                                        ? R.string.Library_RedeemCodeAlreadyRedeemed : R.string.Library_RedeemCodeNotFound;
                            }
                            // The error shows on the code field and the dialog stays open, so the
                            // code can be corrected and sent again.
                            code.setError(getString(error));
                        }));
            }
        });
    }

    /**
     * The book filters first, then, when there is more than one organization to choose from,
     * "all organizations" and each organization.
     */
    private void showFilterDialog() {
        // Precondition: the LiveData already holds a model whose customerOrganizationNames is not
        // null.
        LibraryViewModel.LibraryModel model = viewModel.getLibraryData().getValue();
        Enumerations.BookFilterType[] filters = Enumerations.BookFilterType.values();
        String[] organizations = model.customerOrganizationNames;

        List<String> items = new ArrayList<>();
        // A throwaway model is used only to look up each filter's name resource, so the rows match
        // the names shown in the bar.
        LibraryViewModel.LibraryModel names = new LibraryViewModel.LibraryModel();
        for (Enumerations.BookFilterType filter : filters) {
            names.bookFilterType = filter;
            items.add(getString(names.getBookFilterTypeNameId()));
        }
        // Organizations are offered when there are two or more, or when one is already chosen, so
        // that it can be cleared.
        if (organizations.length > 1 || model.organizationNameFilter != null) {
            items.add(getString(R.string.Library_AllOrganizations));
            items.addAll(Arrays.asList(organizations));
        }

        new AlertDialog.Builder(this)
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    // Example: with 4 filters and organizations [A, B], rows 0-3 are filters, 4 is
                    // all organizations, 5 is A and 6 is B; row 6 gives organizations[6-4-1] = B.
                    if (which < filters.length) {
                        viewModel.setBookFilter(filters[which]);
                    } else if (which == filters.length) {
                        viewModel.setOrganizationFilter(null);
                    } else {
                        viewModel.setOrganizationFilter(organizations[which - filters.length - 1]);
                    }
                })
                .show();
    }

    private void showSortDialog() {
        Enumerations.BookSortOrder[] orders = Enumerations.BookSortOrder.values();
        String[] items = new String[orders.length];
        // Same name lookup as the filter dialog; row i maps to orders[i].
        LibraryViewModel.LibraryModel names = new LibraryViewModel.LibraryModel();
        for (int i = 0; i < orders.length; i++) {
            names.bookSortOrder = orders[i];
            items[i] = getString(names.getBookSortOrderNameId());
        }

        new AlertDialog.Builder(this)
                .setItems(items, (dialog, which) -> viewModel.setBookSortOrder(orders[which]))
                .show();
    }

    /**
     * "Cancel" keeps this version for now and stops the prompt until a newer version is out.
     */
    private void showUpgradePrompt() {
        // Example: latest "2.1" with ignored "2.1" skips the prompt, and latest "2.2" with ignored
        // "2.1" shows it; an empty latest version always shows it.
        String latestVersion = mPreferences.getString(Constants.LATEST_APP_VERSION, "");
        if (!latestVersion.isEmpty()
                && latestVersion.equals(mPreferences.getString(Constants.IGNORE_UPGRADE_VERSION, ""))) {
            return;
        }

        new AlertDialog.Builder(this)
                .setMessage(R.string.Library_UpgradeRequiredMessage)
                .setPositiveButton(R.string.Library_Upgrade, (dialog, which) -> {
                    // Read when the button is tapped; an empty url does nothing except close the
                    // dialog.
                    String upgradeUrl = mPreferences.getString(Constants.UPGRADE_URL, "");
                    if (!upgradeUrl.isEmpty()) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeUrl)));
                    }
                })
                .setNegativeButton(R.string.Common_Cancel, (dialog, which) -> viewModel.ignoreOptionalVersionUpgrade())
                .show();
    }

    /**
     * Every sign-out (UserManager.logout, also after an HTTP 498 deletes the user's data) blanks
     * the session's subject and opens the sign-in screen; this screen goes with it.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener sessionListener = (prefs, key) -> {
        // Only a change of the SUB key to empty, or its removal, closes the screen; other keys and
        // a non-empty subject are ignored.
        if (Constants.SUB.equals(key) && prefs.getString(key, "").isEmpty()) {
            finish();
        }
    };

    /**
     * SyncClient's status and replaced book versions, BookManager's finished downloads and
     * UserManager's sign-out, all sent as "broadcast_event".
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so the views are updated directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every kind of event arrives on the one action filter and is told apart by this
            // extra; an unknown or missing value does nothing.
            String action = intent.getStringExtra(Constants.BROADCAST_ACTION);
            if (Constants.BROADCAST_ACTION_SYNC_STARTED.equals(action)) {
                // Started shows the bar; finished and error both hide it, so only the text tells
                // those two apart.
                mSyncStatus.setText(R.string.Library_Syncing);
                mSyncBar.setVisibility(View.VISIBLE);
            } else if (Constants.BROADCAST_ACTION_SYNC_FINISHED.equals(action)) {
                mSyncStatus.setText(R.string.Library_SyncFinished);
                mSyncBar.setVisibility(View.GONE);
            } else if (Constants.BROADCAST_ACTION_SYNC_ERROR.equals(action)) {
                mSyncStatus.setText(R.string.Library_SyncFailed);
                mSyncBar.setVisibility(View.GONE);
            } else if (Constants.BROADCAST_ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // A sync reports the new download at once, as cancel and remove report theirs.
                syncLibrary();
            } else if (Constants.DELETE_BOOK.equals(action)) {
                // Sync replaced this version with a newer one and dropped its row.
                bookManager.removeBookFiles(intent.getIntExtra(Constants.BROADCAST_EXTRA_BOOK_FILE_VERSION_ID, 0));
            } else if (Constants.BROADCAST_ACTION_LOGOUT.equals(action)) {
                // UserManager signs out and opens the sign-in screen; this screen goes with it.
                finish();
            }
        }
    };
}
