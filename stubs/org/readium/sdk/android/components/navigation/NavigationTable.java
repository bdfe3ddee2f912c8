// Stand-in for Readium SDK's NavigationTable, written from the project's callers: the root of one navigation
// list, with the href (relative to the package document) of the file it was read from.
package org.readium.sdk.android.components.navigation;

public class NavigationTable extends NavigationElement {
    private final String mSourceHref;

    /** The type ("toc", "page-list", "lot", ...) names the list; the app does not read it back. */
    public NavigationTable(String type, String title, String sourceHref) {
        super(title);
        mSourceHref = sourceHref;
    }

    public String getSourceHref() {
        return mSourceHref;
    }
}
