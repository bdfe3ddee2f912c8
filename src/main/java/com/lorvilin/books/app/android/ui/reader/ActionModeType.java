package com.lorvilin.books.app.android.ui.reader;

/**
 * Determines which text selection mode is currently being used by the reader
 */
enum ActionModeType {
    /**
     *  Show all the options available in the reader for editing annotations
     */
    EDIT,

    /**
     * Show all the options available for creating annotations
     */
    CREATE,

    /**
     * Show the default mode of selection, only allow the user to copy content
     */
    READ_ONLY
}
