// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF.Annots;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.Rect;
import pdftron.SDF.SDFDoc;

public class Highlight extends TextMarkup {
    public Highlight(Annot annot) {
        super(annot);
    }

    private Highlight(Rect rect) {
        super(e_Highlight, rect);
    }

    public static Highlight create(SDFDoc doc, Rect rect) throws PDFNetException {
        return new Highlight(rect);
    }
}
