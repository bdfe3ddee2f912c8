// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.tom_roush.pdfbox.io.IOUtils;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDPageLabels;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** A PDF document on pdfbox-android. Pages are numbered from 1. */
public class PDFDoc {
    private final byte[] data;
    private PDDocument doc;
    private String[] labels;
    private final Map<Integer, PageText> texts = new HashMap<>();

    /** Reads the whole stream; the document opens with the security handler. */
    public PDFDoc(InputStream in) throws IOException {
        data = IOUtils.toByteArray(in);
    }

    /** Opens the document with the password: false when the password is wrong. */
    public synchronized boolean initStdSecurityHandler(String password) throws PDFNetException {
        if (doc != null) return true;
        try {
            doc = PDDocument.load(data, password == null ? "" : password);
            return true;
        } catch (InvalidPasswordException e) {
            return false;
        } catch (IOException e) {
            throw new PDFNetException(e.toString());
        }
    }

    /** Releases the document; it is not read again after this. */
    public synchronized void close() throws PDFNetException {
        if (doc == null) return;
        try {
            doc.close();
        } catch (IOException e) {
            throw new PDFNetException(e.toString());
        }
    }

    public boolean initSecurityHandler() throws PDFNetException {
        return initStdSecurityHandler("");
    }

    synchronized PDDocument pd() throws PDFNetException {
        if (doc == null && !initSecurityHandler())
            throw new PDFNetException("The document needs a password");
        return doc;
    }

    public int getPageCount() throws PDFNetException {
        return pd().getNumberOfPages();
    }

    public Page getPage(int pageNum) throws PDFNetException {
        if (pageNum < 1 || pageNum > getPageCount())
            throw new PDFNetException("No page " + pageNum);
        return new Page(this, pageNum);
    }

    /** The first top-level outline item; an invalid Bookmark when there is no outline. */
    public Bookmark getFirstBookmark() throws PDFNetException {
        PDDocumentOutline outline = pd().getDocumentCatalog().getDocumentOutline();
        return new Bookmark(this, outline == null ? null : outline.getFirstChild());
    }

    public PageLabel getPageLabel(int pageNum) throws PDFNetException {
        return new PageLabel(labels(), pageNum);
    }

    /** The label of every page by index, or an empty array when the document has no /PageLabels. */
    private synchronized String[] labels() throws PDFNetException {
        if (labels == null) {
            try {
                PDPageLabels pageLabels = pd().getDocumentCatalog().getPageLabels();
                labels = pageLabels == null ? new String[0] : pageLabels.getLabelsByPageIndices();
            } catch (IOException e) {
                throw new PDFNetException(e.toString());
            }
        }
        return labels;
    }

    /** The text of a page with the position of each character, read once. */
    synchronized PageText text(int pageNum) throws PDFNetException {
        PageText text = texts.get(pageNum);
        if (text == null) {
            try {
                text = PageText.read(pd(), pageNum);
            } catch (IOException e) {
                throw new PDFNetException(e.toString());
            }
            texts.put(pageNum, text);
        }
        return text;
    }
}
