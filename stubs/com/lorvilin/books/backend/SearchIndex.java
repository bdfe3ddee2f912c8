/*
 * Search index maker for the backend stand-in (BackendStandIn), written from the queries of
 * data/search/SQLiteBookSearchDataAccess and BookSearchService: reads an EPUB's own text and
 * writes a plain SQLite file (sqlite-jdbc) with the tables Indexes, Words, WordStems,
 * WordLocations and Fragments. A fragment is one text node of a spine document; its Location is
 * the node's CFI, "/6/<spine step>[idref]!/<element steps>/<text step>", and word offsets count
 * within the node's text. PageNumber is the label of the last page-list target met before it.
 */
package com.lorvilin.books.backend;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

class SearchIndex {

    private static final String OPS = "http://www.idpf.org/2007/ops";
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+(?:['\u2019][\\p{L}\\p{N}]+)*");

    private final List<Object[]> fragments = new ArrayList<>();      // location, text, page
    private final List<Object[]> locations = new ArrayList<>();      // word, fragment id, start, end, ordinal, type
    private final Map<String, int[]> words = new LinkedHashMap<>();  // word -> id, count
    private final Map<String, String> pageTargets = new HashMap<>(); // zip path#id -> page label
    private String page = "";

    static void build(File epub, File out) throws Exception {
        SearchIndex index = new SearchIndex();
        try (ZipFile zip = new ZipFile(epub)) {
            index.read(zip);
        }
        index.write(out);
    }

    private void read(ZipFile zip) throws Exception {
        DocumentBuilder parser = parser();
        Element rootfile = (Element) parse(parser, zip, "META-INF/container.xml").getElementsByTagNameNS("*", "rootfile").item(0);
        String opfPath = rootfile.getAttribute("full-path");
        Document opf = parse(parser, zip, opfPath);
        Map<String, String> hrefs = new HashMap<>();
        String navPath = null;
        NodeList items = opf.getElementsByTagNameNS("*", "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            hrefs.put(item.getAttribute("id"), resolve(opfPath, item.getAttribute("href")));
            if ((" " + item.getAttribute("properties") + " ").contains(" nav ")) navPath = resolve(opfPath, item.getAttribute("href"));
        }
        if (navPath != null) readPageList(parse(parser, zip, navPath), navPath);
        NodeList itemrefs = opf.getElementsByTagNameNS("*", "itemref");
        for (int i = 0; i < itemrefs.getLength(); i++) {
            String idref = ((Element) itemrefs.item(i)).getAttribute("idref");
            String path = hrefs.get(idref);
            if (path == null || zip.getEntry(path) == null) continue;
            Document doc;
            try {
                doc = parse(parser, zip, path);
            } catch (Exception e) {
                continue;   // not well-formed XHTML: left out of the index
            }
            walk(doc.getDocumentElement(), path, "/6/" + (2 * (i + 1)) + "[" + idref + "]!", "", false);
        }
    }

    private void readPageList(Document nav, String navPath) {
        NodeList navs = nav.getElementsByTagNameNS("*", "nav");
        for (int i = 0; i < navs.getLength(); i++) {
            Element list = (Element) navs.item(i);
            if (!(" " + list.getAttributeNS(OPS, "type") + " ").contains(" page-list ")) continue;
            NodeList links = list.getElementsByTagNameNS("*", "a");
            for (int j = 0; j < links.getLength(); j++) {
                Element a = (Element) links.item(j);
                String href = a.getAttribute("href");
                int hash = href.indexOf('#');
                if (hash > 0) pageTargets.put(resolve(navPath, href.substring(0, hash)) + href.substring(hash), a.getTextContent().trim());
            }
        }
    }

    /** Element children take the even CFI steps, the text between them the odd ones. */
    private void walk(Element element, String path, String spineStep, String cfi, boolean heading) {
        int elements = 0;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                elements++;
                Element child = (Element) n;
                String name = child.getLocalName() == null ? child.getTagName() : child.getLocalName();
                String label = pageTargets.get(path + "#" + child.getAttribute("id"));
                if (label != null) page = label;
                if (name.equals("head") || name.equals("script") || name.equals("style")) continue;
                walk(child, path, spineStep, cfi + "/" + (2 * elements), heading || name.matches("h[1-6]"));
            } else if ((n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                    && !n.getNodeValue().trim().isEmpty()) {
                addFragment(spineStep + cfi + "/" + (2 * elements + 1), n.getNodeValue(), heading);
            }
        }
    }

    private void addFragment(String location, String text, boolean heading) {
        fragments.add(new Object[]{location, text, page});
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            String word = fold(m.group());
            if (word.isEmpty()) continue;
            int[] w = words.get(word);
            if (w == null) words.put(word, w = new int[]{words.size() + 1, 0});
            w[1]++;
            locations.add(new Object[]{w[0], fragments.size(), m.start(), m.end(), locations.size() + 1, heading ? 1 : 0});
        }
    }

    /** Lower case without diacritics or other non-ASCII letters, as BookSearchService folds a query. */
    private static String fold(String word) {
        return Normalizer.normalize(word.replace('\u2019', '\''), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase(Locale.ROOT);
    }

    /** A plain suffix stem, so that lantern and lanterns, or mend and mended, share one. */
    private static String stem(String word) {
        String[] suffixes = {"ies", "ing", "ed", "es", "ly", "s"};
        for (String suffix : suffixes) {
            if (word.endsWith(suffix) && word.length() - suffix.length() >= 3) {
                String stem = word.substring(0, word.length() - suffix.length());
                return suffix.equals("ies") ? stem + "y" : stem;
            }
        }
        return word;
    }

    private void write(File out) throws Exception {
        File tmp = new File(out.getPath() + ".tmp");
        tmp.delete();
        try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + tmp.getAbsolutePath(), new Properties())) {
            try (Statement s = db.createStatement()) {
                s.executeUpdate("CREATE TABLE Indexes (IndexId INTEGER PRIMARY KEY, IndexVersion INTEGER, NumericPunctuationCharacters TEXT)");
                s.executeUpdate("CREATE TABLE WordStems (WordStemId INTEGER PRIMARY KEY, StemText TEXT)");
                s.executeUpdate("CREATE TABLE Words (WordId INTEGER PRIMARY KEY, IndexId INTEGER, WordText TEXT, WordStemId INTEGER, BookOccurrenceCount INTEGER)");
                s.executeUpdate("CREATE TABLE Fragments (FragmentId INTEGER PRIMARY KEY, Location TEXT, FragmentText TEXT, PageNumber TEXT)");
                s.executeUpdate("CREATE TABLE WordLocations (WordLocationId INTEGER PRIMARY KEY, WordId INTEGER, FragmentId INTEGER,"
                        + " FragmentStartingOffset INTEGER, FragmentEndingOffset INTEGER, BookOrdinalPosition INTEGER, WordType INTEGER)");
                s.executeUpdate("CREATE INDEX WordText ON Words (WordText)");
                s.executeUpdate("CREATE INDEX WordLocationWord ON WordLocations (WordId)");
            }
            db.setAutoCommit(false);
            insert(db, "INSERT INTO Indexes VALUES (1, 1, ?)", new Object[]{"-./"});
            Map<String, Integer> stems = new HashMap<>();
            for (Map.Entry<String, int[]> w : words.entrySet()) {
                String stem = stem(w.getKey());
                Integer stemId = stems.get(stem);
                if (stemId == null) {
                    stems.put(stem, stemId = stems.size() + 1);
                    insert(db, "INSERT INTO WordStems VALUES (?, ?)", new Object[]{stemId, stem});
                }
                insert(db, "INSERT INTO Words VALUES (?, 1, ?, ?, ?)", new Object[]{w.getValue()[0], w.getKey(), stemId, w.getValue()[1]});
            }
            for (int i = 0; i < fragments.size(); i++) {
                Object[] f = fragments.get(i);
                insert(db, "INSERT INTO Fragments VALUES (?, ?, ?, ?)", new Object[]{i + 1, f[0], f[1], f[2]});
            }
            for (Object[] l : locations)
                insert(db, "INSERT INTO WordLocations (WordId, FragmentId, FragmentStartingOffset, FragmentEndingOffset,"
                        + " BookOrdinalPosition, WordType) VALUES (?, ?, ?, ?, ?, ?)", l);
            db.commit();
        }
        out.delete();
        if (!tmp.renameTo(out)) throw new IllegalStateException("cannot write " + out);
    }

    private static void insert(Connection db, String sql, Object[] values) throws Exception {
        try (PreparedStatement p = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) p.setObject(i + 1, values[i]);
            p.executeUpdate();
        }
    }

    private static DocumentBuilder parser() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setCoalescing(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return f.newDocumentBuilder();
    }

    private static Document parse(DocumentBuilder parser, ZipFile zip, String path) throws Exception {
        ZipEntry entry = zip.getEntry(path);
        if (entry == null) throw new IllegalArgumentException("missing " + path);
        try (InputStream in = zip.getInputStream(entry)) {
            return parser.parse(in);
        }
    }

    /** A zip path for href relative to the document at base. */
    private static String resolve(String base, String href) {
        return URI.create("x:/" + base).resolve(href.replace(" ", "%20")).getPath().substring(1).replace("%20", " ");
    }
}
