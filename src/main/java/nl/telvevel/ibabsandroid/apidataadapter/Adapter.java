/*
 * Bridges the application's IAdapter interface to the API-backed repositories, which all send
 * their requests through the shared Client singleton. The constructor must run before any
 * repository call: it gives Client the factory's network client and passes the annotation and
 * agenda repositories to Document and Agenda. authenticate stores the URL and credentials on
 * Client and then asks for the site. A returned site is kept on Client and counts as a successful
 * login. The repository getters hand out singletons, and getFile downloads a document to a given
 * file.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import java.io.File;

import nl.telvevel.ibabsandroid.application.IAdapter;
import nl.telvevel.ibabsandroid.application.IOFactoryInterface;
import nl.telvevel.ibabsandroid.domain.Site;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.agenda.AgendatypeRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.annotation.AnnotationRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.document.DocumentRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.meeting.MeetingRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.domain.user.UserRepositoryInterface;

public class Adapter implements IAdapter {
    IOFactoryInterface mIoFactory;

    public Adapter(IOFactoryInterface ioFactory) {
        this.mIoFactory = ioFactory;

        // Client is a process-wide singleton, so this network client serves every repository
        // below, not just this adapter.
        Client.getInstance().setNetworkClient(ioFactory.getNetworkClient());

        Helper.executeMethod("setAnnotationRepository", Document.class, AnnotationRepository.getInstance(), AnnotationRepositoryInterface.class);
        Helper.executeMethod("setAgendaRepository", Agenda.class, AgendaRepository.getInstance(), AgendaRepositoryInterface.class);
    }

    public void setUrl(String url) {
        Client.getInstance().setApiUrl(url);
    }

    public void setCredentials(Credentials credentials) {
        Client.getInstance().setCredentials(credentials);
    }

    @Override
    public Boolean authenticate(String url, Credentials credentials) {
        // URL and credentials go onto Client first because getSite sends its request through it;
        // they stay set even when the site check fails.
        this.setUrl(url);
        this.setCredentials(credentials);

        Boolean result;
        Site site = this.getSite();
        if (site != null) {
            Client.getInstance().setSite(site);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public Site getSite() {
        return SiteRepository.getInstance().getSite();
    }

    @Override
    public UserRepositoryInterface getUserRepository() {
        return UserRepository.getInstance();
    }

    @Override
    public AgendatypeRepositoryInterface getAgendatypeRepository() {
        return AgendatypeRepository.getInstance();
    }

    @Override
    public AgendaRepositoryInterface getAgendaRepository() {
        return AgendaRepository.getInstance();
    }

    @Override
    public MeetingRepositoryInterface getMeetingRepository() {
        return MeetingRepository.getInstance();
    }

    @Override
    public DocumentRepositoryInterface getDocumentRepository() {
        return DocumentRepository.getInstance();
    }

    @Override
    public Boolean getFile(Document document, File destinationFile) {
        // Success is judged only by the file existing afterwards, so a destination that already
        // existed before the call also yields true.
        Client.getInstance().downloadDocument(document.getId(), destinationFile);
        return destinationFile.exists();
    }
}
