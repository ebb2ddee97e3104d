// Stand-in for the PDF SDK (a licensed renderer that can't be had here): only what the app calls.
package pdftron.PDF.Tools;

import pdftron.PDF.Annot;

/** Told by the ToolManager what the user's tools did. */
public interface ToolManagerListenerInterface {
    void OnCreateAnnotation(Annot annot);

    void OnUpdateAnnotation(Annot annot);

    void OnDeleteAnnotation(Annot annot);

    void OnSelectionChanged(Boolean hasSelection);
}
