/*
 * Shows a dialog listing employees, each row with a check mark and a colored swatch, and returns
 * the chosen ones as SharedAnnotations that pair an employee with its row's color. newInstance
 * packs the listener, the employees and the current selection into the arguments. onCreateDialog
 * wraps each employee in a ListItem whose isSelected flag starts true when any entry of the
 * current selection has the same employee id. Taps flip that flag, and the adapter redraws from
 * it. Colors are kept by row position in mColors, which starts with COLORS and grows with random
 * opaque colors as rows need them.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.domain.employee.Employee;
import nl.telvevel.ibabsandroid.ui.wrappers.SharedAnnotation;

public class SharedAnnotationSelectionDialog extends DialogFragment
{
    /*
     * Receives the result of the dialog's buttons.
     */
    public interface SharedAnnotationsSelectionListener
    {
        /**
         * The selection holds one SharedAnnotation for each checked row, in list order.
         */
        public void onSharedAnnotationsDialogPositiveClick(SharedAnnotationSelectionDialog dialog, List<SharedAnnotation> selection);
        public void onSharedAnnotationsDialogNegativeClick(SharedAnnotationSelectionDialog dialog);
    }

    private ListView mListView;
    
    /**
     * Seed colors by row position: row 0 gets TRANSPARENT, rows 1 to 4 get the four named colors,
     * and later rows get random colors.
     */
    final int COLORS[] = {Color.TRANSPARENT, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA};
    
    private class ListItem 
    {
    	public ListItem (Employee e)
    	{
    		employee = e;
    	}
    	
    	/**
    	 * This flag, not the ListView's own checked state, decides both the drawn check mark and
    	 * what OK returns.
    	 */
    	public Boolean isSelected = false;
        public Employee employee = null;
    }

    /**
     * Use this to create new instances.
     */
    public static final SharedAnnotationSelectionDialog newInstance(SharedAnnotationsSelectionListener listener,
    		List<Employee> employees, List<SharedAnnotation> currentSelection)
    {
    	SharedAnnotationSelectionDialog dialog = new SharedAnnotationSelectionDialog();

        Bundle bundle = new Bundle();

        BundleParameters params = new BundleParameters();
        params.listener = listener;
        params.employees = employees;
        params.currentSelection = currentSelection;
        bundle.putSerializable("parameters", params);

        dialog.setArguments(bundle);
        return dialog;
    }

    private SharedAnnotationsSelectionListener mListener;
    private List<SharedAnnotation> mCurrentSelection;
    private List<ListItem> mEmployees;
    private SharedAnnotationsAdapter mAdapter;
    
    /**
     * Index i holds the color of row i; entries are only ever added, so a row keeps its color for
     * as long as this dialog lives.
     */
    private List<Integer> mColors = new ArrayList<Integer>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        BundleParameters params = (BundleParameters)getArguments().getSerializable("parameters");

        // Both button handlers call mListener without a null check, so newInstance needs a
        // non-null listener.
        mListener = params.listener;
        mCurrentSelection = params.currentSelection;
        
        mEmployees = new ArrayList<ListItem>();
    	int i;
    	for(i=0;i<params.employees.size();i++)
        {
        	Employee e = params.employees.get(i);
        	ListItem item = new ListItem(e);
        	// Only each entry's employee id is compared, and the entry's own color is not reused,
        	// since returned colors come from mColors by position; the break stops at the first
        	// match.
        	for(SharedAnnotation sa : mCurrentSelection)
        	{
        		if (sa.getEmployee().getId().equals(e.getId()))
        		{
        			item.isSelected = true;
        			break;
        		}
        	}
            mEmployees.add(item);
        }
    	
    	for(int c : COLORS)
    	{
    		mColors.add(c);
    	}

        builder.setTitle(R.string.select_shared_annotations_title);

        mAdapter = new SharedAnnotationsAdapter(mEmployees);
        // No click listener is passed here; taps are handled by the item click listener set on the
        // dialog's list view further down.
        builder.setAdapter(mAdapter, null);
                
        // Define buttons
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
            	System.out.println("OK aantal checked:"+ mListView.getCheckedItemCount());
            	
            	List<SharedAnnotation> selection = new ArrayList<SharedAnnotation>();                
                                
                for (int i=0;i<mEmployees.size();i++)
                {
                    if (mEmployees.get(i).isSelected)
                    {
                    	// a row that was never shown has no color yet
                    	while (mColors.size() <= i)
                    	{
                    		// For example, with seven employees where only rows 0 to 5 were drawn,
                    		// selecting row 6 adds one random color so that mColors.get(6) exists.
                    		mColors.add(mAdapter.generateRandomColor(Color.TRANSPARENT));
                    	}
                    	SharedAnnotation a = new SharedAnnotation(mColors.get(i), mEmployees.get(i).employee);
                        selection.add(a); 
                    }
                }

                mListener.onSharedAnnotationsDialogPositiveClick(SharedAnnotationSelectionDialog.this, selection);
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                	mListener.onSharedAnnotationsDialogNegativeClick(SharedAnnotationSelectionDialog.this);
            }
        });

        // The dialog is created before its list view is configured, because the list view is taken
        // from the built dialog.
        AlertDialog d = builder.create();
        
        mListView = d.getListView();
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        // Transparent selector so rows are not highlighted
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Flipping the flag and notifying the adapter makes getView redraw the check mark
                // from isSelected.
                mEmployees.get(position).isSelected = !mEmployees.get(position).isSelected;
                mAdapter.notifyDataSetChanged();
            }
        });
                
        return d;
    }

    private class SharedAnnotationsAdapter extends ArrayAdapter<ListItem>
    {
    	public SharedAnnotationsAdapter(List<ListItem> employees)
    	{
    		// text1 is named as the text field so that ArrayAdapter binds to the CheckedTextView
    		// inside the custom row layout.
    		super(getActivity(), R.layout.sharedannotationemployee_listitem, android.R.id.text1, employees);
        }
    	
    	@Override   
    	public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		// super.getView writes ListItem.toString() into text1, which is why the employee name
    		// is set afterwards, to replace it.
    		View v = super.getView(position, convertView, parent);
    		
    		// set color
    		View colorView = v.findViewById(R.id.user_color);
    		CheckedTextView textView = (CheckedTextView) v.findViewById(android.R.id.text1);
    		ListItem e = getItem(position);
    		    		
    		// make sure a color exists for this position
    		while(mColors.size() <= position)
        	{
        		mColors.add(generateRandomColor(Color.TRANSPARENT));
        	}
    		
    		colorView.setBackgroundColor(mColors.get(position));
    		
    		// set checked
    		textView.setChecked(e.isSelected);
    		textView.setText(e.employee.getName());
    		
    		return v; 
    	}
    	
    	/**
    	 * Each channel is drawn from 0 to 255, and a mix other than TRANSPARENT averages each
    	 * channel with it: with mix GREEN and a draw of red 100, green 50, blue 200, the result is
    	 * red 50, green 152, blue 100. Alpha is set to 0xff, so the color is opaque; both callers
    	 * pass TRANSPARENT, so no mixing happens.
    	 */
    	private int generateRandomColor(int mix)
    	{
    		Random random = new Random();
    		int red = random.nextInt(256);
    		int green = random.nextInt(256);
    		int blue = random.nextInt(256);
    		if (mix != Color.TRANSPARENT)
    		{
    			red = (Color.red(mix) + red) / 2;
    			green = (Color.green(mix) + green) / 2;
    			blue = (Color.blue(mix) + blue) / 2;
    		}
    		return 0xff000000 | (red << 16) | (green << 8) | blue;
    	}
    };



    /**
     * Used to store the passed arguments in the fragment's arguments bundle,
     * so they can be retrieved later if needed.
     */
    static class BundleParameters implements Serializable
    {
        /**
         * currentSelection and employees are iterated without null checks, so both must be
         * non-null. An empty selection leaves every row unchecked.
         */
        public SharedAnnotationsSelectionListener listener;
        /**
         * Entries are matched to employees by employee id only.
         */
        public List<SharedAnnotation> currentSelection;
        /**
         * The order of this list fixes the row positions, and so which color each employee gets.
         */
        public List<Employee> employees;
    }
}
