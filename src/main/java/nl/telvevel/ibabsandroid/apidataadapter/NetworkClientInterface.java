/*
 * Transport that Client relies on: headers are set once, then form posts either return JSON or
 * save a file.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public interface NetworkClientInterface {
    void setHeaders(Map<String, String> headers);

    JSONObject postData(String url, Map<String, Object> parameters);

    void downloadFile(String url, Map<String, Object> parameters, File filename);
}
