/*
 * Shows a list of documents, used either in the master pane or as a detail list. The documents and
 * the role come in serialized arguments. The adapter is created once and kept because the instance
 * is retained. It works on the same list object that setDocuments refills. Tapping a PDF shows it
 * in the app; other files are fetched in the background and handed to an external viewer. In the
 * master role, the master pane is then hidden.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.document.Document;

public class DocumentListFragment extends ListFragment 
{
	private List<Document> mDocumentList;
	private DocumentListAdapter mAdapter;
	/**
	 * True when the list is shown as a detail list, which changes the background and how PDFs are
	 * opened.
	 */
	private boolean mIsDetailFragment = false;
			
	public static final DocumentListFragment newInstance(boolean isDetailFragment)
	{
		// Starts with an empty list that setDocuments can fill later.
		return newInstance(isDetailFragment, new ArrayList<Document>());
	}

	public static final DocumentListFragment newInstance(boolean isDetailFragment, List<Document> documents) 
	{
		DocumentListFragment f = new DocumentListFragment();
		Bundle b = new Bundle();
		DocumentListFragmentParameters parameters = 
				new DocumentListFragmentParameters();
		parameters.documents = documents;
		parameters.isDetailFragment = isDetailFragment;
		b.putSerializable("parameters", parameters);
		f.setArguments(b);
		return f;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
		setRetainInstance(true);
		DocumentListFragmentParameters parameters = 
				(DocumentListFragmentParameters)getArguments().getSerializable("parameters");
		mDocumentList = parameters.documents;
		mIsDetailFragment = parameters.isDetailFragment;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters the adapter's receiver. This relies on onActivityCreated having created the
		// adapter.
		mAdapter.cleanup();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
				
		// The retained fragment keeps its adapter when the activity is recreated, so the adapter
		// and its receiver are made only once.
		if (mAdapter == null)
		{
			mAdapter = new DocumentListAdapter(getActivity(), 
	                android.R.layout.simple_list_item_1, 
	                android.R.id.text1,
	                mDocumentList);
		}
		// set background if in detailfragment
		if (mIsDetailFragment)
		{
			getListView().setBackgroundColor(Color.WHITE);
		}
		setListAdapter(mAdapter);
	}
	
	public void setDocuments(List<Document> documents)
	{
		// Refills the list the adapter was built on. This works only after onActivityCreated has
		// set mAdapter.
		mDocumentList.clear();
		mDocumentList.addAll(documents);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override 
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		Document d = mAdapter.getItem(position);
		// check if file is a pdf file: open internal
		String fn = d.getFilename().toLowerCase();
		if (fn.endsWith(".pdf"))
		{
			openPdfDocument(d);
		}
		else
		{
			OpenFileTask task = new OpenFileTask();
			task.execute(d);
		}
		if (!mIsDetailFragment)
			App.getContext().hideMasterPane(getActivity(), R.id.masterPane);
	}
	
	private void openPdfDocument(Document document)
	{
		FragmentManager fm = getFragmentManager();
		// In the detail role, the master pane is given a master-role list of the same documents if
		// none exists yet, and the document then opens through the app. In the master role, the
		// document goes to the PdfViewFragment already present under its tag.
		if (mIsDetailFragment)
		{
			String tag = App.getMyString(R.string.fragment_documentlist_master);
			Fragment f = fm.findFragmentByTag(tag);
			if (f == null)
			{
				// false makes the new list a master-role list.
				f = DocumentListFragment.newInstance(false, mDocumentList);
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack(tag);
				ft.replace(R.id.masterPane, f, tag);
				ft.commit();
			}
			App.getContext().openDocumentFragment(getActivity(), document);
		}
		else
		{
			String tag = App.getMyString(R.string.fragment_pdfView);
			PdfViewFragment f = 
					(PdfViewFragment)fm.findFragmentByTag(tag);
			assert f != null;
			f.setDocument(document);
		}
	}
	
	private class OpenFileTask extends AsyncTask<Document, Void, File>
	{
        protected void onPreExecute() 
        {
        	super.onPreExecute();
        }

        protected File doInBackground(Document... documents)
        {
        	// Asks the session for a local file for the document; a null or missing file ends in
        	// an error dialog.
        	return App.getSession().getFile(documents[0]);
        }

        protected void onPostExecute(File file) 
        {
        	openDocumentExternal(file);
        }
	}
	    	
	private void openDocumentExternal(File file)
	{
		if (file == null || !file.exists())
		{
			AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
			myDialog.setTitle(R.string.error_file_not_found);
			myDialog.setMessage(R.string.error_file_not_found);
			myDialog.setPositiveButton("OK", null);
			myDialog.show();
		}
		else
		{
		    MimeTypeMap map = MimeTypeMap.getSingleton();
		    String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		    String type = map.getMimeTypeFromExtension(ext);

		    if (type == null)
		        type = "*/*";

		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    Uri data = Uri.fromFile(file);

		    intent.setDataAndType(data, type);
		    try
		    {
		    	startActivity(intent);
		    }
		    catch (ActivityNotFoundException e)
		    {
		    	// No installed app can handle the intent.
		    	App.showErrorDialog(getActivity(), R.string.error_failed_intent_external);
		    }
		}
	}
}
