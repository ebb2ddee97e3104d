/*
 * Converts PDFTron annotations and text selections into the app's own Annotation objects, giving
 * every position as a fraction of the page media box with y measured downward from the top.
 * convert picks a builder by annotation type. The highlight, underline, ink, free-text and note
 * builders all start from convertBasic for page, color, text and bounds, then add their own areas,
 * paths or font data. fromSelection instead builds a markup straight from raw selection quads.
 * Both public entry points finish by storing createHash on the result, and ToPDFTron later writes
 * that hash as the PDF unique ID.
 */
package nl.telvevel.ibabsandroid.annotationconversion;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.Point;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.Annots.FreeText;
import pdftron.PDF.Annots.Ink;
import pdftron.PDF.Annots.Text;
import pdftron.PDF.Annots.TextMarkup;
import pdftron.PDF.ColorPt;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Page;
import pdftron.PDF.QuadPoint;
import pdftron.PDF.Rect;

public class ToIAnnotate {

	/**
	 * Returns null for any type other than highlight, underline, ink, text note or free text, and
	 * also when a builder throws PDFNetException; the hash is set last, after the builder has
	 * filled in the fields.
	 */
	public static Annotation convert(Annot annot) {
		Annotation result = null;
		Log.d(App.getLogTag(), annot.getClass().getName());
		try {
			switch (annot.getType()) {
			case Annot.e_Highlight:
				result = highLight(new TextMarkup(annot));
				break;
			case Annot.e_Underline:
				result = underLine(new TextMarkup(annot));
				break;
			case Annot.e_Ink:
				result = ink(new Ink(annot));
				break;
			case Annot.e_Text:
				result = note(new Text(annot));
				break;
			case Annot.e_FreeText:
				result = freeText(new FreeText(annot));
				break;
			default:
				return null;
			}
			if (result != null) {
				result.setHash(result.createHash());
			}
		} catch (PDFNetException e) {
			result = null;
		}
		return result;
	}

	/**
	 * PDFTron page indices start at 1 and the app's start at 0, so page 1 becomes 0. A
	 * PDFNetException here is printed and not rethrown, so the caller gets an Annotation holding
	 * only the fields set before the failure.
	 */
	static Annotation convertBasic(Annot annot) {
		Annotation result = new Annotation();
		try {
			result.setPageNumber(annot.getPage().getIndex() - 1);
			result.setColor(convertColor(annot.getColorAsRGB()));
			result.setMarkupText(annot.getContents());
			result.setContents(annot.getContents());
			result.setRectangle(convertRectangle(annot.getPage(), annot.getRect()));
			result.setTitle("AndroidTest");
		} catch (PDFNetException ex) {
			System.out.println(ex.getMessage());
		}
		return result;
	}

	static Annotation freeText(FreeText annot) throws PDFNetException {
		Annotation markup = convertBasic(annot);
		// Replaces the color convertBasic took from the annotation with the text color, so free
		// text carries the color of its letters.
		markup.setColor(convertColor(annot.getTextColor()));
		if (markup.getColor() == null) {
				markup.setColor(new Color(0, 255, 0));
		}
		markup.setFontName("Helvetica");
		markup.setFontSize(annot.getFontSize());
		// Font sizes below 6 are raised to 6, so a size of 4 is stored as 6.0.
		if (markup.getFontSize() < 6.0) {
			markup.setFontSize(6.0);
		}
		return markup;
	}

	static Annotation highLight(TextMarkup annot) throws PDFNetException {
		Annotation markup = textMarkup(annot);
		// text type 0: highlight
		markup.setTextType(0);
		return markup;
	}

	static Annotation underLine(TextMarkup annot) throws PDFNetException {
		Annotation markup = textMarkup(annot);
		// text type 1: underline
		markup.setTextType(1);
		return markup;
	}

	/**
	 * Each quad point becomes one area: its four corners are normalized and reduced to their
	 * bounding rectangle, so a markup spanning three lines yields three areas in quad order.
	 */
	static Annotation textMarkup(TextMarkup annot) throws PDFNetException {
		Annotation markup = convertBasic(annot);
		Page page = annot.getPage();
		List<Rectangle> areas = new ArrayList<Rectangle>();
		for (int i = 0; i < annot.getQuadPointCount(); i++) {
			QuadPoint qp = annot.getQuadPoint(i);
			Point[] points = new Point[] { convertPoint(page, qp.p1),
					convertPoint(page, qp.p2), convertPoint(page, qp.p3),
					convertPoint(page, qp.p4) };
			areas.add(rectangleFromPoints(points));
		}
		markup.setAreas(areas.toArray(new Rectangle[areas.size()]));
		return markup;
	}

	/**
	 * Builds the Annotation without an existing PDF annotation, so page, text, type, color and
	 * title come from the arguments, the selection or fixed values rather than from convertBasic.
	 */
	public static Annotation fromSelection(Page currentPage,
			PDFViewCtrl.Selection selection, int markupType) throws PDFNetException {
		double[] quads = selection.getQuads();
		if (quads.length == 0)
			return null;
		// The running extremes collect the union of all quad rectangles as the overall rectangle;
		// areas (0.1,0.2,0.3,0.05) and (0.1,0.25,0.5,0.05) give left 0.1, top 0.2, right 0.6,
		// bottom 0.3, so Rectangle(0.1,0.2,0.5,0.1).
		double left = Double.MAX_VALUE;
		double right = Double.MIN_VALUE;
		double top = Double.MAX_VALUE;
		double bottom = Double.MIN_VALUE;
		Annotation markup = new Annotation();
		List<Rectangle> areas = new ArrayList<Rectangle>();
		Rectangle rect;
		// each quad is stored as 8 consecutive coordinates (4 points)
		for (int i = 0; i < quads.length; i += 8) {
			Point[] points = new Point[] {
					convertPoint(currentPage, new pdftron.PDF.Point(quads[i],
							quads[i + 1])),
					convertPoint(currentPage, new pdftron.PDF.Point(
							quads[i + 2], quads[i + 3])),
					convertPoint(currentPage, new pdftron.PDF.Point(
							quads[i + 4], quads[i + 5])),
					convertPoint(currentPage, new pdftron.PDF.Point(quads[i + 6],
							quads[i + 7])) };
			rect = rectangleFromPoints(points);
			if (rect.getX() < left) {
				left = rect.getX();
			}
			if (rect.getX() + rect.getWidth() > right) {
				right = rect.getX() + rect.getWidth();
			}
			if (rect.getY() + rect.getHeight() > bottom) {
				bottom = rect.getY() + rect.getHeight();
			}
			if (rect.getY() < top) {
				top = rect.getY();
			}
			areas.add(rect);
		}
		markup.setAreas(areas.toArray(new Rectangle[areas.size()]));
		markup.setRectangle(new Rectangle(left, top, right - left, bottom - top));
		// Shifted down by one, as convertBasic does with page indices.
		markup.setPageNumber(selection.getPageNum() - 1);
		markup.setMarkupText(selection.getAsUnicode());
		markup.setTextType(markupType);
		markup.setColor(new Color("FF6000"));
		markup.setTitle("(Unknown)");
		markup.setHash(markup.createHash());
		return markup;
	}

	/**
	 * Each ink path becomes one Point array in path order, with every point normalized to the
	 * page; the pen width is copied from the border style width.
	 */
	static Annotation ink(Ink annot) throws PDFNetException {
		Annotation markup = convertBasic(annot);
		ArrayList<Point[]> paths = new ArrayList<Point[]>();
		Page page = annot.getPage();
		for (int i = 0; i < annot.getPathCount(); i++) {
			ArrayList<Point> points = new ArrayList<Point>();
			for (int j = 0; j < annot.getPointCount(i); j++) {
				pdftron.PDF.Point p = annot.GetPoint(i, j);
				points.add(convertPoint(page, p));
			}
			paths.add(points.toArray(new Point[points.size()]));
		}
		markup.setPaths(paths.toArray(new Point[paths.size()][]));
		Annot.BorderStyle bs = annot.getBorderStyle();
		markup.setPenWidth(bs.getWidth());

		return markup;
	}

	static Annotation note(Text annot) {
		return convertBasic(annot);
	}

	/**
	 * Divides by the media box width and height and flips y so that 0 is the top edge; on a 612 by
	 * 792 box, (306, 198) becomes (0.5, 0.75).
	 */
	static Point convertPoint(Page page, pdftron.PDF.Point point)
			throws PDFNetException {
		Rect view = page.getMediaBox();
		double x = point.x / view.getWidth();
		double y = 1 - point.y / view.getHeight();
		return new Point(x, y);
	}

	/**
	 * Uses the top edge Y2 as the flipped y, so the result's origin is the top-left corner; on a
	 * 612 by 792 box, Rect(306,198,459,594) gives (0.5, 0.25, 0.25, 0.5).
	 */
	static Rectangle convertRectangle(Page page, Rect rect)
			throws PDFNetException {
		Rect view = page.getMediaBox();
		double x = rect.getX1() / view.getWidth();
		double y = 1 - rect.getY2() / view.getHeight();
		double w = rect.getWidth() / view.getWidth();
		double h = rect.getHeight() / view.getHeight();
		return new Rectangle(x, y, w, h);
	}

	/**
	 * Takes the minimum and maximum x and y of the points and builds the box from the minima;
	 * corners (0.1,0.2), (0.4,0.2), (0.1,0.25), (0.4,0.25) give (0.1, 0.2, 0.3, 0.05).
	 */
	static Rectangle rectangleFromPoints(Point[] points) {
		double x = Double.MAX_VALUE;
		double y = Double.MAX_VALUE;
		double width = Double.MIN_VALUE;
		double height = Double.MIN_VALUE;

		for (Point point : points) {
			if (point.getX() < x) {
				x = point.getX();
			}
			if (point.getX() > width) {
				width = point.getX();
			}
			if (point.getY() > height) {
				height = point.getY();
			}
			if (point.getY() < y) {
				y = point.getY();
			}
		}
		return new Rectangle(x, y, width - x, height - y);
	}

	static Color convertColor(ColorPt color) throws PDFNetException {
		return new Color(colorValue(color.get(0)), colorValue(color.get(1)),
				colorValue(color.get(2)));
	}

	/**
	 * Scales a 0..1 component to 0..255 with truncation, so 0.5 becomes 127 rather than 128.
	 */
	static int colorValue(double c) {
		return (int) (255 * c);
	}

}
