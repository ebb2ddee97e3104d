/*
 * Holds the shared API endpoint, credentials, site and network transport in one process-wide
 * instance, and turns repository requests into network calls. Callers must set the URL,
 * credentials and transport before executeCommand, and the site before downloadDocument, because
 * these fields are read without null checks. Every request carries the site name, username and
 * password as form parameters. The transport gets a fixed set of headers once, when it is
 * installed.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.Site;
import nl.telvevel.ibabsandroid.domain.user.Credentials;

import org.json.JSONObject;

public class Client {

    /**
     * Static reference to the singleton instance
     */
    private static Client instance = new Client();

    private String mApiUrl;
    private Credentials mCredentials;
    private NetworkClientInterface networkClient;
    private Site mSite;

    public static Client getInstance() {
        return instance;
    }

    public void setApiUrl(String url) {
        mApiUrl = url;
    }

    public void setCredentials(Credentials credentials) {
        this.mCredentials = credentials;
    }

    public void setSite(Site site) {
        this.mSite = site;
    }

    void setNetworkClient(NetworkClientInterface client) {
        networkClient = client;
        // Headers are built only here, so a later change of the default locale is not sent until a
        // transport is installed again.
        networkClient.setHeaders(createHeaders());
    }

    private Client() {
    }

    /**
     * Writes the three credential entries into the caller's own map, not a copy; a null map gets a
     * fresh HashMap instead.
     */
    private Map<String, Object> mergeCredentials(Map<String, Object> parameters) {
        Map<String, Object> params;

        if (parameters == null) {
            params = new HashMap<String, Object>();
        } else {
            params = parameters;
        }

        params.put("site", mCredentials.getSiteName());
        params.put("emailaddress", mCredentials.getUsername());
        params.put("password", mCredentials.getPassword());

        return params;
    }

    JSONObject executeCommand(String command, Map<String, Object> parameters) {
        Map<String, Object> params = mergeCredentials(parameters);
        // Put after merging, so a caller-supplied "cmd" entry is overwritten; the result is
        // whatever the transport returns, which may be null.
        params.put("cmd", command);

        return networkClient.postData(mApiUrl, params);
    }

    void downloadDocument(String documentId, File destinationFilename) {
        Map<String, Object> params = mergeCredentials(null);
        // The id is appended straight to the site's download path with no separator added.
        String url = mSite.getDownloadUrl() + documentId;

        networkClient.downloadFile(url, params, destinationFilename);
    }

    /**
     * Create a map with headers
     *
     * @return a map of headers
     */
    Map<String, String> createHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();

        String versionHeaderValue = "";
        try {
            PackageInfo pInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            // For a versionName of 2.1 and release 10 this gives "2.1-<package name>-android-10";
            // if the package lookup throws, the version header is sent as an empty string.
            versionHeaderValue = String.format("%1s-%2s-android-%3s", pInfo.versionName, pInfo.packageName, Build.VERSION.RELEASE);
        } catch (Exception ignored) {
        }

        String languageHeaderValue = Locale.getDefault().getLanguage();

        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Content-Language", "en-US");
        headers.put("X-iBabs-Client-Version", versionHeaderValue);
        headers.put("X-iBabs-Client-Language", languageHeaderValue);

        return headers;
    }
}
