/*
 * Shows the months that have agendas of one type and opens the agendas of a clicked month. The
 * type and a map from month number to that month's agendas arrive wrapped in one serializable
 * parameters object. onCreate turns the map keys into Month objects sorted in ascending order, and
 * each object's toString gives its row label. A click replaces the master pane with an
 * AgendaListFragment for that month. The title shows the year of the first agenda of the earliest
 * month.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.Agendatype;

/**
 * This is a helper fragment that will provide a list of months in which you can open a
 * fragment containing the agenda's for that month.
 */
public class AgendaMonthListFragment extends ListFragment {

    private Map<Integer, ArrayList<Agenda>> mAgendaMap;
    private Agendatype mAgendatype;
    private List<Month> mMonths;

    public static final AgendaMonthListFragment newInstance(Agendatype agendatype,
                                                            Map<Integer, ArrayList<Agenda>> agendaMap) {
        final AgendaMonthListFragment f = new AgendaMonthListFragment();

        final Bundle args = new Bundle();
        BundleParameters params = new BundleParameters();
        params.agendaMap = agendaMap;
        params.agendatype = agendatype;
        // Both values go into one Serializable wrapper under a single key, so onCreate reads them
        // back together.
        args.putSerializable("parameters", params);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRetainInstance(true); //To keep the data on screen-orientation change.

        if (getArguments().containsKey("parameters")) {
            BundleParameters params = (BundleParameters) getArguments().getSerializable("parameters");

            mAgendatype = params.agendatype;
            mAgendaMap = params.agendaMap;

            mMonths = new ArrayList<Month>();
            // Each key becomes one row, so a month appears once no matter how many agendas it
            // holds.
            for (Integer m : mAgendaMap.keySet()) {
                mMonths.add(new Month(m));
            }

            // Sorting uses Month.compareTo, so the rows run from the lowest month number upward.
            Collections.sort(mMonths);

            setListAdapter(new ArrayAdapter<Month>(getActivity(),
                    android.R.layout.simple_list_item_1,
                    mMonths));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mMonths.size() > 0) {
            int m = mMonths.get(0).getMonthNumber();
            // The first agenda of the earliest month supplies the year; getYear counts from 1900,
            // hence the added 1900.
            Agenda a = mAgendaMap.get(m).get(0);
            String s = String.format("%s %d",
                    mAgendatype.getDescription(), (1900 + a.getDate().getYear()));
            App.setActionBarTitle(getActivity(), s);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        Integer m = mMonths.get(position).getMonthNumber();
        // The month's agenda list becomes the new fragment's arguments.
        ListFragment fragment = AgendaListFragment.newInstance(mAgendatype, mAgendaMap.get(m));

        String tag = App.getMyString(R.string.fragment_agendaList);

        FragmentManager fm = getFragmentManager();
        assert (fm != null);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // The back stack entry lets Back return from the agenda list to this month list.
        ft.addToBackStack(tag);
        ft.replace(R.id.masterPane, fragment, tag);
        ft.commit();
    }


    private class Month implements Comparable<Month> {
        private int mMonthNumber;

        public int getMonthNumber() {
            return mMonthNumber;
        }

        public Month(int monthNumber) {
            mMonthNumber = monthNumber;
        }

        @Override
        public String toString() {
            Calendar cal = Calendar.getInstance();
            // the first day exists in every month, so the month doesn't roll over
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // The number goes straight into Calendar.MONTH, which counts from 0, so key 0 is
            // labelled January and 11 December. The name uses the default locale, and the year
            // comes from the current date.
            cal.set(Calendar.MONTH, mMonthNumber);
            SimpleDateFormat m = new SimpleDateFormat("MMMM");
            m.setCalendar(cal);
            return m.format(cal.getTime());
        }

        @Override
        public int compareTo(Month month) {
            // Subtracting the month numbers gives the order: 2 against 5 yields -3, so month 2
            // sorts first.
            return mMonthNumber - month.getMonthNumber();
        }
    }
}
