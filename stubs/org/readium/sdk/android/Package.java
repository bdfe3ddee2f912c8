// Stand-in for Readium SDK's Package, written from the project's callers: reads the package document (metadata,
// manifest, spine) and the navigation (EPUB 3 navigation document, else the EPUB 2 NCX) of an opened book, and
// streams its resources from the zip.
package org.readium.sdk.android;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Package {
    static final List<String> RENDITION_PROPERTIES = Arrays.asList("layout", "flow", "orientation", "spread");
    private static final String DC_NS = "http://purl.org/dc/elements/1.1/";
    private static final String OPS_NS = "http://www.idpf.org/2007/ops";

    private final Container mContainer;
    private final String mDirectory; // folder of the package document inside the zip: "OEBPS/", or "" at the root
    private String mRootUrl;
    private String mRootUrlMO;
    private String mLanguage = "";
    private String mDirection;
    private final Map<String, String> mRendition = new HashMap<>();
    private final Map<String, ManifestItem> mManifest = new LinkedHashMap<>();
    private final List<SpineItem> mSpine = new ArrayList<>();
    private NavigationTable mToc;
    private NavigationTable mPageList;
    private NavigationTable mTables;
    private NavigationTable mIllustrations;
    private NavigationTable mFigures;

    Package(Container container, String opfPath) throws Exception {
        mContainer = container;
        mDirectory = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
        Element root = container.readXml(opfPath).getDocumentElement();

        Element metadata = firstChild(root, "metadata");
        if (metadata != null) {
            NodeList languages = metadata.getElementsByTagNameNS(DC_NS, "language");
            if (languages.getLength() > 0) mLanguage = languages.item(0).getTextContent().trim();
            for (Element meta : children(metadata, "meta")) {
                String property = meta.getAttribute("property");
                if (property.startsWith("rendition:")
                        && RENDITION_PROPERTIES.contains(property.substring("rendition:".length())))
                    mRendition.put(property.substring("rendition:".length()), meta.getTextContent().trim());
            }
        }

        Element manifest = firstChild(root, "manifest");
        if (manifest != null) {
            for (Element item : children(manifest, "item")) {
                ManifestItem manifestItem = new ManifestItem(item.getAttribute("id"), item.getAttribute("href"),
                        item.getAttribute("media-type"), item.getAttribute("properties"), item.getAttribute("media-overlay"));
                mManifest.put(manifestItem.id, manifestItem);
            }
        }

        Element spine = firstChild(root, "spine");
        if (spine == null) throw new IOException("The package document has no spine");
        mDirection = spine.hasAttribute("page-progression-direction") ? spine.getAttribute("page-progression-direction") : "default";
        for (Element itemref : children(spine, "itemref")) {
            ManifestItem item = mManifest.get(itemref.getAttribute("idref"));
            if (item == null) continue;
            mSpine.add(new SpineItem(item.id, item, !"no".equals(itemref.getAttribute("linear")), itemref.getAttribute("properties")));
        }

        readNavigation(mManifest.get(spine.getAttribute("toc")));
    }

    public void setRootUrls(String rootUrl, String rootUrlMO) {
        mRootUrl = rootUrl;
        mRootUrlMO = rootUrlMO;
    }

    public NavigationTable getTableOfContents() {
        return mToc;
    }

    public NavigationTable getListOfTables() {
        return mTables;
    }

    public NavigationTable getListOfIllustrations() {
        return mIllustrations;
    }

    public NavigationTable getListOfFigures() {
        return mFigures;
    }

    public NavigationTable getPageList() {
        return mPageList;
    }

    public SpineItem getSpineItem(String idref) {
        for (SpineItem item : mSpine)
            if (item.getIdRef().equals(idref)) return item;
        return null;
    }

    public List<SpineItem> getSpineItems() {
        return mSpine;
    }

    /** The folder of the package document inside the zip ("OEBPS/"), or "/" when it lies at the root. */
    public String getBasePath() {
        return mDirectory.isEmpty() ? "/" : mDirectory;
    }

    public String getLanguage() {
        return mLanguage;
    }

    /** The manifest item whose href, as written in the package document, is this path. */
    public ManifestItem getManifestItem(String relativePath) {
        for (ManifestItem item : mManifest.values())
            if (item.href.equals(relativePath)) return item;
        return null;
    }

    /** The resource at this (decoded) path relative to the package document, or null if the book lacks it. */
    public InputStream getInputStream(String relativePath) throws IOException {
        ZipEntry entry = mContainer.getEntry(resolve(relativePath));
        return entry == null || entry.isDirectory() ? null : mContainer.getInputStream(entry);
    }

    /** The size of the resource at this path relative to the package document, or -1 if the book lacks it. */
    public long getArchiveInfoSize(String relativePath) {
        ZipEntry entry = mContainer.getEntry(resolve(relativePath));
        return entry == null ? -1 : entry.getSize();
    }

    /** What the reader page is given to open the book. */
    public JSONObject toJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("rootUrl", mRootUrl);
        o.put("rootUrlMO", mRootUrlMO);
        for (String name : RENDITION_PROPERTIES)
            o.put("rendition_" + name, mRendition.containsKey(name) ? mRendition.get(name) : "");

        JSONArray items = new JSONArray();
        for (SpineItem item : mSpine) items.put(item.toJSON());
        JSONObject spine = new JSONObject();
        spine.put("items", items);
        spine.put("direction", mDirection);
        o.put("spine", spine);

        // Media overlays (SMIL) are not read by this stand-in: the page gets an empty model.
        JSONObject mediaOverlay = new JSONObject();
        mediaOverlay.put("smil_models", new JSONArray());
        mediaOverlay.put("duration", 0);
        mediaOverlay.put("narrator", "");
        mediaOverlay.put("activeClass", "");
        mediaOverlay.put("playbackActiveClass", "");
        mediaOverlay.put("escapables", new JSONArray());
        mediaOverlay.put("skippables", new JSONArray());
        o.put("media_overlay", mediaOverlay);
        return o;
    }

    /** The zip path of a path relative to the package document, with "." and ".." resolved. */
    private String resolve(String relativePath) {
        Deque<String> parts = new ArrayDeque<>();
        for (String part : (mDirectory + relativePath).split("/")) {
            if (part.equals("..")) parts.pollLast();
            else if (!part.isEmpty() && !part.equals(".")) parts.addLast(part);
        }
        return String.join("/", parts);
    }

    private void readNavigation(ManifestItem ncx) {
        ManifestItem navDocument = null;
        for (ManifestItem item : mManifest.values()) {
            if (Arrays.asList(item.properties.split("\\s+")).contains("nav")) navDocument = item;
            else if (ncx == null && item.mediaType.equals("application/x-dtbncx+xml")) ncx = item;
        }
        try {
            if (navDocument != null) readNavDocument(navDocument.href);
        } catch (Exception e) {
            EPub3.reportError("Cannot read the navigation document: " + e, false);
        }
        try {
            if (mToc == null && ncx != null) readNcx(ncx.href);
        } catch (Exception e) {
            EPub3.reportError("Cannot read the NCX: " + e, false);
        }
    }

    /** EPUB 3: nav elements of type toc, page-list, lot, loi and lof, each a nested ol/li list of links. */
    private void readNavDocument(String href) throws Exception {
        Document doc = mContainer.readXml(resolve(Uri.decode(href)));
        NodeList navs = doc.getElementsByTagNameNS("*", "nav");
        for (int i = 0; i < navs.getLength(); i++) {
            Element nav = (Element) navs.item(i);
            String title = "";
            for (Element child : children(nav, null)) {
                if (child.getLocalName().matches("h[1-6]")) {
                    title = text(child);
                    break;
                }
            }
            for (String type : nav.getAttributeNS(OPS_NS, "type").trim().split("\\s+")) {
                NavigationTable table = new NavigationTable(type, title, href);
                Element ol = firstChild(nav, "ol");
                if (ol != null) readNavList(ol, table);
                if (type.equals("toc") && mToc == null) mToc = table;
                else if (type.equals("page-list") && mPageList == null) mPageList = table;
                else if (type.equals("lot") && mTables == null) mTables = table;
                else if (type.equals("loi") && mIllustrations == null) mIllustrations = table;
                else if (type.equals("lof") && mFigures == null) mFigures = table;
            }
        }
    }

    private static void readNavList(Element ol, NavigationElement parent) {
        for (Element li : children(ol, "li")) {
            NavigationElement element = null;
            for (Element child : children(li, null)) {
                if (child.getLocalName().equals("a")) {
                    element = new NavigationPoint(text(child), child.getAttribute("href"));
                    break;
                } else if (child.getLocalName().equals("span")) {
                    // a heading without a link
                    element = new NavigationElement(text(child));
                    break;
                }
            }
            if (element == null) continue;
            Element sub = firstChild(li, "ol");
            if (sub != null) readNavList(sub, element);
            parent.appendChild(element);
        }
    }

    /** EPUB 2: the NCX's navMap as contents and its pageList as page list (if the navigation document had none). */
    private void readNcx(String href) throws Exception {
        Element root = mContainer.readXml(resolve(Uri.decode(href))).getDocumentElement();
        Element navMap = firstChild(root, "navMap");
        if (navMap != null) {
            mToc = new NavigationTable("toc", "", href);
            readNcxPoints(navMap, "navPoint", mToc);
        }
        Element pageList = firstChild(root, "pageList");
        if (pageList != null && mPageList == null) {
            mPageList = new NavigationTable("page-list", "", href);
            readNcxPoints(pageList, "pageTarget", mPageList);
        }
    }

    private static void readNcxPoints(Element parent, String tag, NavigationElement into) {
        for (Element point : children(parent, tag)) {
            Element label = firstChild(point, "navLabel");
            Element content = firstChild(point, "content");
            NavigationPoint navigationPoint = new NavigationPoint(label == null ? "" : text(label),
                    content == null ? "" : content.getAttribute("src"));
            readNcxPoints(point, tag, navigationPoint);
            into.appendChild(navigationPoint);
        }
    }

    private static String text(Element element) {
        return element.getTextContent().trim().replaceAll("\\s+", " ");
    }

    private static Element firstChild(Element parent, String localName) {
        List<Element> found = children(parent, localName);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The child elements with this local name (any name if null). */
    private static List<Element> children(Element parent, String localName) {
        List<Element> found = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName())))
                found.add((Element) node);
        }
        return found;
    }
}
