/*
 * Shows an agenda as one flat list that mixes agenda item rows and document rows, and keeps the
 * document rows current through a broadcast. The constructor builds the list by passing the agenda
 * and this adapter to Helper.agendaToList, then registers a receiver on the application context.
 * update sends a notified Document out as a broadcast, and the inner receiver swaps the matching
 * list entry for the received object. cleanUp has to be called when the adapter is dropped, so
 * that the receiver is unregistered.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.Helper;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.document.Document;

public class AgendaItemListAdapter extends BaseAdapter implements
        Observer {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_DOCUMENT = 1;
    /**
     * There are two row layouts, so the framework keeps a separate pool of recycled views for each
     * of view types 0 and 1.
     */
    private static final int TYPE_MAX_COUNT = TYPE_DOCUMENT + 1;
    /**
     * Package-visible so the owning fragment can point it at the new activity after the retained
     * fragment is recreated.
     */
    Activity mActivity;
    /**
     * Holds AgendaItem and Document objects in display order; the class of each element decides
     * its row type.
     */
    ArrayList<Object> mItems;
    DocumentBroadcastReceiver mBroadcastReceiver = new DocumentBroadcastReceiver();

    public AgendaItemListAdapter(Activity activity, Agenda agenda) {
        mActivity = activity;
        mItems = Helper.agendaToList(agenda, this);

        App.registerDocumentReceiver(mActivity.getApplicationContext(), mBroadcastReceiver);

    }

    public void cleanUp() {
        mActivity.getApplicationContext().unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public int getItemViewType(int position) {
        // Any entry that is not an AgendaItem counts as a document, and getView relies on this
        // when it casts.
        return getItem(position) instanceof AgendaItem ? TYPE_ITEM : TYPE_DOCUMENT;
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
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id only stays stable while the list keeps its
        // order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row for its type; the recycled view argument is not reused.
        return getItemViewType(i) == TYPE_ITEM ?
                getItemView((AgendaItem) getItem(i)) :
                getDocumentView((Document) getItem(i));
    }

    private View getItemView(AgendaItem agendaItem) {
        View itemView = mActivity.getLayoutInflater().inflate(
                R.layout.agendaitem_listitem, null);

        assert (itemView != null);

        TextView index = (TextView) itemView.findViewById(
                R.id.agendaitem_index);
        if (index != null) {
            index.setText(agendaItem.getItemNumber());
        }

        TextView subject = (TextView) itemView.findViewById(
                R.id.agendaitem_subject);
        if (subject != null) {
            subject.setText(agendaItem.getSubject());
        }

        return itemView;
    }

    private View getDocumentView(Document document) {

        View docView = mActivity.getLayoutInflater().inflate(
                R.layout.document_listitem, null
        );

        return Helper.fillDocumentView(document, docView);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Runs when an observed Document notifies; data is cast to Document, so the notifier must
        // pass the document itself.
        App.sendDocumentBroadcast((Document) data);
    }

    public class DocumentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(App.getLogTag(), "intent=" + intent);
            Document d = (Document) intent.getSerializableExtra("document");
            Log.d(App.getLogTag(), "got id: " + d.getId());
            // Matches by id and replaces only the first entry with that id; the observer
            // registration moves from the old object to the received one, so later updates come
            // from the new instance.
            for (int i = 0; i < mItems.size(); i++) {
                Object o = mItems.get(i);
                if (o instanceof Document) {
                    Document current = (Document) o;
                    Log.d(App.getLogTag(),current.getId());
                    if (d.getId().equals(current.getId())) {
                        current.deleteObserver(AgendaItemListAdapter.this);
                        d.addObserver(AgendaItemListAdapter.this);
                        mItems.set(i, d);
                        notifyDataSetChanged();

                        break;
                    }
                }
            }
        }
    }
}
