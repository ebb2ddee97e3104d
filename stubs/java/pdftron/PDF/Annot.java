// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF;

import java.util.ArrayList;
import java.util.List;

import pdftron.Common.PDFNetException;
import pdftron.SDF.Obj;

/**
 * An annotation on a page. The typed classes in Annots wrap the same annotation: a
 * {@code new TextMarkup(annot)} reads and writes the data of {@code annot}.
 */
public class Annot {
    // Annotation subtypes, in the order of the PDF specification's list.
    public static final int e_Text = 0;
    public static final int e_FreeText = 2;
    public static final int e_Highlight = 8;
    public static final int e_Underline = 9;
    public static final int e_Ink = 14;
    public static final int e_Popup = 15;

    /** Everything an annotation holds; shared by every wrapper of one annotation. */
    protected static class Data {
        public int type;
        public Rect rect;
        public ColorPt color = new ColorPt(0, 0, 0);
        public String contents = "";
        public String uniqueId;
        public Page page;
        public BorderStyle borderStyle = new BorderStyle(BorderStyle.e_solid, 1, 0, 0);
        public final List<QuadPoint> quads = new ArrayList<>();
        public final List<List<Point>> paths = new ArrayList<>();
        public double fontSize;
        public ColorPt textColor = new ColorPt(0, 0, 0);
        public String defaultAppearance = "";
        public int icon;
        public Annot popup;
        public Annot parent;
    }

    protected final Data mData;

    public Annot(Annot annot) {
        mData = annot.mData;
    }

    protected Annot(int type, Rect rect) {
        mData = new Data();
        mData.type = type;
        mData.rect = rect.normalized();
    }

    public int getType() throws PDFNetException { return mData.type; }
    public Page getPage() throws PDFNetException { return mData.page; }
    void setPage(Page page) { mData.page = page; }

    /** The rectangle with y1 below y2, as a PDF reader gives it. */
    public Rect getRect() throws PDFNetException { return mData.rect; }
    public void setRect(Rect rect) throws PDFNetException { mData.rect = rect.normalized(); }

    public String getContents() throws PDFNetException { return mData.contents; }
    public void setContents(String contents) throws PDFNetException { mData.contents = contents; }

    public ColorPt getColorAsRGB() throws PDFNetException { return mData.color; }
    public void setColor(ColorPt color, int components) throws PDFNetException { mData.color = color; }

    public Obj getUniqueID() throws PDFNetException {
        return mData.uniqueId == null ? null : new Obj(mData.uniqueId);
    }
    public void setUniqueID(String id) throws PDFNetException { mData.uniqueId = id; }

    public BorderStyle getBorderStyle() throws PDFNetException {
        BorderStyle bs = mData.borderStyle;
        return new BorderStyle(bs.mStyle, bs.mWidth, bs.mHorizontalRadius, bs.mVerticalRadius);
    }
    public void setBorderStyle(BorderStyle style) throws PDFNetException { mData.borderStyle = style; }

    /** Rebuilds the annotation's appearance; the stand-in draws nothing. */
    public void refreshAppearance() throws PDFNetException {
    }

    /** Same annotation when both wrap the same data. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Annot && ((Annot) o).mData == mData;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(mData);
    }

    public static class BorderStyle {
        public static final int e_solid = 0;
        final int mStyle;
        double mWidth;
        final double mHorizontalRadius, mVerticalRadius;

        public BorderStyle(int style, double width, double horizontalRadius, double verticalRadius) {
            mStyle = style;
            mWidth = width;
            mHorizontalRadius = horizontalRadius;
            mVerticalRadius = verticalRadius;
        }

        public double getWidth() throws PDFNetException { return mWidth; }
        public void setWidth(double width) throws PDFNetException { mWidth = width; }
    }
}
