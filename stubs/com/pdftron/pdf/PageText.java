// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The text of one page as pdfbox-android reads it: a space between words and a newline between
 * lines, with each character's box {x1, y1, x2, y2} in PDF user space (null for the separators).
 */
final class PageText {
    final String text;
    private final float[][] boxes;

    private PageText(String text, float[][] boxes) {
        this.text = text;
        this.boxes = boxes;
    }

    static PageText read(PDDocument doc, int pageNum) throws IOException {
        final StringBuilder text = new StringBuilder();
        final List<float[]> boxes = new ArrayList<>();
        final PDRectangle crop = doc.getPage(pageNum - 1).getCropBox();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String word, List<TextPosition> positions) {
                for (TextPosition p : positions) {
                    String s = p.getUnicode();
                    if (s == null) continue;
                    // glyph positions run from the crop box's top left; the box goes up from the baseline
                    float x = crop.getLowerLeftX() + p.getXDirAdj();
                    float y = crop.getUpperRightY() - p.getYDirAdj();
                    float[] box = {x, y, x + p.getWidthDirAdj(), y + p.getHeightDir()};
                    for (int i = 0; i < s.length(); i++) {
                        text.append(s.charAt(i));
                        boxes.add(box);
                    }
                }
            }

            @Override
            protected void writeWordSeparator() {
                text.append(' ');
                boxes.add(null);
            }

            @Override
            protected void writeLineSeparator() {
                text.append('\n');
                boxes.add(null);
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(pageNum);
        stripper.setEndPage(pageNum);
        stripper.writeText(doc, new StringWriter());
        return new PageText(text.toString(), boxes.toArray(new float[0][]));
    }

    /**
     * The character at the point, or the nearest one on the line through it; -1 if no line is
     * there, unless anywhere is true: then the nearest character of the page.
     */
    int charAt(double x, double y, boolean anywhere) {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < boxes.length; i++) {
            float[] b = boxes[i];
            if (b == null || (!anywhere && (y < b[1] || y > b[3]))) continue;
            double dx = x < b[0] ? b[0] - x : x > b[2] ? x - b[2] : 0;
            double dy = y < b[1] ? b[1] - y : y > b[3] ? y - b[3] : 0;
            double distance = dx * dx + dy * dy;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    int wordStart(int i) {
        while (i > 0 && !Character.isWhitespace(text.charAt(i - 1))) i--;
        return i;
    }

    /** The end (exclusive) of the word holding character i. */
    int wordEnd(int i) {
        i++;
        while (i < text.length() && !Character.isWhitespace(text.charAt(i))) i++;
        return i;
    }

    /** One quad per line of the characters [start, end): x,y of bottom left, bottom right, top right, top left. */
    double[] quads(int start, int end) {
        List<float[]> lines = new ArrayList<>();
        float[] line = null;
        for (int i = start; i < end; i++) {
            float[] b = boxes[i];
            if (b != null) {
                if (line == null) lines.add(line = b.clone());
                line[0] = Math.min(line[0], b[0]);
                line[1] = Math.min(line[1], b[1]);
                line[2] = Math.max(line[2], b[2]);
                line[3] = Math.max(line[3], b[3]);
            } else if (text.charAt(i) == '\n') {
                line = null;
            }
        }
        double[] quads = new double[lines.size() * 8];
        for (int i = 0; i < lines.size(); i++) {
            float[] l = lines.get(i);
            double[] q = {l[0], l[1], l[2], l[1], l[2], l[3], l[0], l[3]};
            System.arraycopy(q, 0, quads, i * 8, 8);
        }
        return quads;
    }

    /** The characters whose centres lie in one of the areas {x1, y1, x2, y2}, words parted by one space. */
    String textIn(List<double[]> areas) {
        StringBuilder sb = new StringBuilder();
        boolean gap = false;
        for (int i = 0; i < boxes.length; i++) {
            float[] b = boxes[i];
            boolean in = false;
            if (b != null) {
                double cx = (b[0] + b[2]) / 2, cy = (b[1] + b[3]) / 2;
                for (double[] a : areas)
                    in |= cx >= a[0] && cx <= a[2] && cy >= a[1] && cy <= a[3];
            }
            if (in) {
                if (gap && sb.length() > 0) sb.append(' ');
                sb.append(text.charAt(i));
                gap = false;
            } else {
                gap = true;
            }
        }
        return sb.toString();
    }
}
