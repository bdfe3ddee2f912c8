/*
 * Dialog for creating or editing one highlight category, covering its name, colour, sharing
 * switch, share-code copy and delete. onAttach injects the view-model factory. onCreateDialog gets
 * the activity-scoped view model, loads the category named by the HighlightCategoryGuid argument
 * and fills the views. onStart replaces the OK handler so that validation can keep the dialog
 * open. The category object loaded in onCreateDialog is changed in place by updateCat and saved
 * through the view model, which inserts or updates it depending on its GUID.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.ui.DialogHelper;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Enumerations;

import javax.inject.Inject;

public class HighlightEditCatDialogFragment extends DialogFragment {

    /**
     * Set only when a user-data component exists at attach time; while it is null, no view model
     * is created.
     */
    @Inject
    HighlightCategoriesViewModelFactory viewModelFactory;

    AppCompatEditText mCatName;
    SwitchCompat sharedSwitch;
    View shareView;
    View btnColor;
    View viewColor;
    View btnDelete;
    Button btnCopy;
    TextView sharedCode;
    View shareFeature;

    /**
     * Null until onCreateDialog runs, then either the loaded category or a fresh one; updateCat
     * edits and saves this same object.
     */
    HighlightCategory highlightCategory;

    HighlightCategoriesViewModel highlightCategoriesViewModel;

    public HighlightEditCatDialogFragment() {
    }

    public static HighlightEditCatDialogFragment newInstance(Bundle args) {
        HighlightEditCatDialogFragment dialog = new HighlightEditCatDialogFragment();
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Needs the bound name field for its window token; it is called before the colour picker opens
     * and on every switch change.
     */
    private void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCatName.getWindowToken(), 0);
    }

    @Override
    public void onAttach(Context context) {
        // Injection is skipped when there is no user-data component, which leaves viewModelFactory
        // null. It runs before super.onAttach, so the field is set before the dialog is built.
        if (ReaderApp.getInstance().getUserDataComponent() != null) {
            ReaderApp.getInstance().getUserDataComponent().inject(this);
        }
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Manage OK click manually from onStart(), so that we wouldn't
        // get the default dismiss from onCreateDialog().
        final AlertDialog dialog = (AlertDialog)getDialog();
        if(dialog != null)
        {
            // AlertDialog buttons exist only once the dialog is shown, which is why the listener
            // is attached here rather than while the dialog is built.
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                // Only an empty string is rejected: the field shows an error and the dialog stays
                // open.
                if (mCatName.getText().toString().isEmpty()) {
                    mCatName.setError(getString(R.string.Account_HighlightCategoryNameRequiredError));
                    return;
                }

                // Confirm stop sharing.
                if (highlightCategory.sharingStatus == Enumerations.SharingStatus.Shared &&
                        !sharedSwitch.isChecked()) {
                    // Turning the switch off on a shared category asks for confirmation first. OK
                    // saves and closes, while Cancel turns the switch back on and leaves the
                    // dialog open.
                    DialogHelper.showOkCancelMessage(getContext(),
                            getString(R.string.Account_StopSharing),
                            getString(R.string.Account_StopSharingConfirmMessage),
                            (dialog1, which) -> updateCat(dialog),
                            (dialog1, which) -> sharedSwitch.setChecked(true));
                } else {
                    updateCat(dialog);
                }
            });
        }
    }

    /**
     * Copies the name, colour and switch state into the category and saves it. The colour is read
     * back from viewColor's ColorDrawable, so setCurrentColor must already have run. The dialog
     * passed in is the one captured in onStart, and it is dismissed after the save call returns.
     */
    void updateCat(AlertDialog dialog) {
        boolean sharingEnabled = this.sharedSwitch.isChecked();
        String colour = CommonUtilities.hexToRGBA(((ColorDrawable)viewColor.getBackground()).getColor());
        String name = this.mCatName.getText().toString();
        this.highlightCategory.colour = colour;
        this.highlightCategory.highlightCategoryName = name;
        this.highlightCategory.sharingStatus = sharingEnabled
                ? Enumerations.SharingStatus.Shared
                : Enumerations.SharingStatus.NotShared;
        this.highlightCategoriesViewModel.saveHighlightCategory(highlightCategory);

        dialog.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.viewModelFactory != null) {
            // Scoped to the activity, so fragments of that activity asking for this class receive
            // the same view model instance.
            this.highlightCategoriesViewModel = ViewModelProviders.of(getActivity(), viewModelFactory)
                    .get(HighlightCategoriesViewModel.class);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = View.inflate(getActivity(), R.layout.add_highlight_dialog, null);
        builder.setView(layout);
        // Binding must come before any use of the view fields below.
        ButterKnife.bind(this, layout);

        this.btnColor.setOnClickListener((v) -> {
            hideKeyboard();

            Bundle colorDialogArgs = new Bundle();
            // The current swatch colour is passed to the picker as the Colour int argument.
            colorDialogArgs.putInt("Colour", ((ColorDrawable)this.viewColor.getBackground()).getColor());
            ColorPickerDialogFragment f = ColorPickerDialogFragment.newInstance(this, colorDialogArgs);

            f.show(getActivity().getSupportFragmentManager(), "Colour");
        });

        this.btnCopy.setOnClickListener((v) -> {
            // Copies whatever the code view shows, which is set from subscriptionCode below.
            String code = this.sharedCode.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("code", code));
        });

        // The lookup runs only when both the arguments and the view model exist; otherwise, or
        // when the GUID matches nothing, the new-category branch follows.
        if (getArguments() != null && this.highlightCategoriesViewModel != null) {
            Bundle args = getArguments();
            this.highlightCategory = highlightCategoriesViewModel.
                    getHighlightCategory(args.getString("HighlightCategoryGuid"));
        }

        if (this.highlightCategory == null) { // New
            // No GUID is assigned here, so a later save goes through the insert path of
            // saveHighlightCategory.
            this.highlightCategory = new HighlightCategory();
            this.sharedSwitch.setChecked(false);
            this.btnDelete.setVisibility(View.GONE);
            setCurrentColor(0x33FFFF00); // Default to translucent yellow
        } else {
            mCatName.setText(this.highlightCategory.highlightCategoryName);
            setCurrentColor((int) this.highlightCategory.colourAsHexLong());

            this.sharedSwitch.setChecked(this.highlightCategory.sharingStatus == Enumerations.SharingStatus.Shared);
            this.sharedCode.setText(this.highlightCategory.subscriptionCode);

            this.btnDelete.setVisibility(View.VISIBLE);

            // Subscribed categories don't offer the sharing feature.
            this.shareFeature.setVisibility(this.highlightCategory.isSubscription
                    ? View.GONE
                    : View.VISIBLE);

            // Both flags are captured once when the dialog is built, so later switch changes alter
            // neither the delete message nor the last-category check.
            boolean sharingDone = this.sharedSwitch.isChecked();
            // A user category is the sole one when the count is 1 or less; a subscribed category
            // is never treated as sole.
            boolean soleCategory = !this.highlightCategory.isSubscription
                    && highlightCategoriesViewModel.getUserCategoryCount() <= 1;

            this.btnDelete.setOnClickListener((v) -> {
                if (soleCategory) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.Account_CannotDeleteLastCategoryMessage));
                } else {
                    String message = sharingDone
                            ? getString(R.string.Account_DeleteSharedCategoryConfirmMessage)
                            : getString(R.string.Account_DeleteCategoryConfirmMessage);

                    DialogHelper.showOkCancelMessage(getActivity(),
                            getString(R.string.Account_DeleteCategory),
                            message,
                            (dialog12, which) -> {
                                // Only the positive button deletes; the category is deleted by
                                // GUID and the edit dialog closes without saving.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    highlightCategoriesViewModel
                                            .deleteHighlightCategory(highlightCategory.highlightCategoryGuid);

                                    dismiss();
                                }
                            });
                }
            });

            this.sharedSwitch.setOnCheckedChangeListener((a, checked) -> {
                // The share panel follows the switch only if the category was already shared when
                // the dialog opened; otherwise it stays hidden while the dialog is open.
                if (sharingDone) {
                    this.shareView.setVisibility(checked ? View.VISIBLE : View.GONE);
                }

                hideKeyboard();
            });
        }

        // Sets the initial panel state: shown only when the switch starts on, which it never does
        // for a new category.
        this.shareView.setVisibility(this.sharedSwitch.isChecked() ? View.VISIBLE : View.GONE);

        // Add action buttons
        builder.setPositiveButton(R.string.Common_OK, (a, b) -> {
                    // Handled in onStart(), to prevent default close.
                }
        ).setNegativeButton(R.string.Common_Cancel, null);

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    public void setCurrentColor(int color) {
        this.viewColor.setBackgroundColor(color);
    }
}
