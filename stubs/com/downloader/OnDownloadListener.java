// Replacement for PRDownloader's OnDownloadListener, written from the project's callers. Called on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
