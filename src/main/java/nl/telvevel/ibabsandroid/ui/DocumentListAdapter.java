/*
 * Adapter for document rows that keeps itself current from broadcasts. A document received in a
 * broadcast replaces the listed document with the same id. The receiver is registered on the
 * application context when the adapter is built. cleanup must be called to unregister it.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.Helper;
import nl.telvevel.ibabsandroid.domain.document.Document;

public class DocumentListAdapter extends ArrayAdapter<Document>
{
	/***
	 * SUBCLASSES
	 ***/
	public class DocumentBroadcastReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Log.d(App.getLogTag(), "intent=" + intent);
			Document document = (Document)intent.getSerializableExtra("document");
			// replace the matching document in the list with the received one
			for (int n = 0; n < getCount(); n++)
			{
				Document d = getItem(n);
				if (d.getId().equals(document.getId()))
				{
					// Inserting at n pushes the old entry to n+1, and remove then drops it, so the
					// new document takes the old position.
					insert(document, n);
					remove(d);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	private int mTextViewResourceId;
	private Activity mActivity;
	private DocumentBroadcastReceiver mDocumentBroadcastReceiver = 
			new DocumentBroadcastReceiver();
	
	public DocumentListAdapter(Activity activity, int layoutResourceId, int textViewResourceId, List<Document> items)
	{
	    super(activity, layoutResourceId, items);
	    mTextViewResourceId = textViewResourceId;
	    mActivity = activity;
	    App.registerDocumentReceiver(mActivity.getApplicationContext(), mDocumentBroadcastReceiver);
	}

	/**
	 * Must be called once, after construction; DocumentListFragment calls it from onDestroy.
	 */
	public void cleanup()
	{
		mActivity.getApplicationContext().unregisterReceiver(mDocumentBroadcastReceiver);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    // the convertView is not reused; every row gets a freshly inflated view
		View v = LayoutInflater.from(getContext()).inflate(
			R.layout.document_listitem, null);
	    // Helper.fillDocumentView fills the row for the document at this position.
	    return Helper.fillDocumentView(getItem(position), v);
	}
}
