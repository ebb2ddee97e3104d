/*
 * Shows the meetings of one date in a list with a date header and a footer. The date comes from
 * the arguments bundle. On first activity creation the fragment builds a MeetingListAdapter,
 * registers itself as its agenda and document handler, and starts a background fetch. Being
 * retained, it keeps the adapter and date across recreation and only rebinds the activity and
 * header. The open callbacks delegate to App with the hosting activity.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.ListFragment;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.meeting.Meeting;

public class MeetingDayFragment extends ListFragment implements OpenAgendaInterface, OpenDocumentInterface {

  Date            mDate;
  View            mHeader;
  MeetingListAdapter mListAdapter = null;




  /**
   * Passing the date through arguments lets the framework recreate the fragment with the same
   * date.
   */
  public final static MeetingDayFragment newInstance (Date aDate) {
    MeetingDayFragment f = new MeetingDayFragment();

    Bundle args = new Bundle();
    args.putSerializable("date", aDate);
    f.setArguments(args);

    return f;
  }


  public MeetingDayFragment () {
  }


  /*
   * (non-Javadoc)
   * 
   * @see android.app.Fragment#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate (Bundle aSavedInstanceState) {
    super.onCreate(aSavedInstanceState);
    setRetainInstance(true);

    // Without a "date" argument mDate stays null.
    if (getArguments().containsKey("date")) {
      mDate = (Date) getArguments().get("date");
    }
  }


  @Override
  public void onActivityCreated (Bundle aSavedInstanceState) {
    super.onActivityCreated(aSavedInstanceState);
    LayoutInflater i = getActivity().getLayoutInflater();
    ListView lv = getListView();

    // The list view is new after each recreation, so the header and footer are added again. They
    // are added before setListAdapter.
    mHeader = i.inflate( R.layout.meetingday_header, null);
    lv.addHeaderView(mHeader);
    View v = i.inflate( R.layout.meeting_footer, null);
    lv.addFooterView(v);

    lv.setBackgroundColor(Color.WHITE);
    lv.setDivider(getResources().getDrawable(R.drawable.transperent_color));
    // Each divider is a 10-pixel gap drawn with the transparent drawable.
    lv.setDividerHeight(10);

    // The adapter is null only on first creation, thanks to setRetainInstance.
    if (mListAdapter == null) {
      mListAdapter = new MeetingListAdapter(getActivity());
      mListAdapter.addOpenAgendaHandler(this);
      mListAdapter.addOpenDocumentHandler(this);
      showMeetings(mDate);
    } else {
      // The retained adapter outlives the old activity, so it is pointed at the new one.
      mListAdapter.setActivity(getActivity());
      ((TextView) mHeader.findViewById(R.id.label_date_value)).setText(DateFormat.getDateInstance().format(mDate));
    }
    setListAdapter(mListAdapter);

  }


  /*
   * (non-Javadoc)
   * 
   * @see android.app.Fragment#onDestroy()
   */
  @Override
  public void onDestroy () {
    super.onDestroy();
    // Cleanup is done here, not in onDestroyView, because a retained fragment's onDestroy is
    // skipped on configuration changes while the adapter lives on.
    mListAdapter.cleanup();
  }


  /*
   * (non-Javadoc)
   * 
   * @see android.app.Fragment#onDestroyView()
   */
  @Override
  public void onDestroyView () {
    super.onDestroyView();
    // The adapter is detached from the list view being destroyed and kept for the next view.
    setListAdapter(null);
  }


  /**
   * This needs mHeader, so it only works after onActivityCreated has inflated it. The header
   * updates at once, and the list updates when the fetch completes.
   */
  public void showMeetings (Date aDate) {
    mDate = aDate;

    DateFormat df = DateFormat.getDateInstance();
    ((TextView) mHeader.findViewById(R.id.label_date_value)).setText(df.format(mDate));

    GetMeetingsTask t = new GetMeetingsTask();
    t.execute(aDate);
  }


  @Override
  public void openAgenda (String aAgendaId) {
    App.getContext().openAgenda(getActivity(), aAgendaId);
  }


  @Override
  public void openDocument (Document aDocument, String aAgendaId) {
    App.getContext().openDocumentFragment(getActivity(), aDocument, aAgendaId); 
  }



  /**
   * execute(aDate) makes aDates[0] that date. onPostExecute then swaps the adapter's meetings on
   * the UI thread.
   */
  private class GetMeetingsTask extends AsyncTask<Date, Void, List<Meeting>> {
    @Override
    protected void onPostExecute (List<Meeting> aMeetings) {
      super.onPostExecute(aMeetings);
      mListAdapter.replaceMeetings(aMeetings);
    }


    @Override
    protected List<Meeting> doInBackground (Date... aDates) {
      return App.getSession().getMeetings(aDates[0]);
    }

  }
}
