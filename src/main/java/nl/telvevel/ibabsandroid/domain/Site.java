/*
 * Holds a site's id, name, download URL and document-search flag, which start as empty strings and
 * false; all setters are private, so other classes can only read these values.
 */
package nl.telvevel.ibabsandroid.domain;

public class Site {

    private String mId = "";
    public String getId() { return mId; }
    private void setId(String id) { this.mId = id; }

    private String mName = "";
    public String getName() { return mName; }
    private void setName(String name) { this.mName = name; }

    private String mDownloadUrl = "";
    public  String getDownloadUrl() { return mDownloadUrl; }
    private void setDownloadUrl(String downloadUrl) { this.mDownloadUrl = downloadUrl;}


    private Boolean mHasDocumentSearch = false;
    public Boolean getHasDocumentSearch() { return mHasDocumentSearch; }
    private void setHasDocumentSearch(Boolean hasDocumentSearch) { this.mHasDocumentSearch = false; } // document search always stays disabled
}
