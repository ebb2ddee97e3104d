package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;

import nl.telvevel.ibabsandroid.domain.employee.Authorization;

/**
 * Implemented by the screen that shares annotations, to receive the fetched authorization.
 */
public interface ShareAnnotationsInterface 
{
	void shareAnnotations(Authorization auth);
	
	// dit is een wrap voor de Activity functie getActivity()
	Activity getActivity();
}
