// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF.Annots;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.Rect;
import pdftron.SDF.SDFDoc;

/** The window that shows a markup annotation's text. */
public class Popup extends Annot {
    public Popup(Annot annot) {
        super(annot);
    }

    private Popup(Rect rect) {
        super(e_Popup, rect);
    }

    public static Popup create(SDFDoc doc, Rect rect) throws PDFNetException {
        return new Popup(rect);
    }

    public void setParent(Annot parent) throws PDFNetException {
        mData.parent = parent;
    }
}
