/*
 * Static helpers for the agenda and document screens: reading raw text resources, flattening an
 * agenda into one list for display, filling a document row view, and choosing a file-type icon
 * from a filename's extension.
 */
package nl.telvevel.ibabsandroid.application;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Observer;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.document.Document;

public class Helper {
    public static String openTemplate(int resourceId) throws IOException {
        return Helper.openTemplate(App.getContext().getResources().openRawResource(resourceId));
    }

    public static String openTemplate(InputStream stream) throws IOException {
        InputStreamReader ir = new InputStreamReader(stream);
        BufferedReader br = new BufferedReader(ir);
        StringBuilder sb = new StringBuilder();

        String line;
        // readLine strips line terminators and nothing is put in their place, so a two-line
        // template "a\nb" comes back as "ab".
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        // Closing the reader also closes the stream that was passed in.
        br.close();

        return sb.toString();
    }

    /**
     * The agenda's own documents come first, then each item followed by its documents; an agenda
     * with D1 and an item I1 holding D2 and D3 gives [D1, I1, D2, D3]. Each listed document gets
     * the observer unless it is null.
     */
    public static ArrayList<Object> agendaToList(Agenda agenda, Observer observer) {
        ArrayList<Object> items = new ArrayList<Object>();
        for (Document d : agenda.getDocuments()) {
            items.add(d);
            if (observer != null) {
                d.addObserver(observer);
            }
        }
        for (AgendaItem i : agenda.getItems()) {
            items.add(i);
            for (Document d : i.getDocuments()) {
                items.add(d);
                if (observer != null) {
                    d.addObserver(observer);
                }
            }
        }
        return items;
    }

    public static View fillDocumentView(Document document, View view) {
        int fileTypeId = Helper.getFiletypeDrawableId(document.getFilename());
        // For PDFs the icon view is left unchanged.
        if (fileTypeId != R.drawable.doc_pdf) {
            ImageView imageView = (ImageView)view.findViewById(R.id.document_filetype_icon);
            imageView.setImageResource(fileTypeId);
        }
        ImageView imageView = (ImageView)view.findViewById(R.id.document_confidential);
        if (document.isConfidential()) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        if (document.hasAnnotations()) {
            view.findViewById(R.id.document_has_annotations).setVisibility(View.VISIBLE);
        }
        if (document.hasSharedAnnotations()) {
            view.findViewById(R.id.document_has_shared_annotations).setVisibility(View.VISIBLE);
        }
        TextView titleView = (TextView)view.findViewById(R.id.document_title);
        // The title is parsed as HTML, so tags and entities in it are rendered rather than shown
        // literally.
        titleView.setText(Html.fromHtml(document.getTitle()));

        return view;
    }

    public static int getFiletypeDrawableId(String filename) {
        // filename must not be null; " Minutes.DOCX " becomes "minutes.docx" and maps to doc_word,
        // while an unknown or missing extension falls through to doc_default.
        String s = filename.toLowerCase().trim();
        return s.endsWith(".pdf") ? R.drawable.doc_pdf : (
            (s.endsWith(".doc") || s.endsWith(".docx")) ? R.drawable.doc_word : (
            (s.endsWith(".xls") || s.endsWith(".xlsx")) ? R.drawable.doc_excel : (
            (s.endsWith(".ppt") || s.endsWith(".pptx")) ? R.drawable.doc_powerpoint : R.drawable.doc_default
        )));
    }
}
