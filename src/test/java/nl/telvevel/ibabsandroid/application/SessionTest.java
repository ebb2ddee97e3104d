/*
 * Drives Session.getFile with a counting adapter to check caching and path limits. The first
 * request downloads into the base folder, and a second request finds the file and skips the
 * download. A file that has been emptied is fetched again. A name that leads out of the folder
 * gives null and starts no download.
 */
package nl.telvevel.ibabsandroid.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.agenda.AgendatypeRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.document.DocumentRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.meeting.MeetingRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.domain.user.UserRepositoryInterface;

/** Session.getFile: a file is downloaded once into the base folder, never outside it. */
public class SessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An adapter whose downloads write a counter into the file. */
    static class Downloads implements IAdapter {
        /**
         * The number of downloads so far. Each download writes this number into the file, so the
         * content shows which download produced it.
         */
        int count;

        public Boolean getFile(Document document, File to) {
            count++;
            try (FileOutputStream out = new FileOutputStream(to)) {
                out.write(("download " + count).getBytes());
            } catch (IOException e) {
                // A failed write is reported as false instead of being thrown.
                return false;
            }
            return true;
        }

        /**
         * Session.getFile only uses getFile, so every other method of the adapter returns null.
         */
        public Boolean authenticate(String url, Credentials credentials) { return null; }
        public UserRepositoryInterface getUserRepository() { return null; }
        public AgendatypeRepositoryInterface getAgendatypeRepository() { return null; }
        public AgendaRepositoryInterface getAgendaRepository() { return null; }
        public DocumentRepositoryInterface getDocumentRepository() { return null; }
        public MeetingRepositoryInterface getMeetingRepository() { return null; }
    }

    private static Document document(String filename) throws Exception {
        Document d = new Document();
        // setFilename is called by reflection with access checks turned off, because this test
        // cannot call it directly.
        Method m = Document.class.getDeclaredMethod("setFilename", String.class);
        m.setAccessible(true);
        m.invoke(d, filename);
        return d;
    }

    @Test
    public void fileIsFetchedOnceAgainWhenEmptyAndNeverOutsideTheFolder() throws Exception {
        Downloads adapter = new Downloads();
        File base = folder.newFolder("files");
        Session session = new Session(adapter, new DefaultIOFactory(), base);

        File file = session.getFile(document("budget.pdf"));
        assertEquals(new File(base, "budget.pdf"), file);
        // The second request finds the file already present, so its content stays "download 1".
        session.getFile(document("budget.pdf"));
        assertEquals("download 1", new String(Files.readAllBytes(file.toPath())));

        // Truncates the file to zero bytes. An empty file counts as missing, so the next request
        // downloads it again.
        new FileOutputStream(file).close();
        session.getFile(document("budget.pdf"));
        assertEquals("download 2", new String(Files.readAllBytes(file.toPath())));

        // "../escape.pdf" would resolve outside base, so getFile returns null. The count of 2
        // shows that no download was attempted for it.
        assertNull(session.getFile(document("../escape.pdf")));
        assertEquals(2, adapter.count);
    }
}
