// Stand-in for Readium SDK's EPub3 entry point (a native library that can't be had), written from the project's
// callers: opens and closes EPUB files with the plain-Java Container and Package beside it.
package org.readium.sdk.android;

public class EPub3 {

    public static SdkErrorHandler m_SdkErrorHandler;

    private EPub3() {
    }

    /**
     * Content-protection hook: the project hands on the book key before it opens the file. This stand-in knows no
     * protection scheme; the books it reads are plain EPUB files, so the key is not needed and is not kept.
     */
    public static void registerAccess(String bookKey, String path) {
    }

    /** Returns the opened container, or null (after telling the error handler) if the file is no readable EPUB. */
    public static Container openBook(String path) {
        try {
            return new Container(path);
        } catch (Exception e) {
            reportError("Cannot open " + path + ": " + e, true);
            return null;
        }
    }

    public static void closeBook(Container container) {
        container.close();
    }

    public static void setSdkErrorHandler(SdkErrorHandler handler) {
        m_SdkErrorHandler = handler;
    }

    static void reportError(String message, boolean isSevere) {
        SdkErrorHandler handler = m_SdkErrorHandler;
        if (handler != null) handler.handleSdkError(message, isSevere);
    }
}
