/*
 * Holds a mutable width and height as doubles, which can be set one at a time or together through
 * set.
 */
package nl.telvevel.ibabsandroid.annotationconversion;

public class Size {
	double mWidth;
	public void setWidth(double width) {
		mWidth = width;
	}
	public double getWidth() {
		return mWidth;
	}
	
	double mHeight;
	public void setHeight(double height) {
		mHeight = height;
	}
	public double getHeight() {
		return mHeight;
	}
	
	public void set(double w, double h) {
		mWidth = w;
		mHeight = h;
	}
}
