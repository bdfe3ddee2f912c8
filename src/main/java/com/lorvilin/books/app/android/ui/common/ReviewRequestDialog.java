package com.lorvilin.books.app.android.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.util.Constants;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.TimeUtilities;

/**
 * Asks the reader to rate the app in the store once they have created a highlight, gone to a
 * search result and looked up a word (the flags that the callers record in GenericPrefs).
 * "Rate now" is kept for good and opens the store page; "Not now" is kept for the day, as is a
 * prompt left unanswered.
 */
public class ReviewRequestDialog {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public void validateAndShow(final Activity activity, Enumerations.BookFormatType bookFormat,
                                int bookFileVersionId, String subjectId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SharedPreferences prefs = getPrefs(activity);
        if (!isDue(prefs)) {
            return;
        }
        prefs.edit().putString(Constants.TODAYSDATE, TimeUtilities.getDayStringForCurrentDate()).apply();

        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.Review_Title)
                .setMessage(R.string.Review_Message)
                .setPositiveButton(R.string.Review_Rate, (dialog, which) -> onRate(activity))
                .setNegativeButton(R.string.Review_NotNow, (dialog, which) -> onNotNow(activity))
                .show());
    }

    /**
     * Records "not now": no prompt again today.
     */
    public void onNotNow(Activity activity) {
        if (activity == null) {
            return;
        }
        getPrefs(activity).edit().putString(Constants.TODAYSDATE, TimeUtilities.getDayStringForCurrentDate()).apply();
    }

    private void onRate(Activity activity) {
        getPrefs(activity).edit().putBoolean(Constants.REWVIEW_SUBMITTED, true).apply();
        NavigationController.openUrl(activity, STORE_URL + activity.getPackageName());
    }

    private static boolean isDue(SharedPreferences prefs) {
        if (prefs.getBoolean(Constants.REWVIEW_SUBMITTED, false)) {
            return false;
        }
        if (TimeUtilities.getDayStringForCurrentDate().equals(prefs.getString(Constants.TODAYSDATE, null))) {
            return false;
        }
        return prefs.getBoolean(Constants.IS_HIGHLIGHT_CREATED, false)
                && prefs.getBoolean(Constants.IS_NAVIGATED_FROM_SEARCHED, false)
                && prefs.getBoolean(Constants.IS_DICTIONARY_LOOKUPED, false);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(Constants.GENERIC_PREFS, Context.MODE_PRIVATE);
    }
}
