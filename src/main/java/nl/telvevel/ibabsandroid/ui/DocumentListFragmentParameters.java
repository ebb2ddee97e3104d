/*
 * Serializable pair of a document list and the isDetailFragment flag, both package-visible fields.
 */
package nl.telvevel.ibabsandroid.ui;

import java.io.Serializable;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.document.Document;

class DocumentListFragmentParameters implements Serializable {
  List<Document> documents;
  Boolean isDetailFragment;
}
