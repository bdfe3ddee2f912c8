/*
 * Works out, for one book, whether a licence warning should show, what its text and colour are,
 * and what title and HTML message the dialog opened on tap contains. The constructor does all the
 * work: it formats the dates, computes the minutes left, then fills the fields through the revoked
 * or expiring path. ExpiryClickListener reads those fields only when clicked. BookAdapter creates
 * a fresh instance on every bind.
 */
package com.lorvilin.books.app.android.ui.library;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.TimeUtilities;

import java.util.concurrent.TimeUnit;

class BookExpiryMessaging {
    boolean isMessagingVisible = true;
    private String dialogMessage = "";
    private String dialogTitle = "";
    String warningMessage = "";
    /**
     * Stays red except when 48 or more whole hours remain, where the days message uses body text
     * colour.
     */
    int warningMessageColour = R.color.danger_red;
    private String formattedExpiryDate;
    private String formattedOptPeriodEndDate;
    private String formattedExpiryDateLong;
    /**
     * Stays at MAX_VALUE when there is no expiry date, which keeps it above the warning threshold
     * so no expiring message is built.
     */
    private int expiryMinutes = Integer.MAX_VALUE;

    BookExpiryMessaging(Context context, LicensedBook book) {
        formattedExpiryDate = TimeUtilities.formatStringFromDate(book.licenseExpiryDateTime, false);
        formattedOptPeriodEndDate = TimeUtilities.formatStringFromDate(book.optPeriodEndDateTime, false);
        formattedExpiryDateLong = TimeUtilities.formatStringFromDate(book.licenseExpiryDateTime, true);
        // Calculate the expiry status
        if (book.licenseExpiryDateTime != null && !book.licenseExpiryDateTime.isEmpty()) {
            expiryMinutes = TimeUtilities.minutesLeftInExpiry(book.licenseExpiryDateTime);
        }
        // Get the messaging
        if (book.licenseStatus == Enumerations.LicenseStatusType.Revoked) {
            setRevokedBookText(context);
        } else if (expiryMinutes < 11520) {
            setExpiringBookText(context, book);
        } else {
            isMessagingVisible = false;
        }
    }

    View.OnClickListener getWarningMessageClickListener(Context context) {
        return new ExpiryClickListener(context);
    }

    private void setRevokedBookText(Context context) {
        dialogTitle = context.getString(R.string.Library_Expired);
        dialogMessage = context.getString(R.string.Library_CannotOpenBookInvalidStatusMessage);
        warningMessage = context.getString(R.string.Library_Revoked);
    }

    private void setExpiringBookText(Context context, LicensedBook book) {
        int optExpiryMinutes = TimeUtilities.minutesLeftInExpiry(book.optPeriodEndDateTime);
        if (expiryMinutes <= 0) {
            // Book has expired
            dialogTitle = context.getString(R.string.Library_Expired);
            if (book.isTrial) {
                // Trial book has expired
                warningMessage = context.getString(R.string.Library_ExpiredWhy);
                // For an expired trial, an opt period that has also ended gives the generic
                // message. Otherwise the post-expiry template is used, and if that template is
                // null, dialogMessage stays empty.
                if (optExpiryMinutes <= 0) {
                    dialogMessage = context.getString(R.string.Library_CannotOpenBookInvalidStatusMessage);
                } else if (book.trialPostExpiryMessage != null) {
                    // Each placeholder becomes the date wrapped in bold tags plus a trailing
                    // space, and this markup is rendered by Html.fromHtml in the dialog.
                    dialogMessage = book.trialPostExpiryMessage
                            .replace("{Var:ExpiryDate}", "<b>" + formattedExpiryDate + "</b> ")
                            .replace("{Var:OptPeriodEndDateTime}", "<b>" + formattedOptPeriodEndDate + "</b> ");
                }
            } else {
                // Book has expired and it is not a trial book
                warningMessage = context.getString(R.string.Library_Expired);
                dialogMessage = context.getString(R.string.Library_CannotOpenBookInvalidStatusMessage);
            }
        } else {
            // Book is still available
            dialogTitle = context.getString(R.string.Library_Expiry);
            // toHours truncates. For example, 2879 minutes gives 47, which takes the hours branch,
            // while 2880 gives 48, which takes the days branch.
            int timeFraction = (int) TimeUnit.MINUTES.toHours(expiryMinutes);
            if (timeFraction < 48) {
                int hoursLeft = timeFraction;
                warningMessage = context.getString(R.string.Library_ExpiresInHoursMessage).replace("{Var:ExpiresInHours}", Integer.toString(hoursLeft));
            } else {
                warningMessageColour = R.color.body_text_color;
                // Integer division rounds the days down. For example, 100 hours gives 4 days.
                int daysLeft = timeFraction / 24;
                warningMessage = context.getString(R.string.Library_ExpiresInDaysMessage).replace("{Var:ExpiresInDays}", Integer.toString(daysLeft));
            }
            if (book.isTrial) {
                if (optExpiryMinutes <= 0) {
                    dialogMessage = context.getString(R.string.Library_CannotOpenBookInvalidStatusMessage);
                } else if (book.trialPreExpiryMessage != null) {
                    // Replace the vars in the trial pre-expiry message
                    dialogMessage = book.trialPreExpiryMessage
                            .replace("{Var:ExpiryDate}", "<b>" + formattedExpiryDate + "</b> ")
                            .replace("{Var:OptPeriodEndDateTime}", "<b>" + formattedOptPeriodEndDate + "</b> ");
                }
            } else {
                // Non-trial books use the long date format in their message, while trial templates
                // use the short one.
                dialogMessage = context.getString(R.string.Library_BookExpiringMessage).replace("{Var:ExpiryDate}", "<b>" + formattedExpiryDateLong + "</b> ");
            }
        }
    }

    /**
     * Reads dialogTitle and dialogMessage from the enclosing instance at click time.
     */
    private class ExpiryClickListener implements View.OnClickListener {
        private Context context;

        public ExpiryClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // We need an Alert Dialog to show the text
            final View dialogLayout = LayoutInflater.from(context).inflate(R.layout.information_dialog, null);
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(dialogLayout);
            TextView dialogText = dialogLayout.findViewById(R.id.dialogText);
            TextView dialogTitleView = dialogLayout.findViewById(R.id.dialogTitle);
            dialogText.setText(Html.fromHtml(dialogMessage));
            dialogTitleView.setText(dialogTitle);
            // The layout's own OK view dismisses the dialog, since it is created without builder
            // buttons.
            dialogLayout.findViewById(R.id.dialogOk).setOnClickListener(view -> dialog.dismiss());
            dialog.show();
        }
    }
}
