// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
// The pages and their media boxes are read from the real file by PDFBox.
package pdftron.PDF;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripperByArea;

import pdftron.Common.PDFNetException;
import pdftron.SDF.SDFDoc;

public class PDFDoc {
    private final PDDocument mDocument;
    private final List<Page> mPages = new ArrayList<>();
    private final SDFDoc mSdfDoc = new SDFDoc();

    public PDFDoc(InputStream stream) throws PDFNetException {
        try {
            mDocument = Loader.loadPDF(stream.readAllBytes());
        } catch (IOException e) {
            throw new PDFNetException("not a PDF file: " + e.getMessage());
        }
        int index = 1;
        for (PDPage page : mDocument.getPages()) {
            PDRectangle box = page.getMediaBox();
            mPages.add(new Page(index++, new Rect(box.getLowerLeftX(), box.getLowerLeftY(),
                    box.getUpperRightX(), box.getUpperRightY())));
        }
    }

    public int getPageCount() throws PDFNetException {
        return mPages.size();
    }

    /** Pages are numbered from 1. */
    public Page getPage(int pageNumber) throws PDFNetException {
        if (pageNumber < 1 || pageNumber > mPages.size()) {
            throw new PDFNetException("no page " + pageNumber);
        }
        return mPages.get(pageNumber - 1);
    }

    public SDFDoc getSDFDoc() {
        return mSdfDoc;
    }

    /** The text that lies inside {@code area} (PDF user space) on page {@code pageNumber}. */
    String getText(int pageNumber, Rect area) throws PDFNetException {
        try {
            Rect box = getPage(pageNumber).getMediaBox();
            Rect a = area.normalized();
            PDFTextStripperByArea stripper = new PDFTextStripperByArea();
            // the stripper measures y down from the top of the page
            stripper.addRegion("selection", new Rectangle2D.Double(a.getX1() - box.getX1(),
                    box.getY2() - a.getY2(), a.getWidth(), a.getHeight()));
            stripper.extractRegions(mDocument.getPage(pageNumber - 1));
            return stripper.getTextForRegion("selection").trim();
        } catch (IOException e) {
            throw new PDFNetException(e.getMessage());
        }
    }

    public void close() {
        try {
            mDocument.close();
        } catch (IOException ignored) {
        }
    }
}
