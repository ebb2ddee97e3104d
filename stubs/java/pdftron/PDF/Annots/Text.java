// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF.Annots;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.Point;
import pdftron.PDF.Rect;
import pdftron.SDF.SDFDoc;

/** A sticky note: an icon whose popup holds the text. */
public class Text extends Markup {
    /** Side of the note icon in points. */
    static final double ICON_SIZE = 20;

    public Text(Annot annot) {
        super(annot);
    }

    private Text(Rect rect) {
        super(e_Text, rect);
    }

    /** The icon hangs right and down from {@code pos}, its upper left corner. */
    public static Text create(SDFDoc doc, Point pos, String contents) throws PDFNetException {
        Text text = new Text(new Rect(pos.x, pos.y - ICON_SIZE, pos.x + ICON_SIZE, pos.y));
        text.setContents(contents);
        return text;
    }

    public void setIcon(int icon) throws PDFNetException {
        mData.icon = icon;
    }
}
