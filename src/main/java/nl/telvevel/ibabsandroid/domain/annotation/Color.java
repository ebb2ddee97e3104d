package nl.telvevel.ibabsandroid.domain.annotation;

public class Color {
    private int mR;
    private int mG;
    private int mB;

    /**
     * Both constructors first set 255/255/0. The RGB constructor always overwrites it, and the hex
     * one does so only for six or more characters after an optional hash sign.
     */
    public Color(int r, int g, int b) {
        this.mR = 255;
        this.mG = 255;
        this.mB = 0;
        setRGB(r, g, b);
    }

    public Color(String hexValue) {
        this.mR = 255;
        this.mG = 255;
        this.mB = 0;
        setHexString(hexValue);
    }

    public int getR() { return mR; }
    public int getG() { return mG; }
    public int getB() { return mB; }

    /**
     * Parses a hex string into RGB
     * @param value Hex value of an RGB color to be parsed (#FFFFFF)
     */
    public void setHexString(String value) {
        // Shorter input leaves the color unchanged, and characters after the six hex digits are
        // ignored. For example, "#1A2B3C" gives 26, 43, 60. Non-hex digits throw
        // NumberFormatException.
        if (value.length() >= (value.startsWith("#") ? 7 : 6)) {
            int nStart = 0;
            if (value.startsWith("#")) {
                nStart = 1;
            }

            mR = Integer.parseInt(value.substring(nStart, nStart + 2), 16);
            mG = Integer.parseInt(value.substring(nStart + 2, nStart + 4), 16);
            mB = Integer.parseInt(value.substring(nStart + 4, nStart + 6), 16);
        }
    }

    /**
     * Gets the hex string for this color
     * @return Hex value of an RGB color (ffffff)
     */
    public String getHexString() {
        // Gives two lowercase hex digits per component, for example (255, 8, 0) gives "ff0800".
        String retval = String.format("%1$02x%2$02x%3$02x", mR, mG, mB);
        System.out.println(retval);

        return  retval;
    }

    /**
     * Sets the current RGB values of this color
     * @param r Red component
     * @param g Green component
     * @param b Blue component
     */
    public void setRGB(int r, int g, int b) {
        // Values are stored as given, without range checks.
        mR = r;
        mG = g;
        mB = b;
    }
}
