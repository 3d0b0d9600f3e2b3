package pl.welravex.android.kontakt24.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

/**
 * Stores the registered activity. The stored activity can be used
 * to start intents and to provide a context and a layout inflater.
 */
public class ActivityHelper {

	/**
	 * Singleton reference.
	 */
	private static ActivityHelper instance = new ActivityHelper();
	
	/**
	 * Stored activity.
	 */
	private Activity activity;
	
	/**
	 * Gets the singleton reference.
	 * @return singleton reference
	 */
	public static ActivityHelper getInstance() {
		return instance;
	}
	
	/**
	 * Constructor is private according to singleton pattern.
	 */
	private ActivityHelper() {
		
	}
	
	/**
	 * Registers instance of the activity, unless one is already registered
	 * @param activity instance of the activity
	 */
	public void registerActivity(Activity activity) {
		// First registration wins: a later activity is ignored until unregisterActivity clears
		// this one.
		if (this.activity == null) {
			this.activity = activity;
		}
	}
	
	/**
	 * Unregisters instance of the activity
	 */
	public void unregisterActivity() {
		if (activity != null) {
			
			// Clearing lets a later registerActivity call take effect.
			activity = null;
		}
	}
	
	/**
	 * Try to start the given intent
	 * @param intent Intent used to start activity
	 */
	public void startActivity(Intent intent) {
		
		//Check if is an activity registered
		if (activity == null) {
			// With no registered activity the intent is dropped silently, and callers get no
			// signal that nothing started.
			return;
		}
		
		activity.startActivity(intent);
		
	}
	
	/**
	 * Returns layout inflater
	 * @return layout inflater or null if no activity has been registered
	 */
	public LayoutInflater getLayoutInflater() {
		
		// Asks for an inflater bound to the activity on every call.
		return activity == null ? null : LayoutInflater.from(activity);
		
	}

	/**
	 * Returns context of the registered activity
	 * @return context of the registered activity or null if activity is not registered
	 */
	public Context getMainContext() {


		return activity;


	}
	
	
}
