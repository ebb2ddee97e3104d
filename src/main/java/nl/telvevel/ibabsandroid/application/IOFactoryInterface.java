/*
 * Creates files, file input streams and network clients, so Session and Adapter receive these
 * through one object that can be replaced.
 */
package nl.telvevel.ibabsandroid.application;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import nl.telvevel.ibabsandroid.apidataadapter.NetworkClientInterface;

public interface IOFactoryInterface {
    public File getFile(File parentDirectory, String filename);
    public InputStream getFileStream(File file) throws FileNotFoundException;
    public NetworkClientInterface getNetworkClient();
}
