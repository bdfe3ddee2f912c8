/*
 * Sample book maker for the backend stand-in (BackendStandIn): writes a small EPUB 3 (container,
 * package document, navigation with contents and page list, three chapters with page breaks, a
 * footnote in a non-linear notes document and an outside link), a small PDF written as plain PDF
 * syntax (a title page and three pages of text, an outline and page labels) and a one-colour PNG
 * cover, so that the sample data folder needs no binary files.
 */
package com.lorvilin.books.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class SampleBooks {

    /** Each chapter: title, then paragraphs; "#n" starts page n; [1] marks the footnote reference. */
    private static final String[][] EPUB_CHAPTERS = {
            {"The Harbour Light", "#1",
                    "Every evening at dusk, Ansel climbed the ninety steps of the lighthouse and lit the lantern that guided the fishing boats home.",
                    "The harbour below was quiet in winter. Only the ferry crossed it twice a day, and the keeper wrote each crossing in his ledger.[1]",
                    "#2",
                    "When fog rolled in from the sea, he wound the clockwork of the foghorn and counted its calls until morning."},
            {"Storm Season", "#3",
                    "In October the gales arrived. Waves broke over the breakwater, and the beacon on the pier went dark for three nights.",
                    "Ansel rowed out in the calm between storms to mend the beacon, carrying a spare lamp wrapped in oilcloth.",
                    "#4",
                    "The fishermen thanked him with a basket of mackerel, which he salted and kept for the coldest weeks."},
            {"Spring", "#5",
                    "By April the days were long enough that the lantern burned only a few hours each night.",
                    "Ansel painted the railings white, oiled the clockwork, and read about other lighthouses in the maritime library.",
                    "When the first swallows nested under the gallery, he knew the year had turned once more."}};
    private static final String FOOTNOTE = "The ledger survives in the harbour museum, its last entry written in pencil.";
    private static final String OUTSIDE_LINK = "https://www.example.org/lighthouses";

    private static final String[][] PDF_CHAPTERS = {
            {"Chapter 1: What Moves the Sea",
                    "Tides are the slow rise and fall of the sea, driven mostly by the pull of the moon and, to a lesser degree, the sun.",
                    "Most coasts see two high tides and two low tides each day, about twelve hours and twenty-five minutes apart."},
            {"Chapter 2: Reading a Tide Table",
                    "A tide table lists the time and height of each high and low water for a harbour.",
                    "Spring tides, near the new and full moon, rise highest; neap tides, near the quarter moons, rise least."},
            {"Chapter 3: Safety on the Shore",
                    "Check the table before walking out on sand flats, and leave well before the tide turns.",
                    "Fog can hide a rising tide, so carry a watch and keep to marked paths."}};

    public static void writeEpub(File file, String title, String author) throws IOException {
        List<String[]> entries = new ArrayList<>();   // path, content
        entries.add(new String[]{"META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n"
                + "</container>\n"});
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), toc = new StringBuilder(), pages = new StringBuilder();
        for (int c = 0; c < EPUB_CHAPTERS.length; c++) {
            String id = "ch" + (c + 1), chapterTitle = "Chapter " + (c + 1) + ": " + EPUB_CHAPTERS[c][0];
            StringBuilder body = new StringBuilder();
            for (int i = 1; i < EPUB_CHAPTERS[c].length; i++) {
                String p = EPUB_CHAPTERS[c][i];
                if (p.startsWith("#")) {
                    String n = p.substring(1);
                    body.append("<span epub:type=\"pagebreak\" role=\"doc-pagebreak\" id=\"page").append(n)
                            .append("\" title=\"").append(n).append("\"></span>\n");
                    pages.append("<li><a href=\"").append(id).append(".xhtml#page").append(n).append("\">").append(n).append("</a></li>\n");
                } else {
                    if (body.indexOf("<h1>") < 0) body.append("<h1>").append(esc(chapterTitle)).append("</h1>\n");
                    body.append("<p>").append(esc(p)
                            .replace("[1]", "<a epub:type=\"noteref\" role=\"doc-noteref\" id=\"ref1\" href=\"notes.xhtml#fn1\">1</a>")
                            .replace("the maritime library", "<a href=\"" + OUTSIDE_LINK + "\">the maritime library</a>"))
                            .append("</p>\n");
                }
            }
            entries.add(new String[]{"OEBPS/" + id + ".xhtml", xhtml(chapterTitle, body.toString())});
            manifest.append("<item id=\"").append(id).append("\" href=\"").append(id).append(".xhtml\" media-type=\"application/xhtml+xml\"/>\n");
            spine.append("<itemref idref=\"").append(id).append("\"/>\n");
            toc.append("<li><a href=\"").append(id).append(".xhtml\">").append(esc(chapterTitle)).append("</a></li>\n");
        }
        entries.add(new String[]{"OEBPS/notes.xhtml", xhtml("Notes", "<aside epub:type=\"footnote\" role=\"doc-footnote\" id=\"fn1\"><p>"
                + "<a href=\"ch1.xhtml#ref1\">1</a> " + esc(FOOTNOTE) + "</p></aside>\n")});
        entries.add(new String[]{"OEBPS/nav.xhtml", xhtml("Contents", "<nav epub:type=\"toc\" id=\"toc\"><h1>Contents</h1>\n<ol>\n"
                + toc + "</ol></nav>\n<nav epub:type=\"page-list\" id=\"page-list\" hidden=\"\"><h1>Pages</h1>\n<ol>\n" + pages + "</ol></nav>\n")});
        entries.add(new String[]{"OEBPS/style.css", "body { font-family: serif; margin: 1em; }\nh1 { font-size: 1.4em; }\n"});
        entries.add(new String[]{"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\" xml:lang=\"en\">\n"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
                + "<dc:identifier id=\"uid\">urn:uuid:" + UUID.nameUUIDFromBytes(title.getBytes(StandardCharsets.UTF_8)) + "</dc:identifier>\n"
                + "<dc:title>" + esc(title) + "</dc:title>\n<dc:creator>" + esc(author) + "</dc:creator>\n"
                + "<dc:language>en</dc:language>\n<meta property=\"dcterms:modified\">2024-01-01T00:00:00Z</meta>\n</metadata>\n"
                + "<manifest>\n<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>\n"
                + "<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/>\n" + manifest
                + "<item id=\"notes\" href=\"notes.xhtml\" media-type=\"application/xhtml+xml\"/>\n</manifest>\n"
                + "<spine>\n" + spine + "<itemref idref=\"notes\" linear=\"no\"/>\n</spine>\n</package>\n"});

        file.getAbsoluteFile().getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The mimetype entry comes first and is stored uncompressed.
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry e = new ZipEntry("mimetype");
            e.setMethod(ZipEntry.STORED);
            e.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            e.setCrc(crc.getValue());
            zip.putNextEntry(e);
            zip.write(mimetype);
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String xhtml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE html>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\" xml:lang=\"en\" lang=\"en\">\n"
                + "<head><title>" + esc(title) + "</title><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"/></head>\n"
                + "<body>\n" + body + "</body>\n</html>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A PDF 1.4 with Helvetica text: a title page labelled "i", then pages 1 to 3, one outline entry each. */
    public static void writePdf(File file, String title, String author) throws IOException {
        int pageCount = PDF_CHAPTERS.length + 1;
        // Objects: 1 catalog, 2 pages, 3 outlines, 4-5 fonts, 6 info, then per page: page, contents, outline item.
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageCount; i++) kids.append(pageObj(i)).append(" 0 R ");
        int firstItem = pageObj(1) + 2, lastItem = pageObj(pageCount - 1) + 2;
        objects.add("<< /Type /Catalog /Pages 2 0 R /Outlines 3 0 R /PageMode /UseOutlines"
                + " /PageLabels << /Nums [0 << /S /r >> 1 << /S /D >>] >> >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pageCount + " >>");
        objects.add("<< /Type /Outlines /First " + firstItem + " 0 R /Last " + lastItem + " 0 R /Count " + PDF_CHAPTERS.length + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Title " + pdfString(title) + " /Author " + pdfString(author) + " >>");
        for (int i = 0; i < pageCount; i++) {
            StringBuilder text = new StringBuilder("BT\n");
            if (i == 0) {
                text.append("/F2 24 Tf 72 600 Td ").append(pdfString(title)).append(" Tj\n");
                text.append("/F1 14 Tf 0 -40 Td ").append(pdfString(author)).append(" Tj\n");
            } else {
                String[] chapter = PDF_CHAPTERS[i - 1];
                text.append("/F2 16 Tf 72 720 Td ").append(pdfString(chapter[0])).append(" Tj\n/F1 11 Tf 15 TL T* T*\n");
                for (int p = 1; p < chapter.length; p++) {
                    for (String line : wrap(chapter[p], 85)) text.append(pdfString(line)).append(" Tj T*\n");
                    text.append("T*\n");
                }
                text.append("ET\nBT /F1 9 Tf 300 40 Td (").append(i).append(") Tj\n");
            }
            String stream = text.append("ET\n").toString();
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R /F2 5 0 R >> >>"
                    + " /Contents " + (pageObj(i) + 1) + " 0 R >>");
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "endstream");
            if (i == 0) {
                objects.add("<< >>");   // the title page has no outline entry
            } else {
                int item = pageObj(i) + 2;
                objects.add("<< /Title " + pdfString(PDF_CHAPTERS[i - 1][0]) + " /Parent 3 0 R"
                        + (i > 1 ? " /Prev " + (item - 3) + " 0 R" : "") + (i < pageCount - 1 ? " /Next " + (item + 3) + " 0 R" : "")
                        + " /Dest [" + pageObj(i) + " 0 R /XYZ 0 792 null] >>");
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes(StandardCharsets.ISO_8859_1));
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            out.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        long xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (long offset : offsets) tail.append(String.format("%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), out.toByteArray());
    }

    private static int pageObj(int page) {
        return 7 + 3 * page;
    }

    private static String pdfString(String s) {
        return "(" + s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ")";
    }

    private static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(line.toString());
        return lines;
    }

    /** A 300x450 PNG of one colour picked from the seed. */
    public static void writeCover(File file, int seed) throws IOException {
        BufferedImage image = new BufferedImage(300, 450, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed * 0.37f) % 1f, 0.5f, 0.7f);
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        file.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }
}
