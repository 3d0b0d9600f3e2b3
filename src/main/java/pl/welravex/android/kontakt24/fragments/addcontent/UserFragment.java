/*
 * Lets the user continue either anonymously or as the signed-in user before uploading, switching
 * between two containers in one layout according to App.User. The view is inflated once and reused
 * across calls to onCreateView. Login and Logout messages from EventBroker swap the containers
 * while the fragment is alive, and the subscription ends in onDestroy. Each button writes the user
 * id and token into App.UploadData and broadcasts ShowPage with the next page, pops the back
 * stack, or opens a login dialog.
 */
package pl.welravex.android.kontakt24.fragments.addcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.controls.LoginDialog;
import pl.welravex.android.kontakt24.controls.TextView;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.fragments.PageFragment;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.utils.Utils;

public class UserFragment extends PageFragment implements EventBroker.ISubscriber {

    private View rootView;
    private ImageWithTextButton anonymousButton;
    private ImageWithTextButton loginButton;
    private ImageWithTextButton backButton;
    private ImageWithTextButton publishButton;

    public static final UserFragment newInstance() {
        return new UserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView; if it is still attached to an earlier parent, it
        // is detached and returned as is, so buttons, listeners and subscriptions are not set up
        // again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_add_content_user, container, false);

        this.anonymousButton = rootView.findViewById(R.id.anonymousButton);
        this.loginButton = rootView.findViewById(R.id.loginButton);
        this.backButton = rootView.findViewById(R.id.backButton);
        this.publishButton = rootView.findViewById(R.id.publishButton);

        ButtonClickListener clickListener = new ButtonClickListener();
        this.anonymousButton.setOnClickListener(clickListener);
        this.loginButton.setOnClickListener(clickListener);
        this.backButton.setOnClickListener(clickListener);
        this.publishButton.setOnClickListener(clickListener);

        // The first state comes from App.User at creation time; later changes arrive only through
        // the Login and Logout subscriptions below.
        if (App.User != null) {
            showLoggedUserUI();
        }
        else {
            showAnonymousUserUI();
        }

        // Subscribes only after rootView exists, because both show methods look up their views
        // inside rootView.
        EventBroker.subscribe(this, EventBroker.Message.Login);
        EventBroker.subscribe(this, EventBroker.Message.Logout);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes in onDestroy rather than when the view is torn down, so messages that
        // arrive while the cached view is detached still update it.
        EventBroker.unsubscribe(this);
    }

    @Override
    public void onBroadcastReceived(EventBroker.Message message, Object data) {
        // The data payload is ignored, and any other message type changes nothing.
        if (message == EventBroker.Message.Login)
            showLoggedUserUI();
        else if (message == EventBroker.Message.Logout)
            showAnonymousUserUI();
    }

    private void showAnonymousUserUI() {
        View anonymousContainer = rootView.findViewById(R.id.anonymousUserContainer);
        View loggedContainer = rootView.findViewById(R.id.loggedUserContainer);
        anonymousContainer.setVisibility(View.VISIBLE);
        loggedContainer.setVisibility(View.GONE);
    }

    private void showLoggedUserUI() {
        View anonymousContainer = rootView.findViewById(R.id.anonymousUserContainer);
        View loggedContainer = rootView.findViewById(R.id.loggedUserContainer);
        ImageView userAvatar = rootView.findViewById(R.id.userAvatar);
        TextView username = rootView.findViewById(R.id.username);

        // App.User must be non-null here, since it is read without a check. A null or empty avatar
        // URL falls back to the bundled drawable; otherwise Picasso loads the image into the view
        // asynchronously.
        if(Utils.isNullOrEmpty(App.User.getAvatarUrl()))
            userAvatar.setImageResource(R.drawable.author);
        else
            Picasso.get()
                    .load(App.User.getAvatarUrl())
                    .into(userAvatar);
        username.setText(App.User.getNick());

        anonymousContainer.setVisibility(View.GONE);
        loggedContainer.setVisibility(View.VISIBLE);
    }


    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Compares by identity against the four buttons stored in onCreateView, so only those
            // exact views trigger an action.
            if (view == backButton) {
                getFragmentManager().popBackStack();
            }
            else if (view == anonymousButton) {
                // Clears both fields so that no identity from an earlier signed-in choice stays in
                // the shared upload data for the anonymous form.
                App.UploadData.setUserId(null);
                App.UploadData.setUserToken(null);
                Tuple<Page, Object> data = new Tuple<>(Page.AddContent_AnonymousForm, null);
                EventBroker.broadcastMessage(EventBroker.Message.ShowPage, data);
            }
            else if (view == loginButton) {
                // No result is read from the dialog here; this screen changes only when a Login
                // message is received.
                LoginDialog dialog = new LoginDialog(getActivity());
                dialog.show();
            }
            else if (view == publishButton) {
                // Reads App.User without a check, so this branch needs a signed-in user; the id
                // and token are copied into the upload data before the upload page is requested.
                App.UploadData.setUserId(App.User.getId());
                App.UploadData.setUserToken(App.User.getToken());
                Tuple<Page, Object> data = new Tuple<>(Page.AddContent_Upload, null);
                EventBroker.broadcastMessage(EventBroker.Message.ShowPage, data);
            }
        }
    }
}
