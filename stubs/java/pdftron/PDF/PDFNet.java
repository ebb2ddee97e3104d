// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF;

import android.content.Context;

import pdftron.Common.PDFNetException;

/** The SDK's licence check: no licence can be had here, so it always refuses. */
public class PDFNet {
    public static void initialize(Context context, String licenseKey) throws PDFNetException {
        throw new PDFNetException("PDFNet licence refused: the PDF SDK is a stand-in");
    }
}
