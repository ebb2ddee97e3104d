/*
 * Drives the main screen through the agenda type, year and date lists into a council agenda. It
 * then checks the rows drawn for that agenda, the confidential markers, the document link and the
 * per-item note dialog. Each test signs in before the main activity starts. Downloads and note
 * saves finish in the background, so the tests either wait with idleUntil or hold the tasks on a
 * paused executor and run them at a chosen moment.
 */
package nl.telvevel.ibabsandroid.ui;

import static nl.telvevel.ibabsandroid.Support.day;
import static nl.telvevel.ibabsandroid.Support.idleUntil;
import static nl.telvevel.ibabsandroid.Support.list;
import static nl.telvevel.ibabsandroid.Support.rows;
import static nl.telvevel.ibabsandroid.Support.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import apiserver.ApiServer;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.Support;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.user.Credentials;

/** The agenda view in the detail pane, with its item notes. */
@RunWith(RobolectricTestRunner.class)
public class AgendaViewTest {
    private MainActivity main;

    /**
     * Signs in first so the activity starts with a session already in place.
     */
    @Before
    public void signIn() throws Exception {
        Support.signIn("carla@westdorp.test", "carla1234");
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /** Taps Council, the year and the date of the council meeting five days from now. */
    private ListView openCouncilAgenda() {
        // Fetches the type list first so it exists before its first row is tapped.
        list(main, R.string.fragment_agendaTypeList);
        tapRow(main, R.string.fragment_agendaTypeList, 0);
        List<String> years = rows(list(main, R.string.fragment_agendaYearList));
        // The year and date rows are found by their text, so their positions follow whatever the
        // lists hold; an entry that is not there gives an index of -1.
        tapRow(main, R.string.fragment_agendaYearList, years.indexOf(MainActivityTest.year(5)));
        List<String> dates = rows(list(main, R.string.fragment_agendaList));
        tapRow(main, R.string.fragment_agendaList, dates.indexOf(day(5, DateFormat.LONG)));
        ListView agenda = list(main, R.string.fragment_agendaView);
        // Waits for six rows, the header and intro rows plus four more, because the agenda fills
        // in after loading.
        idleUntil(() -> agenda.getAdapter().getCount() == 2 + 4);
        return agenda;
    }

    /**
     * Builds a fresh row view from the adapter, so its widgets reflect the adapter's data even for
     * rows not on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void agendaShowsHeaderIntroItemsAndOpensADocument() {
        ListView agenda = openCouncilAgenda();
        List<String> shown = rows(agenda);
        // The header row's labels are stripped so only the date, time, location and chairman
        // values are compared.
        assertEquals(day(5, DateFormat.MEDIUM) + " 19:30 - 22:30 | Council chamber | The mayor",
                shown.get(0).replaceAll("Date \\| |Location \\| |Chairman \\| ", ""));
        assertEquals("Regular council meeting\nwith the budget | Meeting bundle | Personal reading"
                + " | Minutes of the previous meeting", shown.get(1));
        assertEquals("1 | Opening", shown.get(2));
        assertEquals("2 | Budget 2027 | Adopted unanimously | Budget 2027", shown.get(3));
        assertEquals("3 | Land purchase | Land purchase & terms", shown.get(4));

        // Row 4 is item 3, which carries the lock; the budget item in row 3 does not. The first
        // document under item 3 shows its confidential marker.
        View confidential = row(agenda, 4);
        assertEquals(View.VISIBLE, confidential.findViewById(R.id.agendaitem_locked).getVisibility());
        assertEquals(View.GONE, row(agenda, 3).findViewById(R.id.agendaitem_locked).getVisibility());
        LinearLayout docs = confidential.findViewById(R.id.agendaitem_document_list);
        assertEquals(View.VISIBLE, docs.getChildAt(0).findViewById(R.id.document_confidential).getVisibility());

        // Tapping the document title starts the agenda document screen, with the agenda and the
        // document passed as serializable extras.
        docs.getChildAt(0).findViewById(R.id.document_title).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AgendaDocumentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a3", ((Agenda) started.getSerializableExtra(AgendaDocumentActivity.AGENDA_MESSAGE)).getId());
        assertEquals("d3", ((Document) started.getSerializableExtra(AgendaDocumentActivity.DOCUMENT_MESSAGE)).getId());
    }

    @Test
    public void itemNoteIsSavedAndComesBackWithTheAgenda() {
        ListView agenda = openCouncilAgenda();
        // The note dialog starts empty for this item; confirming it with text saves the note.
        row(agenda, 3).findViewById(R.id.agendaitem_noteimage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = dialog.findViewById(R.id.agendaitemnote_text);
        assertEquals("", text.getText().toString());
        text.setText("Ask about the reserves");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // open the agenda again: the note comes from the server and the icon is green
        App.getContext().openAgenda(main, "a6");
        // Waiting for the other agenda's three rows ensures it has replaced the council agenda in
        // the list. Without that, the wait for six rows after reopening could pass on the old
        // list.
        idleUntil(() -> rows(agenda).size() == 2 + 1);
        App.getContext().openAgenda(main, "a3");
        idleUntil(() -> rows(agenda).size() == 2 + 4);
        ImageView icon = row(agenda, 3).findViewById(R.id.agendaitem_noteimage);
        assertEquals(R.drawable.ic_speech_balloon_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
        row(agenda, 3).findViewById(R.id.agendaitem_noteimage).performClick();
        assertEquals("Ask about the reserves", ((EditText) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.agendaitemnote_text)).getText().toString());
    }

    /** A note that the server never got is not shown as saved. */
    @Test
    public void noteIsNotKeptWhenTheServerIsGone() throws Exception {
        // A second local server is started and the session re-authenticated against it, so the
        // agenda can load from it before it is stopped.
        ApiServer gone = new ApiServer(0);
        gone.start();
        App.getSession().authenticate(new Credentials("westdorp", "carla@westdorp.test", "carla1234"), gone.getApiUrl());
        ListView agenda = openCouncilAgenda();
        gone.stop();
        row(agenda, 3).findViewById(R.id.agendaitem_noteimage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.agendaitemnote_text)).setText("Ask about the reserves");
        // The save task is caught on a paused executor, and the override is cleared right after
        // the click so only that task is held. runAll then runs the save against the stopped
        // server, and idling the main looper delivers its result.
        PausedExecutorService save = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(save);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        save.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = row(agenda, 3).findViewById(R.id.agendaitem_noteimage);
        // The icon must not turn green, so a failed save leaves the item without a saved note.
        assertNotEquals(R.drawable.ic_speech_balloon_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedDownloadShowsAnError() {
        // The type list is fetched first so the activity's fragments are in place before an
        // unknown agenda id is opened.
        list(main, R.string.fragment_agendaTypeList);
        App.getContext().openAgenda(main, "no-such-agenda");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.error_download_agenda),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
