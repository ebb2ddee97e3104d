/*
 * Fetches the personal folder tree with the getfoldertree command and turns its JSON into Folder
 * and Document objects. Parsing recurses: each folder reads its subfolders through parseFolders
 * and its files through parseDocuments. Values reach the domain objects through
 * Helper.executeMethod, which finds the setter by name and by the argument's runtime class. A
 * missing or mismatched setter is only printed and leaves that field unset.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.document.DocumentRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.document.Folder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentRepository implements DocumentRepositoryInterface {

    private static DocumentRepository instance = new DocumentRepository();

    public static DocumentRepository getInstance() {
        return instance;
    }

    @Override
    public Document getById(String id) {
        return null;
    }

    @Override
    public List<Document> getAll() {
        return null;
    }

    @Override
    public Folder getPersonalDocumentsTree() {
        Folder folder = null;

        JSONObject json = Client.getInstance().executeCommand("getfoldertree", null);

        // A null response (no connection or an unparseable body) yields an empty Folder, whereas a
        // JSON error below returns null, so callers see two different outcomes.
        if (json == null) {
            folder = new Folder();
        } else {
            try {
                folder = parseFolder(json.getJSONObject("root"));
            } catch (JSONException ex) {
                System.out.println(ex.getMessage());
            }
        }

        return folder;
    }

    /**
     * Parse folder object (recursively)
     */
    static Folder parseFolder(JSONObject json) throws JSONException {
        Folder folder = new Folder();

        Helper.executeMethod("setId", folder, json.getString("id"));
        Helper.executeMethod("setName", folder, Helper.getCleanJsonString(json, "FolderNaam"));

        Helper.executeMethod("setIsRootFolder", folder, Boolean.valueOf(json.getBoolean("IsRootFolder")));
        Helper.executeMethod("setIsReadOnly", folder, Boolean.valueOf(json.getBoolean("ReadOnly")));

        // List.class is passed explicitly because the runtime class is ArrayList, which would not
        // match a setter declared with a List parameter.
        Helper.executeMethod("setFolders", folder, parseFolders(json.getJSONArray("Folders")), List.class);
        Helper.executeMethod("setDocuments", folder, parseDocuments(json.getJSONArray("Documents")), List.class);

        return folder;
    }

    /**
     * Parse a list of folder objects (recursively)
     */
    static List<Folder> parseFolders(JSONArray json) throws JSONException {
        List<Folder> folders = new ArrayList<Folder>();

        // Any failing subfolder throws out of the whole loop, so one malformed folder anywhere
        // aborts the tree, unlike parseDocuments.
        for (int i = 0; i < json.length(); i++) {
            folders.add(parseFolder(json.getJSONObject(i)));
        }

        return folders;
    }

    static List<Document> parseDocuments(JSONArray json) {
        List<Document> documents = new ArrayList<Document>();

        // A malformed document is printed and skipped, so the returned list keeps the valid
        // entries in their original order; an empty array yields an empty list.
        for (int i = 0; i < json.length(); i++) {
            try {
                JSONObject o = json.getJSONObject(i);
                documents.add(parseDocument(o));
            } catch (JSONException ex) {
                System.out.println(ex.getMessage());
            }
        }

        return documents;
    }

    static Document parseDocument(JSONObject json) throws JSONException {
        Document d = new Document();

        Helper.executeMethod("setId", d, json.getString("document_id"));
        Helper.executeMethod("setOriginalId", d, json.getString("originalId"));
        Helper.executeMethod("setTitle", d, Helper.getCleanJsonString(json, "document_titel"));
        Helper.executeMethod("setFilename", d, json.getString("locatie"));

        // Values are boxed, so the setters are looked up with Long, Integer and Boolean parameter
        // types.
        Helper.executeMethod("setFilesize", d, Long.valueOf(json.getLong("grootte")));
        Helper.executeMethod("setIndex", d, Integer.valueOf(json.getInt("volgnummer")));

        Helper.executeMethod("setIsConfidential", d, Boolean.valueOf(json.getBoolean("vertrouwelijk")));
        Helper.executeMethod("setAnnotationCount", d, Integer.valueOf(json.getInt("annotatie_count")));

        Helper.executeMethod("setSharedAnnotationCount", d, Integer.valueOf(json.getInt("shared_annotatie_count")));

        return d;
    }

}
