// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

public class TextSearchResult {
    public static final int e_done = 0, e_page = 1, e_found = 2;

    private final int code;
    private final int pageNum;
    private final String resultStr;
    private final String ambientStr;
    private final Highlights highlights;

    TextSearchResult(int code, int pageNum, String resultStr, String ambientStr, Highlights highlights) {
        this.code = code;
        this.pageNum = pageNum;
        this.resultStr = resultStr;
        this.ambientStr = ambientStr;
        this.highlights = highlights;
    }

    public int getCode() { return code; }
    public int getPageNum() { return pageNum; }
    public String getResultStr() { return resultStr; }
    public String getAmbientStr() { return ambientStr; }
    public Highlights getHighlights() { return highlights; }
}
