// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF.Annots;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.Rect;

/** An annotation that can carry a popup. */
public class Markup extends Annot {
    public Markup(Annot annot) {
        super(annot);
    }

    protected Markup(int type, Rect rect) {
        super(type, rect);
    }

    public void setPopup(Popup popup) throws PDFNetException {
        mData.popup = popup;
    }
}
