// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF;

import pdftron.Common.PDFNetException;

/** A rectangle in PDF user space, kept with its corners as given. */
public class Rect {
    private final double mX1, mY1, mX2, mY2;

    public Rect(double x1, double y1, double x2, double y2) {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
    }

    public double getX1() throws PDFNetException { return mX1; }
    public double getY1() throws PDFNetException { return mY1; }
    public double getX2() throws PDFNetException { return mX2; }
    public double getY2() throws PDFNetException { return mY2; }
    public double getWidth() throws PDFNetException { return Math.abs(mX2 - mX1); }
    public double getHeight() throws PDFNetException { return Math.abs(mY2 - mY1); }

    /** The same rectangle with x1, y1 its lower left and x2, y2 its upper right corner. */
    public Rect normalized() {
        return new Rect(Math.min(mX1, mX2), Math.min(mY1, mY2), Math.max(mX1, mX2), Math.max(mY1, mY2));
    }
}
