/*
 * Serializable meeting agenda holding its date, times, type, location, chairman, documents and
 * items; apart from id and date, which the constructor sets, fields change only through private
 * setters. Authorization is loaded from, and item annotations are sent to, one repository shared
 * by every Agenda. That repository sits in a static field filled by a private static setter, and
 * both calls need it set first.
 */
package nl.telvevel.ibabsandroid.domain.agenda;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;

public class Agenda implements Serializable  {
    
    private String mId;
    public String getId() { return mId; }

    private Date mDate;
    public Date getDate() { return mDate; }

    /**
     * The no-arg constructor leaves id and date null.
     */
    public Agenda() { }

    public Agenda(String id, Date date) { this.mId = id; this.mDate = date; }


    private String mStartTime = "";
    public String getStartTime() { return mStartTime; }
    private void setStartTime(String startTime) { this.mStartTime = startTime; }

    private String mEndtime = "";
    public String getEndTime() { return mEndtime; }
    private void setEndTime(String endTime) { this.mEndtime = endTime; }

    /**
     * Type, location, chairman, documents and items have no default, so their getters return null
     * until set.
     */
    private Agendatype mAgendatype;
    public Agendatype getAgendatype() { return mAgendatype; }
    private void setAgendatype(Agendatype agendatype) { this.mAgendatype = agendatype; }

    private String mLocation;
    public String getLocation() { return mLocation; }
    private void setLocation(String location) { this.mLocation = location; }

    private String mChairman;
    public String getChairman() { return mChairman; }
    private void setChairman(String chairman) { this.mChairman = chairman; }

    private String mDescription = "";
    public String getDescription() { return mDescription; }
    private void setDescription(String description) { this.mDescription = description; }

    private List<Document> mDocuments;
    public List<Document> getDocuments() { return mDocuments; }
    private void setDocuments(List<Document> documents) { this.mDocuments = documents; }

    private List<AgendaItem> mItems;
    public List<AgendaItem> getItems() { return mItems; }
    private void setItems(List<AgendaItem> items) { this.mItems = items; }

    private Authorization mAuthorization = null;
    public Authorization getAuthorization() {
        // Loaded lazily on the first call and cached; a null result from the repository is not
        // cached, so the next call asks again.
        if(mAuthorization == null) {
            mAuthorization = mAgendaRepository.getAuthorization(this);
        }
        return mAuthorization;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                     Methods                                                //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The agenda item annotation enables the user to type an annotation for an agenda item
     * @param agendaItem The agenda item to add the annotation to
     * @param value The annotation to add
     */
    public void setAgendaItemAnnotation(AgendaItem agendaItem, String value) {
        // Sends the annotation only when it differs from the item's current one. A fresh item
        // holds "", so passing "" makes no repository call, while passing null against "" does.
        // The item's own field is not changed here.
        if (agendaItem.getUserAnnotation() == null || !agendaItem.getUserAnnotation().equals(value)) {
            mAgendaRepository.setAgendaItemAnnotation(this, agendaItem, value);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                          Agenda repository dependency                                      //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static AgendaRepositoryInterface mAgendaRepository;
    /**
     * This is the only way to set the shared repository; being static, it is not part of
     * serialized state and applies to all agendas.
     */
    private static void setAgendaRepository(AgendaRepositoryInterface agendaRepository) {
        mAgendaRepository = agendaRepository;
    }
}
