/*
 * Turns reader selections into clipboard text that obeys a book's copy limits and carries a
 * citation, and turns sorted highlights into plain-text or HTML summaries. getCopyWithAttribution
 * trims the selection by the rights package's per-copy and daily limits, then appends an
 * attribution built from the strings of getLocalizedAttributionStrings. It records in static
 * fields which limit was reached and how long the attribution was; the getters report the most
 * recent call. The highlight formatters walk a TreeSet in its own order, opening headings when
 * section or category changes, as HighlightsCopyComparator orders them.
 */
package com.lorvilin.books.app.android.util;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.ui.DialogHelper;

import java.text.Collator;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

/**
 * Copy helper methods for dealing with the in-app copy to clipboard and
 * Highlights and Notes copying to clipboard
 */
public class CopyHelpers {
    // Variable to track whether the reader has exceeded the copy length limit.
    private static boolean isPerTimeCopyLimitExceeded;
    // Variable to track whether the reader has exceeded the daily copy limit.
    private static boolean isDailyCopyLimitExceeded;
    // Number of characters added after the copied text (attribution).
    private static int copyCharacterSize;


    /**
     * Blocks copying only when the per-copy limit is exactly 0, showing a dialog and returning
     * false; any other value, including -1, returns true without a dialog.
     */
    public static boolean assertCopyPermission(final Context context, LicensedBook book) {
        if (book.rightsPackage.CopyCharacterLimit == 0) {
            DialogHelper.
                    showMessage(context, context.getString(R.string.Book_DailyCopyRestricted), context.getString(R.string.Book_CannotCopyMessage));
            return false;
        }
        return true;
    }

    /**
     * The strings are keyed by their resource ids, which is how getCopyWithAttribution looks them
     * up, so no Context is needed there.
     */
    public static SparseArrayCompat<String> getLocalizedAttributionStrings(final Context context) {
        final SparseArrayCompat<String> attributionStrings = new SparseArrayCompat<>();
        attributionStrings.put(R.string.Book_AttributionFileVersion, context.getString(R.string.Book_AttributionFileVersion));
        attributionStrings.put(R.string.Book_AttributionDisclaimer, context.getString(R.string.Book_AttributionDisclaimer));
        attributionStrings.put(R.string.Book_AttributionRetrievedFrom, context.getString(R.string.Book_AttributionRetrievedFrom));
        return attributionStrings;
    }

    /**
     * totalCopiedCharactersLength is the amount already copied today; it is expected not to exceed
     * the daily limit, because otherwise allowedLength is negative and substring throws.
     */
    public static StringBuilder getCopyWithAttribution(String selectionText,
                                                       LicensedBook book,
                                                       SparseArrayCompat<String> localizedAttributionStrings,
                                                       int totalCopiedCharactersLength) {
        StringBuilder copiedText = new StringBuilder(selectionText);

        // A daily limit of -1 means there is no daily cap, so only the per-copy limit is applied;
        // with a limit of 100, a 150-character selection becomes 100.
        if (book.rightsPackage.DailyCopyCharacterLimit == -1) {
            if (copiedText.length() > book.rightsPackage.CopyCharacterLimit) {
                String finalText = copiedText.substring(0, book.rightsPackage.CopyCharacterLimit);
                copiedText.setLength(0);
                copiedText.append(finalText);
            }
        } else {
            // A cut keeps the per-copy limit or the remaining daily allowance, whichever is
            // smaller, so it never runs past the selection that it cuts.
            int allowedLength = Math.min(book.rightsPackage.CopyCharacterLimit, book.rightsPackage.DailyCopyCharacterLimit - totalCopiedCharactersLength);
            // Example with a per-copy limit of 50, a daily limit of 100 and nothing copied yet: a
            // 70-character selection passes the second test and is cut to min(50, 100) = 50, and a
            // 150-character selection passes the first test and is also cut to 50.
            if (copiedText.length() > book.rightsPackage.DailyCopyCharacterLimit
                    || ((copiedText.length() > book.rightsPackage.CopyCharacterLimit) && (copiedText.length() <= (book.rightsPackage.DailyCopyCharacterLimit - totalCopiedCharactersLength)))) {
                String finalText = copiedText.substring(0, allowedLength);
                copiedText.setLength(0);
                copiedText.append(finalText);
            } else {
                // If the selection reaches the daily remainder, it is cut to that remainder, or to
                // the per-copy limit where that is smaller. For example, with 80 already copied, a
                // 25-character selection becomes 20.
                if (copiedText.length() >= (book.rightsPackage.DailyCopyCharacterLimit - totalCopiedCharactersLength)) {
                    String finalText = copiedText.substring(0, allowedLength);
                    copiedText.setLength(0);
                    copiedText.append(finalText);
                }
            }
        }

        int copyLength = copiedText.length();

        // The flags describe the trimmed length. With a per-copy limit of 50, a 50-character
        // result sets the per-copy flag. With 80 already copied and 20 kept, 20 is under 50, but
        // 100 reaches the daily limit of 100, so the daily flag is set instead.
        if (copyLength >= book.rightsPackage.CopyCharacterLimit) {
            isPerTimeCopyLimitExceeded = true;
            isDailyCopyLimitExceeded = false;
        } else {
            if ((copyLength + totalCopiedCharactersLength) >= book.rightsPackage.DailyCopyCharacterLimit) {
                isDailyCopyLimitExceeded = true;
                isPerTimeCopyLimitExceeded = false;
            } else {
                isPerTimeCopyLimitExceeded = false;
                isDailyCopyLimitExceeded = false;
            }
        }

        // With a daily limit of -1, the sum above is always at least -1, so without this reset
        // every copy under the per-copy limit would report the daily limit as reached.
        if (book.rightsPackage.DailyCopyCharacterLimit == -1) {
            isDailyCopyLimitExceeded = false;
        }

        // An empty result gets no separator, so the attribution then starts the text on its own.
        if (copiedText.length() > 0)   // separate the attribution from the copied text
        {
            copiedText.append(System.lineSeparator()).append(System.lineSeparator()).append(System.lineSeparator()).append("- ");
        }

        // The calendar defaults to the current time; if a non-null publication date fails to
        // parse, the exception is only printed, and the current year is written as the publication
        // year.
        Calendar calendar = Calendar.getInstance();
        if (book.publicationDate != null) {
            Date date;
            try {
                date = TimeUtilities.dateFormatter.parse(book.publicationDate);
                calendar = Calendar.getInstance();
                calendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String wholeTitle = CommonUtilities.getWholeTitle(book.titlePrefix, book.title);

        if (book.contributors != null)   // append attribution author(s)
        {
            String contributor = book.contributors;
            // A trailing period is dropped so that the ". " appended next does not produce two
            // periods, as in "Ed.".
            if (contributor.endsWith(".")) {
                contributor = contributor.substring(0, contributor.length() - 1);
            }

            copiedText.append(contributor).append(". ");
            if (book.publicationDate != null) {
                copiedText.append("(").append(calendar.get(Calendar.YEAR)).append("). ");
            }
            copiedText.append(wholeTitle).append(". ").append(localizedAttributionStrings.get(R.string.Book_AttributionFileVersion)).append(System.lineSeparator()).append(" ").append(localizedAttributionStrings.get(R.string.Book_AttributionRetrievedFrom));
        } else   // append attribution title only
        {
            // Without contributors, the order changes: the year follows the title and file-version
            // text instead of coming before the title.
            copiedText.append(wholeTitle).append(". ").append(localizedAttributionStrings.get(R.string.Book_AttributionFileVersion));

            copiedText.append(". ");

            if (book.publicationDate != null) {
                copiedText.append("(").append(calendar.get(Calendar.YEAR)).append("). ");
            }
            copiedText.append(System.lineSeparator()).append(" ").append(localizedAttributionStrings.get(R.string.Book_AttributionRetrievedFrom));
        }

        // Counts everything appended after the trimmed selection, separator included; a
        // 20-character selection that ends as 95 characters gives 75.
        copyCharacterSize = copiedText.length() - copyLength;

        return copiedText;
    }

    /**
     * Returns 0 before the first call to getCopyWithAttribution, and afterwards the value from the
     * latest call.
     */
    public static int getCopyCharacterSize() {
        return copyCharacterSize;
    }

    public static boolean isPerTimeCopyLimitExceeded() {
        return isPerTimeCopyLimitExceeded;
    }

    public static boolean isIsDailyCopyLimitExceeded() {
        return isDailyCopyLimitExceeded;
    }

    /**
     * Each highlight writes its snippet, any note, the page label with {Var:PageNumber} replaced
     * (by an empty string when there is no page), and a blank line. lastIndex starts at -1, so the
     * first highlight always opens a section heading. An empty set gives an empty builder.
     */
    public static StringBuilder getHighlightsAndNotesForCopyPlaintext(
            TreeSet<HighlightView> highlights,
            String pageLabel) {
        StringBuilder text = new StringBuilder();
        String lastHighlightCategoryGuid = "";
        int lastIndex = -1;
        for (HighlightView highlight : highlights) {
            if (highlight.sectionIndex != lastIndex) {
                if (text.length() > 0) text.append(System.lineSeparator());
                text.append(highlight.sectionTitle)
                        .append(System.lineSeparator())
                        .append(System.lineSeparator());
                // Resetting the category makes the category heading print again at the start of
                // each section, even when the category carries on from the previous section.
                lastHighlightCategoryGuid = "";
            }
            if (!EqualsUtil.areEqual(highlight.highlightCategoryGuid, lastHighlightCategoryGuid)) {
                text.append(highlight.highlightCategoryName)
                        .append(System.lineSeparator());
            }
            text.append(highlight.textSnippet)
                    .append(System.lineSeparator());
            if (highlight.hasNote()) {
                text.append(highlight.note)
                        .append(System.lineSeparator());
            }
            text.append(pageLabel.replace("{Var:PageNumber}", highlight.pageNumber != null ? highlight.pageNumber : ""))
                    .append(System.lineSeparator())
                    .append(System.lineSeparator());
            lastHighlightCategoryGuid = highlight.highlightCategoryGuid;
            lastIndex = highlight.sectionIndex;
        }

        return text;
    }

    public static StringBuilder getHighlightsAndNotesForCopyHtml(
            TreeSet<HighlightView> highlights,
            String pageLabel) {
        StringBuilder content = new StringBuilder();
        String lastHighlightCategoryGuid = "";
        int lastIndex = -1;
        for (HighlightView highlight : highlights) {

            // A non-empty last GUID marks an open group; that group's list and div are closed
            // before a different category or a new section starts.
            if (!lastHighlightCategoryGuid.isEmpty() &&
                    (!EqualsUtil.areEqual(highlight.highlightCategoryGuid, lastHighlightCategoryGuid) || highlight.sectionIndex != lastIndex)) {
                // end of this group
                content.append("</ul>");
                content.append("</div>");
            }

            if (highlight.sectionIndex != lastIndex) {
                // start of new section
                if (content.length() > 0) {
                    // end of group and section
                    content.append("</div>");
                }
                // Add a new section
                content.append("<div>");
                content.append("<h2>" + escapeHtml(highlight.sectionTitle) + "</h2>");
                lastHighlightCategoryGuid = "";
            }

            if (!EqualsUtil.areEqual(highlight.highlightCategoryGuid, lastHighlightCategoryGuid)) {
                // start of new group
                content.append("<div>");
                content.append("<h3>" + escapeHtml(highlight.highlightCategoryName) + "</h3>");
                content.append("<ul>");
            }

            content.append("<li>");
            content.append("<i>" + escapeHtml(highlight.textSnippet) + "</i>");
            content.append("<br>");

            if (highlight.hasNote()) {
                content.append(escapeHtml(highlight.note));
                content.append("<br>");
            }

            content.append(pageLabel.replace("{Var:PageNumber}", highlight.pageNumber != null ? highlight.pageNumber : ""));
            content.append("<br>");
            content.append("</li>");

            lastHighlightCategoryGuid = highlight.highlightCategoryGuid;
            lastIndex = highlight.sectionIndex;
        }
        // Closes the last list, group and section; an empty set produces no tags at all.
        if (content.length() > 0) {
            content.append("</ul>");
            content.append("</div>");
            content.append("</div>");
        }
        return content;
    }

    private static String escapeHtml(String s) {
        // A null value is passed through unchanged, and string concatenation then writes it as the
        // text null.
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    public static class HighlightsCopyComparator implements Comparator<HighlightView> {
        /**
         * Compare highlights according to the copy sequence, which is section,
         * category, page.
         */
        @Override
        public int compare(HighlightView obj1, HighlightView obj2) {
            if (EqualsUtil.areEqual(obj1, obj2)) return 0;
            // Sections sort by ascending index, so every highlight of a section is kept together,
            // which the formatters rely on.
            if (obj1.sectionIndex != obj2.sectionIndex) return obj1.sectionIndex - obj2.sectionIndex;
            // Categories are ordered by name with the default-locale Collator, and by GUID where
            // two names are the same.
            if (!EqualsUtil.areEqual(obj1.highlightCategoryGuid, obj2.highlightCategoryGuid)) {
                int byName = Collator.getInstance().compare(obj1.highlightCategoryName, obj2.highlightCategoryName);
                if (byName != 0) return byName;
                return obj1.highlightCategoryGuid == null ? -1 : obj2.highlightCategoryGuid == null ? 1 : obj1.highlightCategoryGuid.compareTo(obj2.highlightCategoryGuid);
            }
            // Page numbers compare as text, so "10" sorts before "9"; a null page or location
            // sorts first.
            if (!EqualsUtil.areEqual(obj1.pageNumber, obj2.pageNumber)) return obj1.pageNumber == null ? -1 : obj2.pageNumber == null ? 1 : obj1.pageNumber.compareTo(obj2.pageNumber);
            // A TreeSet treats a result of 0 as a duplicate, so two highlights with the same
            // section, category, page and location keep only one entry.
            return obj1.location == null ? -1 : obj2.location == null ? 1 : obj1.location.compareTo(obj2.location);
        }
    }
}
