/*
 * Builds Meeting lists from the upcoming-meetings or previous-meetings command, each sent with a
 * date parameter. Each meeting entry carries an agenda, which AgendaRepository parses. The meeting
 * copies its id, times, location and documents from that agenda. It takes its subject and
 * description either from the agenda itself or from a single agenda item.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.meeting.Meeting;
import nl.telvevel.ibabsandroid.domain.meeting.MeetingRepositoryInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRepository implements MeetingRepositoryInterface {

    private static MeetingRepository instance = new MeetingRepository();

    static MeetingRepository getInstance() {
        return instance;
    }

    @Override
    public List<Meeting> upcomingMeetings(Date sinceDate) {
        return getMeetings(sinceDate, "komendeoverleggen");
    }

    @Override
    public List<Meeting> previousMeetings(Date beforeDate) {
        return getMeetings(beforeDate, "voorgaandeoverleggen");
    }

    @Override
    public List<Meeting> dayMeetings(Date forDate) {
        ArrayList<Meeting> items = new ArrayList<>();

        // Reuses the upcoming-meetings request for forDate and keeps only meetings whose date
        // equals forDate under Date.equals, which compares exact milliseconds.
        for (Meeting m : upcomingMeetings(forDate)) {
            if (m.getDate().equals(forDate)) {
                items.add(m);
            }
        }
        return items;
    }

    private List<Meeting> getMeetings(Date date, String command) {
        List<Meeting> list = new ArrayList<>();

        Map<String, Object> params = new HashMap<>();
        // Formatted as year-month-day with four, two and two digits, in the device's default time
        // zone.
        params.put("vergaderdatum", (new SimpleDateFormat("yyyy-MM-dd")).format(date));

        JSONObject json = Client.getInstance().executeCommand(command, params);

        // A null response gives an empty list; a JSON error part way through keeps the meetings
        // parsed before it and drops the rest.
        if (json != null) {
            try {
                JSONArray array = json.getJSONArray("overleggen");
                for (int n = 0; n < array.length(); n++) {
                    Meeting m = parseMeeting(array.getJSONObject(n));
                    list.add(m);
                }
            } catch (JSONException ex) {
                System.out.println(ex.getMessage());
            }
        }


        return list;
    }

    private Meeting parseMeeting(JSONObject json) throws JSONException {
        Meeting m = new Meeting();
        Agenda a = AgendaRepository.parseAgenda(json.getJSONObject("agenda"));

        Helper.executeMethod("setId", m, a.getId());
        Helper.executeMethod("setDate", m, a.getDate());
        Helper.executeMethod("setStartTime", m, a.getStartTime());
        Helper.executeMethod("setEndTime", m, a.getEndTime());
        Helper.executeMethod("setLocation", m, a.getLocation());
        Helper.executeMethod("setAttendees", m, json.getString("medewerkers"));

        // An agenda type id of "-1" marks a meeting that is not an agenda; this flag must be set
        // before the branch below, which reads it back.
        Helper.executeMethod("setIsAgenda", m, Boolean.valueOf(!a.getAgendatype().getId().equals("-1")));
        Helper.executeMethod("setDocuments", m, a.getDocuments(), List.class);

        if (m.getIsAgenda()) {
            Helper.executeMethod("setSubject", m, a.getAgendatype().getName());
            Helper.executeMethod("setDescription", m, a.getDescription());
        } else {
            // Non-agenda meetings need an "agendapunt" object; its subject and decision become the
            // meeting's subject and description.
            AgendaItem i = AgendaRepository.parseAgendaItem(json.getJSONObject("agendapunt"));
            Helper.executeMethod("setSubject", m, i.getSubject());
            Helper.executeMethod("setDescription", m, i.getDecision());
        }

        return m;
    }

    @Override
    public Meeting getById(String id) {
        return null;
    }

    @Override
    public List<Meeting> getAll() {
        return null;
    }

}
