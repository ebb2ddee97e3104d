/*
 * Shows one agenda as an HTML page in a web view. The agenda id comes in through the fragment
 * arguments. When the view is created, a JavaScript bridge is installed and a background task
 * fetches the agenda from the session. The result is turned into HTML by filling raw-resource
 * templates and loaded against a base URL in the app's assets. Page script calls back through the
 * bridge with a document id, which is looked up in the stored agenda and opened in
 * AgendaDocumentActivity.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewFragment;

import java.io.IOException;
import java.text.DateFormat;
import java.util.List;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.Helper;
import nl.telvevel.ibabsandroid.application.HtmlHelpers;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.document.Document;

public class AgendaWebViewFragment extends WebViewFragment 
{
	/**
	 * The last agenda rendered. getDocument searches it, and openDocument passes it on to the
	 * document activity.
	 */
	private Agenda mAgenda;
	private String mAgendaId;
	
	/**
	 * The session call runs off the UI thread; onPostExecute runs on the UI thread, where touching
	 * the web view is allowed.
	 */
	private class AgendaDownloadTask extends AsyncTask<String, Void, Agenda>
	{
		@Override
		protected Agenda doInBackground(String... ids)
		{
			// Only the first id passed to execute is used.
			return App.getSession().getAgenda(ids[0]);
		}
	
		@Override
		protected void onPostExecute(Agenda agenda)
		{
			if (agenda != null)
			{
				fillWebView(agenda);
			}
			else
			{
				// A null agenda from the session is treated as a failed download.
				App.showErrorDialog(getActivity(), R.string.error_download_agenda);
			}
		}
	}
	
	private class WebviewJavaScriptInterface 
	{
	    Activity mActivity = null;

	    public WebviewJavaScriptInterface(Activity activity) 
		{
	        mActivity = activity;
	    }

	    @JavascriptInterface
	    public void showDocument(String documentId)
	    {
	    	AgendaWebViewFragment.this.openDocument(documentId);
	    }
	} 	
	
	/**
	 * Keeps the id in the arguments rather than a field, so onCreate can read it back when the
	 * fragment is recreated.
	 */
	public static final AgendaWebViewFragment newInstance(String agendaId) 
	{
		AgendaWebViewFragment f = new AgendaWebViewFragment();
		Bundle b = new Bundle();
		b.putString("agendaId", agendaId);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The retained instance keeps mAgenda and mAgendaId across configuration changes.
		setRetainInstance(true);
		// Without the key, mAgendaId stays null and openAgenda does nothing.
		if (getArguments().containsKey("agendaId"))
		{
			mAgendaId = getArguments().getString("agendaId");
		}
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        WebView wv = getWebView();
        if (wv != null)
        {
        	WebviewJavaScriptInterface jsi = new WebviewJavaScriptInterface(getActivity());
        	// The bridge and JavaScript are set up before openAgenda leads to a page load, so
        	// script in the loaded page can call showDocument.
        	wv.addJavascriptInterface(jsi, "JSInterface");
        	wv.getSettings().setJavaScriptEnabled(true);
        	// Runs on every view creation, so a recreated view downloads the agenda again.
        	openAgenda(mAgendaId);
        }
        return v;
    }
	
	public void openAgenda(String agendaId)
	{
		// A null id is ignored, and the web view stays empty.
		if (agendaId != null)
		{
			mAgendaId = agendaId;
			AgendaDownloadTask task = new AgendaDownloadTask();
			task.execute(agendaId);
		}
	}
	
	private void fillWebView(Agenda agenda)
	{
		WebView wv = getWebView();
		assert wv != null;
		mAgenda = agenda;
		String html = createAgendaHtml(agenda);
		// With this base URL, relative references in the template resolve inside the assets html
		// folder.
		wv.loadDataWithBaseURL("file:///android_asset/html", html, "text/html", "UTF-8", null);
	}
	
	private String createAgendaHtml(Agenda agenda)
	{
		// getResources needs an attached fragment. When detached, an empty page is produced.
		if (getActivity() == null)
			return "";
		
		String html = "", when;
		try
		{
			html = Helper.openTemplate(this.getResources().openRawResource(R.raw.agendapunten));
		}
		catch (IOException e)
		{
			// If the template cannot be read, the page is empty.
			return html;
		}
		
		DateFormat df = DateFormat.getDateInstance();
		html = html.replace("[datum]", df.format(agenda.getDate()));
		// Start "19:30" and end "22:00" give "19:30 - 22:00". A start of "19:30" with no end gives
		// "19:30". An end without a start gives "".
		if (agenda.getStartTime().length() > 0 && agenda.getEndTime().length() > 0)
		{
			when = String.format("%s - %s", agenda.getStartTime(), agenda.getEndTime());
		}
		else if (agenda.getStartTime().length() > 0)
		{
			when = agenda.getStartTime();
		}
		else
		{
			when = "";
		}
		// String.replace substitutes every occurrence of a placeholder, not just the first.
		html = html.replace("[label_date]", App.getMyString(R.string.label_date));
		html = html.replace("[label_location]", App.getMyString(R.string.label_location));
		html = html.replace("[label_chairman]", App.getMyString(R.string.label_chairman));
		html = html.replace("[label_item]", App.getMyString(R.string.label_item));
		html = html.replace("[label_subject]", App.getMyString(R.string.label_subject))
				.replace("[tijd]", TextUtils.htmlEncode(when));
		html = html.replace("[locatie]", TextUtils.htmlEncode(agenda.getLocation()));
		html = html.replace("[voorzitter]", TextUtils.htmlEncode(agenda.getChairman()));
		// The description is inserted without htmlEncode, so it is placed into the page as markup.
		html = html.replace("[agenda_toelichting]", agenda.getDescription());
		html = html.replace("[agenda_documenten]", HtmlHelpers.createDocumentsHtml(agenda.getDocuments()));
		html = html.replace("[agendapunten]", createAgendaItemsHtml(agenda.getItems()));
		return html;
	}
	
	/**
	 * Reads the item template once and fills one copy per item, in list order. An empty list gives
	 * "".
	 */
	private String createAgendaItemsHtml(List<AgendaItem> items)
	{
		String s = "", template;
		try
		{
			template = Helper.openTemplate(this.getResources().openRawResource(R.raw.agendapunt));
		}
		catch (IOException e)
		{
			return s;
		}
		StringBuilder b = new StringBuilder();
		for (AgendaItem i : items)
		{
			b.append(createAgendaItemHtml(template, i));
		}
		s = b.toString();
		return s;
	}
	
	private String createAgendaItemHtml(String template, AgendaItem item)
	{
		String html;
		html = template.replace("[agendapunt]", TextUtils.htmlEncode(item.getItemNumber()));
		html = html.replace("[onderwerp]", TextUtils.htmlEncode(item.getSubject()));
		// The decision, like the agenda description, goes in without encoding.
		html = html.replace("[besluit]", item.getDecision());
		html = html.replace("[documents]", HtmlHelpers.createDocumentsHtml(item.getDocuments()));
		return html;
	}
	
	/**
	 * Called from the bridge with the id the page supplies. Ids that match no document are
	 * ignored.
	 */
	private void openDocument(String documentId)
	{
	
		Log.d("ibabs", "openDocument: " + documentId);
		// in agenda lopen
		Document document = getDocument(documentId);
		if (document != null)
		{
		    Intent intent = new Intent(getActivity(), AgendaDocumentActivity.class);
		    
		    intent.putExtra(AgendaDocumentActivity.AGENDA_MESSAGE, mAgenda);
		    intent.putExtra(AgendaDocumentActivity.DOCUMENT_MESSAGE, document);
		    startActivity(intent);
		}
	}
	
	/**
	 * Checks the agenda's own documents first, then each item's documents in order. The first id
	 * match wins, and null means not found.
	 */
	private Document getDocument(String documentId)
	{
		for (Document d : mAgenda.getDocuments())
		{
			if (d.getId().equals(documentId))
			{
				return d;
			}
		}
		for (AgendaItem i : mAgenda.getItems())
		{
			for (Document d : i.getDocuments())
			{
				if (d.getId().equals(documentId))
				{
					return d;
				}
			}
		}
		return null;
	}
}
