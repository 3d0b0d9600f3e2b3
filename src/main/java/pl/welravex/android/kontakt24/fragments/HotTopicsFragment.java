/*
 * Shows a paged list of hot topics: creating the view requests page 1 from ServerDataProxy, and
 * each Retrofit reply lands in DownloadListener, which either builds the adapter for the first
 * page or appends items for later pages. MoreHotTopicsScrollListener is attached only after the
 * first page arrives, and it asks for the next page as the user nears the end of the list. The
 * fields currentPage, isLoadingMore and canLoadMore are shared by all three listeners: currentPage
 * counts pages received, isLoadingMore blocks duplicate requests and tells a reply which branch it
 * answers, and canLoadMore stops paging once a later page is empty or fails.
 */
package pl.welravex.android.kontakt24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.adapters.hottopics.HotTopicsAdapter;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.models.HotTopicInfoModel;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.proxydata.HotTopicsList;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.ServerDataProxy;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class HotTopicsFragment extends PageFragment {
    /**
     * Number of pages received so far; every request asks for currentPage + 1, and the counter
     * rises only on a successful reply.
     */
    private int currentPage = 0;
    private View rootView, loadingView, loadingMoreView, errorView;
    private ListView hotTopicsListView;
    private ImageWithTextButton errorButton;
    private HotTopicsAdapter hotTopicsAdapter;
    /**
     * True while a next-page request is in flight; it prevents a second request and routes the
     * reply to the append branch.
     */
    private boolean isLoadingMore = false;
    /**
     * Cleared when a later page is empty or fails; only a newly inflated view sets it back to
     * true.
     */
    private boolean canLoadMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // reuse the view only while it is still attached; otherwise inflate again
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            // Views, listeners and paging state stay as they were, and no new request is sent.
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_hot_topics, container, false);
        loadingView = rootView.findViewById(R.id.loading);
        loadingMoreView = rootView.findViewById(R.id.loadingMore);
        errorView = rootView.findViewById(R.id.errorContainer);
        errorButton = rootView.findViewById(R.id.errorButton);
        hotTopicsListView = rootView.findViewById(R.id.list);

        // button click listener
        errorButton.setOnClickListener(new ButtonClickListener());

        // get data: a new view lists the topics again from page 1
        currentPage = 0;
        canLoadMore = true;
        // currentPage was just reset, so this asks for page 1.
        ServerDataProxy.getHotTopicsList(new DownloadListener(), currentPage + 1);

        return rootView;
    }

    /***
     * OnClickListener for error button
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Retries the page that failed; since currentPage only grows on success, after a
            // failed first load this is page 1 again.
            if (v == errorButton) {
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                ServerDataProxy.getHotTopicsList(new DownloadListener(), currentPage + 1);
            }
        }
    }

    /***
     * Listener for loading more content
     */
    public class MoreHotTopicsScrollListener implements AbsListView.OnScrollListener {
        /**
         * How many items from the end trigger the next request; it stays 2 unless the other
         * constructor is used.
         */
        private int _visibleThreshold = 2;

        public MoreHotTopicsScrollListener(int visibleThreshold) {
            this._visibleThreshold = visibleThreshold;
        }

        public MoreHotTopicsScrollListener() {
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!canLoadMore)
                return;

            Timber.i(String.format("firstVisible: %d, visibleCount: %d, total: %d", firstVisibleItem, visibleItemCount, totalItemCount));
            // An empty, not yet laid out list reports all zeros, and without this check 0 - 0 <= 0
            // + 2 would send a request.
            if (firstVisibleItem == 0 && visibleItemCount == 0 && totalItemCount == 0)
                return;

            // Fires when the last visible item is within the threshold of the end: with 20 items,
            // 5 visible and threshold 2, 15 <= first + 2 first holds at first = 13, when items 13
            // to 17 show and only 18 and 19 remain.
            if (!isLoadingMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + _visibleThreshold)) {
                // Set before the request because scroll callbacks arrive often and would otherwise
                // send the same page again.
                isLoadingMore = true;
                loadingMoreView.setVisibility(View.VISIBLE);
                ServerDataProxy.getHotTopicsList(new DownloadListener(), currentPage + 1);
            }
        }
    }

    /***
     * Listener for Retrofit
     */
    private class DownloadListener implements Callback<HotTopicsList> {

        @Override
        public void onResponse(Call<HotTopicsList> call, Response<HotTopicsList> response) {
            if (response.isSuccessful() && response.body() != null) {
                // The fragment is no longer attached to an activity, so the views are not touched.
                if (getActivity() == null)
                    return;

                // get body
                final HotTopicsList body = response.body();

                // Counted for first and later pages alike, so the next request asks for the
                // following page.
                currentPage++;
                // With no next-page request running, this reply is the first page and gets a new
                // adapter.
                if (!isLoadingMore) {
                    loadingView.setVisibility(View.GONE);

                    // set adapter
                    try {
                        // The adapter takes the whole first reply, while later pages pass only
                        // body.opened to addItems.
                        hotTopicsAdapter = new HotTopicsAdapter(App.getContext(), body);
                        hotTopicsListView.setAdapter(hotTopicsAdapter);
                        // Paging starts only here, so no next-page request can go out before the
                        // first page is shown.
                        hotTopicsListView.setOnScrollListener(new MoreHotTopicsScrollListener());
                        hotTopicsListView.setOnItemClickListener((parent, view, position, id) -> {
                            // Only HotTopicInfoModel items open a detail page, and the ShowPage
                            // message carries the topic id.
                            Object clicked = hotTopicsAdapter.getItem(position);
                            if (clicked instanceof HotTopicInfoModel) {
                                HotTopicInfoModel m = (HotTopicInfoModel) clicked;
                                Tuple<Page, Integer> data = new Tuple<>(Page.HotTopicDetail, m.getId());
                                EventBroker.broadcastMessage(EventBroker.Message.ShowPage, data);
                            }
                        });
                    } catch (Exception e) {
                        // A failure here leaves the loading view hidden and the list without an
                        // adapter.
                        Timber.e(e.getMessage());
                    }
                } else {
                    // is body valid?
                    if (body == null || body.opened == null || body.opened.size() == 0) {
                        // can't load more
                        canLoadMore = false;
                        // An empty later page marks the end of the list, so paging stops and the
                        // more-loading indicator hides.
                        isLoadingMore = false;
                        loadingMoreView.setVisibility(View.GONE);
                    } else {
                        isLoadingMore = false;
                        loadingMoreView.setVisibility(View.GONE);
                        try {
                            hotTopicsAdapter.addItems(body.opened);
                        } catch (Exception e) {
                            Timber.e(e.getMessage());
                        }
                    }
                }
            } else { // if request has failed
                if (getActivity() == null)
                    return;

                // A failed later page stops paging instead of showing the error view, so the items
                // already listed stay visible.
                if (isLoadingMore) {
                    canLoadMore = false;
                    loadingMoreView.setVisibility(View.GONE);
                    isLoadingMore = false;
                } else {
                    // A failed first page shows the error view, whose button retries.
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFailure(Call<HotTopicsList> call, Throwable t) {
            Timber.e(t.getMessage());

            if (getActivity() == null)
                return;

            // Network or parsing failures take the same two paths as an unsuccessful HTTP reply.
            if (isLoadingMore) {
                canLoadMore = false;
                loadingMoreView.setVisibility(View.GONE);
                isLoadingMore = false;
            } else {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }
}
