// Stand-in for Readium SDK's NavigationPoint, written from the project's callers: a navigation entry whose
// content is the link as written in the navigation file (e.g. "ch01.xhtml#s2"), unresolved.
package org.readium.sdk.android.components.navigation;

public class NavigationPoint extends NavigationElement {
    private final String mContent;

    public NavigationPoint(String title, String content) {
        super(title);
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
