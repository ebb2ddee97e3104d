// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF.Annots;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.QuadPoint;
import pdftron.PDF.Rect;

/** A highlight or underline over text, made of quads. */
public class TextMarkup extends Markup {
    public TextMarkup(Annot annot) {
        super(annot);
    }

    protected TextMarkup(int type, Rect rect) {
        super(type, rect);
    }

    public int getQuadPointCount() throws PDFNetException {
        return mData.quads.size();
    }

    public QuadPoint getQuadPoint(int index) throws PDFNetException {
        return mData.quads.get(index);
    }

    /** Sets quad {@code index}; an index at the end adds a quad. */
    public void setQuadPoint(int index, QuadPoint quad) throws PDFNetException {
        if (index == mData.quads.size()) {
            mData.quads.add(quad);
        } else {
            mData.quads.set(index, quad);
        }
    }
}
