/*
 * Feeds a list view with an agenda's rows: an optional intro row for the agenda's own description
 * and documents, then one row per agenda item. Each row is inflated fresh in getView with its
 * documents listed inside. Tapping a document title passes that document, with the agenda id, to
 * every registered open-document handler, and tapping an item's note icon calls the single note
 * listener. A broadcast receiver registered in the constructor swaps in an updated Document when
 * one with a matching id arrives, then refreshes the list; cleanup is the only place that receiver
 * is unregistered.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.Helper;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.document.Document;

public class AgendaAdapter extends BaseAdapter {

    private Activity mActivity = null;
    private LayoutInflater mInflater = null;
    private Agenda mAgenda = null;
    /**
     * Created with the adapter so the constructor can register it, and cleanup unregisters this
     * same instance.
     */
    private DocumentBroadcastReceiver mDocumentBroadcastReceiver = new DocumentBroadcastReceiver();
    private List<OpenDocumentInterface> mOpenDocumentHandlers = new ArrayList<OpenDocumentInterface>();
    /**
     * Flattened rows: an AgendaIntro at index 0 when present, then the agenda items in their
     * order. The list is built once in the constructor, so later changes to the agenda's item list
     * are not shown.
     */
    private List<Object> mItems;
    private OnItemNoteClickListener mOnItemNoteClickListener = null;

    public AgendaAdapter(Activity activity, Agenda agenda) {
        mActivity = activity;
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAgenda = agenda;
        App.registerDocumentReceiver(mActivity, mDocumentBroadcastReceiver);
        mItems = agendaToList(mAgenda);
    }

    public void addOpenDocumentHandler(OpenDocumentInterface handler) {
        mOpenDocumentHandlers.add(handler);
    }

    public void removeOpenDocumentHandler(OpenDocumentInterface handler) {
        if (mOpenDocumentHandlers.contains(handler)) {
            mOpenDocumentHandlers.remove(handler);
        }
    }

    public void cleanup() {
        // Unregisters the receiver registered in the constructor; calling it a second time makes
        // unregisterReceiver throw IllegalArgumentException.
        mActivity.unregisterReceiver(mDocumentBroadcastReceiver);
    }

    public interface OnItemNoteClickListener {
        void onClick(AgendaItem agendaItem);
    }

    private List<Object> agendaToList(Agenda agenda) {
        List<Object> items = new ArrayList<Object>();
        // Use a fake item for a description and documents:
        if (agenda.getDescription().length() > 0 || agenda.getDocuments().size() > 0) {
            items.add(new AgendaIntro(agenda));
        }
        items.addAll(agenda.getItems());
        return items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int i) {
        // Every row reports itself disabled, so the list handles no row clicks; taps reach only
        // the note icon and document title listeners set inside the row views.
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is not reused; each call inflates a new row, which keeps
        // fillDocumentListView from adding a row's documents a second time to a layout that
        // already holds them.
        View v = null;
        Object o = getItem(i);
        if (o instanceof AgendaItem) {
            v = createAgendaItemView((AgendaItem) o);
        } else if (o instanceof AgendaIntro) {
            v = createAgendaIntroView((AgendaIntro) o);
        }
        return v;
    }

    private View createAgendaIntroView(AgendaIntro agendaIntro) {
        View view = mInflater.inflate(R.layout.agendaintro, null);
        assert view != null;
        ((TextView)view.findViewById(R.id.agendaintro_description)).setText(agendaIntro.getDescription());
        LinearLayout ll = (LinearLayout)view.findViewById(R.id.agendaintro_document_list);
        fillDocumentListView(agendaIntro.getDocuments(), ll);

        return view;
    }

    private View createAgendaItemView(final AgendaItem agendaItem) {
        View view = mInflater.inflate(R.layout.agendaitem, null);
        assert view != null;
        ImageView noteImage = (ImageView)view.findViewById(R.id.agendaitem_noteimage);
        // The listener field is read at tap time, so a listener set after the row was built still
        // receives the tap; with none set, the tap does nothing.
        noteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemNoteClickListener != null) {
                    mOnItemNoteClickListener.onClick(agendaItem);
                }
            }
        });
        if (agendaItem.hasUserAnnotation()) {
            noteImage.setImageResource(R.drawable.ic_speech_balloon_green);
        }
        ImageView lockImage = (ImageView)view.findViewById(R.id.agendaitem_locked);
        if (agendaItem.isConfidential()) {
            lockImage.setVisibility(View.VISIBLE);
        } else {
            lockImage.setVisibility(View.GONE);
        }
        ((TextView)view.findViewById(R.id.agendaitem_index)).setText(agendaItem.getItemNumber());
        ((TextView)view.findViewById(R.id.agendaitem_subject)).setText(agendaItem.getSubject());
        // An empty decision hides the description view entirely instead of leaving a blank line.
        if (agendaItem.getDecision().length() > 0) {
            ((TextView) view.findViewById(R.id.agendaitem_description)).setText(agendaItem.getDecision());
        } else {
            view.findViewById(R.id.agendaitem_description).setVisibility(View.GONE);
        }
        LinearLayout ll = (LinearLayout)view.findViewById(R.id.agendaitem_document_list);
        fillDocumentListView(agendaItem.getDocuments(), ll);

        return view;
    }

    private void fillDocumentListView(List<Document> documents, LinearLayout layout) {
        for (Document d : documents) {
            LinearLayout v = (LinearLayout)mInflater.inflate(R.layout.document_listitem, null);
            assert v != null;
            Helper.fillDocumentView(d, v);
            TextView tv = (TextView)v.findViewById(R.id.document_title);
            // The click handler reads the document back from the tag rather than capturing d; a
            // null tag does nothing.
            tv.setTag(d);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Document d = (Document)view.getTag();
                    if (d != null) {
                        openDocument(d);
                    }
                }
            });
            layout.addView(v);
        }
    }

    private void openDocument(Document document) {
        for(OpenDocumentInterface h : mOpenDocumentHandlers) {
            // Every handler gets the same document and this adapter's agenda id; with no handlers
            // the tap does nothing.
            h.openDocument(document, mAgenda.getId());
        }
    }

    public void setOnItemNoteClickListener(OnItemNoteClickListener listener) {
        mOnItemNoteClickListener = listener;
    }

    /**
     *  An item to represent the description and documents associated with an agenda.
     */
    private class AgendaIntro {
        Agenda mAgenda;

        public String getDescription() {
            return mAgenda.getDescription();
        }

        public List<Document> getDocuments() {
            return mAgenda.getDocuments();
        }

        public AgendaIntro(Agenda agenda) {
            mAgenda = agenda;
        }
    }

    public class DocumentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(App.getLogTag(), "MeetingListAdapter intent=" + intent);
            // Requires a Serializable Document under the "document" extra.
            Document document = (Document)intent.getSerializableExtra("document");
            Log.d(App.getLogTag(), "got id: " + document.getId());
            //==== See if a list item holds a document with this id:
            boolean found = false;
            // Scans rows and their documents in order and stops at the first document whose id
            // equals the received one; if rows 0 and 2 both hold id "7", only row 0's copy is
            // replaced.
            for (int n = 0; n < mItems.size(); n++) {
                Object o = mItems.get(n);
                List<Document> documents;
                if (o instanceof AgendaItem) {
                    documents = ((AgendaItem)o).getDocuments();
                } else {
                    documents = ((AgendaIntro)o).getDocuments();
                }
                for (int i = 0; i < documents.size(); i++) {
                    Document current = documents.get(i);
                    if (current.getId().equals(document.getId())) {
                        if (o instanceof AgendaItem) {
                            ((AgendaItem)o).getDocuments().set(i, document);
                        } else {
                            ((AgendaIntro)o).getDocuments().set(i, document);
                        }
                        // Makes the list call getView again, which rebuilds the affected row from
                        // the replaced document.
                        AgendaAdapter.this.notifyDataSetChanged();
                        found = true;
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
