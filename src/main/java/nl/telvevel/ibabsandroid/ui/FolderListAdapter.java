/*
 * Array adapter that indents each folder row by its depth. The parent adapter binds each
 * DisplayFolder's text into the given text view. This class then widens a spacer view in the row
 * in proportion to the folder's depth.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.ui.wrappers.DisplayFolder;

public class FolderListAdapter extends ArrayAdapter<DisplayFolder>
{

  public FolderListAdapter (Context aContext, int aResource, int aTextViewResourceId, List<DisplayFolder> aObjects) {
    super(aContext, aResource, aTextViewResourceId, aObjects);
  }

  @Override
  public View getView (int aPosition, View aConvertView, ViewGroup aParent) {
    // ArrayAdapter reuses aConvertView or inflates aResource, then sets the item's toString text
    // into aTextViewResourceId.
    View v = super.getView(aPosition, aConvertView, aParent);
    assert v != null;


    DisplayFolder f = getItem(aPosition);
    // Width is 20 pixels per level: depth 0 gives a zero-width spacer, depth 2 gives 40. The
    // height is fixed at 1.
    LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(20*f.getDepth(), 1);

    // The row layout must contain folder_padding, otherwise findViewById returns null and this
    // call throws.
    v.findViewById(R.id.folder_padding).setLayoutParams(lp);
    return v;
  }
}
