// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF.Annots;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.ColorPt;
import pdftron.PDF.Rect;
import pdftron.SDF.SDFDoc;

/** Text written straight on the page. */
public class FreeText extends Markup {
    public FreeText(Annot annot) {
        super(annot);
    }

    private FreeText(Rect rect) {
        super(e_FreeText, rect);
    }

    public static FreeText create(SDFDoc doc, Rect rect) throws PDFNetException {
        return new FreeText(rect);
    }

    public double getFontSize() throws PDFNetException { return mData.fontSize; }
    public void setFontSize(double size) throws PDFNetException { mData.fontSize = size; }

    public ColorPt getTextColor() throws PDFNetException { return mData.textColor; }
    public void setTextColor(ColorPt color, int components) throws PDFNetException { mData.textColor = color; }

    public void setDefaultAppearance(String appearance) throws PDFNetException { mData.defaultAppearance = appearance; }
}
