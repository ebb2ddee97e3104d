/*
 * Hosts the personal documents screen as a master and detail layout: a folder list in the master
 * pane and a document list in the detail pane. The fragments are added only on a fresh start,
 * since after recreation the fragment manager restores them itself. The home button toggles the
 * master pane, and a tap on the overlay background hides it, both through App.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;

public class PersonalDocumentsActivity extends MSIActivity {

    public PersonalDocumentsActivity() {
        super();
    }

    @Override
    public void onBackPressed() {
        // After normal back handling, if the document list master fragment is still present, one
        // more back stack entry is popped at once.
        super.onBackPressed();
        FragmentManager fm = this.getFragmentManager();
        String tag = App.getMyString(R.string.fragment_documentlist_master);
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        View v = findViewById(R.id.overlayBackground);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App.getContext().hideMasterPane(PersonalDocumentsActivity.this, R.id.masterPane);
                }
            });
        }

        if (savedInstanceState == null) {
            FragmentManager fm = this.getFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            t.add(R.id.masterPane, new FolderListFragment(), App.getMyString(R.string.fragment_folderlist));
            t.add(R.id.detailPane, DocumentListFragment.newInstance(true), App.getMyString(R.string.fragment_documentlist_detail));
            t.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;
        // Only the home button is handled. Any other item reports unhandled without asking the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                App.getContext().toggleLeftPane(this, R.id.masterPane);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
