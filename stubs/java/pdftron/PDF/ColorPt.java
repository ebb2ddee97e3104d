// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF;

import pdftron.Common.PDFNetException;

/** An RGB colour with components from 0 to 1. */
public class ColorPt {
    private final double[] mComponents;

    public ColorPt(double r, double g, double b) {
        mComponents = new double[]{r, g, b};
    }

    public double get(int index) throws PDFNetException {
        return mComponents[index];
    }
}
