/*
 * Tests MainActivity's upcoming-meetings list: grouping by date, pulls that load older and newer
 * meetings, survival across recreate, and opening an agenda and a document. Setup signs in and
 * waits for data. It then measures and lays out the list at 480 by 100000 pixels so every row is
 * laid out. pull sends a down, move and up gesture, and shown drops the header and footer rows.
 */
package nl.telvevel.ibabsandroid.ui;

import static nl.telvevel.ibabsandroid.Support.day;
import static nl.telvevel.ibabsandroid.Support.idleUntil;
import static nl.telvevel.ibabsandroid.Support.list;
import static nl.telvevel.ibabsandroid.Support.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.Support;

/** Upcoming meetings in MainActivity's detail pane. */
@RunWith(RobolectricTestRunner.class)
public class MeetingListTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView meetings;

    @Before
    public void signIn() throws Exception {
        Support.signIn("anna@westdorp.test", "anna1234");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        meetings = list(main, R.string.fragment_meetingView);
        // More than two rows is needed because the header and footer are there before any meeting.
        idleUntil(() -> meetings.getAdapter().getCount() > 2);
        // tall enough that every row is laid out, as after scrolling to the end
        meetings.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        meetings.layout(0, 0, 480, 100000);
    }

    /**
     * One gesture sharing a down time t: a move 50 ms later and a lift 60 ms later. Dragging up
     * from 2000 to 1000 pulls at the end; dragging down from 100 to 400 pulls at the top.
     */
    private void pull(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        meetings.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        meetings.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        meetings.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** Date rows and meetings, without the list's header and footer. */
    private List<String> shown() {
        List<String> rows = rows(meetings);
        // A view over rows without its first and last entries.
        return rows.subList(1, rows.size() - 1);
    }

    @Test
    public void upcomingMeetingsAreGroupedByDateAndPullsAddOlderAndNewer() {
        String today = day(0, DateFormat.LONG), inTwoDays = day(2, DateFormat.LONG);
        // Two dates, each followed by its meetings: six rows.
        assertEquals(Arrays.asList(today,
                "09:00 - 10:00 | Audit committee (Room 2) | Audit report | Show agenda",
                "14:00 - 15:00 | Audit committee (Room 2) | Show agenda",
                inTwoDays,
                "09:00 - 09:30 | Press briefing (Room 3) | Questions of the press"
                        + " | Attendees: Demo User, Anna de Vries | Minutes of the previous meeting",
                "13:00 - 14:00 | Working visit (Room 1) | Attendees: Demo User, Bram Jansen"), shown());

        pull(2000, 1000);
        // Six newer rows are appended to the first six, so the date two days ahead stays at index
        // 3.
        idleUntil(() -> shown().size() == 6 + 6);
        assertEquals(inTwoDays, shown().get(3));
        assertEquals(day(5, DateFormat.LONG), shown().get(6));
        assertTrue(shown().get(7).startsWith("19:30 - 22:30 | Council (Council chamber) | Regular council meeting"));
        assertEquals(day(40, DateFormat.LONG), shown().get(10));

        pull(100, 400);
        // Eight older rows are put in front, moving today from index 0 to 8.
        idleUntil(() -> shown().size() == 12 + 8);
        assertEquals(day(-400, DateFormat.LONG), shown().get(0));
        // the day before the oldest shown is asked for and comes too
        assertEquals(day(-1, DateFormat.LONG), shown().get(6));
        assertTrue(shown().get(7).startsWith("10:00 - 11:00 | Planning (Room 1)"));
        assertEquals(today, shown().get(8));
    }

    @Test
    public void turnedTheMeetingsStayAndAreDrawnForTheNewScreen() {
        List<String> before = rows(meetings);
        controller.recreate();
        ListView turned = list(controller.get(), R.string.fragment_meetingView);
        assertEquals(before, rows(turned));
        // The recreated list draws its rows with the new activity as context.
        assertSame(controller.get(), turned.getAdapter().getView(1, null, turned).getContext());
    }

    @Test
    public void showAgendaOpensTheAgendaAndADocumentTheViewer() {
        // Adapter row 2 is shown() row 1, the first audit committee meeting; row 0 is the header.
        View auditRow = meetings.getAdapter().getView(2, null, meetings);
        auditRow.findViewById(R.id.meeting_show_agenda).performClick();
        ListView agenda = list(main, R.string.fragment_agendaView);
        idleUntil(() -> rows(agenda).size() == 2 + 2);
        assertEquals("1 | Audit report | Audit report", rows(agenda).get(2));

        main.getFragmentManager().popBackStackImmediate();
        // Adapter row 5 is the press briefing, which offers no agenda but lists a document.
        View press = meetings.getAdapter().getView(5, null, meetings);
        assertEquals(View.GONE, press.findViewById(R.id.meeting_show_agenda).getVisibility());
        ((LinearLayout) press.findViewById(R.id.meeting_document_list)).getChildAt(0)
                .findViewById(R.id.document_title).performClick();
        assertEquals("d2", DocumentsTest.viewer(main).getDocument().getId());
    }
}
