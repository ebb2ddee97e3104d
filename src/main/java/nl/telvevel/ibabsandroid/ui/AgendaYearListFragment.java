/*
 * Lists the years for one agenda type, newest first. The data is a year-to-agendas map received as
 * serialized arguments. Tapping a year replaces the master pane and adds to the back stack. It
 * shows a month list when the agenda type's id is "-1", otherwise a plain agenda list.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.Agendatype;

public class AgendaYearListFragment extends ListFragment 
{
	/**
	 * Keyed by calendar year; each value holds that year's agendas.
	 */
	private Map<Integer, ArrayList<Agenda>> mAgendaMap;
	private List<Integer> mYears;
	private Agendatype mAgendatype;
	
	public static final AgendaYearListFragment newInstance(Agendatype agendatype, Map<Integer, ArrayList<Agenda>> agendaMap) 
	{
		AgendaYearListFragment f = new AgendaYearListFragment();
		Bundle b = new Bundle();
		BundleParameters parameters = new BundleParameters();
		parameters.agendatype = agendatype;
		parameters.agendaMap = agendaMap;
		b.putSerializable("parameters", parameters);
		f.setArguments(b);
		return f;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		setRetainInstance(true);
		BundleParameters parameters;
		// Expects the "parameters" entry that newInstance stores.
		parameters = (BundleParameters)getArguments().getSerializable("parameters");
		mAgendatype = parameters.agendatype;
		mAgendaMap = parameters.agendaMap;
		mYears = new ArrayList<Integer>();
		for (Integer y : mAgendaMap.keySet())
		{
			mYears.add(y);
		}
		 // Sorting and then reversing gives descending order: 2012, 2014, 2013 becomes 2014, 2013,
		 // 2012.
		 Collections.sort(mYears);
		 Collections.reverse(mYears);
		 setListAdapter(new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_list_item_1, mYears));
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
		super.onViewCreated(view, savedInstanceState);
		
		// The title comes from the first agenda of the newest year. An empty map leaves the title
		// unchanged.
		if (mYears.size() > 0)
		{
			Agenda a = mAgendaMap.get(mYears.get(0)).get(0);
			App.setActionBarTitle(getActivity(), a.getAgendatype().getDescription());
		}
		
    }
	
	@Override 
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		ListFragment f;
		String tag;
		super.onListItemClick(l, v, position, id);
		Integer y = mYears.get(position);
		ArrayList<Agenda> items = mAgendaMap.get(y);
		// The type check always uses the first agenda of the newest year, whichever row was
		// tapped.
		Agenda a = mAgendaMap.get(mYears.get(0)).get(0);
		if (a.getAgendatype().getId().equals("-1"))
		{
			tag = App.getMyString(R.string.fragment_agendaList);
			f = showMonthList(items);
		}
		else
		{
			tag = App.getMyString(R.string.fragment_agendaList);
			f = showAgendaList(items);
		}
		FragmentManager fm = getFragmentManager();
		assert fm != null;
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(
		android.R.animator.fade_in,
		android.R.animator.fade_out);
		// Adding to the back stack lets Back return to this year list.
		ft.addToBackStack(tag);
		ft.replace(R.id.masterPane, f, tag);
		ft.commit();
		
	}
				
	private ListFragment showAgendaList(ArrayList<Agenda> agendas)
	{
		return AgendaListFragment.newInstance(mAgendatype, agendas);
	}

	/**
	 * Groups by Date.getMonth, which counts from zero: January is 0, December is 11.
	 */
	private ListFragment showMonthList(ArrayList<Agenda> agendas) 
	{
		Map<Integer, ArrayList<Agenda>> map = new HashMap<Integer, ArrayList<Agenda>>();
		int m;
		for (Agenda a : agendas)
		{
			m = a.getDate().getMonth();
			if (!map.containsKey(m))
			{
				map.put(m, new ArrayList<Agenda>());
			}
			map.get(m).add(a);
		}
		return AgendaMonthListFragment.newInstance(mAgendatype, map);
	}
	
}
