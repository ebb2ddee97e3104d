/*
 * Adds to the generic repository one method that returns a Folder tree of personal documents.
 */
package nl.telvevel.ibabsandroid.domain.document;

import nl.telvevel.ibabsandroid.domain.RepositoryInterface;

public interface DocumentRepositoryInterface extends RepositoryInterface<Document> {

    Folder getPersonalDocumentsTree();

}
