/*
 * Static helpers that build an AlertDialog through builder and show it at once: showMessage with a
 * single OK button that only closes it, showOkCancelMessage with OK and Cancel wired to the given
 * listeners.
 */
package com.lorvilin.books.app.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.lorvilin.books.app.android.R;

/**
 * Plain message and confirmation dialogs. An empty title shows the dialog without one.
 */
public class DialogHelper {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private DialogHelper() {}

    public static void showMessage(Context context, String message) {
        // The one-argument form passes an empty title, so builder leaves the title out.
        showMessage(context, "", message);
    }

    public static void showMessage(Context context, String title, String message) {
        builder(context, title, message)
                .setPositiveButton(R.string.Common_OK, null)
                .show();
    }

    /**
     * The listener gets both buttons; it tells them apart by which == BUTTON_POSITIVE.
     */
    public static void showOkCancelMessage(Context context, String title, String message,
                                           DialogInterface.OnClickListener listener) {
        showOkCancelMessage(context, title, message, listener, listener);
    }

    public static void showOkCancelMessage(Context context, String title, String message,
                                           DialogInterface.OnClickListener onOk,
                                           DialogInterface.OnClickListener onCancel) {
        builder(context, title, message)
                .setPositiveButton(R.string.Common_OK, onOk)
                .setNegativeButton(R.string.Common_Cancel, onCancel)
                .show();
    }

    private static AlertDialog.Builder builder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        // TextUtils.isEmpty is true for null as well as "", so a null title is also left out.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder;
    }
}
