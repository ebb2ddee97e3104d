/*
 * Lists agendas by date: ArrayAdapter's own getView supplies the row, then the text view with the
 * given id is set to the agenda's date in the long date format of the default locale.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;

public class AgendaListAdapter extends ArrayAdapter<Agenda> {
    private List<Agenda> agendaList;
    private int textViewResourceId;
    private DateFormat mDateFormat = DateFormat.getDateInstance(DateFormat.LONG);

    public AgendaListAdapter(Context context, int resource,
                             int textViewResourceId, List<Agenda> agendaList) {
        super(context, resource, agendaList);

        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row from the resource layout, and the date text
        // then overwrites the text it set.
        View v = super.getView(position, convertView, parent);

        assert (v != null);

        TextView textView = (TextView) v.findViewById(textViewResourceId);

        Agenda a = super.getItem(position);
        textView.setText(mDateFormat.format(a.getDate()));

        return v;

    }
}
