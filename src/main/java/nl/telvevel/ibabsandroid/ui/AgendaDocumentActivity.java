/*
 * Shows one document of an agenda and, when the layout has an agenda items pane, that agenda's
 * item list beside it. The agenda and document arrive as Serializable extras under the two message
 * keys. The document goes to a PdfViewFragment together with the agenda id, and the item list
 * fragment is added only when its pane exists. The Home button toggles that pane, and a tap on the
 * overlay background hides it.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.document.Document;

public class AgendaDocumentActivity extends MSIActivity {

    /**
     * Intent extra keys; callers must put the Agenda and the Document under these exact names.
     */
    public static final String AGENDA_MESSAGE = "nl.telvevel.ibabs.agenda";
    public static final String DOCUMENT_MESSAGE = "nl.telvevel.ibabs.document";

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(@SuppressWarnings("NullableProblems") Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set Up the activity
        setContentView(R.layout.activity_agendadocument);

        // Set the Up navigation bar graphic visible and clickable
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

        // Set on click listener for when part outside the dialog is clicked
        View v = findViewById(R.id.overlayBackground);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AgendaDocumentActivity.this.hideMasterPane();
                }
            });
        }

        // Runs only on first creation: after recreation the fragment manager restores the
        // fragments, and adding them again here would stack duplicates in the panes.
        if (savedInstanceState == null) {
            // Get the agenda
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            assert bundle != null;
            final Agenda a = (Agenda)bundle.getSerializable(AGENDA_MESSAGE);
            // Get the document
            final Document d = (Document)bundle.getSerializable(DOCUMENT_MESSAGE);

            FragmentManager fm = getFragmentManager();

            // Show pdf with document
            PdfViewFragment viewer = new PdfViewFragment();
            Bundle vb = new Bundle();
            vb.putSerializable("document", d);
            // Reading a.getId() needs the agenda extra to be present; the viewer receives only the
            // id, not the whole agenda.
            vb.putString("agendaId", a.getId());
            viewer.setArguments(vb);
            fm.beginTransaction().add(R.id.documentPane, viewer, App.getMyString(R.string.fragment_pdfView)).commit();

            // Show agendaitems on a large screen
            if (findViewById(R.id.agendaItemsPane) != null) {
                AgendaItemListFragment items = AgendaItemListFragment.newInstance(a);
                fm.beginTransaction().add(R.id.agendaItemsPane, items, App.getMyString(R.string.fragment_agendaitems)).commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home toggles the agenda's list, as in PersonalDocumentsActivity.
        if (item.getItemId() == android.R.id.home) {
            App.getContext().toggleLeftPane(this, R.id.agendaItemsPane);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideMasterPane() {
        App.getContext().hideMasterPane(this, R.id.agendaItemsPane);
    }
}
