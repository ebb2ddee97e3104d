// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF.Annots;

import java.util.ArrayList;
import java.util.List;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.Point;
import pdftron.PDF.Rect;
import pdftron.SDF.SDFDoc;

/** Free-hand strokes: a list of paths, each a list of points. */
public class Ink extends Markup {
    public Ink(Annot annot) {
        super(annot);
    }

    private Ink(Rect rect) {
        super(e_Ink, rect);
    }

    public static Ink create(SDFDoc doc, Rect rect) throws PDFNetException {
        return new Ink(rect);
    }

    public int getPathCount() throws PDFNetException {
        return mData.paths.size();
    }

    public int getPointCount(int pathIndex) throws PDFNetException {
        return mData.paths.get(pathIndex).size();
    }

    public Point GetPoint(int pathIndex, int pointIndex) throws PDFNetException {
        return mData.paths.get(pathIndex).get(pointIndex);
    }

    /** Sets a point; an index at the end of the paths or of a path adds one. */
    public void setPoint(int pathIndex, int pointIndex, Point point) throws PDFNetException {
        if (pathIndex == mData.paths.size()) {
            mData.paths.add(new ArrayList<Point>());
        }
        List<Point> path = mData.paths.get(pathIndex);
        if (pointIndex == path.size()) {
            path.add(point);
        } else {
            path.set(pointIndex, point);
        }
    }
}
