/*
 * Renders upcoming meetings as an HTML page in the fragment's WebView. A background task fetches
 * meetings from the session starting at the current date. Back on the UI thread, each meeting
 * fills a row template, rows are grouped under date rows, and the rows go into a page template
 * that is loaded into the WebView. The page is kept in mHtml and the fragment is retained, so a
 * re-created view reloads it instead of fetching again. Page script calls come back through a
 * JavaScript interface object, whose showAgenda opens an agenda through the App context.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewFragment;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.Helper;
import nl.telvevel.ibabsandroid.application.HtmlHelpers;
import nl.telvevel.ibabsandroid.domain.meeting.Meeting;

/**
 * Fragment showing upcoming meetings in a WebView.
 */
public class OverviewFragment extends WebViewFragment{
    private Bundle wvStateBundle = null;
    private WebView mWebView = null;
    /**
     * Last page loaded into the WebView; null until the first fetch has been rendered.
     */
    private String mHtml = null;


    public OverviewFragment(){
        Log.d("ibabs","constructor");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wvStateBundle = savedInstanceState;
        // Keeps mHtml across activity re-creation so onCreateView can reuse it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // WebViewFragment creates the WebView in this call, so getWebView is read only afterwards;
        // it is null if no view was made.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        WebView wv = getWebView();
        if (wv != null) {
            mWebView = wv;
            WebviewJavaScriptInterface jsi = new WebviewJavaScriptInterface(getActivity());
            // The interface object is added and JavaScript enabled before any page is loaded into
            // this WebView.
            wv.addJavascriptInterface(jsi, "JSInterface");
            wv.getSettings().setJavaScriptEnabled(true);
            if(mHtml != null){
                // The base URL makes relative references in the page resolve against the app's
                // html asset folder.
                wv.loadDataWithBaseURL("file:///android_asset/html", mHtml, "text/html", "UTF-8", null);
            }else{
                initialize();
            }
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        wvStateBundle = new Bundle();
        // The WebView state goes into the field, a new Bundle each time, rather than into
        // outState.
        mWebView.saveState(wvStateBundle);
    }

    /**
     * Get upcoming meetings for the first time.
     */
    public void initialize(){
        new GetUpcomingMeetingsTask().execute(new Date());
    }

    /**
     * Load contents of meetings.html template from app resources/res/raw.
     *
     * @return Contents of meetings.html as android String or an empty string if it can't be read.
     */
    private String createHtmlDocument(){
        String s ="";
        try{
            s = Helper.openTemplate(getResources().openRawResource(R.raw.meetings));
        }catch (IOException e){
            // On a failed read the empty string is returned, so the page loaded from it is empty
            // too.
            return s;
        }

        s = s.replace("[label_time]", App.getMyString(R.string.label_time));
        s = s.replace("[label_subject]", App.getMyString(R.string.label_subject));
        return s;
    }

    /**
     * Create table row string for each meeting and add these rows to the webview.
     */
    private void appendMeetings(List<Meeting> meetings){
        WebView wv = getWebView();
        if(wv != null){
            // Each call rebuilds the whole page from the template with only the given meetings, so
            // earlier rows are replaced, not kept.
            String html = createHtmlDocument();
            html = html.replace("[overleggen]", getHtmlRows(meetings));
            wv.loadDataWithBaseURL("file:///android_asset/html", html, "text/html", "UTF-8", null);
            // Saved only when a page was actually loaded; with no WebView the fetched meetings are
            // dropped and mHtml keeps its earlier value.
            mHtml = html;
        }
    }

    private void insertMeetings(List<Meeting> meetings){

    }

    /**
     * Builds a string containing table rows containing meetings.
     */
    private String getHtmlRows(List<Meeting> meetings){
        StringBuilder rows = new StringBuilder("");
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        // Starting from the current instant means the first meeting almost always gets a date row,
        // as Date.equals compares milliseconds; meetings dated A, A, B give date A, two rows, date
        // B, one row.
        Date date = new Date();
        String s = "";
        String template = "";
        try{
            template = Helper.openTemplate(R.raw.meeting);
        }catch (IOException e){
            // Without the row template no rows are built and an empty string is returned.
            return s;
        }

        for(Meeting m:meetings){
            //create date separator row if the meeting is on a different date
            if(!m.getDate().equals(date)){
                date = m.getDate();
                rows.append("<tr><td colspan=\"2\">");
                rows.append(df.format(date));
                rows.append("</td></tr>");
            }
            // Each text value is HTML-encoded before it replaces its placeholder; the documents
            // block from HtmlHelpers is inserted as built.
            String r = template.replace("[agenda_id]", TextUtils.htmlEncode(m.getId()));
            //replace [time] with start and end date.
            String s1 = String.format("%1s - %2s", m.getStartTime(), m.getEndTime());
            r = r.replace("[time]", TextUtils.htmlEncode(s1));
            //replace [subject]
            s1 = m.getSubject();
            if(m.getLocation() != null && m.getLocation().length() > 0){
                s1 = String.format("%1s (%2s)", s1, m.getLocation());
            }
            r = r.replace("[subject]", TextUtils.htmlEncode(s1));
            //replace [description] if any
            r = r.replace("[description]", m.getDescription() != null ? TextUtils.htmlEncode(m.getDescription()) : "");
            //replace [documents] if any
            r = r.replace("[documents]", HtmlHelpers.createDocumentsHtml(m.getDocuments()));
            //replace [attendees] or a button to show the agenda
            r = r.replace("[attendees]", TextUtils.htmlEncode(m.getAttendees()));
            if(m.getIsAgenda()){
                // The id is escaped twice: first for the single-quoted JavaScript string, then the
                // whole call is HTML-encoded because it sits in a double-quoted onclick attribute,
                // and the HTML layer is undone before the script runs. An id a'b becomes
                // showAgenda('a\'b'); and then has its quotes turned into character references.
                s1 = "<input type=\"button\"  class=\"knop rechts\" onclick=\"" + TextUtils.htmlEncode("showAgenda('" + escapeJsString(m.getId()) + "');") + "\" value=\"" + TextUtils.htmlEncode(App.getMyString(R.string.label_show_agenda)) + "\">";
            }else{
                s1 = "";
            }
            // Meetings without an agenda get an empty string so the placeholder does not stay in
            // the page.
            r = r.replace("[show_agenda_button]", s1);
            rows.append(r);
        }
        s = rows.toString();
        return s;
    }

    /**
     * Escapes a value for use inside a single or double quoted JavaScript string literal.
     */
    private static String escapeJsString(String value){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < value.length(); i++){
            char c = value.charAt(i);
            if(c == '\\' || c == '\'' || c == '"'){
                sb.append('\\').append(c);
            }else if(c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029'){
                sb.append(String.format("\\u%04x", (int) c));
            }else{
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * JavaScript callbacks implementation
     */
    private class WebviewJavaScriptInterface{
        Activity mActivity = null;

        public WebviewJavaScriptInterface(Activity activity){
            mActivity = activity;
        }

        public void showAgenda(String agendaId){
            Log.d(App.getLogTag(), "showAgenda:" + agendaId);
            // Uses the activity the fragment is attached to now, not the one stored in mActivity.
            App.getContext().openAgenda(OverviewFragment.this.getActivity(), agendaId);
        }

        public void showDocument(String documentId){
            Log.d(App.getLogTag(), "showDocument:" + documentId);
        }
    }

    /**
     * Implements AsyncTask to get previous (older) meetings.
     */
    private class GetPreviousMeetingsTask extends AsyncTask<Date, Void, List<Meeting>>{

        @Override
        protected List<Meeting> doInBackground(Date... dates) {
            return App.getSession().getPreviousMeetings(dates[0]);
        }

        @Override
        protected void onPostExecute(List<Meeting> meetings) {
            super.onPostExecute(meetings);
            insertMeetings(meetings);
        }
    }

    private class GetUpcomingMeetingsTask extends AsyncTask<Date, Void, List<Meeting>>{

        @Override
        protected List<Meeting> doInBackground(Date... dates) {
            // Runs off the UI thread; the session call may block here without freezing the page.
            return App.getSession().getUpcomingMeetings(dates[0]);
        }

        @Override
        protected void onPostExecute(List<Meeting> meetings) {
            super.onPostExecute(meetings);
            // Runs on the UI thread, where the WebView may be touched.
            appendMeetings(meetings);
        }
    }
}
