// Replacement for SectionCursorAdapter 2.x's ViewHolder, written from the project's callers: the holder of a
// section header or item row view, kept as that view's tag by SectionArrayAdapter.
package com.twotoasters.sectioncursoradapter.adapter.viewholder;

import android.view.View;

public abstract class ViewHolder {
    public final View rootView;

    public ViewHolder(View rootView) {
        this.rootView = rootView;
    }
}
