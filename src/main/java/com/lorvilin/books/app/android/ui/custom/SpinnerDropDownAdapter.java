package com.lorvilin.books.app.android.ui.custom;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorvilin.books.app.android.R;

/**
 * Spinner adapter showing titles whose row ids are the matching values, so
 * Spinner.getSelectedItemId() returns the value of the selected title.
 */
public class SpinnerDropDownAdapter extends ArrayAdapter<String> {

    private final Integer[] values;

    public SpinnerDropDownAdapter(Context context, String[] titles, Integer[] values) {
        super(context, R.layout.spinner_title, R.id.spinner_text, titles);
        this.values = values;
        setDropDownViewResource(R.layout.spinner_item);
    }

    @Override
    public long getItemId(int position) {
        return values[position];
    }
}
