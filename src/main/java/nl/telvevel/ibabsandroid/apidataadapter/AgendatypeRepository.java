/*
 * Fetches the agenda types through the "agendatypes" command, sent without parameters, and builds
 * an Agendatype from each entry's id and description. A null answer gives an empty list.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.agenda.Agendatype;
import nl.telvevel.ibabsandroid.domain.agenda.AgendatypeRepositoryInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendatypeRepository implements AgendatypeRepositoryInterface {

    private static AgendatypeRepository instance = new AgendatypeRepository();

    static AgendatypeRepository getInstance() {
        return instance;
    }

    @Override
    public Agendatype getById(String id) {
        return null;
    }

    @Override
    public List<Agendatype> getAll() {
        ArrayList<Agendatype> list = new ArrayList<Agendatype>();

        JSONObject json = Client.getInstance().executeCommand("agendatypes", null);
        if (json != null) {
            try {
                JSONArray array = json.getJSONArray("agendatypes");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject agendatypeJson = array.getJSONObject(i);
                    String id = agendatypeJson.getString("agendatype_id");
                    // Entries whose id is the exact string "-4" are left out; the check compares
                    // text, so no other id is skipped.
                    if (!id.equals("-4")) {
                        String description = agendatypeJson.getString("agendatype");
                        list.add(new Agendatype(id, description));
                    }
                }
            } catch (JSONException ex) {
                System.out.println(ex.getMessage());
            }
        }
        return list;
    }

}
