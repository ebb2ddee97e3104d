/*
 * Holds the single Application instance and one Session in static fields set in onCreate, so the
 * static getters return null until the platform has created the app. The Session shares one
 * IOFactory with its Adapter and keeps files under the external files directory. The other methods
 * serve a master/detail layout: opening an agenda or a document replaces the detail pane after
 * hideMasterPane slides the master pane away in portrait. Documents can also be broadcast, or
 * fetched off the main thread and handed to an external viewer.
 */
package nl.telvevel.ibabsandroid.application;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.io.File;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.apidataadapter.Adapter;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.ui.AgendaViewFragment;
import nl.telvevel.ibabsandroid.ui.MSIApplication;
import nl.telvevel.ibabsandroid.ui.PdfViewFragment;

public class App extends MSIApplication {
    /**
     * Intent action used both when sending and in the receiver filter; the two must match for
     * delivery.
     */
    public final static String DOCUMENT_BROADCAST_MESSAGE = "nl.telvevel.ibabs.document_broadcast";
    /** Signature permission that sender and receivers of the document broadcast hold. */
    public final static String DOCUMENT_BROADCAST_PERMISSION = "nl.telvevel.ibabsandroid.permission.DOCUMENT_BROADCAST";
    private static App mContext;
    private static Session mSession;
    public static Session getSession() {
        return mSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        this.initializeSession();
    }

    public static App getContext() {
        return mContext;
    }

    public static String getLogTag() {
        return getContext().getString(R.string.log_d_tag);
    }

    public static String getMyString(int resId) {
        return getContext().getString(resId);
    }

    private void initializeSession() {
        IOFactoryInterface factory = new IOFactory();
        IAdapter adapter = new Adapter(factory);
        // getExternalFilesDir(null) can return null when external storage is unavailable, and
        // Session then checks paths against the current working directory.
        mSession = new Session(adapter, factory, this.getExternalFilesDir(null));
    }

    public void openAgenda(Activity activity, String agendaId) {
        this.hideMasterPane(activity, R.id.masterPane);
        FragmentManager fm = activity.getFragmentManager();
        final String tag = App.getMyString(R.string.fragment_agendaView);
        AgendaViewFragment fragment = (AgendaViewFragment)fm.findFragmentByTag(tag);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            // The back-stack entry gets the same tag as the fragment, which is what lets
            // popBackStack(tag, 0) find it on a later call.
            ft.addToBackStack(tag);
            fragment = AgendaViewFragment.newInstance(agendaId);
            ft.replace(R.id.detailPane, fragment, tag);
            ft.commit();
        } else {
            // Flag 0 pops the entries added after the named one but keeps it, so a document viewer
            // opened over the agenda is removed before the fragment switches to agendaId.
            fm.popBackStack(tag, 0);
            fragment.openAgenda(agendaId);
        }
    }

    public void openDocumentFragment(Activity activity, Document document)
    {
        this.openDocumentFragment(activity, document, null);
    }

    public void openDocumentFragment(Activity activity, Document document, String agendaId)
    {
        this.hideMasterPane(activity, R.id.masterPane);

        FragmentManager fm = activity.getFragmentManager();
        // A new viewer is created on every call, unlike openAgenda, so each opened document adds
        // its own back-stack entry.
        PdfViewFragment viewer = new PdfViewFragment();
        Bundle vb = new Bundle();
        vb.putSerializable("document", document);
        // When agendaId is null the key is left out, so the viewer finds no agendaId argument at
        // all.
        if (agendaId != null) {
            vb.putString("agendaId", agendaId);
        }
        viewer.setArguments(vb);

        final String tag = App.getMyString(R.string.fragment_pdfView);
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(tag);
        ft.replace(R.id.detailPane, viewer, tag);
        ft.commit();
    }

    public void hideMasterPane(Activity activity, int resourceId)
    {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout fl = (FrameLayout)activity.findViewById(resourceId);
            // Toggling is used only while the pane is not GONE, so here it can only hide the pane;
            // in landscape, or with no such view, nothing changes.
            if (fl != null && fl.getVisibility() != View.GONE) {
                this.toggleLeftPane(activity, resourceId);
            }
        }
    }


    public void toggleLeftPane(Activity activity, int resourceId) {
        final FrameLayout flPane = (FrameLayout) activity.findViewById(resourceId);
        final FrameLayout flBackground = (FrameLayout) activity.findViewById(R.id.overlayBackground);

        if (flPane != null) {
            Animation animation;
            // INVISIBLE counts as shown, so a pane in that state is set to GONE.
            int visibility = (flPane.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE;
            if (visibility == View.VISIBLE) {
                // Showing slides the pane from 400 pixels left of its place to its place; hiding
                // runs the reverse, both over 150 ms.
                animation = new TranslateAnimation(Animation.ABSOLUTE, -400.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
            } else {
                animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, -400.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
            }

            animation.setDuration(150);

            flPane.setAnimation(animation);
            flPane.setVisibility(visibility);

            // Fade the overlay background along with the pane
            if (flBackground != null) {
                if (visibility == View.VISIBLE) {
                    animation = new AlphaAnimation(0, 1);
                } else {
                    animation = new AlphaAnimation(1, 0);
                }
                animation.setDuration(150);
                flBackground.setAnimation(animation);

                flBackground.setVisibility(visibility);
            }
        }
    }

    public static void sendDocumentBroadcast(Document document) {
        Intent intent = new Intent(DOCUMENT_BROADCAST_MESSAGE);
        // Receivers read the document back from the extra keyed "document".
        intent.putExtra("document", document);
        App.getContext().sendBroadcast(intent, DOCUMENT_BROADCAST_PERMISSION);
    }

    /** Receives sendDocumentBroadcast's intents, from senders that hold the same permission. */
    public static void registerDocumentReceiver(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(DOCUMENT_BROADCAST_MESSAGE), DOCUMENT_BROADCAST_PERMISSION, null);
    }

    public static void setActionBarTitle(Activity activity, String title) {
        ActionBar actionBar = activity.getActionBar();
        // Activities without an action bar get null here, and the title is then skipped.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public static void showErrorDialog(Activity activity, int stringId) {
        showErrorDialog(activity, App.getMyString(stringId));
    }
    public static void showErrorDialog(Activity activity, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(App.getMyString(R.string.error_dialog_title));
        dialog.setMessage(message);
        dialog.setPositiveButton(App.getMyString(R.string.OK), null);
        dialog.show();
    }

    public static void openFileExternal(final Activity activity, Document document) {

        // doInBackground can download the document through Session.getFile, and onPostExecute runs
        // on the main thread, where the error dialog can be shown.
        class GetFileTask extends AsyncTask<Document, Void, File> {
            @Override
            protected File doInBackground(Document... documents) {
                // Only the first document passed to execute is used; the result is null when the
                // path is rejected or the download fails.
                return App.getSession().getFile(documents[0]);
            }

            @Override
            protected void onPostExecute(File file) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A null file makes Uri.fromFile throw, and a device with no matching viewer
                    // makes startActivity throw ActivityNotFoundException; both end in the catch
                    // and show an error dialog.
                    Uri data = Uri.fromFile(file);
                    intent.setDataAndType(data, "application/pdf");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    App.showErrorDialog(activity, R.string.error_failed_intent_external);
                }
            }

        }

        new GetFileTask().execute(document);
    }
}
