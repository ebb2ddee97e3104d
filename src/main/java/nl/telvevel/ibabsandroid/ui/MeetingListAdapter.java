package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.Helper;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.meeting.Meeting;

/**
 * A BaseAdapter implementation that returns either Date or Meeting instances. Adjacent Meetings with the same Date are
 * grouped underneath the shared Date. BaseAdapter is observer for Document instances and sends a Broadcast for them so
 * that listeners can update their ui.
 */
public class MeetingListAdapter extends BaseAdapter implements Observer {
    public static final int TYPE_DATE_SEPARATOR = 0;//Date instance
    public static final int TYPE_MEETING = 1;//Meeting instance
    private static final int TYPE_MAX_COUNT = TYPE_MEETING + 1;

    private List<OpenAgendaInterface> mOpenAgendaHandlers = new ArrayList<OpenAgendaInterface>();
    private List<OpenDocumentInterface> mOpenDocumentHandlers = new ArrayList<OpenDocumentInterface>();

    ArrayList<Object> mItems = new ArrayList<Object>();
    boolean mIsWorking = false;

    private DocumentBroadcastReceiver mDocumentBroadcastReceiver = new DocumentBroadcastReceiver();
    private Activity mActivity = null;
    LayoutInflater mInflater;


    public MeetingListAdapter(Activity activity) {
        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        App.registerDocumentReceiver(mActivity.getApplicationContext(), mDocumentBroadcastReceiver);
        new GetUpcomingMeetingsTask().execute(new Date());
    }


    /**
     * Register a handler that is asked to open an agenda.
     */
    public void addOpenAgendaHandler(OpenAgendaInterface handler) {
        mOpenAgendaHandlers.add(handler);
    }

    public void removeOpenAgendaHandler(OpenAgendaInterface handler) {
        if (mOpenAgendaHandlers.contains(handler)) {
            mOpenAgendaHandlers.remove(handler);
        }
    }

    /**
     * Register a handler that is asked to open a document.
     */
    public void addOpenDocumentHandler(OpenDocumentInterface handler) {
        mOpenDocumentHandlers.add(handler);
    }

    public void removeOpenDocumentHandler(OpenDocumentInterface handler) {
        if (mOpenDocumentHandlers.contains(handler)) {
            mOpenDocumentHandlers.remove(handler);
        }
    }


    /**
     * A retained fragment hands on the activity that now shows its list, so rows are inflated
     * for that one and the old one is let go.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Tell BaseAdapter that caller is going away. Unregister document broadcaster receiver.
     */
    public void cleanup() {
        if (mDocumentBroadcastReceiver != null) {
            mActivity.getApplicationContext().unregisterReceiver(mDocumentBroadcastReceiver);
            mDocumentBroadcastReceiver = null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        if (o instanceof Date) {
            return TYPE_DATE_SEPARATOR;
        }
        return TYPE_MEETING;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_MEETING;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        return getItemViewType(index) == TYPE_DATE_SEPARATOR ? getDateView(view, (Date) getItem(index)) : getMeetingView(view, (Meeting) getItem(index));
    }

    /**
     * Create or reuse a TextView instance to hold the dates of succeeding meetings.
     */
    private View getDateView(View cachedView, Date date) {
        if (cachedView != null && cachedView.getTag() instanceof Date) {
            Date d = (Date) cachedView.getTag();
            if (d.equals(date)) {
                return cachedView;
            }
        }
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        cachedView = mInflater.inflate(R.layout.meeting_date_listitem, null);
        assert cachedView != null;
        ((TextView) cachedView.findViewById(android.R.id.text1)).setText(df.format(date));
        cachedView.setTag(date);
        return cachedView;
    }

    /**
     * Create or reuse a View instances to hold Meeting values.
     */
    private View getMeetingView(View cachedView, Meeting meeting) {
        if (cachedView != null && cachedView.getTag() instanceof Meeting) {
            Meeting m = (Meeting) cachedView.getTag();
            if (m.getId().equals(meeting.getId())) {//recycled view is still the same meeting
                return cachedView;
            }
        }
        final String agendaId = meeting.getId();
        cachedView = mInflater.inflate(R.layout.meeting_listitem, null);
        assert cachedView != null;
        //set time
        String s = String.format("%1s - %2s", meeting.getStartTime(), meeting.getEndTime());
        ((TextView) cachedView.findViewById(R.id.meeting_time)).setText(s);
        //append location
        s = meeting.getSubject();
        if (meeting.getLocation() != null && meeting.getLocation().length() > 0) {
            s = String.format("%1s (%2s)", s, meeting.getLocation());
        }
        //set subject
        ((TextView) cachedView.findViewById(R.id.meeting_subject)).setText(s);
        //set description if any
        if (meeting.getDescription() != null && meeting.getDescription().length() > 0) {
            ((TextView) cachedView.findViewById(R.id.meeting_description)).setText(meeting.getDescription());
        } else {
            cachedView.findViewById(R.id.meeting_description).setVisibility(View.GONE);
        }
        //set attendees and/or button to open meeting agenda
        View button = cachedView.findViewById(R.id.meeting_show_agenda);
        TextView textAttendees = (TextView) cachedView.findViewById(R.id.meeting_attendees);
        if (meeting.getIsAgenda()) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAgenda(agendaId);
                }
            });
            textAttendees.setVisibility(View.GONE);
        } else {//show attendees
            button.setVisibility(View.GONE);
            textAttendees.setVisibility(View.VISIBLE);
            textAttendees.setText(App.getMyString(R.string.label_attendees).trim() + " " + meeting.getAttendees());
        }
        //add document status if any
        LinearLayout ll = (LinearLayout) cachedView.findViewById(R.id.meeting_document_list);
        for (Document d : meeting.getDocuments()) {
            LinearLayout v = (LinearLayout) mInflater.inflate(R.layout.document_listitem, null);
            Helper.fillDocumentView(d, v);
            TextView tv = (TextView) v.findViewById(R.id.document_title);
            tv.setTag(d);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Document d = (Document) view.getTag();
                    if (d != null) {
                        openDocument(d, agendaId);
                    }
                }
            });
            ll.addView(v);
        }
        return cachedView;
    }

    /**
     * Send open agenda request to registered listeners.
     */
    private void openAgenda(String agendaId) {
        for (OpenAgendaInterface h : mOpenAgendaHandlers) {
            h.openAgenda(agendaId);
        }
    }

    /**
     * Send open document request to registered listeners.
     */
    private void openDocument(Document document, String agendaId) {
        for (OpenDocumentInterface h : mOpenDocumentHandlers) {
            h.openDocument(document, agendaId);
        }
    }

    /**
     * Add meetings that are at least one day older than the oldest visible meeting
     */
    public void getOlderMeetings() {
        if (!mIsWorking) {
            mIsWorking = true;
            Date d = addDays(getOldestDate(), -1);
            new GetPreviousMeetingsTask().execute(d);
        }
    }

    /**
     * Add meetings that are one day newer than newest visible meeting
     */
    public void getNewerMeetings() {
        if (!mIsWorking) {
            mIsWorking = true;
            Date d = addDays(getNewestDate(), 1);
            new GetUpcomingMeetingsTask().execute(d);
        }
    }

    /**
     * Calendar based helper method to add/subtract days to/from date.
     */
    private Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }


    private Date getOldestDate() {
        return getDate(0);
    }

    private Date getNewestDate() {
        return getDate(mItems.size() - 1);
    }

    /**
     * Get the date of the date or meeting at index or return current date if adapter is empty
     */
    private Date getDate(int position) {
        Date date;
        if (mItems.size() == 0) {
            date = new Date();
        } else if (mItems.size() > position) {
            Object o = getItem(position);
            date = o instanceof Date ? (Date) o : ((Meeting) o).getDate();
        } else { // index out of bounds
            date = new Date();
        }
        return date;
    }

    /**
     * Append meetings after the last visible meeting. Date instances are used for grouping.
     */
    private void appendMeetings(List<Meeting> meetings) {
        Date date = getNewestDate();
        for (Meeting m : meetings) {
            if (!m.getDate().equals(date)) {
                mItems.add(m.getDate());
                date = m.getDate();
            }
            mItems.add(m);
        }
        notifyDataSetChanged();
        mIsWorking = false;
    }

    /**
     * Insert meeting at front of adapter. Date instances are used for grouping.
     */
    public void insertMeetings(List<Meeting> meetings) {
        Date date = getOldestDate();
        int n = 0;
        for (Meeting m : meetings) {
            if (!m.getDate().equals(date)) {
                date = m.getDate();
                mItems.add(n, date);
                n++;
            }
            mItems.add(n, m);
            n++;
        }
        if (mItems.size() > 0 && this.getItemViewType(0) != TYPE_DATE_SEPARATOR) {
            mItems.add(0, date);
        }
        notifyDataSetChanged();
        mIsWorking = false;
    }


    /**
     * Replace all items with the given meetings. Date instances are NOT used for grouping.
     */
    public void replaceMeetings(List<Meeting> meetings) {
        mItems.clear();
        mItems.addAll(meetings);
        notifyDataSetChanged();
    }

    /**
     * Notify Broadcast receiver using document broadcast intent
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Document) {
            App.sendDocumentBroadcast((Document) data);
        }
    }

    /**
     * Receive Document intent broadcast
     */
    public class DocumentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(App.getLogTag(), "MeetingListAdapter intent=" + intent);
            Document document = (Document) intent.getSerializableExtra("document");
            Log.d(App.getLogTag(), "got id: " + document.getId());
            boolean found = false;
            //find document in adapter and replace instance

            for (int n = 0; n < mItems.size(); n++) {
                Object o = mItems.get(n);
                if (o instanceof Meeting) {
                    Meeting m = (Meeting) o;
                    List<Document> documents = m.getDocuments();
                    for (int i = 0; i < documents.size(); i++) {
                        if (documents.get(i).getId().equals(document.getId())) {
                            m.getDocuments().set(i, document);
                            found = true;
                            notifyDataSetChanged();
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
        }
    }


    private class GetPreviousMeetingsTask extends AsyncTask<Date, Void, List<Meeting>> {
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

    private class GetUpcomingMeetingsTask extends AsyncTask<Date, Void, List<Meeting>> {
        @Override
        protected List<Meeting> doInBackground(Date... dates) {
            return App.getSession().getUpcomingMeetings(dates[0]);
        }

        @Override
        protected void onPostExecute(List<Meeting> meetings) {
            super.onPostExecute(meetings);
            appendMeetings(meetings);
        }
    }
}
