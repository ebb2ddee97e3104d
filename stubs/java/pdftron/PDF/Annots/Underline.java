// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF.Annots;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.Rect;
import pdftron.SDF.SDFDoc;

public class Underline extends TextMarkup {
    public Underline(Annot annot) {
        super(annot);
    }

    private Underline(Rect rect) {
        super(e_Underline, rect);
    }

    public static Underline create(SDFDoc doc, Rect rect) throws PDFNetException {
        return new Underline(rect);
    }
}
