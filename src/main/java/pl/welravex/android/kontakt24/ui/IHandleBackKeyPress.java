package pl.welravex.android.kontakt24.ui;

/**
 * Implemented by components that want to handle the back key themselves.
 *
 */
public interface IHandleBackKeyPress {

	/**
	 * Callback called when a user pressed the back button.
	 * @return true if the component has already handled the click. When false is returned
	 * the caller executes the default code.
	 */
	public boolean handleBackKeyPress();
	
}
