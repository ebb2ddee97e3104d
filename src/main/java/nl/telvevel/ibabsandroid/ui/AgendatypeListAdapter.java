/*
 * Loads agenda types into itself. The constructor starts a background fetch from the session, and
 * the results are appended on the UI thread. Each row shows the type's description in the given
 * TextView.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agendatype;

public class AgendatypeListAdapter extends ArrayAdapter<Agendatype>
{
	/**
	 * The id of the TextView inside each row that receives the description.
	 */
	private int textViewResourceId;
	
	public AgendatypeListAdapter(Context context, int layoutResourceId, int textViewResourceId) 
	{
	    super(context, layoutResourceId, textViewResourceId);
	    this.textViewResourceId = textViewResourceId;
	    loadAgendatypes();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    // The base adapter inflates or reuses the row. The text it sets is then replaced with the
	    // description.
	    View view = super.getView(position, convertView, parent);
	    assert view != null;
	    Agendatype t = getItem(position);
	    TextView textView = (TextView) view.findViewById(textViewResourceId);
	    textView.setText(t.getDescription());
	    return view;
	}
	
	private class DownloadAgendatypeTask extends AsyncTask<Void, Void, List<Agendatype>>
	{
		AgendatypeListAdapter mAdapter;
		DownloadAgendatypeTask(AgendatypeListAdapter adapter)
		{
			mAdapter = adapter;
		}
		
        protected void onPreExecute() 
        {
        }

        protected List<Agendatype> doInBackground(Void... unused)
        {
        	return App.getSession().getAgendatypes();
        }

        protected void onPostExecute(List<Agendatype> result) 
        {
        	// ArrayAdapter.add inserts on the UI thread here, since onPostExecute runs there.
        	for (Agendatype t : result)
        	{
        		mAdapter.add(t);
        	}
        	notifyDataSetChanged();
        }
    }
	
	private void loadAgendatypes()
	{
		DownloadAgendatypeTask task = new DownloadAgendatypeTask(this);
		// Starting in the constructor means the list fills in whenever the download finishes.
		task.execute((Void)null);
	}
}
