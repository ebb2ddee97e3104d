/*
 * Loads the session's personal folder tree on a background task and flattens it depth-first into
 * DisplayFolder entries that carry their depth. It shows them through FolderListAdapter and
 * selects the first folder once loading finishes. Selecting a folder gives its documents to a
 * tagged DocumentListFragment in the detail pane and puts the folder name in the action bar. The
 * retained instance keeps the adapter and the selected index across activity recreation, so the
 * tree is only fetched once.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.document.Folder;
import nl.telvevel.ibabsandroid.ui.wrappers.DisplayFolder;

public class FolderListFragment extends ListFragment {

  private List<DisplayFolder> mFolderList;
  private FolderListAdapter   mAdapter;
  /**
   * -1 means nothing selected yet. selectFolder sets it to an adapter position, and onViewCreated
   * reads it to restore the title.
   */
  private int              mSelectedIndex = -1;


  public FolderListFragment () {
  }


  @Override
  public void onCreate (Bundle aSavedInstanceState) {
    super.onCreate(aSavedInstanceState);
    // Retaining keeps mAdapter and mSelectedIndex when the activity is recreated, so
    // onActivityCreated can skip the fetch.
    setRetainInstance(true);
  }


  @Override
  public void onViewCreated (View aView, Bundle aSavedInstanceState) {
    super.onViewCreated(aView, aSavedInstanceState);
    Log.d(App.getLogTag(), "onViewCreated");

    // After recreation the views are new, so the action bar title is set again from the remembered
    // position.
    if (mSelectedIndex > -1) {
      setTitle(mSelectedIndex);
    }
  }


  @Override
  public void onActivityCreated (Bundle aSavedInstanceState) {
    super.onActivityCreated(aSavedInstanceState);

    // mAdapter is null only before the first load finishes. Otherwise the retained adapter is
    // attached to the new list view.
    if (mAdapter == null) {
      new GetFolderTreeTask().execute();
    } else {
      setListAdapter(mAdapter);
    }
  }


  private void setFolderList(Folder aRootFolder) {
    // The root itself is not listed; its direct children get depth 0.
    mFolderList = flattenFolders(aRootFolder, 0);
    mAdapter = new FolderListAdapter(getActivity(), R.layout.folder_listitem, R.id.folder_foldername, mFolderList);
    setListAdapter(mAdapter);

    // Selecting position 0 fills the detail pane at once. An empty tree leaves mSelectedIndex at
    // -1.
    if (mFolderList.size() > 0) {
      selectFolder(0);
    }
  }


  /**
   * Pre-order walk: each folder is followed by its subtree one level deeper. For example, root →
   * A(A1), B gives A@0, A1@1, B@0. A null parent gives an empty list.
   */
  private List<DisplayFolder> flattenFolders(Folder aParent, int aLevel) {
    List<DisplayFolder> list = new ArrayList<DisplayFolder>();

    if (aParent != null) {
      for (Folder f : aParent.getFolders()) {
        list.add(new DisplayFolder(f, aLevel));
        // Only folders with a non-null child list are descended into.
        if (f.getFolders() != null) {
          list.addAll(flattenFolders(f, aLevel + 1));
        }
      }
    }

    return list;
  }


  @Override
  public void onListItemClick (ListView aListView, View aView, int aPosition, long aId) {
    super.onListItemClick(aListView, aView, aPosition, aId);

    selectFolder(aPosition);
    // The master pane is hidden through App after each tap.
    App.getContext().hideMasterPane(getActivity(), R.id.masterPane);
  }


  /**
   * Make a specific folder active
   *
   * @param aPosition
   */
  private void selectFolder(int aPosition) {
    Folder f = mAdapter.getItem(aPosition).getFolder();

    FragmentManager fm = getFragmentManager();
    String fmTag = App.getMyString(R.string.fragment_documentlist_detail);
    // The detail fragment is looked up by tag, so repeated selections reuse one instance instead
    // of adding more.
    DocumentListFragment fragment = (DocumentListFragment) fm.findFragmentByTag(fmTag);
    if (fragment == null) {
      FragmentTransaction t = fm.beginTransaction();
      fragment = DocumentListFragment.newInstance(true);
      t.add(R.id.detailPane, fragment, fmTag);
      // commit is asynchronous, so the new fragment is not yet attached when setDocuments is
      // called below.
      t.commit();
    }
    fragment.setDocuments(f.getDocuments());

    setTitle(aPosition);
    mSelectedIndex = aPosition;
  }


  private void setTitle(int aPosition) {
    Folder f = mAdapter.getItem(aPosition).getFolder();
    App.setActionBarTitle(getActivity(), f.getName());
  }


  /**
   * doInBackground runs off the UI thread. onPostExecute runs on the UI thread, where
   * setFolderList changes the adapter and views.
   */
  private class GetFolderTreeTask extends AsyncTask<Void, Void, Folder> {

    @Override
    protected void onPostExecute (Folder aFolderTree) {
      super.onPostExecute(aFolderTree);
      setFolderList(aFolderTree);
    }


    @Override
    protected Folder doInBackground (Void... aVoids) {
      // If this returns null, flattenFolders yields an empty list and no folder gets selected.
      return App.getSession().getPersonalFolder();
    }
  }

}
