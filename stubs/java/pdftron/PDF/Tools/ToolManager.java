// Stand-in for the PDF SDK's tool manager (a licensed renderer that can't be had here).
// annotationAdded / annotationModified / annotationRemoved / selectionChanged are the host's
// part: what the viewer's tools do when the user draws, edits or deletes an annotation or selects
// text, raised to the listeners as the tools raise them.
package pdftron.PDF.Tools;

import java.util.ArrayList;
import java.util.List;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Page;

public class ToolManager {
    public static final int e_pan = 1;
    public static final int e_ink_create = 7;
    public static final int e_text_annot_create = 8;
    public static final int e_text_create = 12;

    private final List<ToolManagerListenerInterface> mListeners = new ArrayList<>();

    /** A tool, known by its mode id. */
    public static class Tool implements PDFViewCtrl.Tool {
        private final int mMode;

        Tool(int mode) {
            mMode = mode;
        }

        @Override
        public int getMode() {
            return mMode;
        }
    }

    public void addListener(ToolManagerListenerInterface listener) {
        mListeners.add(listener);
    }

    public PDFViewCtrl.Tool createDefaultTool(PDFViewCtrl ctrl) {
        return new Tool(e_pan);
    }

    public PDFViewCtrl.Tool createTool(int mode, PDFViewCtrl ctrl, PDFViewCtrl.Tool current) {
        return new Tool(mode);
    }

    /** A tool put {@code annot} on {@code page}. */
    public void annotationAdded(Page page, Annot annot) throws PDFNetException {
        page.annotPushBack(annot);
        for (ToolManagerListenerInterface l : new ArrayList<>(mListeners)) {
            l.OnCreateAnnotation(annot);
        }
    }

    /** A tool changed {@code annot}. */
    public void annotationModified(Annot annot) {
        for (ToolManagerListenerInterface l : new ArrayList<>(mListeners)) {
            l.OnUpdateAnnotation(annot);
        }
    }

    /** A tool deleted {@code annot} from its page. */
    public void annotationRemoved(Annot annot) throws PDFNetException {
        Page page = annot.getPage();
        for (int n = page.getNumAnnots() - 1; n >= 0; n--) {
            if (page.getAnnot(n).equals(annot)) {
                page.annotRemove(n);
            }
        }
        for (ToolManagerListenerInterface l : new ArrayList<>(mListeners)) {
            l.OnDeleteAnnotation(annot);
        }
    }

    /** The text selection was made or cleared. */
    public void selectionChanged(boolean hasSelection) {
        for (ToolManagerListenerInterface l : new ArrayList<>(mListeners)) {
            l.OnSelectionChanged(hasSelection);
        }
    }
}
