/*
 * Turns agenda data from the API into Agenda and AgendaItem objects and writes agenda item notes
 * back. Each public method fills a parameter map, sends a named command through the shared Client
 * singleton and parses the JSON answer; a null answer means nothing usable came back. Values reach
 * the domain objects through Helper.executeMethod, with the setter named as a string, so the
 * compiler does not check that these names still match. Errors are printed and become an empty
 * list, a partial list or null, depending on the method.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.agenda.Agendatype;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;
import nl.telvevel.ibabsandroid.domain.employee.Employee;
import nl.telvevel.ibabsandroid.domain.employee.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaRepository implements AgendaRepositoryInterface {

    /**
     * Created eagerly when the class loads; getInstance is package-private, so code outside this
     * package cannot call it.
     */
    private static AgendaRepository instance = new AgendaRepository();

    static AgendaRepository getInstance() {
        return instance;
    }

    @Override
    public ArrayList<Agenda> getAgendasOfType(Agendatype agendatype) {
        ArrayList<Agenda> list = new ArrayList<>();

        Map<String, Object> params = new HashMap<>();
        params.put("agendatype", agendatype.getId());

        JSONObject json = Client.getInstance().executeCommand("agendas", params);
        if (json != null) {
            // A fresh SimpleDateFormat is made per call because that class is not thread-safe;
            // dates arrive as dd-MM-yyyy text.
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy");

            // One try covers the whole loop, so the first bad entry (missing key or unparsable
            // date) ends parsing: with five agendas and a bad third one, the returned list holds
            // the first two.
            try {
                JSONArray array = json.getJSONArray("agendas");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject agendaJson = array.getJSONObject(i);
                    String  id = agendaJson.getString("id");
                    Date date = df.parse(agendaJson.getString("vergaderdatum"));

                    Agenda agenda = new Agenda(id, date);
                    // Listed agendas carry only id, date and the requested agendatype; times,
                    // documents and items come from getById.
                    Helper.executeMethod("setAgendatype", agenda, agendatype);
                    list.add(agenda);
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }

        return list;
    }

    @Override
    public Agenda getById(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("gaagendacode", id);

        Agenda agenda;
        JSONObject json = Client.getInstance().executeCommand("agenda", params);
        if (json == null) {
            agenda = null;
        } else {
            try {
                // The agenda sits under an "agenda" key in the answer; any parsing error yields
                // null rather than a partial agenda.
                json = json.getJSONObject("agenda");
                agenda = parseAgenda(json);
            } catch (Exception ex) {
                agenda = null;
                System.out.println(ex.getMessage());
            }
        }
        return agenda;
    }

    @Override
    public void setAgendaItemAnnotation(Agenda agenda, AgendaItem item, String value) {
        Map<String, Object> params = new HashMap<>();
        params.put("agendaId", agenda.getId());
        params.put("agendapuntId", item.getId());
        params.put("notitie", value);

        // The note is kept locally only once the server answered.
        if (Client.getInstance().executeCommand("saveagendapuntnotitie", params) != null) {
            Helper.executeMethod("setUserAnnotation", item, value);
        }
    }

    /**
     * Unlike the list call, an unparsable date here does not abort but falls back to the current
     * time. Missing keys still throw JSONException to the caller, which getById turns into null.
     */
    static Agenda parseAgenda(JSONObject json) throws JSONException {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        Date date;
        try {
            date = df.parse(json.getString("vergaderdatum"));
        } catch (ParseException e) {
            date = new Date();
        }
        Agenda agenda = new Agenda(json.getString("id"), date);
        Helper.executeMethod("setStartTime", agenda, json.getString("begintijd"));
        Helper.executeMethod("setEndTime", agenda, json.getString("eindtijd"));
        Helper.executeMethod("setLocation", agenda, Helper.getCleanJsonString(json, "locatieomschrijving"));
        Helper.executeMethod("setChairman", agenda, Helper.getCleanJsonString(json, "voorzitteromschrijving"));
        Helper.executeMethod("setDescription", agenda, Helper.getCleanJsonString(json, "toelichting"));

        List<Document> documents = new ArrayList<>();

        // The "bundel" document is optional and, when present, comes first, followed by
        // "medewerker_documenten" and then "documenten", in that order.
        if (!json.isNull("bundel")) {
            documents.add(DocumentRepository.parseDocument(json.getJSONObject("bundel")));
        }

        documents.addAll(DocumentRepository.parseDocuments(json.getJSONArray("medewerker_documenten")));
        documents.addAll(DocumentRepository.parseDocuments(json.getJSONArray("documenten")));

        // The list's runtime class is ArrayList, so List.class is passed as the type to use for
        // the setter.
        Helper.executeMethod("setDocuments", agenda, documents, List.class);

        // The agendatype is rebuilt from this agenda's own fields instead of being looked up in
        // AgendatypeRepository.
        Agendatype agendatype = new Agendatype(json.getString("agendatype"), Helper.getCleanJsonString(json, "agendatypebeschrijving"));
        Helper.executeMethod("setAgendatype", agenda, agendatype);

        JSONArray itemsJson = json.getJSONArray("agendapunten");
        List<AgendaItem> items = new ArrayList<>();
        // Items keep the order of the "agendapunten" array; one malformed item makes the whole
        // agenda parse throw.
        for (int index = 0; index < itemsJson.length(); index++) {
            AgendaItem item = parseAgendaItem(itemsJson.getJSONObject(index));
            items.add(item);
        }
        Helper.executeMethod("setItems", agenda, items, List.class);

        return agenda;
    }

    /**
     * Builds one item: "agendapunt" is kept as text while "volgnummer" must be an integer. Every
     * key read with getString, getInt or getBoolean must be present, or JSONException is thrown to
     * the caller.
     */
    static AgendaItem parseAgendaItem(JSONObject json) throws JSONException {
        AgendaItem item = new AgendaItem();

        Helper.executeMethod("setId", item, json.getString("agendapunt_id"));

        Helper.executeMethod("setItemNumber", item, json.getString("agendapunt"));
        Helper.executeMethod("setSubject", item, Helper.getCleanJsonString(json, "onderwerp"));
        Helper.executeMethod("setDecision", item, Helper.getCleanJsonString(json, "besluit"));
        Helper.executeMethod("setIndex", item, json.getInt("volgnummer"));
        Helper.executeMethod("setExplanation", item, Helper.getCleanJsonString(json, "toelichting"));
        Helper.executeMethod("setConfidential", item, Boolean.valueOf(json.getBoolean("vertrouwelijk")));
        Helper.executeMethod("setUserAnnotation", item, Helper.getCleanJsonString(json, "notitie"));

        Helper.executeMethod("setDocuments", item, DocumentRepository.parseDocuments(json.getJSONArray("documenten")), List.class);

        return item;
    }

    @Override
    public List<Agenda> getAll() {
        return null;
    }

    @Override
    public Authorization getAuthorization(Agenda agenda) {
        return this.getAuthorization(agenda.getId());
    }

    /**
     * A null answer gives an empty Authorization, while a malformed answer gives null, so callers
     * must handle both.
     */
    @Override
    public Authorization getAuthorization(String agendaId) {
        Map<String, Object> params = new HashMap<>();
        params.put("agenda_id", agendaId);
        JSONObject json = Client.getInstance().executeCommand("agendaauthorization", params);

        Authorization authorization;
        try {
            List<Employee> employees = new ArrayList<>();
            List<Group> groups = new ArrayList<>();
            if (json == null) {
                authorization = new Authorization(employees, groups);
            } else {
                // Groups are read before users; an error in either list discards both and ends in
                // null.
                JSONArray itemsJson = json.getJSONArray("groups");
                for (int index = 0; index < itemsJson.length(); index++) {
                    Group group = EmployeeRepository.parseGroupJson(itemsJson.getJSONObject(index));
                    groups.add(group);
                }
                itemsJson = json.getJSONArray("allUsers");
                for (int index = 0; index < itemsJson.length(); index++) {
                    Employee employee = EmployeeRepository.parseJson(itemsJson.getJSONObject(index));
                    employees.add(employee);
                }
                authorization = new Authorization(employees, groups);
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            authorization = null;
        }
        return authorization;
    }
}
