package com.lorvilin.books.app.android.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button of the reader settings popup. ReaderFragmentActivity.settingToggleUpdate keeps one
 * button of each group selected; the others of the group are drawn dimmed.
 */
public class SettingsToggleButton extends AppCompatButton {

    private static final float UNSELECTED_ALPHA = 0.5f;

    public SettingsToggleButton(Context context) {
        super(context);
    }

    public SettingsToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAlpha(selected ? 1f : UNSELECTED_ALPHA);
    }
}
