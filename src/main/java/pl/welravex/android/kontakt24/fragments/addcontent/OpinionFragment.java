/*
 * Takes a free-text opinion, requires it to be non-empty, stores it as the content of
 * App.UploadData and asks, through EventBroker, for the user page to be shown. Back hides the
 * keyboard and pops the fragment back stack. Views are looked up and listeners attached only when
 * the layout is freshly inflated.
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

public class OpinionFragment extends PageFragment {

	private View rootView;
	private ImageWithTextButton backButton;
	private ImageWithTextButton nextButton;
	private EditText opinionText;
	
	public static final OpinionFragment newInstance() {
		return new OpinionFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views and listeners are bound only on first inflation. A reused view keeps them.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
			// Detaching first lets the kept view be added to the new container without an
			// IllegalStateException.
			return rootView;
		} else {
			// A kept view with no parent also lands here, so a fresh layout replaces it and text
			// typed earlier is lost.
			rootView = inflater.inflate(R.layout.fragment_add_content_opinion, container, false);
			backButton = rootView.findViewById(R.id.backButton);
			nextButton = rootView.findViewById(R.id.nextButton);
			opinionText = rootView.findViewById(R.id.opinion);
			
			ButtonClickListener listener = new ButtonClickListener(); 
			backButton.setOnClickListener(listener);
			nextButton.setOnClickListener(listener);
			
			return rootView;
		}
	}
	
	/**
	 * The click is matched by reference against the button fields bound at inflation.
	 */
	private class ButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				hideSoftKeyboard();
				getFragmentManager().popBackStack();
			} else if (v == nextButton) {
				String opinion = opinionText.getText().toString();
				
				// An empty opinion shows a prompt and leaves UploadData untouched.
				if (Utils.isNullOrEmpty(opinion)) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setMessage(R.string.no_opinion_prompt);
					alertDialogBuilder.setNeutralButton(R.string.ok, (dialog, whichButton) -> dialog.dismiss());
					AlertDialog prompt = alertDialogBuilder.create();
					prompt.show();
				} else {
					// This page writes only the content field of the model created on the
					// type-choice screen.
					App.UploadData.setContent(opinion);
					hideSoftKeyboard();
					// The user page is shown with a null OpenMode, as it is from the description
					// page.
					Tuple<Page, OpenMode> userPage = new Tuple<Page, OpenMode>(Page.AddContent_User, null);
					EventBroker.broadcastMessage(Message.ShowPage, userPage);	
				}
			}		
		}
	}
		
	/**
	 * This only acts when a view has focus, closing the soft keyboard for that view's window.
	 */
	private void hideSoftKeyboard() {
		if (getActivity().getCurrentFocus() != null) {
		    InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}
}
