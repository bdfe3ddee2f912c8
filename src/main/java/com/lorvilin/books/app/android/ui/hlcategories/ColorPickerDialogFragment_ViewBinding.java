/*
 * Fills ColorPickerDialogFragment's four picker fields with views found in an inflated layout and
 * clears them again on unbind. Each binding object can be unbound only once.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

public class ColorPickerDialogFragment_ViewBinding implements Unbinder
{
    private ColorPickerDialogFragment target;

    @UiThread
    public ColorPickerDialogFragment_ViewBinding(ColorPickerDialogFragment target, View source)
    {
        // Kept so unbind can reach the same fragment; null marks the binding as cleared.
        this.target = target;

        // The quoted field name goes into the error raised when the id is missing or the view has
        // another type.
        target.mPicker = Utils.findRequiredViewAsType(source, R.id.picker, "field 'mPicker'", ColorPicker.class);
        target.mValBar = Utils.findRequiredViewAsType(source, R.id.valueBar, "field 'mValBar'", ValueBar.class);
        target.mSatBar = Utils.findRequiredViewAsType(source, R.id.saturationBar, "field 'mSatBar'", SaturationBar.class);
        target.mOpaBar = Utils.findRequiredViewAsType(source, R.id.opacityBar, "field 'mOpaBar'", OpacityBar.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        ColorPickerDialogFragment target = this.target;
        // A second unbind fails here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references lets the dialog's views be collected while the fragment object
        // lives on.
        target.mPicker = null;
        target.mValBar = null;
        target.mSatBar = null;
        target.mOpaBar = null;
    }
}
