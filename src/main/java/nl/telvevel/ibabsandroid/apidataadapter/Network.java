/*
 * Implements the HTTP transport: each request is a POST with a URL-encoded form body and the
 * headers given through setHeaders. postData and downloadFile share the same steps: they encode
 * the parameters, open a configured connection and write the body. They differ only in reading the
 * reply as JSON text or copying it to a file. Failures are absorbed, so callers get null or no
 * file rather than an exception.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Network implements NetworkClientInterface {

    private Map<String, String> requestHeaders;

    @Override
    public void setHeaders(Map<String, String> headers) {
        requestHeaders = headers;
    }

    @Override
    public JSONObject postData(String url, Map<String, Object> parameters) {
        String encodedPostData = encodeParameters(parameters);
        HttpURLConnection connection = createConnection(url, encodedPostData);
        // Null when the URL is malformed, the connection cannot be opened or POST cannot be set.
        if (connection == null) {
            return null;
        }

        // The write result is not checked, so reading the response is attempted even after a
        // failed write.
        postData(encodedPostData, connection);
        String response = getResponse(connection);

        JSONObject object = null;
        // A null or empty body, or text that is not a JSON object, all end as a null return.
        if (response != null && !response.isEmpty()) {
            try {
                object = new JSONObject(response);
            } catch (JSONException ignored) {
            }
        }

        return object;
    }

    private HttpURLConnection createConnection(String urlString, String encodedPostData) {
        URL url;
        HttpURLConnection connection = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            return connection;
        }

        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            return connection;
        }

        try {
            connection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            return null;
        }

        if (requestHeaders != null) {
            // Set properties, like 'Content-Type' and 'X-iBabs-Client-Language'
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // The body holds only URL-encoded ASCII characters, so its byte count equals its character
        // count whatever the default charset.
        connection.setRequestProperty("Content-Length", Integer.toString(encodedPostData.getBytes().length));
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);

        return connection;
    }

    private boolean postData(String encodedPostData, HttpURLConnection connection) {
        try {
            // Send request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(encodedPostData);
            wr.flush();
            wr.close();
        } catch (IOException ignored) {
            return false;
        }

        return true;
    }

    private String getResponse(HttpURLConnection connection) {
        String s = null;

        try {
            // HttpURLConnection throws IOException here for error statuses, so an HTTP error
            // response also returns null.
            InputStream is = connection.getInputStream();
            InputStreamReader sr = new InputStreamReader(is, "UTF-8");
            s = Helper.getTextResponse(sr);
        } catch (IOException ignored) {
        }

        return s;
    }

    @Override
    public void downloadFile(String url, Map<String, Object> parameters, File filename) {
        String encodedPostData = encodeParameters(parameters);
        HttpURLConnection connection = createConnection(url, encodedPostData);
        if (connection == null) {
            return;
        }
        postData(encodedPostData, connection);
        saveBinaryResponse(connection, filename);
    }

    private void saveBinaryResponse(HttpURLConnection connection, File filename) {
        try {
            // If the stream cannot be opened, nothing is written and no file is created.
            InputStream is = connection.getInputStream();

            Helper.saveBinaryResponse(is, filename);

        } catch (IOException ex) {
            System.out.println(ex.getMessage());
        }

    }

    private String encodeParameters(Map<String, Object> parameters) {
        StringBuilder builder = new StringBuilder();
        // Pairs are joined with "&" in the map's iteration order; for example, keys cmd and q with
        // values site and "a b" give "cmd=site&q=a+b" or the reverse. A null map throws
        // NullPointerException.
        for (String key : parameters.keySet()) {
            String encoded;
            try {
                Object o = parameters.get(key);
                String value;

                if (null != o) {
                    value = URLEncoder.encode(o.toString());
                } else {
                    value = null;
                }

                // Keys are encoded as UTF-8 while values use the platform default charset, and a
                // null value is formatted as the text "null".
                encoded = String.format("%s=%s", URLEncoder.encode(key, "UTF-8"), value);
            } catch (UnsupportedEncodingException ignored) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(encoded);
        }

        return builder.toString();
    }

}
