// Replacement for PRDownloader's OnProgressListener, written from the project's callers. Called on the main thread.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
