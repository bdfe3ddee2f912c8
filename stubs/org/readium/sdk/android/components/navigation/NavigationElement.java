// Stand-in for Readium SDK's NavigationElement, written from the project's callers: a titled node of a book's
// navigation tree (contents, page list, lists of tables, illustrations and figures).
package org.readium.sdk.android.components.navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationElement {
    private final String mTitle;
    private final List<NavigationElement> mChildren = new ArrayList<>();

    public NavigationElement(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<NavigationElement> getChildren() {
        return mChildren;
    }

    public void appendChild(NavigationElement e) {
        mChildren.add(e);
    }
}
