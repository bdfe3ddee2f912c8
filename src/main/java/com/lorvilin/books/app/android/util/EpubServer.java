/*
 * Serves the open book's resources over local HTTP. The constructor binds the server to a fixed
 * host and port and keeps the package and book, and startServer begins listening. For each
 * request, serve turns the URL path into a package path, streams that resource from the package
 * with its archive size as the length, and takes the content type from getMimeType. A missing
 * resource gives 404 and any exception gives 500, so the WebView always gets an answer.
 */
package com.lorvilin.books.app.android.util;

import com.lorvilin.books.app.android.data.db.entity.LicensedBook;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.Package;

/**
 * Local HTTP server on 127.0.0.1:8080 that serves the resources of the open EPUB package to the
 * reader WebView. A request path is the resource's path relative to the package document, which is
 * the root URL the package is given.
 */
public class EpubServer extends NanoHTTPD {
    private static final String HTTP_HOST = "127.0.0.1";
    private static final int HTTP_PORT = 8080;

    /** Lower-case file extension to MIME type, for resources the manifest does not type. */
    public static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("xhtml", "application/xhtml+xml");
        MIME_TYPES.put("xml", "application/xml");
        MIME_TYPES.put("opf", "application/oebps-package+xml");
        MIME_TYPES.put("ncx", "application/x-dtbncx+xml");
        MIME_TYPES.put("smil", "application/smil+xml");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("js", "text/javascript");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("svg", "image/svg+xml");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("ttf", "application/x-font-ttf");
        MIME_TYPES.put("otf", "application/x-font-otf");
        MIME_TYPES.put("woff", "application/x-font-woff");
        MIME_TYPES.put("woff2", "font/woff2");
        MIME_TYPES.put("eot", "application/vnd.ms-fontobject");
    }

    private final Package mPackage;
    private final LicensedBook mBook;

    public EpubServer(Package bookPackage, LicensedBook book) {
        // Binding to the loopback address means only this device can reach the server.
        super(HTTP_HOST, HTTP_PORT);
        mPackage = bookPackage;
        mBook = book;
    }

    public void startServer() throws java.io.IOException {
        // The second argument makes the listener a daemon thread, so it does not keep the process
        // alive; the log names the book's version id and the address.
        start(SOCKET_READ_TIMEOUT, true);
        TexidiumLogger.getInstance().info("EpubServer serving book " + mBook.bookFileVersionId + " on " + HTTP_HOST + ":" + HTTP_PORT);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        // Package paths have no leading slash, so "/text/ch1.xhtml" is looked up as
        // "text/ch1.xhtml".
        if (path.startsWith("/")) path = path.substring(1);

        try {
            InputStream in = mPackage.getInputStream(path);
            // A null stream means the package has no entry at that path.
            if (in == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not in the book: " + path);
            }
            // The length comes from the archive entry's size, so the body is streamed as a
            // fixed-length response.
            return newFixedLengthResponse(Response.Status.OK, getMimeType(path), in, mPackage.getArchiveInfoSize(path));
        } catch (Exception e) {
            // e.g. the book was closed
            TexidiumLogger.getInstance().error("EpubServer cannot serve " + path + ": " + e);
            // The exception text becomes the plain-text body of the 500 answer.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    /** The manifest's media type, else the one of the file extension, else octet-stream. */
    private String getMimeType(String path) {
        ManifestItem item = mPackage.getManifestItem(path);
        // An empty manifest media type falls through to the extension lookup, just like a missing
        // manifest item.
        if (item != null && !item.getMediaType().isEmpty()) return item.getMediaType();

        int index = path.lastIndexOf('.');
        // The extension is lower-cased to match the table's keys: "images/Cover.JPG" gives "jpg",
        // then "image/jpeg". A path with no dot skips the lookup and ends as octet-stream.
        String mimeType = index >= 0 ? MIME_TYPES.get(path.substring(index + 1).toLowerCase()) : null;
        return mimeType != null ? mimeType : "application/octet-stream";
    }
}
