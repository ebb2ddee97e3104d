/*
 * Shows one agenda, with a header of date, location and chairman above its items, and lets the
 * user edit a note on each agenda item. newInstance stores the agenda id. onActivityCreated adds
 * the header and footer to the list, then either reuses an agenda the retained fragment already
 * holds or downloads it in the background. The download result goes through setAgenda, which
 * builds an AgendaAdapter. The adapter reports document clicks back through openDocument, which
 * starts AgendaDocumentActivity. Note edits are saved on a background task, and the list refreshes
 * afterwards.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.document.Document;

public class AgendaViewFragment extends ListFragment implements OpenDocumentInterface {

    private View mHeaderView;
    /**
     * Read from the arguments in onCreate; onActivityCreated uses it to start the first download.
     */
    private String mAgendaId = null;
    /**
     * Survives configuration changes because the instance is retained, which lets
     * onActivityCreated skip the download.
     */
    private Agenda mAgenda = null;
    private AgendaAdapter mAdapter = null;

    public static final AgendaViewFragment newInstance(String agendaId) {
        final AgendaViewFragment f = new AgendaViewFragment();

        final Bundle args = new Bundle();
        args.putString("agendaId", agendaId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);

        if (getArguments().containsKey("agendaId")) {
            mAgendaId = getArguments().getString("agendaId");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        ListView lv = getListView();

        mHeaderView = inflater.inflate(R.layout.agenda_header, null);
        // The header and footer are added each time a view is created, before setAgenda sets the
        // adapter.
        lv.addHeaderView(mHeaderView);

        View v = inflater.inflate(R.layout.meeting_footer, null);
        lv.addFooterView(v);

        lv.setBackgroundColor(Color.WHITE);
        lv.setDivider(this.getResources().getDrawable(R.drawable.transperent_color));

        //Reuse an agenda that was already loaded.
        if (mAgenda != null) {
            setAgenda(mAgenda);
        } else { //but otherwise open the agenda that was provided in newInstance.
            openAgenda(mAgendaId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAdapter != null) {
            // Removes this fragment as a document handler before the adapter's own cleanup.
            mAdapter.removeOpenDocumentHandler(this);
            mAdapter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Leaves the list without an adapter, so the next view gets its header and footer before
        // an adapter is set again.
        setListAdapter(null);
    }

    /**
     * Public so callers can switch to another agenda; a null id is ignored and the current agenda
     * stays shown.
     */
    public void openAgenda(String agendaId) {
        if (agendaId != null) {
            this.mAgendaId = agendaId;

            new AgendaDownloadTask().execute(agendaId);
        }
    }

    private void setAgenda(Agenda agenda) {
        // Any previous adapter is detached from the list and cleaned up before the replacement is
        // built.
        if (mAdapter != null)
        {
            setListAdapter(null);
            mAdapter.cleanup();
            mAdapter = null;
        }
        mAgenda = agenda;

        if (mAdapter == null) {
            mAdapter = new AgendaAdapter(getActivity(), mAgenda);
            mAdapter.addOpenDocumentHandler(this);

            mAdapter.setOnItemNoteClickListener(new AgendaAdapter.OnItemNoteClickListener() {
                @Override
                public void onClick(final AgendaItem item) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.agendaitemnote_dialog,
                            null);

                    final EditText textBox = (EditText) v.findViewById(R.id.agendaitemnote_text);
                    // The dialog starts with the item's current note: OK overwrites the note with
                    // the edited text, and Cancel leaves it untouched.
                    textBox.setText(item.getUserAnnotation());

                    builder.setPositiveButton(App.getMyString(R.string.OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setAgendaItemNote(item, textBox.getText().toString());
                                }
                            });
                    String s = App.getMyString(R.string.agendaitemnote_title) +
                               ": " + item.getSubject();
                    builder.setMessage(s);
                    builder.setNegativeButton(App.getMyString(R.string.Cancel), null);
                    builder.setView(v);
                    builder.create().show();
                }
            });
        }

        if (mAgenda != null) {
            setTitle(mAgenda);
            DateFormat df = DateFormat.getDateInstance();
            String when;
            // Builds the time part: start "10:00" and end "12:00" give "10:00 - 12:00", a start
            // alone gives "10:00", and an end without a start is dropped.
            if (agenda.getStartTime().length() > 0 && agenda.getEndTime().length() > 0) {
                when = String.format("%s - %s", agenda.getStartTime(), agenda.getEndTime());
            } else if (agenda.getStartTime().length() > 0) {
                when = agenda.getStartTime();
            } else {
                when = "";
            }
            // The date comes first, and trim removes the trailing space when the time part is
            // empty.
            when = String.format("%s %s", df.format(agenda.getDate()), when).trim();
            ((TextView) mHeaderView.findViewById(R.id.label_date_value)).setText(when);
            ((TextView) mHeaderView.findViewById(R.id.label_location_value)).setText(mAgenda.getLocation());
            ((TextView) mHeaderView.findViewById(R.id.label_chairman_value)).setText(mAgenda.getChairman());
        }

        setListAdapter(mAdapter);
    }


    private void setTitle(Agenda agenda) {
        DateFormat df = DateFormat.getDateInstance();

        String s = String.format("%1s %2s", agenda.getAgendatype().getDescription(),
                df.format(agenda.getDate()));

        App.setActionBarTitle(getActivity(), s);
    }

    private void setAgendaItemNote(AgendaItem item, String text) {
        Log.d(App.getLogTag(), text);
        new SaveAgendaItemNoteTask(item, text).execute();
    }

    @Override
    public void openDocument(Document document, String agendaId) {
        Activity a = getActivity();
        assert(a != null);

        Intent intent = new Intent(a, AgendaDocumentActivity.class);
        // The whole agenda and the document travel as intent extras under the activity's keys.
        intent.putExtra(AgendaDocumentActivity.AGENDA_MESSAGE, mAgenda);
        intent.putExtra(AgendaDocumentActivity.DOCUMENT_MESSAGE, document);

        a.startActivity(intent);

    }


    private class SaveAgendaItemNoteTask extends AsyncTask<Void, Void, Void> {

        private AgendaItem mItem;
        private String mText;

        SaveAgendaItemNoteTask(AgendaItem item, String text) {
            mItem = item;
            mText = text;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread; the item and text were captured when OK was pressed.
            mAgenda.setAgendaItemAnnotation(mItem, mText);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the save, so the list shows the new note.
            mAdapter.notifyDataSetChanged();
        }
    }

    private class AgendaDownloadTask extends AsyncTask<String, Void, Agenda> {
        @Override
        protected Agenda doInBackground(String... ids) {
            // Only the first id is used; onPostExecute shows an error dialog when the result is
            // null.
            return App.getSession().getAgenda(ids[0]);
        }

        @Override
        protected void onPostExecute(Agenda agenda) {
            if (agenda != null) {
                setAgenda(agenda);
            } else {
                AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
                myDialog.setTitle(App.getMyString(R.string.error_dialog_title));
                myDialog.setMessage(App.getMyString(R.string.error_download_agenda));
                myDialog.setPositiveButton("OK",null);
                myDialog.show();
            }
        }
    }
}
