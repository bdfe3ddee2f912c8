// Stand-in for Readium SDK's Container, written from the project's callers: the opened EPUB zip, with the
// packages that META-INF/container.xml names.
package org.readium.sdk.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Container {
    private static final String CONTAINER_NS = "urn:oasis:names:tc:opendocument:xmlns:container";

    private final ZipFile mZip;
    private final List<Package> mPackages = new ArrayList<>();

    Container(String path) throws Exception {
        mZip = new ZipFile(path);
        try {
            NodeList rootfiles = readXml("META-INF/container.xml").getElementsByTagNameNS(CONTAINER_NS, "rootfile");
            for (int i = 0; i < rootfiles.getLength(); i++) {
                Element rootfile = (Element) rootfiles.item(i);
                String mediaType = rootfile.getAttribute("media-type");
                if (mediaType.isEmpty() || mediaType.equals("application/oebps-package+xml"))
                    mPackages.add(new Package(this, rootfile.getAttribute("full-path")));
            }
            if (mPackages.isEmpty()) throw new IOException("container.xml names no package document");
        } catch (Exception e) {
            mZip.close();
            throw e;
        }
    }

    /** The first package that container.xml names. */
    public Package getDefaultPackage() {
        return mPackages.get(0);
    }

    /** The entry at this path inside the zip, or null if there is none. */
    ZipEntry getEntry(String zipPath) {
        return mZip.getEntry(zipPath);
    }

    InputStream getInputStream(ZipEntry entry) throws IOException {
        return mZip.getInputStream(entry);
    }

    Document readXml(String zipPath) throws Exception {
        ZipEntry entry = mZip.getEntry(zipPath);
        if (entry == null) throw new IOException(zipPath + " is not in the book");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // DTDs (e.g. XHTML's) are not fetched
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        try (InputStream in = mZip.getInputStream(entry)) {
            return builder.parse(in);
        }
    }

    void close() {
        try {
            mZip.close();
        } catch (IOException e) {
            EPub3.reportError("Cannot close the book: " + e, false);
        }
    }
}
