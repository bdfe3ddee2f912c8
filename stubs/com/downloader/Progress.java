// Replacement for PRDownloader's Progress, written from the project's callers: bytes received so far and the
// size the server announced (-1 when it sent no Content-Length).
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
