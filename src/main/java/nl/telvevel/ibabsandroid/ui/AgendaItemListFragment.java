/*
 * Lists the items and documents of one agenda and hands a clicked document to the PDF view
 * fragment. The agenda travels in the fragment arguments. Because the fragment is retained,
 * onCreate builds the adapter only once, onCreateView only updates the adapter's activity, and
 * onDestroy releases the adapter's broadcast receiver.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.document.Document;

/**
 * A list fragment showing the items and documents of an agenda. Clicking a
 * document shows it in the PDF view fragment.
 */
public class AgendaItemListFragment extends ListFragment {

    AgendaItemListAdapter mAdapter;
    Agenda mAgenda;

    public static final AgendaItemListFragment newInstance(Agenda agenda) {
        AgendaItemListFragment f = new AgendaItemListFragment();

        Bundle args = new Bundle();
        // Stored as a Serializable argument so the agenda survives when the framework recreates
        // the fragment.
        args.putSerializable("agenda", agenda);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that the adapter's constructor registered; with a retained
        // instance this runs once, when the fragment is finally destroyed, not on each rotation.
        mAdapter.cleanUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);

        mAgenda = (Agenda) getArguments().getSerializable("agenda");

        mAdapter = new AgendaItemListAdapter(getActivity(), mAgenda);

        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The retained adapter inflates its rows for the activity that now shows them.
        mAdapter.mActivity = getActivity();

        return view;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        AgendaItemListAdapter adapter = (AgendaItemListAdapter) getListAdapter();
        assert (adapter != null);

        // Clicks on agenda item rows are ignored; only document rows react.
        if (adapter.getItemViewType(position) != AgendaItemListAdapter.TYPE_ITEM) {
            Document d = (Document) adapter.getItem(position);
            FragmentManager fm = getFragmentManager();
            assert(fm != null);
            PdfViewFragment fragment = (PdfViewFragment) fm.findFragmentByTag(App.getMyString(R.string.fragment_pdfView));
            // If no PDF view fragment is attached under that tag, the click only hides the master
            // pane.
            if (fragment != null) {
                fragment.setDocument(d);
            }

            App.getContext().hideMasterPane(getActivity(), R.id.agendaItemsPane);

        }
    }
}
