// Replacement for PRDownloader's Error, written from the project's callers: why a download failed, either an
// HTTP error status from the server or a connection/IO failure.
package com.downloader;

public class Error {
    private final boolean serverError;
    private final int responseCode;
    private final String message;

    Error(boolean serverError, int responseCode, String message) {
        this.serverError = serverError;
        this.responseCode = responseCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return serverError
                ? "Server error: HTTP " + responseCode + " " + message
                : "Connection error: " + message;
    }
}
