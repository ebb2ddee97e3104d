package nl.telvevel.ibabsandroid.domain.annotation;

/**
 * A rectangle on a page, as fractions of the page size; x, y is the top left corner.
 */
public class Rectangle {
    private double mX;
    private double mY;
    private double mWidth;
    private double mHeight;

    public Rectangle() { }

    public Rectangle(double x, double y, double width, double height) { set(x, y, width, height); }

    public void set(double x, double y, double width, double height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public double getX() { return mX; }
    public double getY() { return mY; }
    public double getWidth() { return mWidth; }
    public double getHeight() { return mHeight; }
}
