// Stand-in for Readium SDK's ManifestItem, written from the project's callers: one item of the package manifest.
package org.readium.sdk.android;

public class ManifestItem {
    final String id;
    final String href;
    final String mediaType;
    final String properties;
    final String mediaOverlay;

    ManifestItem(String id, String href, String mediaType, String properties, String mediaOverlay) {
        this.id = id;
        this.href = href;
        this.mediaType = mediaType;
        this.properties = properties;
        this.mediaOverlay = mediaOverlay;
    }

    public String getMediaType() {
        return mediaType;
    }
}
