/*
 * Home page screen that downloads the home page through ServerDataProxy and fills a list with a
 * HomePageAdapter built from it. A spinner shows while the request runs. A failed or empty
 * response replaces the spinner with an error container; its button hides the error, shows the
 * spinner and asks again. Tapping a news or hot topic item broadcasts a ShowPage message through
 * EventBroker, carrying the target page and the item id.
 */
package pl.welravex.android.kontakt24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.adapters.home.HomePageAdapter;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.models.HotTopicInfoModel;
import pl.welravex.android.kontakt24.models.NewsInfoModel;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.proxydata.HomePage;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.ServerDataProxy;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class HomeFragment extends PageFragment {

    private View rootView;
    private ListView list;
    private View loading;
    private View errorContainer;
    private HomePageAdapter adapter;
    private ImageWithTextButton errorButton;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A kept view still attached to an old parent is detached and reused without a new
        // download; a view that is new or has no parent is inflated again and the home page
        // requested again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);

            list = rootView.findViewById(R.id.list);
            loading = rootView.findViewById(R.id.loading);
            errorContainer = rootView.findViewById(R.id.errorContainer);
            errorButton = rootView.findViewById(R.id.errorButton);
            errorButton.setOnClickListener(new ButtonClickListener());

            ServerDataProxy.getHomepage(new DownloadListener());
        }

        return rootView;
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View clickedView) {
            // errorButton is the only view given this listener.
            if (clickedView == errorButton) {
                errorContainer.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                ServerDataProxy.getHomepage(new DownloadListener());
            }
        }
    }

    private class DownloadListener implements Callback<HomePage> {

        @Override
        public void onResponse(Call<HomePage> call, Response<HomePage> response) {
            if (response.isSuccessful() && response.body()!=null) {
                Timber.i("Homepage downloaded");

                // The fragment may have left its activity by the time the callback runs; the
                // response is then dropped without touching the views.
                if (getActivity() == null) return;

                loading.setVisibility(View.GONE);

                // An exception while building the adapter is only logged; the spinner is already
                // gone, the list stays empty and no error view appears.
                try {

                    adapter = new HomePageAdapter(getActivity(), response.body());

                    list.setAdapter(adapter);

                    list.setOnItemClickListener((parent, view, position, id) -> {

                        Object object = adapter.getItem(position);
                        Tuple<Page, Integer> pageIntegerTuple;

                        // News items open NewsDetails and hot topic items HotTopicDetail, each
                        // with the item id; items of any other type are ignored.
                        if (object instanceof NewsInfoModel) {
                            NewsInfoModel newsInfoModel = (NewsInfoModel)adapter.getItem(position);
                            pageIntegerTuple = new Tuple<>(Page.NewsDetails, newsInfoModel.getId());
                            EventBroker.broadcastMessage(EventBroker.Message.ShowPage, pageIntegerTuple);
                        }
                        else if (object instanceof HotTopicInfoModel) {
                            HotTopicInfoModel hotTopicInfoModel = (HotTopicInfoModel)object;
                            pageIntegerTuple = new Tuple<>(Page.HotTopicDetail, hotTopicInfoModel.getId());
                            EventBroker.broadcastMessage(EventBroker.Message.ShowPage, pageIntegerTuple);
                        }
                    });
                }
                catch (Exception e) {
                    Timber.e(e.getMessage());
                }
            } else {
                // A non-2xx code and an empty body both land here.
                Timber.i("Homepage failed");

                if (getActivity() == null) return;

                loading.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Call<HomePage> call, Throwable t) {
            Timber.e(t.getMessage());

            if (getActivity() == null) return;

            loading.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        }
    }
}
