/*
 * Shows the meeting list from a MeetingListAdapter between a header and a footer row, and turns
 * vertical drags on the list into requests for more meetings. A downward drag of more than
 * THRESHOLD pixels that began with the header on screen asks the adapter for older meetings. An
 * upward drag that began with the footer on screen asks for newer ones. The fragment is retained,
 * so one adapter outlives activity re-creation and is handed each new activity. Agenda and
 * document clicks from rows are passed on to the App context.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.ListFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.document.Document;

/**
 * Fragment that sets a MeetingListAdapter on a ListView instance.
 * This Fragment handles the pull down/up to get older/newer meetings.
 * A pull down causes the adapter to get older meetings, a pull up newer ones.
 */
public class MeetingListFragment extends ListFragment implements View.OnTouchListener,
        OpenAgendaInterface, OpenDocumentInterface {
    MeetingListAdapter mListAdapter = null;
    /**
     * Minimum drag distance in pixels, measured from the Y where the touch began, before a load is
     * started.
     */
    float THRESHOLD = 200;
    float mPullDownStartY = 0;
    float mPullUpStartY = 0;
    /**
     * The enabled flags are set when a touch starts, from which end of the list is visible then;
     * the getting flags keep one gesture from starting a second load in the same direction.
     */
    boolean mStateOlderRefreshEnabled = false;
    boolean mStateNewRefreshEnabled = false;
    boolean mStateGettingOlder = false;
    boolean mStateGettingNewer = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it mListAdapter and the meetings it has loaded, when the
        // activity is re-created.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LayoutInflater i = getActivity().getLayoutInflater();
        ListView lv = getListView();
        View v = i.inflate(R.layout.meeting_header, null);
        lv.addHeaderView(v);
        v = i.inflate(R.layout.meeting_footer, null);
        lv.addFooterView(v);
        lv.setOnTouchListener(this);
        lv.setBackgroundColor(Color.WHITE);
        lv.setDivider(getResources().getDrawable(R.drawable.transperent_color));
        lv.setDividerHeight(10);
        // Only the first pass creates the adapter, which starts its own fetch of upcoming
        // meetings; later passes point the kept adapter at the new activity so rows inflate there.
        if (mListAdapter == null) {
            mListAdapter = new MeetingListAdapter(getActivity());
            mListAdapter.addOpenAgendaHandler(this);
            mListAdapter.addOpenDocumentHandler(this);
        } else {
            mListAdapter.setActivity(getActivity());
        }
        setListAdapter(mListAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListAdapter != null) {
            // Unregisters the adapter's document receiver; since the instance is retained, this
            // runs when the fragment is really destroyed, not on rotation.
            mListAdapter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the ListView that is going away; onActivityCreated sets it on
        // the next one.
        setListAdapter(null);
    }

    /**
     * Handle pull down/up to get more meetings
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final float currentY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break follows this case, so a touch-down also runs the ACTION_UP branch and
                // both start points take the same Y.
                mStateGettingNewer = false;
                mPullDownStartY = currentY;
                // Position 0 is the header view, so older meetings may load only when the drag
                // began with the header on screen.
                mStateOlderRefreshEnabled = getListView().getFirstVisiblePosition() == 0;
            case MotionEvent.ACTION_UP:
                mStateGettingOlder = false;
                mPullUpStartY = currentY;
                // With the header at 0 and meetings at 1..count, the footer sits at count + 1;
                // with 5 items a last visible position of 6 gives 6 - 1 == 5 and enables the
                // upward pull.
                mStateNewRefreshEnabled = getListView().getLastVisiblePosition() - 1 == mListAdapter.getCount();
                break;
            case MotionEvent.ACTION_MOVE:
                // A downward pull is checked first; the adapter itself ignores a request while its
                // previous fetch is still running.
                if (currentY - mPullDownStartY > THRESHOLD && mStateOlderRefreshEnabled && !mStateGettingOlder) {
                    mStateGettingOlder = true;
                    mListAdapter.getOlderMeetings();
                } else if (mPullUpStartY - currentY > THRESHOLD && mStateNewRefreshEnabled && !mStateGettingNewer) {
                    mStateGettingNewer = true;
                    mListAdapter.getNewerMeetings();
                }
                break;
        }

        // Returning false leaves the event to the ListView, so normal scrolling still happens.
        return false;
    }

    /**
     * Implements OpenAgendaInterface, handing off agenda to the App context.
     *
     * @param agendaId The id string for the requested agenda.
     */
    @Override
    public void openAgenda(String agendaId) {
        App.getContext().openAgenda(getActivity(), agendaId);
    }

    /**
     * Implements OpenDocumentInterface, handing off document and agendaId to the App context.
     *
     * @param document The document to open.
     */
    @Override
    public void openDocument(Document document, String agendaId) {
        App.getContext().openDocumentFragment(getActivity(), document, agendaId);
    }
}
