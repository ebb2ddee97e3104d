// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF;

import java.util.ArrayList;
import java.util.List;

import pdftron.Common.PDFNetException;

/** One page of a PDFDoc: its 1-based index, media box and annotations. */
public class Page {
    private final int mIndex;
    private final Rect mMediaBox;
    private final List<Annot> mAnnots = new ArrayList<>();

    Page(int index, Rect mediaBox) {
        mIndex = index;
        mMediaBox = mediaBox;
    }

    public int getIndex() throws PDFNetException { return mIndex; }
    public Rect getMediaBox() throws PDFNetException { return mMediaBox; }

    public int getNumAnnots() throws PDFNetException { return mAnnots.size(); }
    public Annot getAnnot(int index) throws PDFNetException { return mAnnots.get(index); }

    public void annotPushBack(Annot annot) throws PDFNetException {
        annot.setPage(this);
        mAnnots.add(annot);
    }

    public void annotRemove(int index) throws PDFNetException {
        mAnnots.remove(index);
    }

}
