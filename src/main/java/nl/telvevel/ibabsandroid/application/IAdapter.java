/*
 * Backend contract that Session forwards to: logging in against a server URL, handing out the
 * repositories for users, agenda types, agendas, documents and meetings, and downloading a
 * document's contents.
 */
package nl.telvevel.ibabsandroid.application;

import java.io.File;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.agenda.AgendatypeRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.document.DocumentRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.meeting.MeetingRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.domain.user.UserRepositoryInterface;

public interface IAdapter {
    public Boolean authenticate(String url, Credentials credentials);

    public UserRepositoryInterface getUserRepository();
    public AgendatypeRepositoryInterface getAgendatypeRepository();
    public AgendaRepositoryInterface getAgendaRepository();
    public DocumentRepositoryInterface getDocumentRepository();
    public MeetingRepositoryInterface getMeetingRepository();
    /**
     * Writes the document into the given file and reports success; on false, Session returns null
     * to its callers.
     */
    public Boolean getFile(Document document, File to);
}
