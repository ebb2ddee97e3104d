/*
 * Shows a two-tab dialog where the user ticks several rows on each tab: one tab lists the
 * employees of an Authorization and the other lists its groups. newInstance packs the listener,
 * the authorization and the preselected ids into the arguments bundle. onCreateDialog unpacks them
 * into the fields, builds the tabs, and fills each list through initListView, which pre-checks
 * rows whose id is in the preselected list. On OK, getSelection turns each list's checked
 * positions back into ids and passes both id lists to the listener; Cancel only notifies it.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;
import nl.telvevel.ibabsandroid.domain.employee.Employee;
import nl.telvevel.ibabsandroid.domain.employee.Group;

public class SelectUsersAndGroupsDialog extends DialogFragment
{
    /*
     * Receives the result of the dialog's buttons.
     */
    public interface SelectUsersAndGroupsDialogListener
    {
        /**
         * Receives the ids of the checked employees and of the checked groups; either list is
         * empty when nothing is checked on that tab.
         */
        public void onSelectUsersAndGroupsDialogPositiveClick(SelectUsersAndGroupsDialog dialog, List<String> userIds,
                List<String> groupIds);
        public void onSelectUsersAndGroupsDialogNegativeClick(SelectUsersAndGroupsDialog dialog);
    }
    
    /*
     * Used to store the passed arguments in the fragment's arguments bundle,
     * so they can be retrieved later if needed.
     */
    static class BundleParameters implements Serializable
    {        
        public SelectUsersAndGroupsDialogListener listener;
        public Authorization authorization;
        /**
         * Ids compared with Employee.getId() in initListView to decide which user rows start
         * checked; must be non-null, because initListView iterates it without a check.
         */
        public List<String> selectedUserIds;
        /**
         * Ids compared with Group.getId() to decide which group rows start checked; like
         * selectedUserIds, it must be non-null.
         */
        public List<String> selectedGroupIds;
    }
    
    /**
     * Use this to create new instances.
     */
    public static final SelectUsersAndGroupsDialog newInstance(SelectUsersAndGroupsDialogListener listener,
            Authorization authorization, List<String> selectedUserIds, List<String> selectedGroupIds)
    {
        SelectUsersAndGroupsDialog dialog = new SelectUsersAndGroupsDialog();
 
        Bundle bundle = new Bundle();
        
        BundleParameters params = new BundleParameters();
        params.listener = listener;
        params.authorization = authorization;
        params.selectedUserIds = selectedUserIds;
        params.selectedGroupIds = selectedGroupIds;
        
        // The key "parameters" must match the one read back in onCreateDialog.
        bundle.putSerializable("parameters", params);
        
        dialog.setArguments(bundle);
        return dialog;
    }
    
    private SelectUsersAndGroupsDialogListener mListener;
    private Authorization mAuthorization;
    private List<String> mSelectedUserIds;
    private List<String> mSelectedGroupIds;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        // Retrieve variables passed through newInstance and initialize globals
        BundleParameters params = (BundleParameters)getArguments().getSerializable("parameters");
        
        // The fields are filled from the arguments rather than from savedInstanceState, so they
        // are set again each time the dialog is created.
        mListener = params.listener;
        mAuthorization = params.authorization;
        mSelectedUserIds = params.selectedUserIds;
        mSelectedGroupIds = params.selectedGroupIds;
        
        // Inflate and set the layout for the dialog.
        // Pass null as the parent view because its going in the dialog layout
        final View view = getActivity().getLayoutInflater().inflate(R.layout.select_user_and_groups_dialog, null);
        builder.setView(view);
        builder.setTitle(R.string.select_users_and_groups_dialog_title);
        
        TabHost tabHost = (TabHost)view.findViewById(R.id.select_users_and_groups_tabhost);
        // setup() must run before addTab when the TabHost comes from an inflated layout rather
        // than a TabActivity.
        tabHost.setup();
        
        TabHost.TabSpec spec = tabHost.newTabSpec("tabUsers");
        spec.setIndicator(App.getMyString(R.string.select_users_and_groups_dialog_tab_users));
        // Each tab shows one of the two list views already in the layout, so on OK both lists can
        // be read whichever tab is active.
        spec.setContent(R.id.listview_users);
        tabHost.addTab(spec);
        
        spec = tabHost.newTabSpec("tabGroups");
        spec.setIndicator(App.getMyString(R.string.select_users_and_groups_dialog_tab_groups));
        spec.setContent(R.id.listview_groups);
        tabHost.addTab(spec);
        
        // Define buttons
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // With no listener the selection is not read at all, and the dialog just closes.
                if (mListener != null)
                {
                    // The employee array is fetched again here, and checked positions are mapped
                    // back to ids through it, so its order must match the array that initListView
                    // put into the adapter.
                    List<String> userIds = getSelection((ListView)view.findViewById(R.id.listview_users),
                            mAuthorization.getEmployees());
                    List<String> groupIds = getSelection((ListView)view.findViewById(R.id.listview_groups),
                            mAuthorization.getGroups());
                    
                    mListener.onSelectUsersAndGroupsDialogPositiveClick(SelectUsersAndGroupsDialog.this, userIds, groupIds);
                }
            }
        });
        
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (mListener != null)
                    mListener.onSelectUsersAndGroupsDialogNegativeClick(SelectUsersAndGroupsDialog.this);
            }
        });
        
        ListView lvUsers = (ListView)view.findViewById(R.id.listview_users);
        ListView lvGroups = (ListView)view.findViewById(R.id.listview_groups);
        
        // Both lists go through the same initListView; each item's class decides which getId
        // supplies the id used for preselection.
        initListView(lvUsers, mAuthorization.getEmployees(), mSelectedUserIds);
        initListView(lvGroups, mAuthorization.getGroups(), mSelectedGroupIds);
        
        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    /*
     * Set general properties for listviews, like multiple item selection.
     */
    private <T> void initListView(ListView listView, T items[], List<String> selected)
    {
        final ArrayAdapter<T> adapter;
        
        // Rows must not take focus, so that a tap reaches the list's item click handling.
        listView.setItemsCanFocus(false);
        // Multiple choice mode makes the ListView keep a checked state per position, which
        // getSelection reads when OK is pressed.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        // Transparent selector so rows are not highlighted
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        // Create a ArrayAdapter for the ListView
        adapter = new ArrayAdapter<T>(getActivity(),
                android.R.layout.simple_list_item_checked,
                items);
        
        listView.setAdapter(adapter);        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {        
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row layout simple_list_item_checked consists of a CheckedTextView with id
                // text1, which is the view looked up here.
                CheckedTextView checkbox = (CheckedTextView)view.findViewById(android.R.id.text1);
                
                checkbox.setChecked(!checkbox.isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        
        // Check the previously selected items
        for (int i = 0; i < items.length; i++)
        {
            T item = items[i];
            String itemid;
                    
            // An item whose class is exactly Employee uses Employee.getId; every other item is
            // cast to Group, so only these two types can be passed in.
            if (item.getClass() == Employee.class)
            {
                itemid = ((Employee)item).getId();
            }
            else
            {
                itemid = ((Group)item).getId();
            }
            
            // The inner loop does not stop at a match, so a duplicate id in selected just checks
            // the same row again, and an id that matches no item is ignored.
            for (String s : selected)
            {
                if (s.equals(itemid))
                    listView.setItemChecked(i, true);
            }
        }
    }
    
    /*
     * Returns the ids of the checked items in the listview.
     */
    private <T> List<String> getSelection(ListView listView, T items[])
    {
        List<String> ids = new ArrayList<String>();
        // This array holds an entry for each position whose state was set, and an entry can be
        // false after a row is unchecked, hence the valueAt test; for example, entries {0: true,
        // 1: false, 3: true} give the ids of items[0] and items[3].
        SparseBooleanArray selection = listView.getCheckedItemPositions();
        
        for (int i = 0; i < selection.size(); i++)
        {
            if (selection.valueAt(i))
            {
                // keyAt gives the list position, which indexes the same array that filled the
                // adapter.
                T item = items[selection.keyAt(i)];
                String itemid;
                        
                // Same type rule as in initListView: the exact class Employee uses Employee.getId,
                // and anything else is cast to Group.
                if (item.getClass() == Employee.class)
                {
                    itemid = ((Employee)item).getId();
                }
                else
                {
                    itemid = ((Group)item).getId();
                }
                
                ids.add(itemid);
            }
        }
        
        return ids;
    }
}
