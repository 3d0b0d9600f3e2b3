/*
 * Shows the signed-in user's profile: nick, avatar and a list of their submitted materials.
 * Creating the view fills in the nick from App.User at once and requests the full profile with the
 * user's id and token. DownloadListener then either shows the error view, whose button sends the
 * same request again, or loads the avatar and binds the materials list. Choosing a list item
 * broadcasts a ShowPage message carrying that material.
 */
package pl.welravex.android.kontakt24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.adapters.myprofile.MySubmissionsMaterialsAdapter;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.proxydata.Profile;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.ServerDataProxy;
import pl.welravex.android.kontakt24.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MySubmissionsFragment extends PageFragment {
    private View rootView, loading, errorContainer;
    private ListView listView;
    private Profile myProfile;
    private ImageWithTextButton errorButton;
    private TextView username;
    private ImageView userAvatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // reuse the view only while it is still attached; otherwise inflate again
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            // The attached view is reused as it is, so no new profile request is sent.
            return rootView;
        }

        // inflate layout
        rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);

        // create views
        createViews(rootView);

        // bind data to views
        bindDataToViews();

        // send request
        ServerDataProxy.getMyProfile(new DownloadListener(), App.User.getId(), App.User.getToken());

        return rootView;
    }

    /**
     * Must run after createViews, since it uses the username and errorButton fields that
     * createViews sets; the nick comes from App.User before the server replies.
     */
    private void bindDataToViews() {
        username.setText(App.User.getNick());
        errorButton.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Stores the layout's views in fields that bindDataToViews and the listeners use later.
     */
    private void createViews(View rv) {
        listView = rv.findViewById(R.id.userMaterialsList);
        username = rv.findViewById(R.id.username);
        userAvatar = rv.findViewById(R.id.userAvatar);
        loading = rv.findViewById(R.id.loading);
        errorContainer = rv.findViewById(R.id.errorContainer);
        errorButton = rv.findViewById(R.id.errorButton);
    }

    /**
     * OnClickListener for error button
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Hides the error, shows the loading view and repeats the same request, whose reply
            // goes to a fresh DownloadListener.
            if (view == errorButton) {
                errorContainer.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                ServerDataProxy.getMyProfile(new DownloadListener(), App.User.getId(), App.User.getToken());
            }
        }
    }

    /**
     * Listener for Retrofit (response from server)
     */
    private class DownloadListener implements Callback<Profile> {
        @Override
        public void onResponse(Call<Profile> call, Response<Profile> response) {
            if (response.isSuccessful() && response.body() != null) {
                // Detached from its activity, the fragment cannot show a toast or touch the views,
                // so the reply is dropped.
                if (getActivity() == null)
                    return;

                final Profile res = response.body();

                // response is correct?
                if (Utils.isNullOrEmpty(res.id)) {
                    // A successful reply without an id counts as a failure: a long toast is shown
                    // and the error view replaces the loading view.
                    Toast.makeText(getActivity(), "Nie można pobrać profilu użytkownika", Toast.LENGTH_LONG).show();
                    loading.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    return;
                }

                loading.setVisibility(View.GONE);
                // Kept in a field; the list adapter below reads related.materials from it.
                myProfile = res;

                // load image
                if (!Utils.isNullOrEmpty(res.avatar))
                    Picasso.get().load(res.avatar).into(userAvatar);

                // bind list
                try {
                    // If related is null, the dereference throws inside this try and is only
                    // logged, leaving the list without an adapter.
                    final MySubmissionsMaterialsAdapter adapter = new MySubmissionsMaterialsAdapter(App.getContext(), R.layout.template_my_profile_submission, myProfile.related.materials);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        // The material page receives the adapter's item itself as an Object, not
                        // an id.
                        final Tuple<Page, Object> data = new Tuple<>(Page.MyProfile_Material, adapter.getItem(position));
                        EventBroker.broadcastMessage(EventBroker.Message.ShowPage, data);
                    });
                } catch (Exception e) {
                    Timber.e(e.getMessage());
                }
            } else {
                Timber.d("failed");

                if (getActivity() == null)
                    return;

                // A non-2xx status or an empty body leads to the error view, whose button retries.
                loading.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Call<Profile> call, Throwable t) {
            Timber.d("failed");

            if (getActivity() == null)
                return;

            // Network errors take the same path as a failed response.
            loading.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        }
    }
}
