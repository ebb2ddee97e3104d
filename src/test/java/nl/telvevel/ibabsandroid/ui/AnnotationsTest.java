/*
 * Exercises the PDF viewer on the agenda document screen: drawing, changing and deleting
 * annotations, and sharing them with users and groups. It also covers showing another user's
 * shared annotations and the error when sharing cannot be authorized. openBudget signs in, opens
 * agenda a3's budget through DocumentsTest's helpers, and keeps the activity, viewer fragment and
 * view control in fields that the other helpers and tests read. Annotation changes are fed
 * straight to the tool manager's callbacks, as a user's drawing would be, and stored entries are
 * awaited with idleUntil.
 */
package nl.telvevel.ibabsandroid.ui;

import static nl.telvevel.ibabsandroid.Support.idleUntil;
import static nl.telvevel.ibabsandroid.Support.list;
import static nl.telvevel.ibabsandroid.Support.rows;
import static nl.telvevel.ibabsandroid.ui.DocumentsTest.opened;
import static nl.telvevel.ibabsandroid.ui.DocumentsTest.viewer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.Support;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.DocumentAnnotations;
import nl.telvevel.ibabsandroid.domain.employee.Employee;
import nl.telvevel.ibabsandroid.ui.wrappers.SharedAnnotation;
import pdftron.PDF.Annots.FreeText;
import pdftron.PDF.Annots.Ink;
import pdftron.PDF.Annots.Text;
import pdftron.PDF.ColorPt;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Page;
import pdftron.PDF.Point;
import pdftron.PDF.Rect;
import pdftron.PDF.Tools.ToolManager;

/** Annotating, sharing and showing shared annotations in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest {
    /**
     * Set by openBudget, or directly by a test, and replaced each time another document screen is
     * opened.
     */
    private AgendaDocumentActivity activity;
    private PdfViewFragment viewer;
    private PDFViewCtrl ctrl;

    /** The budget (two pages) from the council agenda, as the agenda view opens it. */
    private void openBudget(String email, String password) throws Exception {
        Support.signIn(email, password);
        Agenda agenda = App.getSession().getAgenda("a3");
        // Item 1 of the agenda is the budget item, and its first document is the budget.
        activity = DocumentsTest.openAgendaDocument(agenda, agenda.getItems().get(1).getDocuments().get(0));
        viewer = viewer(activity);
        ctrl = opened(viewer);
    }

    /**
     * The annotations the viewer's document holds for the signed-in user, polled until a save
     * shows up.
     */
    private List<Annotation> stored() {
        return viewer.getDocument().getUserAnnotations();
    }

    /**
     * Sends a single ACTION_DOWN at (1, 1), with the current uptime as both down and event time.
     * The ink, note and free-text buttons are driven this way, while highlight and underline use
     * performClick.
     */
    private void touch(int buttonId) {
        long t = SystemClock.uptimeMillis();
        activity.findViewById(buttonId).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * Wraps the page call for use in lambdas inside a try block, since it declares Exception.
     */
    private static int count(Page page) throws Exception {
        return page.getNumAnnots();
    }

    @Test
    public void annotateChangeDeleteAndReopen() throws Exception {
        openBudget("anna@westdorp.test", "anna1234");
        Page page = ctrl.getDoc().getPage(1);
        assertFalse(activity.findViewById(R.id.button_pdf_highlight).isEnabled());

        // select the heading, then highlight it; select again, then underline
        ctrl.select(1, new Rect(60, 760, 300, 790));
        assertTrue(activity.findViewById(R.id.button_pdf_highlight).isEnabled());
        // a cleared selection leaves the drawing tools enabled
        ctrl.clearSelection();
        // The selection callback is invoked by hand after clearing, as a user's deselect would
        // report it.
        ctrl.getToolManager().selectionChanged(false);
        assertTrue(activity.findViewById(R.id.button_pdf_ink).isEnabled());
        assertFalse(activity.findViewById(R.id.button_pdf_highlight).isEnabled());
        ctrl.select(1, new Rect(60, 760, 300, 790));
        activity.findViewById(R.id.button_pdf_highlight).performClick();
        // Highlighting consumes the selection, so the underline needs a new one.
        assertFalse(ctrl.hasSelection());
        ctrl.select(1, new Rect(60, 736, 400, 760));
        activity.findViewById(R.id.button_pdf_underline).performClick();
        // Both markups are stored in order: the highlight holds the selected heading's text and
        // the underline has text type 1.
        idleUntil(() -> stored().size() == 2);
        assertEquals("Budget proposal", stored().get(0).getMarkupText());
        assertEquals(Integer.valueOf(1), stored().get(1).getTextType());
        assertEquals(2, count(page));

        // the ink, note and free text tools draw through the tool manager
        ToolManager tools = ctrl.getToolManager();
        touch(R.id.button_pdf_ink);
        // Each touch on the ink button toggles between ink creation and panning; while ink is on,
        // the note button is disabled.
        assertEquals(ToolManager.e_ink_create, ctrl.getTool().getMode());
        assertFalse(activity.findViewById(R.id.button_pdf_note).isEnabled());
        touch(R.id.button_pdf_ink);
        assertEquals(ToolManager.e_pan, ctrl.getTool().getMode());
        assertTrue(activity.findViewById(R.id.button_pdf_note).isEnabled());
        touch(R.id.button_pdf_ink);
        Ink ink = Ink.create(ctrl.getDoc().getSDFDoc(), new Rect(100, 300, 300, 400));
        ink.setPoint(0, 0, new Point(100, 300));
        ink.setPoint(0, 1, new Point(300, 400));
        ink.setColor(new ColorPt(1, 0, 0), 3);
        // A two-point red stroke is reported to the tool manager as if it had just been drawn on
        // page 1.
        tools.annotationAdded(page, ink);

        touch(R.id.button_pdf_note);
        assertEquals(ToolManager.e_text_annot_create, ctrl.getTool().getMode());
        Text note = Text.create(ctrl.getDoc().getSDFDoc(), new Point(400, 500), "Check this");
        tools.annotationAdded(page, note);

        touch(R.id.button_pdf_freetext);
        assertEquals(ToolManager.e_text_create, ctrl.getTool().getMode());
        FreeText text = FreeText.create(ctrl.getDoc().getSDFDoc(), new Rect(100, 100, 300, 130));
        text.setContents("Too high");
        text.setFontSize(10);
        tools.annotationAdded(page, text);
        // Highlight, underline, ink, note and free text make five stored annotations.
        idleUntil(() -> stored().size() == 5);

        // move the free text, delete the note
        text.setRect(new Rect(100, 200, 300, 230));
        // The move is reported through annotationModified and the deletion through
        // annotationRemoved, each with the same object that was added.
        tools.annotationModified(text);
        tools.annotationRemoved(note);
        // The wait also checks that the fourth entry's y has dropped below 0.75, so it ends only
        // once the move, not just the removal, is stored. Once the note is gone, the free text is
        // the fourth entry.
        idleUntil(() -> stored().size() == 4 && stored().get(3).getRectangle().getY() < 0.75);
        assertEquals("Too high", stored().get(3).getContents());
        assertEquals(4, count(page));

        // the agenda's document list marks the budget as annotated
        ListView items = list(activity, R.string.fragment_agendaitems);
        // The row is looked up by its title, so its position follows the list's contents.
        int row = rows(items).indexOf("Budget 2027");
        assertEquals(View.VISIBLE, items.getAdapter().getView(row, null, items)
                .findViewById(R.id.document_has_annotations).getVisibility());

        // opened again, the page holds exactly what is stored
        openBudget("anna@westdorp.test", "anna1234");
        Page again = ctrl.getDoc().getPage(1);
        // The count is polled because the stored annotations reach the page after it opens; an
        // exception from the page counts as not yet.
        idleUntil(() -> {
            try {
                return count(again) == 4;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Waits until a fragment with this tag is added, then returns it as a dialog fragment; the tag
     * Test is the share dialog's.
     */
    private DialogFragment dialog(String tag) {
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void shareWithAUserAndAGroupThenShowTheirs() throws Exception {
        openBudget("bram@westdorp.test", "bram1234");
        ctrl.select(1, new Rect(60, 760, 300, 790));
        activity.findViewById(R.id.button_pdf_highlight).performClick();
        idleUntil(() -> stored().size() == 1);

        // share: users tab and groups tab, nothing ticked yet
        shadowOf(activity).clickMenuItem(R.id.action_share_annotations);
        AlertDialog share = (AlertDialog) dialog("Test").getDialog();
        ListView users = share.findViewById(R.id.listview_users);
        ListView groups = share.findViewById(R.id.listview_groups);
        assertEquals(Arrays.asList("Demo User", "Anna de Vries", "Carla Smit"), rows(users));
        assertEquals(Arrays.asList("Board", "Secretaries"), rows(groups));
        // Users and groups are listed in this order; ticking row 1 of each yields user e2 and
        // group g2.
        assertEquals(0, users.getCheckedItemCount());
        users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the dialog's click, and the wait then covers the save that records the
        // shares on the document.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        idleUntil(() -> viewer.getDocument().getDocumentAnnotations().getSharedWithUserIds().size() == 1);
        DocumentAnnotations mine = viewer.getDocument().getDocumentAnnotations();
        assertEquals(Arrays.asList("e2"), mine.getSharedWithUserIds());
        assertEquals(Arrays.asList("g2"), mine.getSharedWithGroupIds());

        // the current shares come back ticked
        shadowOf(activity).clickMenuItem(R.id.action_share_annotations);
        idleUntil(() -> dialog("Test").getDialog() != null && dialog("Test").getDialog().isShowing());
        ListView again = dialog("Test").getDialog().findViewById(R.id.listview_users);
        // Only the shared user is ticked when the dialog opens again, so it reflects the stored
        // shares.
        assertTrue(again.isItemChecked(1));
        assertFalse(again.isItemChecked(0));

        // Carla (through the group) sees Bram's annotation; shown, it is drawn in its row colour
        openBudget("carla@westdorp.test", "carla1234");
        // The shared-annotations button is on for a user in the ticked group.
        assertTrue(activity.findViewById(R.id.button_pdf_sharedannotations).isEnabled());
        // the dialog opens once the annotations have loaded, so tap until it does
        idleUntil(() -> {
            if (activity.getFragmentManager().findFragmentByTag("selectsharedannotations") != null) {
                return true;
            }
            activity.findViewById(R.id.button_pdf_sharedannotations).performClick();
            return false;
        });
        AlertDialog pick = (AlertDialog) dialog("selectsharedannotations").getDialog();
        ListView sharers = pick.getListView();
        // Row 1 is the sharing user; ticking it and confirming replaces the page's annotations
        // with that user's.
        assertEquals(Arrays.asList("Eigen", "Bram"), rows(sharers));
        sharers.performItemClick(sharers.getAdapter().getView(1, null, sharers), 1, 1);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Page page = ctrl.getDoc().getPage(1);
        // The single annotation is drawn with green at full and red at zero, and the view has no
        // tool manager while it is shown.
        assertEquals(1, page.getNumAnnots());
        assertEquals(1.0, page.getAnnot(0).getColorAsRGB().get(1), 0);
        assertEquals(0.0, page.getAnnot(0).getColorAsRGB().get(0), 0);
        assertNull(ctrl.getToolManager());

        // own annotations only: the tool manager is back
        activity.findViewById(R.id.button_pdf_sharedannotations).performClick();
        idleUntil(() -> dialog("selectsharedannotations").getDialog().isShowing());
        pick = (AlertDialog) dialog("selectsharedannotations").getDialog();
        // Clicking row 1 again unticks the sharer, leaving only the user's own annotations, of
        // which this page has none.
        pick.getListView().performItemClick(pick.getListView().getAdapter().getView(1, null, pick.getListView()), 1, 1);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, page.getNumAnnots());
        assertNotNull(ctrl.getToolManager());

        // Anna, named alone, sees it too
        Support.signIn("anna@westdorp.test", "anna1234");
        // The user ticked by name at share time also gets one shared annotation for the document.
        assertEquals(1, viewer.getDocument().getDocumentAnnotations().getSharedAnnotations().size());
    }

    /** Share and draw while the document's annotations still load. */
    @Test
    public void shareAndDrawBeforeTheAnnotationsLoad() throws Exception {
        Support.signIn("anna@westdorp.test", "anna1234");
        Agenda agenda = App.getSession().getAgenda("a3");
        Ink ink;
        // A paused executor holds every async task started while the override is set, so the
        // download and the work started by the share menu and the ink all wait until runAll.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        try {
            activity = DocumentsTest.openAgendaDocument(agenda, agenda.getItems().get(1).getDocuments().get(0));
            viewer = viewer(activity);
            // share is picked during the download: the authorization comes before the annotations
            shadowOf(activity).clickMenuItem(R.id.action_share_annotations);
            // Running the queued tasks finishes the download; the share request picked earlier
            // must not end in a share dialog.
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            ctrl = opened(viewer);
            assertNull(activity.getFragmentManager().findFragmentByTag("Test"));

            touch(R.id.button_pdf_ink);
            ink = Ink.create(ctrl.getDoc().getSDFDoc(), new Rect(50, 50, 150, 100));
            ink.setPoint(0, 0, new Point(50, 50));
            ink.setPoint(0, 1, new Point(150, 100));
            // The stroke is added while the executor is still paused, so its save is queued behind
            // the earlier tasks.
            ctrl.getToolManager().annotationAdded(ctrl.getDoc().getPage(1), ink);
        } finally {
            // The override is cleared even when an assertion fails, so later tests run their tasks
            // normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        tasks.runAll();
        // The stroke's unique ID, as PDF text, is the hash it is stored under.
        String hash = ink.getUniqueID().getAsPDFText();
        idleUntil(() -> stored().stream().anyMatch(a -> a.getHash().equals(hash)));
        // The page and the stored list must agree in size after the save.
        assertEquals(stored().size(), count(ctrl.getDoc().getPage(1)));
        // the stroke is removed again, as the other tests expect the page as seeded
        ctrl.getToolManager().annotationRemoved(ink);
        idleUntil(() -> stored().stream().noneMatch(a -> a.getHash().equals(hash)));
    }

    /** A sharer ticked before but never scrolled into view keeps a colour when confirmed. */
    @Test
    public void aTickedSharerBelowTheShownRowsGetsAColour() {
        // The dialog is shown on a plain activity, with forty sharers e0 to e39 and only the last
        // one ticked beforehand.
        Activity host = Robolectric.setupActivity(Activity.class);
        List<Employee> sharers = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            sharers.add(Employee.createDummy("e" + i, "Member " + i));
        }
        List<SharedAnnotation> chosen = new ArrayList<>();
        SharedAnnotationSelectionDialog.newInstance(new SharedAnnotationSelectionDialog.SharedAnnotationsSelectionListener() {
            public void onSharedAnnotationsDialogPositiveClick(SharedAnnotationSelectionDialog d, List<SharedAnnotation> s) {
                chosen.addAll(s);
            }

            public void onSharedAnnotationsDialogNegativeClick(SharedAnnotationSelectionDialog d) {
            }
        }, sharers, Arrays.asList(new SharedAnnotation(0, sharers.get(39)))).show(host.getFragmentManager(), "pick");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pick = (AlertDialog) ((DialogFragment) host.getFragmentManager().findFragmentByTag("pick")).getDialog();
        // The ticked row lies past the last visible position, so it has never been drawn.
        assertTrue(pick.getListView().getLastVisiblePosition() < 39);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming hands back exactly one sharer, the very same employee object that was ticked.
        assertEquals(1, chosen.size());
        assertSame(sharers.get(39), chosen.get(0).getEmployee());
    }

    @Test
    public void failedAuthorizationShowsAnError() throws Exception {
        openBudget("anna@westdorp.test", "anna1234");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The document already open in the viewer is shown again in the main activity under an
        // unknown agenda id, so sharing cannot be authorized for it.
        App.getContext().openDocumentFragment(main, viewer.getDocument(), "no-such-agenda");
        opened(viewer(main));
        shadowOf(main).clickMenuItem(R.id.action_share_annotations);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.error_failed_get_authorization),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
