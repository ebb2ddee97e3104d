/*
 * Implements IOFactoryInterface with plain java.io files and the Network client.
 */
package nl.telvevel.ibabsandroid.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import nl.telvevel.ibabsandroid.apidataadapter.Network;
import nl.telvevel.ibabsandroid.apidataadapter.NetworkClientInterface;

public class DefaultIOFactory implements IOFactoryInterface {
    public File getFile(File parentDirectory, String filename)
    {
        return new File(parentDirectory, filename);
    }
    public InputStream getFileStream(File file) throws FileNotFoundException
    {
        // Throws FileNotFoundException if the file is missing or cannot be opened; the caller must
        // close the stream.
        return new FileInputStream(file);
    }
    public NetworkClientInterface getNetworkClient()
    {
        return new Network();
    }
}
