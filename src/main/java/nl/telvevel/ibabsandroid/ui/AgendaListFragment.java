/*
 * Lists the agendas of one type and opens the one that is clicked. The arguments carry the type
 * and the list. For type "-1" the list is cut to one entry per date, and a click opens or reuses a
 * meeting day view in the detail pane. For any other type a click opens the agenda by id through
 * the application object. The title shows the type description and the year of the first agenda.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.Agendatype;

public class AgendaListFragment extends ListFragment {

    private Agendatype mAgendatype;
    private List<Agenda> mAgendaList;

    public static final AgendaListFragment newInstance(Agendatype agendatype, ArrayList<Agenda> agendaList) {

        final AgendaListFragment f = new AgendaListFragment();

        final Bundle args = new Bundle();
        args.putSerializable("agendatype", agendatype);
        args.putSerializable("agendalist", agendaList);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        if (getArguments().containsKey("agendatype")) {
            mAgendatype = (Agendatype) getArguments().get("agendatype");
            // newInstance sets both arguments together, so the list is present whenever the type
            // is.
            ArrayList<Agenda> agendas = (ArrayList<Agenda>) getArguments().get("agendalist");

            // Agenda type "-1": list each meeting date only once.
            if (mAgendatype.getId().equals("-1")) {
                mAgendaList = new ArrayList<Agenda>();
                // The first agenda is kept unless its date equals this starting value.
                Date previousDate = new Date(1900, 1, 1);
                for (Agenda a : agendas) {
                    // Only adjacent equal dates merge: dates A, A, B keep the first and third
                    // agenda, but A, B, A keep all three.
                    if (!previousDate.equals(a.getDate())) {
                        mAgendaList.add(a);
                        previousDate = a.getDate();
                    }
                }
            } else {
                mAgendaList = agendas;
            }

            setListAdapter(new AgendaListAdapter(getActivity(),
                    R.layout.agenda_listitem,
                    R.id.agenda_text,
                    mAgendaList));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAgendaList.size() > 0) {
            Agenda a = mAgendaList.get(0);
            // Date.getYear counts years from 1900, so 1900 is added back to get the calendar year.
            String s = String.format("%s %d", mAgendatype.getDescription(), (1900 + a.getDate().getYear()));
            App.setActionBarTitle(getActivity(), s);
        }

    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        Agenda a = mAgendaList.get(position);

        // Agenda type "-1": show the meeting day view for the selected date.
        if (mAgendatype.getId().equals("-1")) {
            FragmentManager fm = getFragmentManager();
            String tag = App.getMyString(R.string.fragment_meetingDayView);

            MeetingDayFragment meetingDayFragment = (MeetingDayFragment)fm.findFragmentByTag(tag);
            if (meetingDayFragment == null) {
                FragmentTransaction ft = fm.beginTransaction();
                meetingDayFragment = MeetingDayFragment.newInstance(a.getDate());
                // Adding the transaction to the back stack under the tag lets a later click pop
                // back to this entry by name.
                ft.addToBackStack(tag);
                ft.replace(R.id.detailPane, meetingDayFragment, tag);
                ft.commit();
            } else {
                // An existing day view is brought back by popping to its back stack entry (flag 0
                // keeps that entry itself). It is then asked to show the new date, so no second
                // fragment is created.
                fm.popBackStack(tag, 0);
                meetingDayFragment.showMeetings(a.getDate());
            }

            App.getContext().hideMasterPane(getActivity(), R.id.masterPane);

        } else {
            App.getContext().openAgenda(getActivity(), a.getId());
        }
    }
}
