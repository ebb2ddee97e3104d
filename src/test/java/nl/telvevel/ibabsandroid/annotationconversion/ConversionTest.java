/*
 * Checks that annotations survive conversion to PDFTron annotations and back, on a two-page PDF
 * built in memory with PDFBox. roundTrip sets the hash, converts with ToPDFTron, attaches the
 * result to its page and converts it back with ToIAnnotate, comparing the hash, page, rectangle
 * and colour. Each test then checks the fields that belong to its kind of annotation. Two further
 * tests check how points are scaled and how a text selection becomes an annotation.
 */
package nl.telvevel.ibabsandroid.annotationconversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.Point;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;
import pdftron.PDF.Annot;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Rect;
import pdftron.PDF.Page;

/**
 * The model -> PDF -> model round trip that the annotation jobs rest on, on a real PDF. The
 * coordinates are binary fractions, so the page scaling is exact and the hash (which truncates to
 * four decimals) can be compared.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
    /**
     * Rebuilt before every test, so annotations pushed by one test never appear in another.
     */
    private PDFDoc doc;

    /** Two pages of 600 x 800 points. */
    @Before
    public void openPdf() throws Exception {
        // PDFBox writes the PDF into memory and PDFTron reads those bytes, so no file is involved.
        // With pages of 600 by 800, fractions such as 0.25 land on whole point values.
        try (PDDocument pd = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            pd.addPage(new PDPage(new PDRectangle(600, 800)));
            pd.addPage(new PDPage(new PDRectangle(600, 800)));
            pd.save(out);
            doc = new PDFDoc(new ByteArrayInputStream(out.toByteArray()));
        }
    }

    private Annotation roundTrip(Annotation a) throws Exception {
        // The hash must be set before converting, because it has to come back both as the PDF
        // annotation's unique id and on the converted model.
        a.setHash(a.createHash());
        Annot annot = ToPDFTron.convert(doc, a);
        // Model pages count from 0 and PDF pages from 1, hence the +1.
        doc.getPage(a.getPageNumber() + 1).annotPushBack(annot);
        Annotation back = ToIAnnotate.convert(annot);
        assertEquals(a.getHash(), annot.getUniqueID().getAsPDFText());
        assertEquals(a.getHash(), back.getHash());
        assertEquals(a.getPageNumber(), back.getPageNumber());
        assertRect(a.getRectangle(), back.getRectangle());
        assertEquals(a.getColor().getHexString(), back.getColor().getHexString());
        return back;
    }

    private static void assertRect(Rectangle expected, Rectangle actual) {
        // The fractions used scale exactly, so the 1e-9 tolerance only absorbs rounding noise.
        assertArrayEquals(new double[]{expected.getX(), expected.getY(), expected.getWidth(), expected.getHeight()},
                new double[]{actual.getX(), actual.getY(), actual.getWidth(), actual.getHeight()}, 1e-9);
    }

    @Test
    public void highlightComesBackWithItsAreas() throws Exception {
        Annotation a = new Annotation();
        a.setTextType(0);
        // The rectangle covers both areas. Its y runs from 0.25 to 0.5, which spans the first band
        // (0.25 to 0.35) and the second (0.4 to 0.5). Its x runs from 0.1 to 0.6.
        a.setRectangle(new Rectangle(0.1, 0.25, 0.5, 0.25));
        a.setAreas(new Rectangle[]{new Rectangle(0.1, 0.25, 0.5, 0.1), new Rectangle(0.1, 0.4, 0.3, 0.1)});
        a.setColor(new Color("FF6000"));
        Annotation back = roundTrip(a);
        assertEquals(Integer.valueOf(0), back.getTextType());
        assertEquals(2, back.getAreas().length);
        assertRect(a.getAreas()[1], back.getAreas()[1]);
    }

    @Test
    public void inkOnTheSecondPageKeepsPathsAndPen() throws Exception {
        Annotation a = new Annotation();
        // Model page 1 is the second page, which roundTrip addresses as PDF page 2.
        a.setPageNumber(1);
        a.setRectangle(new Rectangle(0.25, 0.125, 0.5, 0.375));
        // The two paths have different lengths, two points and one, so the round trip must keep
        // each path separate.
        a.setPaths(new Point[][]{{new Point(0.25, 0.125), new Point(0.75, 0.5)}, {new Point(0.5, 0.25)}});
        a.setPenWidth(2.5);
        a.setColor(new Color(0, 0, 255));
        Annotation back = roundTrip(a);
        assertEquals(2, back.getPaths().length);
        assertEquals(0.75, back.getPaths()[0][1].getX(), 1e-9);
        assertEquals(0.5, back.getPaths()[0][1].getY(), 1e-9);
        assertEquals(2.5, back.getPenWidth(), 1e-9);
        // No text type was set on this annotation, and it is read back from the PDF as -1.
        assertEquals(Integer.valueOf(-1), back.getTextType());
    }

    @Test
    public void freeTextKeepsTextFontAndColour() throws Exception {
        Annotation a = new Annotation();
        // On a 600 by 800 page these fractions come to 300 to 450 points across and 100 to 150
        // points down from the top, all exact in binary.
        a.setRectangle(new Rectangle(0.5, 0.125, 0.25, 0.0625));
        a.setContents("Ask about the budget");
        a.setFontName("Helvetica");
        a.setFontSize(12.0);
        a.setColor(new Color(51, 102, 0));
        Annotation back = roundTrip(a);
        assertEquals("Ask about the budget", back.getContents());
        assertEquals(12.0, back.getFontSize(), 1e-9);
        assertEquals("Helvetica", back.getFontName());
    }

    /** Page indexes start at 1 in the PDF, at 0 in the model; y is flipped to run down. */
    @Test
    public void pointsAreScaledAndFlipped() throws Exception {
        // PDF pages start at 1, so this is the first page.
        Page page = doc.getPage(1);
        // Worked example: x is 150 / 600 = 0.25. PDF y 600 counts up from the bottom, which is 800
        // - 600 = 200 down from the top, and 200 / 800 = 0.25.
        Point p = ToIAnnotate.convertPoint(page, new pdftron.PDF.Point(150, 600));
        assertEquals(0.25, p.getX(), 1e-9);
        assertEquals(0.25, p.getY(), 1e-9);
    }

    /** A highlight made from a text selection spans the selected area (y runs down). */
    @Test
    public void selectionBecomesAMarkupOverItsArea() throws Exception {
        PDFViewCtrl ctrl = new PDFViewCtrl(RuntimeEnvironment.getApplication(), null);
        ctrl.setDoc(doc);
        // Worked example: across, 150 / 600 = 0.25 and the width is 300 / 600 = 0.5. The top edge
        // at y 700 is 100 points down from the top, so 100 / 800 = 0.125, and the height is also
        // 100 / 800 = 0.125.
        ctrl.select(2, new Rect(150, 600, 450, 700));
        // The last argument is the model page number, so PDF page 2 is passed as 1. The final
        // assertion shows that fromSelection sets the hash itself.
        Annotation a = ToIAnnotate.fromSelection(doc.getPage(2), ctrl.getSelection(2), 1);
        assertEquals(Integer.valueOf(1), a.getPageNumber());
        assertEquals(Integer.valueOf(1), a.getTextType());
        assertRect(new Rectangle(0.25, 0.125, 0.5, 0.125), a.getAreas()[0]);
        assertRect(a.getAreas()[0], a.getRectangle());
        assertEquals(a.createHash(), a.getHash());
    }
}
