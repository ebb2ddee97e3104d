/*
 * Keeps a site name, username and password together for authentication; there are no setters, so
 * the values are fixed at construction.
 */
package nl.telvevel.ibabsandroid.domain.user;

public class Credentials {

    private String mSiteName;
    private String mUsername;
    private String mPassword;

    public String getSiteName() {
        return mSiteName;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public Credentials(String siteName, String username, String password) {
        mSiteName = siteName;
        mUsername = username;
        mPassword = password;
    }

}
