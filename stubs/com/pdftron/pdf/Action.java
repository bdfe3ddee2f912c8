// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDAction;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class Action {
    /** Action types in the order of the PDF specification; GoTo is 0. */
    private static final List<String> TYPES = Arrays.asList("GoTo", "GoToR", "GoToE", "Launch", "Thread", "URI",
            "Sound", "Movie", "Hide", "Named", "SubmitForm", "ResetForm", "ImportData", "JavaScript", "SetOCGState",
            "Rendition", "Trans", "GoTo3DView");

    private final PDFDoc doc;
    private final PDAction action;
    private final PDDestination dest;

    Action(PDFDoc doc, PDAction action, PDDestination dest) {
        this.doc = doc;
        this.action = action;
        this.dest = dest;
    }

    public boolean isValid() {
        return action != null || dest != null;
    }

    public int getType() {
        return action == null ? 0 : TYPES.indexOf(action.getSubType());
    }

    /** The destination of a go-to action; invalid for other actions. */
    public Destination getDest() throws PDFNetException {
        try {
            if (action == null) return new Destination(doc, dest);
            return new Destination(doc, action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : null);
        } catch (IOException e) {
            throw new PDFNetException(e.toString());
        }
    }
}
