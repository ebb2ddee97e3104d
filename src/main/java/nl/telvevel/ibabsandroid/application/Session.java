/*
 * Links the UI to the backend: most methods pass straight through to a repository from the
 * IAdapter, while getFile adds a local file cache under a base directory. A document's file is
 * looked up by its filename in that directory and is downloaded through the adapter only when it
 * is absent or empty.
 */
package nl.telvevel.ibabsandroid.application;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.Agendatype;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.document.Folder;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;
import nl.telvevel.ibabsandroid.domain.meeting.Meeting;
import nl.telvevel.ibabsandroid.domain.user.Credentials;

public class Session {
    private IAdapter mAdapter;
    private IOFactoryInterface mIoFactory;
    private File mFileBaseDirectory;

    public Session(IAdapter adapter, IOFactoryInterface ioFactory, File fileBaseDirectory) {
        this.mAdapter = adapter;
        this.mIoFactory = ioFactory;
        this.mFileBaseDirectory = fileBaseDirectory;
    }

    /**
     * The argument order differs from IAdapter.authenticate, which takes the URL first.
     */
    public Boolean authenticate(Credentials credentials, String url) {
        return this.mAdapter.authenticate(url, credentials);

    }

    public List<Agendatype> getAgendatypes() {
        return this.mAdapter.getAgendatypeRepository().getAll();
    }

    public ArrayList<Agenda> getAgendasOfType(Agendatype agendatype) {
        return this.mAdapter.getAgendaRepository().getAgendasOfType(agendatype);
    }

    public Agenda getAgenda(String id) {
        return this.mAdapter.getAgendaRepository().getById(id);
    }

    public List<Meeting> getUpcomingMeetings(Date date) {
        return this.mAdapter.getMeetingRepository().upcomingMeetings(date);
    }

    public List<Meeting> getPreviousMeetings(Date date) {
        return this.mAdapter.getMeetingRepository().previousMeetings(date);
    }

    public List<Meeting> getMeetings(Date date) {
        return this.mAdapter.getMeetingRepository().dayMeetings(date);
    }

    public Authorization getAgendaAuthorization(String agendaId) {
        return this.mAdapter.getAgendaRepository().getAuthorization(agendaId);
    }

    public File getFile(Document document) {
        File file = mIoFactory.getFile(this.mFileBaseDirectory, document.getFilename());
        // Rejects filenames whose resolved path leaves the base directory, such as "../x.pdf", and
        // returns null without downloading.
        if (!isInsideBaseDirectory(file)) {
            return null;
        }
        // An existing zero-length file is treated as not cached: it is deleted and fetched again.
        if (file.exists() && file.length() == 0) {
            file.delete();
        }
        // The length check still triggers a download if the delete failed; a non-empty existing
        // file is returned as is, with no freshness check.
        if (!file.exists() || file.length() == 0) {
            if (!mAdapter.getFile(document, file)) {
                file = null;
            }
        }
        return file;
    }

    private boolean isInsideBaseDirectory(File file) {
        try {
            // With no base directory, new File("") resolves to the process's current working
            // directory.
            File base = this.mFileBaseDirectory != null ? this.mFileBaseDirectory : new File("");
            String basePath = base.getCanonicalPath();
            // The trailing separator keeps a sibling path such as /files2/a.pdf from matching the
            // base /files.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the base directory.
            return false;
        }
    }

    public InputStream getFileStream(File file) throws FileNotFoundException {
        return mIoFactory.getFileStream(file);
    }

    public Folder getPersonalFolder() {
        return this.mAdapter.getDocumentRepository().getPersonalDocumentsTree();
    }
}
