/*
 * Checks Helper.saveBinaryResponse with a stream that fails partway through: after some bytes have
 * been read, no file may be left behind. The call must also return normally, since the test does
 * not expect an exception.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A download is written to its file whole, or not at all. */
public class DownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadCutShortLeavesNoFile() throws Exception {
        File file = new File(folder.getRoot(), "budget.pdf");
        InputStream dropped = new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                // Sends 100 bytes and then fails on the next read, the way a dropped connection
                // does.
                if (sent++ < 100) {
                    return '%';
                }
                throw new IOException("Connection reset");
            }
        };
        Helper.saveBinaryResponse(dropped, file);
        assertFalse(file.exists());
    }
}
