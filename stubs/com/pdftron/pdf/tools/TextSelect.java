// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf.tools;

/** The tool while text is selected. */
public class TextSelect implements ToolManager.Tool {
}
