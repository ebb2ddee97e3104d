/*
 * Main screen with a master pane and, in layouts that have one, a detail pane. On first creation
 * it adds an AgendatypeFragment to the master pane and a MeetingListFragment to the detail pane,
 * each under a string-resource tag. Action bar home toggles the master pane through App, and
 * tapping the overlay hides it. Logout clears the stored password through LoginActivity.logout and
 * then finishes this activity.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;

public class MainActivity extends MSIActivity {

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate (Bundle aSavedInstanceState) {
    super.onCreate(aSavedInstanceState);
    setContentView(R.layout.activity_main);
    // Enabling home makes taps on the app icon arrive as android.R.id.home in
    // onOptionsItemSelected.
    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setHomeButtonEnabled(true);

    View v = findViewById(R.id.overlayBackground);
    // Only some layouts contain the overlay, hence the null check.
    if (v != null) {
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick (View aView) {
          hideMasterPane();
        }
      });
    }


    // On recreation the FragmentManager restores the fragments itself, so adding them again would
    // duplicate them.
    if (aSavedInstanceState == null) {
      launchApplication();
    }

  }


  /**
   * Launch the application
   */
  private void launchApplication () {
    String fmTag;

    FragmentManager fm = getFragmentManager();
    fmTag = App.getMyString(R.string.fragment_agendaTypeList);
    AgendatypeFragment master = (AgendatypeFragment) fm.findFragmentByTag(fmTag);
    // The tag lookup adds the master fragment only when none is registered yet.
    if (master == null) {
      master = new AgendatypeFragment();
      fm.beginTransaction().add(R.id.masterPane, master, fmTag).commit();
    }

    // Without a detailPane in the layout, only the master fragment is added.
    if (findViewById(R.id.detailPane) != null) {
      fmTag = App.getMyString(R.string.fragment_meetingView);
      MeetingListFragment detail = (MeetingListFragment) fm.findFragmentByTag(fmTag);
      if (detail == null) {
        detail = new MeetingListFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.detailPane, detail, fmTag);
        ft.commit();
      }
    }


  }


  private void hideMasterPane () {
    App.getContext().hideMasterPane(this, R.id.masterPane);
  }


  @Override
  public boolean onCreateOptionsMenu (Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }


  @Override
  public boolean onOptionsItemSelected (MenuItem aItem) {
    Log.d(App.getLogTag(), "onOptionsItemSelected: " + aItem.getTitle());

    switch (aItem.getItemId()) {
    case android.R.id.home:
      Log.d(App.getLogTag(), "android.home");
      toggleLeftPane();
      break;

    // Settings is only logged, yet still falls through to return true, consuming the event.
    case R.id.action_settings:
      Log.d(App.getLogTag(), "action_settings");
      break;

    case R.id.action_logout:
      Log.d(App.getLogTag(), "action_logout");
      // logout starts LoginActivity only when an account exists, but this activity finishes in
      // either case.
      LoginActivity.logout(this);
      finish();
      break;

    default:
      // Unhandled item ids go to the default Activity handling.
      return (super.onOptionsItemSelected(aItem));
    }

    return true;
  }


  private void toggleLeftPane () {
    App.getContext().toggleLeftPane(this, R.id.masterPane);
  }

}
