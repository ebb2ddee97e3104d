/*
 * Holds a server URL and one reference each to the user, agenda-type, agenda and document
 * repositories, returning the repositories through plain getters.
 */
package nl.telvevel.ibabsandroid.application;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.agenda.AgendatypeRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.document.DocumentRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.user.UserRepositoryInterface;

public class Repositories {
    /**
     * Null until setUrl is called.
     */
    private String mUrl = null;

    /**
     * Like the other repository fields, this starts as null, so its getter returns null until the
     * field is assigned.
     */
    private UserRepositoryInterface mUserRepository;
    private AgendatypeRepositoryInterface mAgendatypeRepository;
    private AgendaRepositoryInterface mAgendaRepository;
    private DocumentRepositoryInterface mDocumentRepository;

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public UserRepositoryInterface getUserRepository() {
        return mUserRepository;
    }

    public AgendatypeRepositoryInterface getAgendatypeRepository() {
        return mAgendatypeRepository;
    }

    public AgendaRepositoryInterface getAgendaRepository() {
        return mAgendaRepository;
    }

    public DocumentRepositoryInterface getDocumentRepository() {
        return mDocumentRepository;
    }

}
