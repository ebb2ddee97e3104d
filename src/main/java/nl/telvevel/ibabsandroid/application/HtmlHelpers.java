/*
 * Builds HTML markup for a document list shown in a web page, with one list item per document, id
 * document_<id>, wrapping a script link.
 */
package nl.telvevel.ibabsandroid.application;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.document.Document;

public class HtmlHelpers {
    public static String createDocumentsHtml(List<Document> documents) {
        StringBuilder b = new StringBuilder();
        b.append("<ul>");
        for (Document d : documents) {
            b.append(String.format("<li id=\"document_%s\">", d.getId()));
            b.append(HtmlHelpers.createDocumentHtml(d));
            b.append("</li>");
        }
        b.append("</ul>");

        return b.toString();
    }

    public static String createDocumentHtml(Document document) {
        // Returning false from onclick stops the browser from following the "#" href after
        // showDocument runs.
        return String.format("<a href=\"#\" onclick=\"showDocument('%s');return false;\">", document.getId()) + document.getTitle() + "</a>";
    }
}
