// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.Common;

public class PDFNetException extends Exception {
    public PDFNetException(String message) {
        super(message);
    }
}
