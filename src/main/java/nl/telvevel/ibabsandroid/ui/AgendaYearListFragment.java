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
	private Map<Integer, ArrayList<Agenda>> _agendaMap;
	private List<Integer> _years;
	private Agendatype _agendatype;
	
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
		parameters = (BundleParameters)getArguments().getSerializable("parameters");
		_agendatype = parameters.agendatype;
		_agendaMap = parameters.agendaMap;
		_years = new ArrayList<Integer>();
		for (Integer y : _agendaMap.keySet())
		{
			_years.add(y);
		}
		 Collections.sort(_years);
		 Collections.reverse(_years);
		 setListAdapter(new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_list_item_1, _years));
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
		super.onViewCreated(view, savedInstanceState);
		
		if (_years.size() > 0)
		{
			Agenda a = _agendaMap.get(_years.get(0)).get(0);
			App.setActionBarTitle(getActivity(), a.getAgendatype().getDescription());
		}
		
    }
	
	@Override 
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		ListFragment f;
		String tag;
		super.onListItemClick(l, v, position, id);
		Integer y = (Integer)_years.get(position);
		ArrayList<Agenda> items = _agendaMap.get(y);
		Agenda a = _agendaMap.get(_years.get(0)).get(0);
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
		ft.addToBackStack(tag);
		ft.replace(R.id.masterPane, f, tag);
		ft.commit();
		
	}
				
	private ListFragment showAgendaList(ArrayList<Agenda> agendas)
	{
		return AgendaListFragment.newInstance(_agendatype, agendas);
	}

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
		return AgendaMonthListFragment.newInstance(_agendatype, map);
	}
	
}
