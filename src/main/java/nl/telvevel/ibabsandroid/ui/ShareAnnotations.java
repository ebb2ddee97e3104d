/*
 * Loads the authorization for one agenda on a background thread, then hands it to a
 * ShareAnnotationsInterface or shows an error dialog when none comes back. The public
 * showSelectUsersAndGroupsDialog starts the task with mAgendaId, and the result returns on the UI
 * thread to the private overload.
 */
package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;

public class ShareAnnotations
{
    ShareAnnotationsInterface mInterface;

    String mAgendaId;

    
    private class GetAgendaAuthorizationTask extends AsyncTask<String, Void, Authorization>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Authorization result)
        {
            super.onPostExecute(result);
            
            showSelectUsersAndGroupsDialog(result);
        }

        @Override
        protected Authorization doInBackground(String... params)
        {
            // Runs off the UI thread; a null result is what leads to the error dialog later.
            return App.getSession().getAgendaAuthorization(params[0]);
        }

    }
    
    public ShareAnnotations(ShareAnnotationsInterface listener, String agendaId)
    {
        super();
        mInterface = listener;
        mAgendaId = agendaId;
    }

    /**
     * Initialize AsyncTask for Authorization retrieval
     */
    public void showSelectUsersAndGroupsDialog()
    {
        // A new task is created on each call, since an AsyncTask instance can be executed only
        // once.
        new GetAgendaAuthorizationTask().execute(mAgendaId);
    }

    /**
     * Passes the retrieved Authorization on, or shows an error when it could not be retrieved.
     * 
     * @param auth
     */
    private void showSelectUsersAndGroupsDialog(Authorization auth)
    {
        // Null means the session returned no authorization; mInterface supplies the Activity on
        // which the error dialog is shown.
        if (auth == null)
        {
            App.showErrorDialog(mInterface.getActivity(), R.string.error_failed_get_authorization);
            return;
        }

        if (mInterface != null)
        {
            mInterface.shareAnnotations(auth);
        }
        
    }

}
