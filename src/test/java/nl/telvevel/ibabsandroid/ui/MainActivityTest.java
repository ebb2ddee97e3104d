/*
 * Exercises MainActivity's master pane: meeting types, years, months, agenda dates and the
 * meeting-day view. The Support helpers find lists and tap rows by a fragment's string resource.
 * Before each test the user signs in, and a fully set-up MainActivity is built through a
 * controller kept in a field, so tests can pause, stop, recreate or destroy it. Expected years and
 * dates are computed relative to today, matching the server's relative data.
 */
package nl.telvevel.ibabsandroid.ui;

import static nl.telvevel.ibabsandroid.Support.day;
import static nl.telvevel.ibabsandroid.Support.idleUntil;
import static nl.telvevel.ibabsandroid.Support.list;
import static nl.telvevel.ibabsandroid.Support.rows;
import static nl.telvevel.ibabsandroid.Support.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.Support;

/** MainActivity's master pane: meeting types, years, months and agenda dates. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tests can drive the lifecycle. After recreate, main must be read again from it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        Support.signIn("bram@westdorp.test", "bram1234");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Adds offset days to today and returns that year. For example, offset 12 gives next year only
     * in the last twelve days of December. Offset -400 always gives a year one or two years back.
     */
    static String year(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return String.valueOf(c.get(Calendar.YEAR));
    }

    @Test
    public void typesYearsAndDates() {
        ListView types = list(main, R.string.fragment_agendaTypeList);
        // Five rows in the server's order. Later taps use these positions: 0 Council, 1 audit
        // committee, 2 Meetings, 3 personal documents, 4 notifications.
        assertEquals(Arrays.asList("Council", "Audit committee", "Meetings", "Personal documents", "Notifications"),
                rows(types));

        // Council has agendas in several years: the years come newest first, then a year's dates
        tapRow(main, R.string.fragment_agendaTypeList, 0);
        List<String> years = rows(list(main, R.string.fragment_agendaYearList));
        // Newest first, so the year twelve days ahead heads the list and the one 400 days back
        // ends it.
        assertEquals(year(12), years.get(0));
        assertEquals(year(-400), years.get(years.size() - 1));
        tapRow(main, R.string.fragment_agendaYearList, years.indexOf(year(5)));
        assertTrue(rows(list(main, R.string.fragment_agendaList)).contains(day(5, DateFormat.LONG)));

        // the audit committee meets in one year only: straight to its dates
        main.getFragmentManager().popBackStackImmediate();
        // Two pops, off the dates and then the years, lead back to the type list.
        main.getFragmentManager().popBackStackImmediate();
        tapRow(main, R.string.fragment_agendaTypeList, 1);
        // A one-year type skips the year list. Its dates list is looked up by the literal tag and
        // appears only once loaded.
        idleUntil(() -> main.getFragmentManager().findFragmentByTag("agendaList") != null);
        assertEquals(Arrays.asList(day(0, DateFormat.LONG), day(0, DateFormat.LONG)),
                rows(list(main, R.string.fragment_agendaList)));

        // "Notifications" (-3) does nothing, "Personal documents" (-2) opens its screen
        main.getFragmentManager().popBackStackImmediate();
        tapRow(main, R.string.fragment_agendaTypeList, 4);
        assertNull(shadowOf(main).getNextStartedActivity());
        tapRow(main, R.string.fragment_agendaTypeList, 3);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalDocumentsActivity.class.getName(), started.getComponent().getClassName());
    }

    /** A type's agendas that arrive while the screen is away are shown on return; once it is gone, dropped. */
    @Test
    public void agendasArrivingWhileTheScreenIsAway() {
        list(main, R.string.fragment_agendaTypeList);
        PausedExecutorService downloads = new PausedExecutorService();
        // AsyncTask work is held in this executor until runAll, so the test decides when downloads
        // finish relative to the lifecycle.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        try {
            tapRow(main, R.string.fragment_agendaTypeList, 1);
            // The activity is stopped, with state saved, before the download completes.
            controller.pause().saveInstanceState(new Bundle()).stop();
            downloads.runAll();
            // Runs the main-thread work that hands the downloaded agendas to the screen.
            shadowOf(Looper.getMainLooper()).idle();
            controller.start().resume();
            assertEquals(Arrays.asList(day(0, DateFormat.LONG), day(0, DateFormat.LONG)),
                    rows(list(main, R.string.fragment_agendaList)));

            main.getFragmentManager().popBackStackImmediate();
            tapRow(main, R.string.fragment_agendaTypeList, 1);
            // The second time the activity is destroyed before the download finishes. The test
            // only needs the late results to cause no exception.
            controller.pause().stop().destroy();
            downloads.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restores the default executor so later tests run their downloads normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** Type "-1": year, then month, then a date opens that day's meetings. */
    @Test
    public void meetingDayShowsThatDaysMeetings() {
        list(main, R.string.fragment_agendaTypeList);
        tapRow(main, R.string.fragment_agendaTypeList, 2);
        List<String> years = rows(list(main, R.string.fragment_agendaYearList));
        tapRow(main, R.string.fragment_agendaYearList, years.indexOf(year(2)));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        // Formats the month name in the default locale, as the list must show it. It is taken from
        // the same date two days ahead as year(2), so year and month agree.
        String month = new java.text.SimpleDateFormat("MMMM").format(c.getTime());
        ListView months = list(main, R.string.fragment_agendaList);
        tapRow(main, R.string.fragment_agendaList, rows(months).indexOf(month));
        idleUntil(() -> rows(list(main, R.string.fragment_agendaList)).contains(day(2, DateFormat.LONG)));
        // type "-1" lists each date once
        List<String> dates = rows(list(main, R.string.fragment_agendaList));
        assertEquals(dates.indexOf(day(2, DateFormat.LONG)), dates.lastIndexOf(day(2, DateFormat.LONG)));
        tapRow(main, R.string.fragment_agendaList, dates.indexOf(day(2, DateFormat.LONG)));

        ListView meetings = list(main, R.string.fragment_meetingDayView);
        // Two meetings plus two more rows; row 0 is the header with the day.
        idleUntil(() -> rows(meetings).size() == 2 + 2);
        List<String> shown = rows(meetings);
        assertTrue(shown.get(0).contains(day(2, DateFormat.MEDIUM)));
        // The row itself is the failure message, so a mismatch shows what was drawn.
        assertTrue(shown.get(1), shown.get(1).startsWith("09:00 - 09:30 | Press briefing (Room 3) | Questions of the press | Attendees: Demo User, Anna de Vries"));
        assertTrue(shown.get(2), shown.get(2).startsWith("13:00 - 14:00 | Working visit (Room 1)"));
        // turned, the day keeps its meetings, drawn for the new screen
        controller.recreate();
        main = controller.get();
        ListView turned = list(main, R.string.fragment_meetingDayView);
        assertEquals(shown, rows(turned));
        // Rows must be built with the new activity as context, not the destroyed one.
        assertSame(main, turned.getAdapter().getView(1, null, turned).getContext());

        // back from a meeting's document, the header still shows the day
        openFirstMeetingsDocument();
        main.getFragmentManager().popBackStackImmediate();
        assertEquals(shown.get(0), rows(list(main, R.string.fragment_meetingDayView)).get(0));
        // with the document open, tapping the day shows the day again
        openFirstMeetingsDocument();
        // With the document open, tapping the same date must bring the day view back into sight.
        tapRow(main, R.string.fragment_agendaList, dates.indexOf(day(2, DateFormat.LONG)));
        assertTrue(main.getFragmentManager().findFragmentByTag(main.getString(R.string.fragment_meetingDayView)).isVisible());
        assertEquals(shown.get(0), rows(list(main, R.string.fragment_meetingDayView)).get(0));
    }

    /**
     * Clicks the title of the first document of the first meeting, row 1, then calls
     * DocumentsTest.viewer on the activity and discards its result.
     */
    private void openFirstMeetingsDocument() {
        ListView meetings = list(main, R.string.fragment_meetingDayView);
        ((LinearLayout) meetings.getAdapter().getView(1, null, meetings).findViewById(R.id.meeting_document_list))
                .getChildAt(0).findViewById(R.id.document_title).performClick();
        DocumentsTest.viewer(main);
    }
}
