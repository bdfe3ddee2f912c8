package com.lorvilin.books.app.android.ui.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.lorvilin.books.app.android.R;

import java.util.Objects;

/**
 * Derives reader layout sizes from the screen width in dp and the orientation. Every value is set
 * once in the constructor, and the px fields are the dp fields scaled by the display density.
 */
class ReaderFragmentActivityLayoutSettings {

    // Desktop screen breakpoints
    int widthDp;  // Entire screen width

    boolean isMobile;  // Width < 768
    boolean isTabletSm;  // Width < 1024
    boolean isTabletMd;  // Width < 1268
    boolean isTabletLg;  // Width >= 1268

    // SETTINGS

    // Left and Right vertical button bar width
    int buttonWidthDp = 40;
    int buttonWidthPx;

    // Overall content layout
    boolean hasLeftButtonBar;
    boolean hasPermanentSidebar;
    int contentWrapperBackgroundColour;

    // Minimum sidebar width
    int sidebarMinWidthDp = 244;

    // Maximum book content width
    int maxBookContentWidthDp = 700;

    // Sidebar width: Tablet-Md uses the width left over after the main content and two button bars.
    // Tablet-Lg splits that left-over width equally between the left and right sides.
    int sidebarWidthDp;
    int sidebarWidthPx;

    // Navigation sidebar
    int navigationContentLayoutGravity;
    int navigationContentLayoutRightMarginPx;
    int navigationContentLayoutBackgroundDrawableId;

    // Marginalia sidebar
    int marginaliaContentLayoutMobileDp = 66;  // On Mobile, fixed width
    int marginaliaContentLayoutWidthPx;
    int marginaliaContentLayoutPaddingDp = 8;
    int marginaliaContentLayoutLeftMarginPx;
    int marginaliaContentLayoutRightMarginPx;
    int marginaliaContentLayoutPaddingPx;
    int marginaliaSizeDp = 50;
    int marginaliaSizePx;
    int marginaliaPaddingDp = 8;
    int marginaliaPaddingPx;
    int marginaliaTextSizeDp = 25;

    // Book content
    int bookContentLeftMarginDp;
    int bookContentLeftMarginPx;
    int bookContentRightMarginDp;
    int bookContentRightMarginPx;
    int bookContentRightPaddingDp;
    int bookContentRightPaddingPx;
    int bookContentWidthDp;
    int bookContentWidthPx;
    int contentWrapperPaddingLeftPx;
    int contentWrapperPaddingRightPx;

    /**
     * Constructor. The parent Activity or Fragment should provide the context and metrics.
     *
     * @param context Activity or Fragment context
     * @param metrics DisplayMetrics from the parent Activity or Fragment
     * @param orientation current orientation, as Configuration.orientation gives it
     */
    ReaderFragmentActivityLayoutSettings(Context context, DisplayMetrics metrics, int orientation) {

        // Width of screen now
        widthDp = Math.round(metrics.widthPixels / metrics.density);

        // The breakpoints do not overlap, so exactly one of the four flags is true. Example: 1536
        // px at density 2.0 is 768 dp, which is Tablet-Sm.
        isMobile = widthDp < 768;
        isTabletSm = !isMobile && widthDp < 1024;
        isTabletMd = !isMobile && !isTabletSm && widthDp < 1268;
        isTabletLg = !isMobile && !isTabletSm && !isTabletMd;

        buttonWidthPx = Math.round(buttonWidthDp * metrics.density);

        // On mobile the button bars are shown only in landscape. Every wider layout always
        // shows them.
        hasLeftButtonBar = !isMobile || orientation == Configuration.ORIENTATION_LANDSCAPE;
        hasPermanentSidebar = isTabletMd || isTabletLg;

        // Content wrapper sizing

        // Sidebar width
        sidebarWidthDp = sidebarMinWidthDp;
        if (isTabletMd) {
            // Example: 1100 dp gives 1100 - (700 + 80) = 320 dp. At the 1024 dp lower bound this
            // equals the 244 dp minimum.
            sidebarWidthDp = widthDp - (maxBookContentWidthDp + (buttonWidthDp * 2));
        }
        if (isTabletLg) {
            // Integer division truncates before Math.round, so 1269 dp gives 489 / 2 = 244. At the
            // 1268 dp lower bound each side gets exactly the 244 dp minimum.
            sidebarWidthDp = Math.round((widthDp - (maxBookContentWidthDp + (buttonWidthDp * 2))) / 2);
        }
        sidebarWidthPx = Math.round(sidebarWidthDp * metrics.density);

        // Add space the size of the button bar(s) whenever the button bars are shown, so main content is not
        // overlapped by them.
        contentWrapperPaddingLeftPx = hasLeftButtonBar ? buttonWidthPx : 0;
        contentWrapperPaddingRightPx = hasLeftButtonBar ? buttonWidthPx : 0;  // The right box may be empty

        // Grey background when a permanent sidebar is shown
        contentWrapperBackgroundColour = hasPermanentSidebar ? R.color.texidium_grey : R.color.white;

        // Navigation sidebar sizing

        // Gravity
        navigationContentLayoutGravity = hasLeftButtonBar ? Gravity.START : Gravity.END;

        // To make room for right button bar
        navigationContentLayoutRightMarginPx = hasLeftButtonBar ? 0 : buttonWidthPx;

        // Background drawable with border on the clear side
        navigationContentLayoutBackgroundDrawableId = hasLeftButtonBar ? R.drawable.border_right : R.drawable.border_left;

        // Marginalia sidebar sizing

        // Smaller text marginalia in narrow screens.
        if (isMobile) {

            // For mobile mode
            marginaliaSizeDp = 40;
            marginaliaTextSizeDp = 20;

            // Narrower marginalia sidebar on mobile
            marginaliaContentLayoutMobileDp = 56;

            // Portrait gets less padding and an even narrower sidebar
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                marginaliaContentLayoutPaddingDp = 4;

                marginaliaContentLayoutMobileDp = 48;
            }

        }

        // Book content

        int bookContentWidth;
        if (hasPermanentSidebar) {
            bookContentWidth = maxBookContentWidthDp;
        } else {
            // Without a permanent sidebar the content spans the width less both bars, so 800 dp
            // becomes 720 dp. On mobile without bars it is the full width.
            bookContentWidth = widthDp - (hasLeftButtonBar ? buttonWidthDp * 2 : 0);
        }
        bookContentWidthDp = bookContentWidth;
        bookContentWidthPx = Math.round(bookContentWidth * metrics.density);

        // Margin for sidebars and content centering
        bookContentLeftMarginDp = (isTabletLg ? sidebarWidthDp : 0);
        bookContentLeftMarginPx = Math.round(bookContentLeftMarginDp * metrics.density);
        bookContentRightMarginDp = (isTabletLg ? sidebarWidthDp : 0);
        bookContentRightMarginPx = Math.round(bookContentRightMarginDp * metrics.density);

        // Give the book content some right padding when button bars are shown without a permanent sidebar
        bookContentRightPaddingDp = (!hasPermanentSidebar && hasLeftButtonBar) ?
                marginaliaContentLayoutMobileDp : 0;
        bookContentRightPaddingPx = Math.round(bookContentRightPaddingDp * metrics.density);
        // Reduce right padding by navigation software buttons if present
        int navSoftButtonWidth = getSoftwareNavButtonWidthPx(context, metrics, orientation);
        // The padding is reduced only when it is larger than the soft button width. Otherwise it
        // is left unchanged rather than clamped to zero.
        if (bookContentRightPaddingPx > navSoftButtonWidth) {
            bookContentRightPaddingPx -= navSoftButtonWidth;
        }

        // These are converted after the mobile overrides above, so the smaller mobile sizes take
        // effect.
        marginaliaSizePx = Math.round(marginaliaSizeDp * metrics.density);
        marginaliaPaddingPx = Math.round(marginaliaPaddingDp * metrics.density);

        // Marginalia sidebar sizing
        marginaliaContentLayoutWidthPx = hasPermanentSidebar ? sidebarWidthPx :
                Math.round(marginaliaContentLayoutMobileDp * metrics.density);
        marginaliaContentLayoutLeftMarginPx = 0;
        marginaliaContentLayoutRightMarginPx = 0;
        marginaliaContentLayoutPaddingPx = Math.round(marginaliaContentLayoutPaddingDp * metrics.density);

    }

    // Calculate the width of the device's software navigation buttons, if present.
    private int getSoftwareNavButtonWidthPx(Context context, DisplayMetrics metrics, int orientation) {

        // Portrait never accounts for soft buttons.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 0;
        } else {

            // requireNonNull throws a NullPointerException if the context returns no window
            // service.
            Display display = ((WindowManager) Objects.requireNonNull(context.
                    getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);

            // This is the full display width minus the width in the given metrics. It is 0 when
            // the two match.
            return realMetrics.widthPixels - metrics.widthPixels;

        }

    }

}
