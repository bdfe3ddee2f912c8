/*
 * Turns typed Java calls into JavaScript source for the reader page, mostly calls on
 * KaizenReadiumHelpers and a few on ReadiumSDK.reader, and passes the text to a caller-supplied
 * JSLoader. There are three delivery paths. loadJS wraps the script as a javascript: URL running
 * an anonymous function and sends it without waiting for a result. loadJSOnReady also defers the
 * script into a $(document).ready handler. evaluateJS hands the bare script and a ValueCallback to
 * the loader so a result can come back. Every string argument is embedded through toJSString as a
 * quoted JSON string literal.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.util.Log;
import android.webkit.ValueCallback;

import com.lorvilin.books.app.android.data.book.model.EpubReadingLocation;
import com.lorvilin.books.app.android.data.book.model.ViewerSettings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An API abstraction between Java and ReadiumJS statically typed.
 */
public class ReadiumJSApi {

    private static final String TAG = ReadiumJSApi.class.getSimpleName();

    /**
     * Set once in the constructor and used by every call below; no method checks it for null.
     */
    private JSLoader mJSLoader;

    /**
     * loadJS receives fully wrapped javascript: URLs, while evaluateJavascript receives the bare
     * script together with the callback that gets its result.
     */
    public interface JSLoader {

        void loadJS(String js);

        void evaluateJavascript(String script, ValueCallback<String> callback);
    }

    public ReadiumJSApi(JSLoader jsLoader) {
        mJSLoader = jsLoader;
    }

    public void getCurrentLocationData(boolean startPage, boolean endPage, ValueCallback<String> callback) {
        // Booleans formatted with %s come out as the literals true and false. For example,
        // getCurrentLocationData(true, false, cb) sends
        // KaizenReadiumHelpers.getCurrentLocationData(true,false);.
        String js = String.format("KaizenReadiumHelpers.getCurrentLocationData(%s,%s);", startPage, endPage);
        Log.d(TAG, js);
        evaluateJS(js, callback);
    }

    public void getPageTopLeftInfo() {
        loadJS("KaizenReadiumHelpers.getPageTopLeftInfo();");
    }

    public void navigateBack() {
        loadJS("KaizenReadiumHelpers.NavigateBack();");
    }

    public void getLastReadingLocationInfo() {
        loadJS("KaizenReadiumHelpers.getLastReadingLocationInfo();");
    }

    public void getIsElementCfiVisible(String cfi, String currentPageCfi) {

        String js = "KaizenReadiumHelpers.getIsElementCfiVisible(" + toJSString(cfi) + ", " + toJSString(currentPageCfi) + ");";
        Log.d(TAG, js);
        loadJS(js);
    }

    public void addHighlight(String idref, String contentCfi, String annotationId, String colour, boolean showNote) {

        // The four string arguments are quoted, but showNote is appended unquoted so the page
        // receives a real boolean.
        String js = "KaizenReadiumHelpers.addHighlight("
                + toJSString(idref) + ", "
                + toJSString(contentCfi) + ", "
                + toJSString(annotationId) + ", "
                + toJSString(colour) + ", "
                + showNote
                + ");";

        Log.d(TAG, js);
        loadJS(js);
    }

    public void updateHighlight(String id, String type) {
        String js = String.format("KaizenReadiumHelpers.updateHighlight(%s,%s);", toJSString(id), toJSString(type));
        loadJS(js);
    }

    public void addSelectionHighlight(String highlightId, String colour, boolean showHighlightBar, boolean showNoteBar, ValueCallback<String> callback) {
        // Unlike addHighlight, this goes through evaluateJS, so the page's return value reaches
        // the callback.
        String js = String.format("KaizenReadiumHelpers.addSelectionHighlight(%s,%s,%s,%s);", toJSString(highlightId),
                toJSString(colour),
                showHighlightBar,
                showNoteBar);
        Log.d(TAG, js);
        evaluateJS(js, callback);
    }

    public void getCurrentSelectionText(final ValueCallback<String> callback) {
        String js = "KaizenReadiumHelpers.getCurrentSelectionText();";
        evaluateJS(js, callback);
    }

    public void resetHighlights() {
        loadJS("KaizenReadiumHelpers.resetHighlights();");
    }

    public void redrawHighlights() {
        loadJS("KaizenReadiumHelpers.redrawHighlights();");
    }

    public void addHighlightNoteClass(String note) {
        loadJS("KaizenReadiumHelpers.addHighlightNoteClass(" + toJSString(note) + ");");
    }

    public void removeHighlightNoteClass(String note) {
        loadJS("KaizenReadiumHelpers.removeHighlightNoteClass(" + toJSString(note) + ");");
    }

    public void ttsHighlight(String spineItemId, String cssSelector) {
        loadJS("KaizenReadiumHelpers.highlightAndNav(" + toJSString(spineItemId) + "," + toJSString(cssSelector) + ")");
    }

    public void clearTTSFragmentHighlight() {
        loadJS("KaizenReadiumHelpers.clearTTSFragmentHighlight();");
    }

    public void removeTransientHighlight(String id) {
        String js = String.format(" KaizenReadiumHelpers.removeTransientHighlightByID(%s);", toJSString(id));
        loadJS(js);
    }

    public void addTransientHighlight(String highlightCfi, String id) {
        // Only highlightCfi and id vary. The type, class name, colour and final number are fixed
        // literals shared by every transient highlight.
        String js = String.format(
                "KaizenReadiumHelpers.addTransientHighlight(%s,%s,'highlight','kaizenSearch','rgba(249,236,93,0.5)',-2);",
                toJSString(highlightCfi),
                toJSString(id)
        );
        loadJS(js);
    }

    public void removeHighlight(String id) {
        // Calls the ReadiumSDK highlights plugin directly instead of going through the helper
        // object.
        String js = "ReadiumSDK.reader.plugins.highlights.removeHighlight(" + toJSString(id) + ");";
        Log.d(TAG, js);
        loadJS(js);
    }

    public void highlightsDisplay(boolean displayGreen) {
        // The page always receives a string: 'true' when displayGreen is set, and the empty string
        // '' otherwise, which is falsy in JavaScript.
        String js = String.format("KaizenReadiumHelpers.highlightsDisplay('%s');", displayGreen ? "true" : "");
        loadJS(js);
    }

    public void openPageLeft() {
        loadJS("KaizenReadiumHelpers.openPagePrev();");
    }

    public void openPageRight() {
        loadJS("KaizenReadiumHelpers.openPageNext();");
    }

    public void openBook(org.readium.sdk.android.Package epub,
                         ViewerSettings viewerSettings,
                         EpubReadingLocation startingLocation,
                         JSONArray cssSelectorInfoArray) {

        // Parse arguments into JSONObjects
        JSONObject bookParams = new JSONObject();
        // If any toJSON call throws, the error is only logged and the keys not yet added are
        // missing, yet openBook is still sent with the partial object.
        try {
            bookParams.put("package", epub.toJSON());
            bookParams.put("settings", viewerSettings.toJSON());
            bookParams.put("openPageRequest", startingLocation.toJSON());
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }

        // The selector array is serialized, quoted as a string literal and parsed again in the
        // page. A null array becomes "[]", so the page always gets an array.
        String bookIngestionTaskMetadataJS = String.format("KaizenReadiumHelpers.setBookIngestionTaskMetadata(JSON.parse(%s));",
                toJSString(cssSelectorInfoArray != null ? cssSelectorInfoArray.toString() : "[]"));
        // bookParams is inlined as raw JSON, which JavaScript reads as an object literal. Both
        // statements are joined into one ready handler, so the metadata is set before openBook
        // runs.
        String jsLoadCommand = String.format("KaizenReadiumHelpers.openBook(%s);", bookParams.toString());
        Log.i(TAG, "Opening book: " + viewerSettings + ", location: " + startingLocation.toString());

        // Send ingestion task metadata and the book together once the document is ready
        loadJSOnReady(bookIngestionTaskMetadataJS + jsLoadCommand);
    }

    public void updateSettings(ViewerSettings viewerSettings) {
        try {
            // When toJSON throws, nothing is sent to the page and the failure is only logged.
            String js = "ReadiumSDK.reader.updateSettings(" + viewerSettings.toJSON().toString() + ");";
            loadJSOnReady(js);
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    public void openContentUrl(String contentUrl, String baseUrl) {
        String js = "KaizenReadiumHelpers.openContentUrl(" + toJSString(contentUrl) + ", " + toJSString(baseUrl) + ");";
        loadJSOnReady(js);
    }

    public void openSpineItemPage(String idref, int pageIndex) {
        // pageIndex is written as a bare number literal, unlike the quoted idref.
        String js = "KaizenReadiumHelpers.openSpineItemPage(" + toJSString(idref) + ", " + pageIndex + ");";
        loadJSOnReady(js);
    }

    public void openSpineItemElementCfi(String idref, String cfi) {
        String js = String.format("KaizenReadiumHelpers.openSpineItemElementCfi(%s,%s,null);", toJSString(idref), toJSString(cfi));
        loadJSOnReady(js);
    }

    void getMarginaliaOffsets(List<String> ids, final ValueCallback<String> callback) {
        // Builds an array of objects keyed by AnnotationId. For example, ids ["a","b"] give
        // getMarginaliaOffsetsAndroid([{AnnotationId:"a"},{AnnotationId:"b"}]);, and an empty list
        // gives an empty array.
        StringBuilder sb = new StringBuilder("KaizenReadiumHelpers.getMarginaliaOffsetsAndroid([");
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append("{AnnotationId:");
            sb.append(toJSString(ids.get(i)));
            sb.append("}");
        }
        sb.append("]);");
        String js = sb.toString();
        Log.d(TAG, js);
        evaluateJS(js, callback);
    }

    /*
        Read aloud, media overlay
     */

    public void nextMediaOverlay() {
        // All three media overlay commands wait for document ready before running.
        loadJSOnReady("ReadiumSDK.reader.nextMediaOverlay();");
    }

    public void previousMediaOverlay() {
        loadJSOnReady("ReadiumSDK.reader.previousMediaOverlay();");
    }

    public void toggleMediaOverlay() {
        loadJSOnReady("ReadiumSDK.reader.toggleMediaOverlay();");
    }

    private void loadJSOnReady(String js) {
        // Every deferred command logs the same 'going to next spine' console message before it
        // runs, whatever the command is.
        String wrapperJS = "$(document).ready(function () {console.log ('going to next spine'); " + js + "});";
        loadJS(wrapperJS);
    }

    private void loadJS(String js) {
        // Running the script inside an anonymous function keeps any variables it declares local.
        // Output from loadJSOnReady also passes through here, so it ends up wrapped twice.
        js = "javascript:(function(){" + js + "})()";
        mJSLoader.loadJS(js);
    }

    private void evaluateJS(String js, final ValueCallback<String> callback) {
        mJSLoader.evaluateJavascript(js, callback);
    }

    private static String toJSString(String value) {
        // String.valueOf turns null into the text null, so a null argument reaches the page as the
        // string "null", not as null. quote then adds double quotes and escapes characters such as
        // quotes and backslashes, so a"b becomes "a\"b".
        return JSONObject.quote(String.valueOf(value));
    }
}
