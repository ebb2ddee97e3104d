/*
 * Covers the personal documents screen and the agenda document screen: folder and document lists,
 * opening a PDF in the viewer, handing other files to another app, switching documents, the
 * toolbar state, and turning or leaving the screen. The static helpers viewer, opened,
 * openAgendaDocument and agendaDocumentScreen are shared with AnnotationsTest. viewer waits for
 * the PDF fragment, and opened waits until its view control holds a loaded document. The last two
 * start the agenda document screen with the agenda and document in the intent, as the agenda view
 * does. Downloads run in the background, so tests wait with idleUntil or park them on a paused
 * executor.
 */
package nl.telvevel.ibabsandroid.ui;

import static nl.telvevel.ibabsandroid.Support.idleUntil;
import static nl.telvevel.ibabsandroid.Support.list;
import static nl.telvevel.ibabsandroid.Support.rows;
import static nl.telvevel.ibabsandroid.Support.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.Support;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;
import nl.telvevel.ibabsandroid.domain.document.Document;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Rect;

/** Personal documents, the PDF viewer, opening in another app, the agenda document screen. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    static PdfViewFragment viewer(Activity a) {
        // Looks the fragment up by the tag string from resources, polling until it is added.
        idleUntil(() -> a.getFragmentManager().findFragmentByTag(a.getString(R.string.fragment_pdfView)) != null);
        return (PdfViewFragment) a.getFragmentManager().findFragmentByTag(a.getString(R.string.fragment_pdfView));
    }

    /** The viewer's PDFViewCtrl once the document is open in it. */
    static PDFViewCtrl opened(PdfViewFragment viewer) {
        // The conditions are chained so each runs only once the earlier one holds: the view
        // exists, the layout has a child, and that first child, the view control, has a document.
        idleUntil(() -> viewer.getView() != null
                && ((ViewGroup) viewer.getView().findViewById(R.id.pdfview_linear_layout)).getChildCount() > 0
                && ((PDFViewCtrl) ((ViewGroup) viewer.getView().findViewById(R.id.pdfview_linear_layout))
                .getChildAt(0)).getDoc() != null);
        return (PDFViewCtrl) ((ViewGroup) viewer.getView().findViewById(R.id.pdfview_linear_layout)).getChildAt(0);
    }

    @Test
    public void personalDocumentsFoldersDocumentsAndFiles() throws Exception {
        Support.signIn("demo", "demo", "demo");
        PersonalDocumentsActivity a = Robolectric.setupActivity(PersonalDocumentsActivity.class);
        ListView folders = list(a, R.string.fragment_folderlist);
        assertEquals(Arrays.asList("Council", "Archive", "Committees"), rows(folders));
        // The second folder's padding view is 20 wide, and the first folder's name is the action
        // bar title.
        assertEquals(20, folders.getAdapter().getView(1, null, folders).findViewById(R.id.folder_padding)
                .getLayoutParams().width);
        assertEquals("Council", a.getActionBar().getTitle());
        ListView documents = list(a, R.string.fragment_documentlist_detail);
        assertEquals(Arrays.asList("Budget 2027", "Speaking notes"), rows(documents));
        ImageView icon = documents.getAdapter().getView(1, null, documents).findViewById(R.id.document_filetype_icon);
        // The second document in the first folder shows the doc_word icon.
        assertEquals(R.drawable.doc_word, shadowOf(icon.getDrawable()).getCreatedFromResId());

        tapRow(a, R.string.fragment_folderlist, 2);
        assertEquals(Arrays.asList("Audit report", "Withdrawn draft"), rows(documents));
        // In the third folder the second document cannot be fetched, which shows the
        // file-not-found error.
        tapRow(a, R.string.fragment_documentlist_detail, 1);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.error_file_not_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // a file that isn't a PDF is downloaded and handed to another app
        tapRow(a, R.string.fragment_folderlist, 0);
        // The doc extension is registered in Robolectric's MIME map so the file's type can be
        // looked up.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("doc", "application/msword");
        tapRow(a, R.string.fragment_documentlist_detail, 1);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/msword", view.getType());
        // The intent's data points at the downloaded copy, whose bytes are read back and compared
        // with the expected text.
        assertEquals("Speaking notes for the council meeting.",
                new String(java.nio.file.Files.readAllBytes(new File(view.getData().getPath()).toPath())));
        // with no app that views it, an error is shown
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapRow(a, R.string.fragment_documentlist_detail, 1);
        // An alert is already showing from the missing file, so the wait compares the message
        // instead of waiting for any dialog.
        idleUntil(() -> a.getString(R.string.error_failed_intent_external)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // a PDF opens in the viewer, the list moves to the master pane
        tapRow(a, R.string.fragment_documentlist_detail, 0);
        PDFViewCtrl ctrl = opened(viewer(a));
        assertEquals(2, ctrl.getDoc().getPageCount());
        assertEquals(842, ctrl.getDoc().getPage(1).getMediaBox().getHeight(), 1);
        assertEquals("Budget 2027", a.getActionBar().getTitle());
        // Once a PDF opens, the document list is shown in the master pane fragment and still lists
        // both documents.
        assertEquals(Arrays.asList("Budget 2027", "Speaking notes"), rows(list(a, R.string.fragment_documentlist_master)));
    }

    /** The agenda document screen for {@code document} of {@code agenda}, as the agenda view starts it. */
    static AgendaDocumentActivity openAgendaDocument(Agenda agenda, Document document) {
        return agendaDocumentScreen(agenda, document).get();
    }

    /**
     * Returns the controller rather than the activity so a test can recreate, pause, stop or
     * destroy the screen; setup takes it through create, start, resume and becoming visible.
     */
    static ActivityController<AgendaDocumentActivity> agendaDocumentScreen(Agenda agenda, Document document) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgendaDocumentActivity.class);
        intent.putExtra(AgendaDocumentActivity.AGENDA_MESSAGE, agenda);
        intent.putExtra(AgendaDocumentActivity.DOCUMENT_MESSAGE, document);
        return Robolectric.buildActivity(AgendaDocumentActivity.class, intent).setup();
    }

    /** The agenda document screen, with the viewer's toolbar and its open-in menu item. */
    @Test
    public void agendaDocumentScreenSwitchesDocumentsAndOpensInAnotherApp() throws Exception {
        Support.signIn("anna@westdorp.test", "anna1234");
        Agenda agenda = App.getSession().getAgenda("a3");
        // during the download the toolbar is disabled
        PausedExecutorService downloads = new PausedExecutorService();
        // Holding the download on a paused executor lets the disabled toolbar be seen before the
        // document arrives. The override is cleared before runAll so only the opening's tasks were
        // held.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        AgendaDocumentActivity a = openAgendaDocument(agenda, agenda.getDocuments().get(1));
        assertFalse(a.findViewById(R.id.button_pdf_ink).isEnabled());
        ShadowPausedAsyncTask.overrideExecutor(null);
        downloads.runAll();
        PdfViewFragment viewer = viewer(a);
        PDFViewCtrl ctrl = opened(viewer);
        assertEquals(1, ctrl.getDoc().getPageCount());
        View toolbar = a.findViewById(R.id.pdf_view_toolbar);
        assertTrue(toolbar.findViewById(R.id.button_pdf_ink).isEnabled());
        // With the document open, ink works, but highlight waits for a selection and the
        // shared-annotations button stays off.
        assertFalse(toolbar.findViewById(R.id.button_pdf_highlight).isEnabled());
        assertFalse(toolbar.findViewById(R.id.button_pdf_sharedannotations).isEnabled());

        ListView items = list(a, R.string.fragment_agendaitems);
        java.util.List<String> rows = rows(items);
        assertEquals(Arrays.asList("Meeting bundle", "Personal reading", "Minutes of the previous meeting",
                "1 | Opening", "2 | Budget 2027", "Budget 2027", "3 | Land purchase", "Land purchase & terms"), rows);
        // a document that comes back in a broadcast takes its row's place and is watched in turn
        Document copy = App.getSession().getAgenda("a3").getDocuments().get(1);
        App.sendDocumentBroadcast(copy);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(copy, items.getAdapter().getItem(1));
        // Earlier broadcasts are cleared so the count below covers only what deleteAnnotation
        // sends from the copy.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Annotation none = new Annotation();
        none.setRectangle(new Rectangle(0, 0, 1, 1));
        none.setColor(new Color("ff0000"));
        none.setHash("none");
        copy.deleteAnnotation(none);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        // the bundle keeps the toolbar disabled
        tapRow(a, R.string.fragment_agendaitems, 0);
        // Waits for the viewer to switch to the bundle, document d4, and for its document to load.
        idleUntil(() -> viewer.getDocument().getId().equals("d4") && ctrl.getDoc() != null);
        assertEquals("Meeting bundle", a.getActionBar().getTitle());
        assertFalse(toolbar.findViewById(R.id.button_pdf_ink).isEnabled());
        // Even a whole-page selection leaves highlight off for the bundle.
        ctrl.select(1, new Rect(0, 0, 595, 842));
        assertFalse(toolbar.findViewById(R.id.button_pdf_highlight).isEnabled());
        // the tap hid the agenda's list; home brings it back
        View pane = a.findViewById(R.id.agendaItemsPane);
        assertEquals(View.GONE, pane.getVisibility());
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, pane.getVisibility());

        // Open-in hands the bundle's PDF file to another app through a view intent.
        shadowOf(a).clickMenuItem(R.id.action_share_openin);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        assertTrue(open.getData().getPath().endsWith("bundle.pdf"));

        // With activity checking on, the same menu item cannot start anything and shows the
        // external-intent error instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(a).clickMenuItem(R.id.action_share_openin);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.error_failed_intent_external),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Turned, the kept list draws its rows for the new screen; left, the screen's download stops. */
    @Test
    public void turningAndLeavingTheAgendaDocumentScreen() throws Exception {
        Support.signIn("anna@westdorp.test", "anna1234");
        Agenda agenda = App.getSession().getAgenda("a3");
        ActivityController<AgendaDocumentActivity> c = agendaDocumentScreen(agenda, agenda.getDocuments().get(1));
        opened(viewer(c.get()));
        // recreate rebuilds the activity as on rotation; row views the list builds afterwards must
        // use the new activity as their context.
        c.recreate();
        ListView items = list(c.get(), R.string.fragment_agendaitems);
        assertSame(c.get(), items.getAdapter().getView(0, null, items).getContext());

        PausedExecutorService downloads = new PausedExecutorService();
        // The download started by tapping the bundle is held, and the screen is destroyed before
        // it runs.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        tapRow(c.get(), R.string.fragment_agendaitems, 0);
        c.pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(null);
        downloads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Running the held download after destruction shows no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** In landscape the agenda's list stands beside the document, with no overlay. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void landscapeShowsTheAgendaBesideTheDocument() throws Exception {
        Support.signIn("anna@westdorp.test", "anna1234");
        Agenda agenda = App.getSession().getAgenda("a3");
        AgendaDocumentActivity a = openAgendaDocument(agenda, agenda.getDocuments().get(1));
        PdfViewFragment viewer = viewer(a);
        opened(viewer);
        list(a, R.string.fragment_agendaitems);
        // This layout has no overlay background view.
        assertNull(a.findViewById(R.id.overlayBackground));
        View pane = a.findViewById(R.id.agendaItemsPane), ink = a.findViewById(R.id.button_pdf_ink);
        int[] at = new int[2];
        ink.getLocationInWindow(at);
        // The ink button's left edge in the window is at or beyond the pane's right edge, so the
        // toolbar sits beside the list, not over it.
        assertTrue(ink.isShown() && pane.getWidth() > 0 && at[0] >= pane.getRight());

        tapRow(a, R.string.fragment_agendaitems, 0);
        idleUntil(() -> viewer.getDocument().getId().equals("d4"));
        // Switching documents here leaves the pane visible, unlike the portrait screen where the
        // tap hid it.
        assertEquals(View.VISIBLE, pane.getVisibility());
    }
}
