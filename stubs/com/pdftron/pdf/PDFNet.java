// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

import android.content.Context;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

/** Start-up of the document side. The resource and the licence key are taken as given and not used. */
public class PDFNet {
    public static void initialize(Context context, int resourceId, String licenseKey) {
        // pdfbox-android reads its fonts, cmaps and glyph lists from the app's assets
        PDFBoxResourceLoader.init(context);
    }

    /** Nothing is rendered, so there is nothing to cache. */
    public static void setViewerCache(int maxBytes, boolean onDisk) {
    }

    /** This stand-in has no PDFNet version. */
    public static double getVersion() {
        return 0;
    }
}
