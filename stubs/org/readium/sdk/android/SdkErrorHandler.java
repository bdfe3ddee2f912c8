// Stand-in for Readium SDK's SdkErrorHandler, written from the project's callers: told of the errors met while
// opening and reading a book.
package org.readium.sdk.android;

public interface SdkErrorHandler {
    boolean handleSdkError(String message, boolean isSevereEpubError);
}
