/*
 * Collects the nick, email and phone of a contributor, checks them, stores them on the shared
 * App.UploadData model and asks the page host, through EventBroker, to show the upload page.
 * onCreateView inflates the layout once and hands back the same view on later calls, so typed text
 * survives. One ButtonClickListener serves both buttons: back hides the keyboard and pops the
 * fragment back stack, while publish runs the checks. App.UploadData must already hold a model
 * when publish passes, because its setters are called on it directly; ContentTypeChoiceFragment
 * creates that model.
 */
package pl.welravex.android.kontakt24.fragments.addcontent;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.OpenMode;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.controls.TextView;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.fragments.PageFragment;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.EventBroker.Message;
import pl.welravex.android.kontakt24.utils.Utils;

public class AnonymousFormFragment extends PageFragment {

	private View rootView;
	private ImageWithTextButton backButton;
	private ImageWithTextButton publishButton;
	private EditText nickText;
	private EditText emailText;
	private EditText phoneText;
	private CheckBox termsCheckBox;
	private TextView readTerms;
	
	
	public static final AnonymousFormFragment newInstance() {
		return new AnonymousFormFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A view kept from an earlier call that still has a parent is detached and returned
		// unchanged, with its fields and listeners already bound. Without the detach, adding it to
		// the new container would throw IllegalStateException.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
			return rootView;
		} else {
			// A kept view with no parent is not reused: a fresh layout is inflated and the fields
			// below rebind to it, so earlier input is lost.
			rootView = inflater.inflate(R.layout.fragment_add_content_anonymous_form, container, false);
		}
		
		backButton = rootView.findViewById(R.id.backButton);
		publishButton = rootView.findViewById(R.id.publishButton);
		
		nickText = rootView.findViewById(R.id.nick);
		emailText = rootView.findViewById(R.id.email);
		phoneText = rootView.findViewById(R.id.phone);
		termsCheckBox = rootView.findViewById(R.id.terms);
		readTerms = rootView.findViewById(R.id.readTerms);
		// LinkMovementMethod makes the links in the terms text respond to taps.
		readTerms.setMovementMethod(LinkMovementMethod.getInstance());
		
		ButtonClickListener listener = new ButtonClickListener(); 
		backButton.setOnClickListener(listener);
		publishButton.setOnClickListener(listener);
				
		return rootView;
	}
	
	/**
	 * The clicked view is matched by reference against the button fields, so those fields must
	 * point to the views currently shown. A view inflated anew gets a new listener bound to the
	 * new fields.
	 */
	private class ButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				hideSoftKeyboard();
				getFragmentManager().popBackStack();
			}
			if (v == publishButton) {				
				// The null guards keep toString from throwing when an EditText has no Editable.
				String nick = nickText.getText() != null ? nickText.getText().toString() : null;
				String email = emailText.getText() != null ? emailText.getText().toString() : null;
				String phone = phoneText.getText() != null ? phoneText.getText().toString() : null;
				
				// Computed up front, but it is consulted only once the terms and required-field
				// checks have passed.
				boolean emailValid = !Utils.isNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
				
				// Only the first failing check shows a dialog. For example, with terms unchecked
				// and an empty nick, only the terms prompt appears. Only after it is ticked does
				// the required-fields prompt show.
				if (!termsCheckBox.isChecked()) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setTitle(R.string.terms_prompt_title);
					alertDialogBuilder.setMessage(R.string.terms_prompt_message);
					alertDialogBuilder.setNeutralButton(R.string.ok, (dialog, whichButton) -> dialog.dismiss());
					AlertDialog prompt = alertDialogBuilder.create();
					prompt.show();
				} else if (Utils.isNullOrEmpty(nick) || Utils.isNullOrEmpty(email)) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setTitle(R.string.required_fields_prompt_title);
					alertDialogBuilder.setMessage(R.string.required_fields_prompt_message);
					alertDialogBuilder.setNeutralButton(R.string.ok, (dialog, whichButton) -> dialog.dismiss());
					AlertDialog prompt = alertDialogBuilder.create();
					prompt.show();
				} else if (!emailValid) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setTitle(R.string.required_fields_prompt_title);
					alertDialogBuilder.setMessage(R.string.incorrect_email_format);
					alertDialogBuilder.setNeutralButton(R.string.ok, (dialog, whichButton) -> dialog.dismiss());
					AlertDialog prompt = alertDialogBuilder.create();
					prompt.show();
				} else {
					// The keyboard is hidden before navigating, while the focused view still
					// belongs to this page.
					hideSoftKeyboard();
					App.UploadData.setNick(nick);
					App.UploadData.setEmail(email);
					// Phone is never checked, so an empty or null value is stored as it is.
					App.UploadData.setPhone(phone);
					
					// The upload page is shown with a null OpenMode.
					Tuple<Page, OpenMode> uploadPage = new Tuple<Page, OpenMode>(Page.AddContent_Upload, null);
					EventBroker.broadcastMessage(Message.ShowPage, uploadPage);
				}
			}
		}
	}
	
	/**
	 * This does nothing when no view has focus. Otherwise it closes the soft keyboard using the
	 * window token of the focused view.
	 */
	private void hideSoftKeyboard() {
		if (getActivity().getCurrentFocus() != null) {
		    InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}
}
