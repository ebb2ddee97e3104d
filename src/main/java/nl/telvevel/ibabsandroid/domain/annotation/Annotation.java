/*
 * Plain data holder for one drawn or written document annotation: file, page, text, pen and font
 * settings, color, bounding rectangle, areas and paths, all with public getters and setters.
 * createHash derives an MD5 key from the page number and bounding rectangle only, so two
 * annotations at the same spot on the same page hash alike whatever their contents. Without a
 * rectangle the key is empty.
 */
package nl.telvevel.ibabsandroid.domain.annotation;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Annotation {
    private String mFilename = "";
    public void setFilename(String value) { this.mFilename = value; }
    public String getFilename() { return mFilename; }

    private String mHash = "";
    public void setHash(String value) { this.mHash = value; }
    public String getHash() { return mHash; }

    private Integer mPageNumber = 0;
    public void setPageNumber(Integer value) { this.mPageNumber = value; }
    public Integer getPageNumber() { return mPageNumber; }

    private String mContents = "";
    public void setContents(String value) { this.mContents = value; }
    public String getContents() { return mContents; }

    private String mMarkupText = "";
    public void setMarkupText(String value) { this.mMarkupText = value; }
    public String getMarkupText() { return mMarkupText; }

    private String mTitle = "";
    public void setTitle(String value) { this.mTitle = value; }
    public String getTitle() { return mTitle; }

    private Double mPenWidth = 0.0;
    public void setPenWidth(Double value) { this.mPenWidth = value; }
    public Double getPenWidth() { return mPenWidth; }

    private String mFontName = "";
    public void setFontName(String value) { this.mFontName = value; }
    public String getFontName() { return mFontName; }

    private Double mFontSize = 0.0;
    public void setFontSize(Double value) { this.mFontSize = value; }
    public Double getFontSize() { return mFontSize; }

    /**
     * Text type starts at -1, unlike the other numbers, which start at 0.
     */
    private Integer mTextType = -1;
    public void setTextType(Integer value) { this.mTextType = value; }
    public Integer getTextType() { return mTextType; }

    private Integer mTextJustification = 0;
    public void setTextJustification(Integer value) { this.mTextJustification = value; }
    public Integer getTextJustification() { return mTextJustification; }

    /**
     * Color, rectangle, areas and paths start null; createHash checks only the rectangle.
     */
    private Color mColor = null;
    public void setColor(Color value) { this.mColor = value; }
    public Color getColor() { return  mColor; }

    private Rectangle mRectangle = null;
    public void setRectangle(Rectangle value) { this.mRectangle = value; }
    public Rectangle getRectangle() { return  mRectangle; }

    private Rectangle[] mAreas = null;
    public void setAreas(Rectangle[] value) { this.mAreas = value; }
    public Rectangle[] getAreas() { return  mAreas; }

    private Point [][] mPaths = null;
    public void setPaths(Point [][] value) { this.mPaths = value; }
    public Point [][] getPaths() { return  mPaths; }

    /**
     * Create a hash code for an annotation object
     * @return
     */
    public String createHash() {
        String retval;
        if (mRectangle == null) {
            retval = "";
        } else {
            String source;
            // Scales coordinates by 10000 before truncating, so about four decimals count; e.g.
            // page 2 with x 0.12345, y 0.5, width 0.25, height 0.1 gives the source
            // "2-x1234-y5000-w2500-h1000".
            int precision = 10000;
            source = String.format("%1$d-x%2$d-y%3$d-w%4$d-h%5$d",
                    mPageNumber, doubleToInt(precision, mRectangle.getX()), doubleToInt(precision, mRectangle.getY()),
                    doubleToInt(precision, mRectangle.getWidth()), doubleToInt(precision, mRectangle.getHeight()));

            retval = MD5(source);
        }

        return retval;
    }

    /**
     *  Only compare up to 4 digits accuracy
     * @param precision
     * @param value
     * @return
     */
    private int doubleToInt(int precision, double value) {
        // The cast truncates toward zero, so 0.99999 becomes 9999 and -0.00005 becomes 0.
        return (int) (precision * value);
    }

    public String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte anArray : array) {
                // OR with 0x100 forces three hex digits, and dropping the first keeps two with a
                // leading zero; byte 0x0A gives "10a", then "0a". The 16 digest bytes yield 32
                // lowercase hex characters.
                sb.append(Integer.toHexString((anArray & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            System.out.println(ex.getMessage());
        }
        // Reached only when the MD5 algorithm is unavailable, after printing the message.
        return null;
    }
}
