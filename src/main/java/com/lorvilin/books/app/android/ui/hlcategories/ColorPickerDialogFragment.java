/*
 * Opens an alert dialog with a colour wheel linked to value, saturation and opacity bars, starting
 * from the colour in the arguments or from the default highlight colour. OK passes the wheel's
 * colour to the target dialog; Cancel closes without calling it.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

/**
 * Dialog for choosing a highlight colour. OK reports the picked colour to the edit dialog given to
 * newInstance, held as the target fragment so that it is found again when both dialogs are recreated.
 */
public class ColorPickerDialogFragment extends DialogFragment
{

    /**
     * Filled by ButterKnife.bind in onCreateDialog and null before then.
     */
    @BindView(R.id.picker) ColorPicker mPicker;
    @BindView(R.id.valueBar) ValueBar mValBar;
    @BindView(R.id.saturationBar) SaturationBar mSatBar;
    @BindView(R.id.opacityBar) OpacityBar mOpaBar;

    /**
     * The fragment manager keeps the target fragment across recreation, which is how OK finds the
     * edit dialog again; null arguments select the default colour.
     */
    public static ColorPickerDialogFragment newInstance(HighlightEditCatDialogFragment editDialog, Bundle arguments)
    {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        fragment.setTargetFragment(editDialog, 0);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    @SuppressWarnings("NestedAssignment")
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.edit_color_picker, null);
        builder.setView(view);
        // Binding must follow the inflation and come before the picker fields are used below.
        ButterKnife.bind(this, view);

        // Once attached, each bar adjusts the wheel's colour, so getColor on OK reflects all four
        // controls.
        mPicker.addValueBar(mValBar);
        mPicker.addSaturationBar(mSatBar);
        mPicker.addOpacityBar(mOpaBar);

        if (getArguments() != null)
        {
            int initialColour;
            // A bundle without a "Colour" key yields 0 from getInt.
            mPicker.setColor(initialColour = getArguments().getInt("Colour"));
            // The starting colour also becomes the old centre colour, for comparison with the new
            // choice.
            mPicker.setOldCenterColor(initialColour);
        }
        else
        {
            int initialColour;
            mPicker.setColor(initialColour = ContextCompat.getColor(getActivity(), R.color.defaultHighlight));
            mPicker.setOldCenterColor(initialColour);
        }

        builder.setPositiveButton(R.string.Common_OK, new DialogInterface.OnClickListener()
        {
            // The cast assumes the target is the HighlightEditCatDialogFragment passed to
            // newInstance.
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                ((HighlightEditCatDialogFragment) getTargetFragment()).setCurrentColor(mPicker.getColor());
            }
        });

        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.Common_Cancel, null);

        return builder.create();
    }
}
