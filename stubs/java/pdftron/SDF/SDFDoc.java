// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.SDF;

/** The low-level document that new annotations are created in. */
public class SDFDoc {
}
