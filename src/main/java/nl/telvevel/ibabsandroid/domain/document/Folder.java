/*
 * One node of a folder tree: each Folder holds its child folders and the documents directly inside
 * it, so the whole tree is walked by recursing through getFolders.
 */
package nl.telvevel.ibabsandroid.domain.document;

import java.util.ArrayList;
import java.util.List;

public class Folder {

    /**
     * Id and name start empty rather than null, and both lists start empty, so an unfilled node
     * can be read and iterated without null checks.
     */
    private String mId = "";
    private String mName = "";
    private boolean mIsReadOnly = false;
    private boolean mIsRootFolder = false;
    private List<Folder> mFolders = new ArrayList<Folder>();
    private List<Document> mDocuments = new ArrayList<Document>();

    @SuppressWarnings("UnusedDeclaration")
    private void setId(String value) {
        mId = value;
    }
    public String getId() {
        return mId;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setName(String value) {
        mName = value;
    }
    public String getName() {
        return mName;
    }

    /**
     * Takes a boxed Boolean into a primitive field, so passing null throws a NullPointerException
     * on unboxing.
     */
    @SuppressWarnings("UnusedDeclaration")
    private void setIsReadOnly(Boolean value) {
        mIsReadOnly = value;
    }
    public boolean isReadOnly() {
        return mIsReadOnly;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setIsRootFolder(Boolean value) {
        mIsRootFolder = value;
    }
    public boolean isRootFolder() {
        return mIsRootFolder;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setFolders(List<Folder> value) {
        mFolders = value;
    }
    /**
     * Returns the stored list itself, so a caller's changes alter this folder.
     */
    public List<Folder> getFolders() {
        return mFolders;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setDocuments(List<Document> value) {
        mDocuments = value;
    }
    public List<Document> getDocuments() {
        return mDocuments;
    }
}
