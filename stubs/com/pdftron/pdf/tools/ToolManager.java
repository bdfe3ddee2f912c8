// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf.tools;

import android.view.MotionEvent;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;

import java.util.Map;

/**
 * The view's tools: a long press selects the word there and a drag extends the selection
 * (TextSelect), a tap on a highlight selects it (AnnotEditTextMarkup), a tap elsewhere deselects
 * (back to panning). Its tools never change annotations, so the modification listener is never
 * called. The pre-tool listener sees each event first and may consume it.
 */
public class ToolManager implements PDFViewCtrl.ToolManager {
    public interface Tool {
    }

    public interface ToolChangedListener {
        void toolChanged(Tool newTool, Tool oldTool);
    }

    public interface BasicAnnotationListener {
        void annotationSelected(Annot annot, int pageNum);
        void annotationUnselected();
        void annotationAction();
    }

    public interface AnnotationModificationListener {
        void annotationsAdded(Map<Annot, Integer> annots);
        void annotationsPreModify(Map<Annot, Integer> annots);
        void annotationsModified(Map<Annot, Integer> annots);
        void annotationsPreRemove(Map<Annot, Integer> annots);
        void annotationsRemoved(Map<Annot, Integer> annots);
        void annotationsCouldNotBeAdded(String error);
    }

    public interface PreToolManagerListener {
        boolean onSingleTapConfirmed(MotionEvent e);
        boolean onMove(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
        boolean onUp(MotionEvent e, int priorEventMode);
        boolean onScaleBegin(float x, float y);
        boolean onLongPress(MotionEvent e);
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /** The tool when nothing is selected. */
    private static class Pan implements Tool {
    }

    private final PDFViewCtrl view;
    private Tool tool = new Pan();
    private BasicAnnotationListener basicAnnotationListener;
    private PreToolManagerListener preToolManagerListener;
    private ToolChangedListener toolChangedListener;
    private Annot selectedAnnot;
    private float anchorX, anchorY;

    public ToolManager(PDFViewCtrl view) {
        this.view = view;
    }

    /** The tools never change annotations anyway. */
    public void setReadOnly(boolean readOnly) {
    }

    public void setBasicAnnotationListener(BasicAnnotationListener listener) {
        basicAnnotationListener = listener;
    }

    public void addAnnotationModificationListener(AnnotationModificationListener listener) {
    }

    public void setPreToolManagerListener(PreToolManagerListener listener) {
        preToolManagerListener = listener;
    }

    public void setToolChangedListener(ToolChangedListener listener) {
        toolChangedListener = listener;
    }

    /** The view shows no page number indicator. */
    public void setBuiltInPageNumberIndicatorVisible(boolean visible) {
    }

    /** The view shows no toolbar. */
    public void setBuiltInPanModeToolbarEnable(boolean enable) {
    }

    /** Text markup quads are in the order PDF files keep them: top left, top right, bottom left, bottom right. */
    public boolean isTextMarkupAdobeHack() {
        return true;
    }

    /** Clears the text selection and the selected annotation, back to panning. */
    public void deselectAll() {
        view.clearSelection();
        if (selectedAnnot != null) {
            selectedAnnot = null;
            if (basicAnnotationListener != null) basicAnnotationListener.annotationUnselected();
        }
        setTool(new Pan());
    }

    /** A tap on a highlight selects it anew each time; the other tools change only from another kind. */
    private void setTool(Tool newTool) {
        if (newTool.getClass() == tool.getClass() && !(newTool instanceof AnnotEditTextMarkup)) return;
        Tool oldTool = tool;
        tool = newTool;
        if (toolChangedListener != null) toolChangedListener.toolChanged(newTool, oldTool);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (preToolManagerListener != null && preToolManagerListener.onSingleTapConfirmed(e)) return true;
        int pageNum = view.getPageNumberFromScreenPt(e.getX(), e.getY());
        Annot annot = highlightAt(e.getX(), e.getY(), pageNum);
        if (annot == null) {
            deselectAll();
            return false;
        }
        view.clearSelection();
        selectedAnnot = annot;
        if (basicAnnotationListener != null) basicAnnotationListener.annotationSelected(annot, pageNum);
        setTool(new AnnotEditTextMarkup());
        return true;
    }

    /** The topmost highlight under the screen point, or null. */
    private Annot highlightAt(float x, float y, int pageNum) {
        if (pageNum < 1) return null;
        try {
            double[] pt = view.convScreenPtToPagePt(x, y, pageNum);
            Page page = view.getDoc().getPage(pageNum);
            for (int i = page.getNumAnnots() - 1; i >= 0; i--) {
                Annot annot = page.getAnnot(i);
                if (annot.getType() == Annot.e_Highlight && annot.getRect().contains(pt[0], pt[1])) return annot;
            }
        } catch (PDFNetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        if (preToolManagerListener != null && preToolManagerListener.onLongPress(e)) return true;
        if (!view.select(e.getX(), e.getY(), e.getX(), e.getY())) return false;
        anchorX = e.getX();
        anchorY = e.getY();
        if (selectedAnnot != null) {
            selectedAnnot = null;
            if (basicAnnotationListener != null) basicAnnotationListener.annotationUnselected();
        }
        setTool(new TextSelect());
        return true;
    }

    @Override
    public boolean onMove(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (preToolManagerListener != null && preToolManagerListener.onMove(e1, e2, distanceX, distanceY)) return true;
        return tool instanceof TextSelect && view.select(anchorX, anchorY, e2.getX(), e2.getY());
    }

    @Override
    public boolean onUp(MotionEvent e, int priorEventMode) {
        return preToolManagerListener != null && preToolManagerListener.onUp(e, priorEventMode);
    }

    @Override
    public boolean onScaleBegin(float x, float y) {
        return preToolManagerListener != null && preToolManagerListener.onScaleBegin(x, y);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (preToolManagerListener != null) preToolManagerListener.onScrollChanged(l, t, oldl, oldt);
    }
}
