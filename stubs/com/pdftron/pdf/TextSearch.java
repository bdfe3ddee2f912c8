// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Searches the pages' text one hit at a time. */
public class TextSearch {
    public static final int e_reg_expression = 1, e_case_sensitive = 2, e_whole_word = 4, e_page_stop = 16;
    /** Characters of context on each side of a hit in the ambient string. */
    private static final int AMBIENT = 40;

    private PDFDoc doc;
    private Pattern pattern;
    private int mode, page, lastPage;
    private Matcher matcher;
    private String pageText;

    /** A start or end page below 1 means the first or the last page. Hits always come with their highlights and ambient string. */
    public boolean begin(PDFDoc doc, String pattern, int mode, int startPage, int endPage) throws PDFNetException {
        this.doc = doc;
        this.mode = mode;
        matcher = null;
        page = Math.max(startPage, 1);
        lastPage = endPage < 1 ? doc.getPageCount() : endPage;
        this.pattern = null;
        if (pattern == null || pattern.trim().isEmpty()) return false;

        String regex;
        if ((mode & e_reg_expression) != 0) {
            regex = pattern;
        } else {
            // words match across any white space, line breaks included
            List<String> words = new ArrayList<>();
            for (String word : pattern.trim().split("\\s+")) words.add(Pattern.quote(word));
            regex = String.join("\\s+", words);
        }
        if ((mode & e_whole_word) != 0) regex = "(?<![\\p{L}\\p{N}])(?:" + regex + ")(?![\\p{L}\\p{N}])";
        int flags = (mode & e_case_sensitive) != 0 ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        this.pattern = Pattern.compile(regex, flags);
        return true;
    }

    /** The next hit; with e_page_stop also the end of each page; then done. */
    public TextSearchResult run() throws PDFNetException {
        while (pattern != null && page <= lastPage) {
            if (matcher == null) {
                PageText text = doc.text(page);
                pageText = text.text.replace('\n', ' ');
                matcher = pattern.matcher(pageText);
                if (matcher.find()) return found(text);
            } else if (matcher.find()) {
                return found(doc.text(page));
            }
            matcher = null;
            if ((mode & e_page_stop) != 0) return new TextSearchResult(TextSearchResult.e_page, page++, "", "", null);
            page++;
        }
        return new TextSearchResult(TextSearchResult.e_done, lastPage, "", "", null);
    }

    private TextSearchResult found(PageText text) {
        int start = matcher.start(), end = matcher.end();
        String result = pageText.substring(start, end);

        int from = Math.max(0, start - AMBIENT), to = Math.min(pageText.length(), end + AMBIENT);
        // the ambient string starts and ends on whole words
        int space = pageText.indexOf(' ', from);
        if (from > 0 && space >= 0 && space < start) from = space + 1;
        space = pageText.lastIndexOf(' ', to);
        if (to < pageText.length() && space >= end) to = space;
        String ambient = pageText.substring(from, to).trim();

        return new TextSearchResult(TextSearchResult.e_found, page, result, ambient,
                new Highlights(page, result, text.quads(start, end)));
    }
}
