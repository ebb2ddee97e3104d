package nl.telvevel.ibabsandroid.ui.wrappers;

import nl.telvevel.ibabsandroid.domain.document.Folder;

/**
 * A folder in the flattened folder list, with its depth in the tree. FolderListAdapter shows
 * toString(), the folder's name.
 */
public class DisplayFolder {
    private Folder mFolder;
    private int mDepth;

    public DisplayFolder(Folder folder, int depth) {
        mFolder = folder;
        mDepth = depth;
    }

    public Folder getFolder() { return mFolder; }
    public int getDepth() { return mDepth; }

    @Override
    public String toString() {
        return mFolder.getName();
    }
}
