package nl.telvevel.ibabsandroid.domain.agenda;

import java.util.ArrayList;

import nl.telvevel.ibabsandroid.domain.RepositoryInterface;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;

/**
 * Agenda repository. getAll and getById return Agenda through the generic base. Agenda calls
 * getAuthorization(Agenda) until it gets a non-null result, and calls setAgendaItemAnnotation only
 * when the value has changed.
 */
public interface AgendaRepositoryInterface extends RepositoryInterface<Agenda> {
    
    /**
     * Retrieve a list of all agendas of a specific type
     *
     * @param type The agenda type to filter on
     * @return List of agendas
     */
    ArrayList<Agenda> getAgendasOfType(Agendatype type);

    /**
     * Return the authorization details for an agenda
     *
     * @param agenda The agenda to retrieve the authorization for
     * @return (Authorization) An instance containing all the data stored in the authorization
     */
    Authorization getAuthorization(Agenda agenda);

    /**
     * Returns the authorization details for an agenda
     *
     * @param agenda The agenda to retrieve the authorization for
     * @return (Authorization) An instance containing all the data stored in the authorization
     */
    Authorization getAuthorization(String agenda);

    /**
     * The agenda item annotation enables the user to type an annotation for an agenda item
     *
     * @param agenda The agenda containing the agenda item that is annotated
     * @param agendaItem The agenda item that is annotated
     * @param value The annotation
     */
    void setAgendaItemAnnotation(Agenda agenda, AgendaItem agendaItem, String value);
}
