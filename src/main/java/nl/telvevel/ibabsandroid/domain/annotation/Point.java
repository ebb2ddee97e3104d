package nl.telvevel.ibabsandroid.domain.annotation;

/**
 * A point on a page, as fractions of the page size with y measured down from the top.
 */
public class Point {
    private double mX;
    private double mY;

    public Point() { }

    public Point(double x, double y) { set(x, y); }

    public void set(double x, double y) {
        mX = x;
        mY = y;
    }

    public double getX() { return mX; }
    public double getY() { return mY; }
}
