package nl.telvevel.ibabsandroid.ui;

import nl.telvevel.ibabsandroid.domain.document.Document;

public interface OpenDocumentInterface {

    /**
     * Open the given document for the given agenda.
     *
     * @param document The document to open.
     */
    public abstract void openDocument(Document document, String agendaId);
}
