/*
 * Converts the app's Annotation objects back into PDFTron annotations on a given document,
 * reversing the normalized, top-down coordinates that ToIAnnotate produces. convert looks up the
 * 1-based page, picks one builder from the fields the Annotation has set, and stamps the result
 * with the Annotation's hash as its unique ID. Each builder maps the domain rectangle, points and
 * 0..255 color through the helpers at the bottom, which scale by the page media box. The
 * annotation is created in the document's SDF layer, and this code does not add it to a page.
 */
package nl.telvevel.ibabsandroid.annotationconversion;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.Annots.FreeText;
import pdftron.PDF.Annots.Highlight;
import pdftron.PDF.Annots.Ink;
import pdftron.PDF.Annots.Markup;
import pdftron.PDF.Annots.Popup;
import pdftron.PDF.Annots.Text;
import pdftron.PDF.Annots.TextMarkup;
import pdftron.PDF.Annots.Underline;
import pdftron.PDF.ColorPt;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.Page;
import pdftron.PDF.Point;
import pdftron.PDF.QuadPoint;
import pdftron.PDF.Rect;
import pdftron.SDF.SDFDoc;

public class ToPDFTron {

	public static Annot convert(PDFDoc doc, Annotation annot) throws PDFNetException {
		Annot resultAnnot;
		SDFDoc sdfDoc = doc.getSDFDoc();
		Page page = doc.getPage(annot.getPageNumber() + 1);
		// The checks run in this order, so a text type of 0 or more wins over paths and font name:
		// markup first, then ink if paths are non-empty, then free text if a font name is set,
		// else a note.
		if (annot.getTextType() > -1) {
			resultAnnot = markupAnnotation(sdfDoc, page, annot);
		} else if (annot.getPaths() != null && annot.getPaths().length > 0) {
			resultAnnot = inkAnnotation(sdfDoc, page, annot);
		} else if (annot.getFontName() != null && annot.getFontName().length() > 0) {
			resultAnnot = freetextAnnotation(sdfDoc, page, annot);
		} else {
			resultAnnot = noteAnnotation(sdfDoc, page, annot);
		}
		resultAnnot.setUniqueID(annot.getHash());
		return resultAnnot;
	}

	/**
	 * Text type 1 gives an Underline and any other value a Highlight; the color is passed with 3
	 * components, as RGB.
	 */
	private static Markup markupAnnotation(SDFDoc sdfDoc, Page page, Annotation annot) throws PDFNetException {
		Rect rect = convertToPdfTronRectangle(page, annot.getRectangle());
		TextMarkup tMarkup;
		// text type 1: underline, otherwise highlight
		if (annot.getTextType() == 1) {
			tMarkup = Underline.create(sdfDoc, rect);
		} else {
			tMarkup = Highlight.create(sdfDoc, rect);
		}
		tMarkup.setColor(convertToPdfTronColor(annot.getColor()), 3);
		int i = 0;
		// Each area becomes the quad at the next index from 0, with corners in the order x1y1,
		// x2y1, x1y2, x2y2, where y1 is the area's top edge in PDF space.
		for (Rectangle area : annot.getAreas()) {
			rect = convertToPdfTronRectangle(page, area);
			tMarkup.setQuadPoint(i, new QuadPoint(
					new Point(rect.getX1(), rect.getY1()), 
					new Point(rect.getX2(), rect.getY1()), 
					new Point(rect.getX1(), rect.getY2()), 
					new Point(rect.getX2(), rect.getY2())));
			i++;
		}
		return tMarkup;
	}

	/**
	 * Point j of path i in the Annotation is written to the same indices on the ink, so path and
	 * point order are kept.
	 */
	private static Ink inkAnnotation(SDFDoc sdfDoc, Page page, Annotation annot) throws PDFNetException {
		Ink ink = Ink.create(sdfDoc, convertToPdfTronRectangle(page, annot.getRectangle()));
		int i = 0;
		for (nl.telvevel.ibabsandroid.domain.annotation.Point[] subpath : annot.getPaths()) {
			int j = 0;
			for (nl.telvevel.ibabsandroid.domain.annotation.Point point : subpath) {
				Point resultPoint = convertToPdfTronPoint(page, point);
				ink.setPoint(i, j, resultPoint);
				j++;
			}
			i++;
		}
		ink.setColor(convertToPdfTronColor(annot.getColor()), 3);
		// The pen width becomes the border width, the same value ToIAnnotate.ink reads back; the
		// changed style is written back with setBorderStyle.
		Annot.BorderStyle bs = ink.getBorderStyle();
		bs.setWidth(annot.getPenWidth());
		ink.setBorderStyle(bs);
		return ink;
	}

	private static FreeText freetextAnnotation(SDFDoc sdfDoc, Page page, Annotation annot) throws PDFNetException {
		Rect rect = convertToPdfTronRectangle(page, annot.getRectangle());
		FreeText ftText = FreeText.create(sdfDoc, rect);
		ftText.setContents(annot.getContents());
		// The default appearance string gives the font and size for the Tf operator, followed by a
		// fixed rg fill; Helvetica at 12.0 yields "/Helvetica 12.0 Tf 0 0 1 rg".
		ftText.setDefaultAppearance(String.format("/%1s %2s Tf 0 0 1 rg", annot.getFontName(), annot.getFontSize()));
		ftText.setFontSize(annot.getFontSize());
		ftText.setTextColor(convertToPdfTronColor(annot.getColor()), 3);
		// Solid border with width 1 and zero corner radii.
		ftText.setBorderStyle(new Annot.BorderStyle(Annot.BorderStyle.e_solid, 1, 0, 0));
		return ftText;
	}

	/**
	 * The note icon sits at (x1, y1), the rectangle's top-left corner in PDF space, while the full
	 * rectangle becomes the popup; popup and note are linked both ways before the appearance is
	 * refreshed.
	 */
	private static Text noteAnnotation(SDFDoc sdfDoc, Page page, Annotation annot) throws PDFNetException {
		Rect rect = convertToPdfTronRectangle(page, annot.getRectangle());
		Text ann = Text.create(sdfDoc, new Point(rect.getX1(), rect.getY1()), annot.getContents());
		ann.setColor(convertToPdfTronColor(annot.getColor()), 3);
		ann.setIcon(0);
		Popup popup = Popup.create(sdfDoc, rect);
		popup.setParent(ann);
		ann.setPopup(popup);
		ann.refreshAppearance();
		return ann;
	}

	/**
	 * Divides each 0..255 component by 255; 127 becomes about 0.498, so a color read through
	 * ToIAnnotate.colorValue does not round-trip exactly.
	 */
	public static ColorPt convertToPdfTronColor(Color color) throws PDFNetException {
		double r, g, b;
		r = (double) color.getR() / 255;
		g = (double) color.getG() / 255;
		b = (double) color.getB() / 255;
		return new ColorPt(r, g, b);
	}

	/**
	 * Inverse of ToIAnnotate.convertPoint: (0.5, 0.75) on a 612 by 792 box gives (306, 198).
	 */
	private static Point convertToPdfTronPoint(Page page,
			nl.telvevel.ibabsandroid.domain.annotation.Point point) throws PDFNetException {
		double x, y;
		Rect viewable = page.getMediaBox();
		x = viewable.getWidth() * point.getX();
		y = viewable.getHeight() * (1 - point.getY());
		return new Point(x, y);
	}

	/**
	 * y1 is the top edge and y2 lies below it by the scaled height; (0.5, 0.25, 0.25, 0.5) on a
	 * 612 by 792 box gives Rect(306, 594, 459, 198).
	 */
	private static Rect convertToPdfTronRectangle(Page page,
			Rectangle rectangle) throws PDFNetException {
		double x1, y1, x2, y2;
		Rect viewable = page.getMediaBox();
		x1 = viewable.getWidth() * rectangle.getX();
		y1 = viewable.getHeight() * (1 - rectangle.getY());
		x2 = x1 + viewable.getWidth() * rectangle.getWidth();
		y2 = y1 - viewable.getHeight() * rectangle.getHeight();
		return new Rect(x1, y1, x2, y2);
	}
}
