/*
 * Requests the site description for the current credentials and maps it onto a Site, including the
 * download path that Client uses for documents.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import nl.telvevel.ibabsandroid.domain.Site;

import org.json.JSONObject;

class SiteRepository {

    private static SiteRepository instance = new SiteRepository();

    public static SiteRepository getInstance() {
        return instance;
    }


    /**
     * Get the site info for the specified site name / credentials
     *
     * @return the site or null
     */
    Site getSite() {

        JSONObject o = Client.getInstance().executeCommand("site", null);

        if (o == null) {
            return null;
        }

        Site site;
        try {
            // Only status code "100" counts as success; any other code, a null response, or any
            // missing key or failed parse returns null.
            if (!o.getJSONObject("status").getString("code").equals("100")) {
                return null;
            }

            site = new Site();

            JSONObject siteJson = o.getJSONObject("site");
            Helper.executeMethod("setId", site, siteJson.getString("site_id"));
            Helper.executeMethod("setName", site, siteJson.getString("site"));
            Helper.executeMethod("setDownloadUrl", site, siteJson.getString("documentpath"));
            Helper.executeMethod("setHasDocumentSearch", site, Boolean.valueOf(siteJson.getBoolean("documentSearch")));

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            site = null;
        }

        return site;
    }


}
