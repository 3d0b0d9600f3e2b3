/*
 * Asks for a title and a description of the submission, copies them onto App.UploadData and asks,
 * through EventBroker, for the user page to be shown. Only the title is required. The layout is
 * inflated once and returned again on later onCreateView calls. Back hides the keyboard and pops
 * the fragment back stack.
 */
package pl.welravex.android.kontakt24.fragments.addcontent;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.OpenMode;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.fragments.PageFragment;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.EventBroker.Message;
import pl.welravex.android.kontakt24.utils.Utils;

public class ContentDescriptionFragment extends PageFragment {

	private View rootView;
	private ImageWithTextButton backButton;
	private ImageWithTextButton nextButton;
	private EditText titleText;
	private EditText descriptionText;
	
	public static final ContentDescriptionFragment newInstance() {
		return new ContentDescriptionFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A kept view that still has a parent is detached and returned, keeping its typed text and
		// bound listeners. Re-adding it while it is still attached would throw
		// IllegalStateException.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
			return rootView;
		} else {
			// A kept view with no parent leads to a fresh inflation, so anything typed earlier is
			// lost.
			rootView = inflater.inflate(R.layout.fragment_add_content_content_description, container, false);
		}
		
		backButton = rootView.findViewById(R.id.backButton);
		nextButton = rootView.findViewById(R.id.nextButton);
		titleText = rootView.findViewById(R.id.contentTitle);
		descriptionText = rootView.findViewById(R.id.contentDescription);
		
		ButtonClickListener listener = new ButtonClickListener(); 
		backButton.setOnClickListener(listener);
		nextButton.setOnClickListener(listener);
				
		return rootView;
	}
	
	/**
	 * The click is routed by comparing the view with the button fields by reference.
	 */
	private class ButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				hideSoftKeyboard();
				getFragmentManager().popBackStack();
			} else if (v == nextButton) {
				String title = titleText.getText().toString();
				String description = descriptionText.getText() != null ? descriptionText.getText().toString() : null; 

				// An empty title shows a prompt and writes nothing to UploadData, so the user
				// stays on this page.
				if (Utils.isNullOrEmpty(title)) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setMessage(R.string.content_title_prompt);
					alertDialogBuilder.setNeutralButton(R.string.ok, (dialog, whichButton) -> dialog.dismiss());
					AlertDialog prompt = alertDialogBuilder.create();
					prompt.show();
				} else {
					// The keyboard is hidden before the page change, while this page's view still
					// has focus.
					hideSoftKeyboard();					
					App.UploadData.setTitle(title);
					// The description is stored without any check and may be empty or null.
					App.UploadData.setContent(description);
					Tuple<Page, OpenMode> userPage = new Tuple<Page, OpenMode>(Page.AddContent_User, null);
					EventBroker.broadcastMessage(Message.ShowPage, userPage);	
				}
			}
		}
	}
	
	/**
	 * This only acts when a view has focus, and closes the soft keyboard for that view's window.
	 */
	private void hideSoftKeyboard() {
		if (getActivity().getCurrentFocus() != null) {
		    InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}
}
