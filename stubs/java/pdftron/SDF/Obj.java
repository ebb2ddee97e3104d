// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.SDF;

/** A PDF string object, as an annotation's unique id is stored. */
public class Obj {
    private final String mText;

    public Obj(String text) {
        mText = text;
    }

    public String getAsPDFText() {
        return mText;
    }
}
