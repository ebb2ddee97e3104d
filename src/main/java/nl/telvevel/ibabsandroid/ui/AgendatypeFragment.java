/*
 * Top-level list of agenda types, filled by AgendatypeListAdapter. Tapping type "-2" opens the
 * personal documents activity. Type "-3" only logs. Any other type downloads its agendas in the
 * background, sorts them newest first and groups them by year. One year goes straight to an agenda
 * list, more years to a year list; either replaces the master pane.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.Agendatype;

public class AgendatypeFragment extends ListFragment 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setListAdapter(new AgendatypeListAdapter(this.getActivity(), R.layout.agendatype_listitem, R.id.agendatype_text));
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
		super.onViewCreated(view, savedInstanceState);
		App.setActionBarTitle(getActivity(), App.getMyString(R.string.meetings_title));
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		assert getListAdapter() != null;
		// The adapter holds Agendatype objects, so the cast matches its contents.
		Agendatype t = (Agendatype) getListAdapter().getItem(position);
		if (t.getId().equals("-2"))
		{
			showPersonalDocuments();
		}
		else if (!t.getId().equals("-3"))
		{
			DownloadAgendasTask task = new DownloadAgendasTask();
			task.execute(t);
		}
		Log.d("ibabs", "listitem click " + t.getDescription());
	}
	
	private void showPersonalDocuments()
	{
		Activity a = getActivity();
		assert a != null;
		Intent intent = new Intent(a, PersonalDocumentsActivity.class);
		a.startActivity(intent);
	}
	
	/**
	 * One task is created per tap. The type is kept in a field so onPostExecute can pass it on
	 * with the results.
	 */
	private class DownloadAgendasTask extends AsyncTask<Agendatype, Void, ArrayList<Agenda>> 
    {
		private Agendatype mAgendatype;
		
        protected void onPreExecute() 
        {
        }

        protected ArrayList<Agenda> doInBackground(Agendatype... params)
        {
        	mAgendatype = params[0];
        	return App.getSession().getAgendasOfType(mAgendatype);
        }

        protected void onPostExecute(ArrayList<Agenda> results) 
        {
        	System.out.println("onPostExecute");
        	showAgendas(mAgendatype, results);
        }
    }
	
	private void showAgendas(Agendatype agendatype, ArrayList<Agenda> agendas)
	{
		// sort list first, newest date first
		Collections.sort(agendas, new Comparator<Agenda>() 
		{
			public int compare(Agenda o1, Agenda o2) 
			{
	            // Multiplying by -1 reverses the date order, putting the newest agenda first.
	            return o1.getDate().compareTo(o2.getDate()) * -1;
	        }
	    });
			
		Map<Integer, ArrayList<Agenda>> map = new HashMap<Integer, ArrayList<Agenda>>();
		int y;
		for (Agenda a : agendas)
		{
			// Date.getYear counts from 1900, so 114 becomes 2014.
			y = a.getDate().getYear() + 1900;
			if (!map.containsKey(y))
			{
				map.put(y, new ArrayList<Agenda>());
			}
			map.get(y).add(a);
		}
		
		ListFragment f;
		String tag;
		// Exactly one year skips the year list. No agendas gives an empty map, which leads to a
		// year list with no rows.
		if (map.keySet().size() == 1)
		{
			f = AgendaListFragment.newInstance(agendatype, agendas);
			tag = App.getMyString(R.string.fragment_agendaList);
		}
		else
		{
			f = AgendaYearListFragment.newInstance(agendatype, map);
			tag = App.getMyString(R.string.fragment_agendaYearList);
		}
		FragmentManager fm = getFragmentManager();
		// Gone when the user left before the download finished.
		if (fm == null)
		{
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(
		        android.R.animator.fade_in,
		        android.R.animator.fade_out);
		ft.addToBackStack(tag);
		ft.replace(R.id.masterPane, f, tag);
		// The download can finish after the activity saved its state, e.g. in the background.
		ft.commitAllowingStateLoss();
	}
	
}
