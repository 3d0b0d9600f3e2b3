/*
 * Shows a paged news list filtered by a category chosen in a spinner. Creating the view first
 * loads the category list, and its callback prepends an all-news entry with id 0 and wires the
 * spinner, whose selection calls showCategory to reset paging and request page 1. Each list
 * request carries its category in a NewsListCallback, which drops pages for a category that is no
 * longer current, builds the adapter on first data and appends later pages. A scroll listener asks
 * for the next page near the bottom, and the shared flags isLoadingMore and canLoadMore keep it
 * from starting a second request while one is pending and stop paging after a failed or empty
 * page.
 */
package pl.welravex.android.kontakt24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.adapters.news.CategoriesAdapter;
import pl.welravex.android.kontakt24.adapters.news.NewsAdapter;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.models.NewsInfoModel;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.proxydata.Identifier;
import pl.welravex.android.kontakt24.proxydata.News;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.ServerDataProxy;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class NewsFragment extends PageFragment {

    private NewsAdapter newsAdapter;

    /**
     * Set while a next-page request is pending; callbacks also read it to tell a next-page reply
     * from a first-page one, so a failed next page only hides the footer instead of showing the
     * error view.
     */
    private boolean isLoadingMore = false;
    /**
     * Cleared when a next-page request fails or returns no items, which stops the scroll listener
     * until showCategory sets it again.
     */
    private boolean canLoadMore = true;
    /**
     * Category whose pages are shown; 0 means all news, matching the entry the category callback
     * puts at the top of the spinner.
     */
    private int currentCategoryId = 0;

    /**
     * currentPage is the last page appended to the list, and limit is the number of items asked
     * for in each page request.
     */
    private int currentPage = 1, limit = 30;

    private View rootView;
    private View loadingView;
    private View errorView;
    private ImageWithTextButton errorButton;
    private ListView newsListView;
    private View categoryContainer;
    private Spinner categoriesSpinner;

    private CategoriesAdapter categoriesAdapter;
    private View loadingMoreView;

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the view is still attached to a parent when the fragment builds its view again, it is
        // detached and reused, so the loaded list and spinner keep their state; otherwise a fresh
        // view is inflated and categories load again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_news, container, false);

        loadingView = rootView.findViewById(R.id.loading);
        errorView = rootView.findViewById(R.id.errorContainer);
        errorButton = rootView.findViewById(R.id.errorButton);
        newsListView = rootView.findViewById(R.id.list);

        categoryContainer = rootView.findViewById(R.id.categoryContainer);
        categoriesSpinner = rootView.findViewById(R.id.categories);
        loadingMoreView = rootView.findViewById(R.id.loadingMore);

        errorButton.setOnClickListener(new ButtonClickListener());

        // Only categories are fetched here; the first news page is requested once the spinner
        // reports a selection.
        ServerDataProxy.getNewsCategories(new NewsCategoriesCallback());

        return rootView;
    }

    /**
     * Switches the list to another category and requests its first page, resetting paging so the
     * scroll listener starts again from page 1.
     */
    private void showCategory(int categoryId) {
        // Without an adapter nothing has been listed yet, so only an existing list is cleared and
        // covered by the loading view.
        if (newsAdapter != null) {
            newsAdapter.clearItems();
            loadingView.setVisibility(View.VISIBLE);
        }

        currentCategoryId = categoryId;
        currentPage = 1;
        canLoadMore = true;
        // A page still loading for the earlier category no longer holds up this one.
        isLoadingMore = false;
        loadingMoreView.setVisibility(View.GONE);

        // Id 0 uses the unfiltered request and any other id filters by category; the callback
        // records the id so a late reply for an earlier choice is ignored.
        if (categoryId == 0) {
            ServerDataProxy.getAllNewsList(1, limit, new NewsListCallback(categoryId));
        } else {
            ServerDataProxy.getNewsListByCategory(categoryId, 1, limit, new NewsListCallback(categoryId));
        }
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Retry restarts from the category request, because the spinner wiring that leads to
            // news loading is set up in that callback.
            if (v == errorButton) {
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                ServerDataProxy.getNewsCategories(new NewsCategoriesCallback());
            }
        }
    }

    /**
     * Requests the next page when the list is scrolled close to its end; the threshold is the
     * number of rows still left below the visible ones.
     */
    public class MoreArticlesScrollListener implements AbsListView.OnScrollListener {
        private int _visibleThreshold = 2; // start loading more articles when 2 rows of articles are left

        public MoreArticlesScrollListener() { }

        public MoreArticlesScrollListener(int visibleThreshold) {
            this._visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Once paging has stopped, scroll events do nothing until showCategory resets
            // canLoadMore.
            if (!canLoadMore)
                return;

            Timber.i(String.format("firstVisible: %d, visibleCount: %d, total: %d", firstVisibleItem, visibleItemCount, totalItemCount));

            // This block solve Warning: All data are set to 0.
            if (firstVisibleItem == 0 && visibleItemCount == 0 && totalItemCount == 0) {
                return;
            }

            // if articles are already being retrieved then do not try to load more
            if (isLoadingMore)
                return;

            // Holds when at most _visibleThreshold rows remain below the visible ones: with 30
            // items, 10 visible and the first visible at 18, 30 - 10 = 20 <= 18 + 2 = 20, so page
            // currentPage + 1 is requested; with the first visible at 17 it is not.
            if (totalItemCount - visibleItemCount <= firstVisibleItem + _visibleThreshold) {
                // Set before the request so scroll events arriving before the reply return early.
                isLoadingMore = true;
                loadingMoreView.setVisibility(View.VISIBLE);
                // Category 0 stands for all news, as in showCategory.
                if (currentCategoryId == 0)
                    ServerDataProxy.getAllNewsList(currentPage + 1, limit, new NewsListCallback(currentCategoryId));
                else
                    ServerDataProxy.getNewsListByCategory(currentCategoryId, currentPage + 1, limit, new NewsListCallback(currentCategoryId));
            }
        }
    }

    private class NewsCategoriesCallback implements Callback<List<Identifier>> {
        @Override
        public void onResponse(Call<List<Identifier>> call, Response<List<Identifier>> response) {
            // A failed category request shows the error view, whose button retries it.
            if (!response.isSuccessful() || response.body() == null) {
                // These getActivity checks skip all view work once the fragment is no longer
                // attached to an activity.
                if (getActivity() == null)
                    return;

                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);

                return;
            }

            if (getActivity() == null)
                return;

            List<Identifier> categories = response.body();

            // add first entry
            Identifier defaultCategory = new Identifier();
            // The all-news entry sits at position 0 with id "0", which showCategory maps to the
            // unfiltered request; adding it relies on the returned list supporting add.
            defaultCategory.id = "0";
            defaultCategory.name = "Wszystkie";
            categories.add(0, defaultCategory);

            try {
                categoriesAdapter = new CategoriesAdapter(getActivity(), categories);
                categoriesSpinner.setAdapter(categoriesAdapter);
                categoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        App.trackPageImpression();

                        // Category ids arrive as strings and are parsed to int for showCategory.
                        Identifier category = (Identifier) categoriesAdapter.getItem(position);
                        showCategory(Integer.parseInt(category.id));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // The category row is shown only after the spinner has its adapter and listener.
                categoryContainer.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                // Errors while building the spinner are only logged, leaving the category row
                // hidden.
                Timber.e(ex.getMessage());
            }
        }

        @Override
        public void onFailure(Call<List<Identifier>> call, Throwable t) {
            Timber.e(t.getMessage());

            if (getActivity() == null)
                return;

            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private class NewsListCallback implements Callback<List<News>> {
        /**
         * Category this request was made for, compared with currentCategoryId when the reply
         * arrives.
         */
        private int categoryId;

        public NewsListCallback(int categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        public void onResponse(Call<List<News>> call, Response<List<News>> response) {
            if (!response.isSuccessful() || response.body() == null) {
                if (getActivity() == null)
                    return;

                // A failed next page stops paging and hides the footer but keeps the list; a
                // failed first page replaces the loading view with the error view.
                if (isLoadingMore) {
                    canLoadMore = false;
                    isLoadingMore = false;
                    loadingMoreView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }

                return;
            }

            if (getActivity() == null)
                return;

            List<News> newsListData = response.body();
            // Replies for a category that is no longer current, and empty pages, are dropped;
            // during paging they also end it, as an empty page means there are no more articles.
            if (currentCategoryId != categoryId || newsListData == null || newsListData.size() == 0) {
                if (isLoadingMore) {
                    canLoadMore = false;
                    isLoadingMore = false;
                    loadingMoreView.setVisibility(View.GONE);
                }

                return;
            }

            ArrayList<NewsInfoModel> news = new ArrayList<>();
            // Items that fail to convert are logged and skipped, so a page may add fewer than
            // limit items.
            for (News m : newsListData) {
                try {
                    news.add(new NewsInfoModel(m));
                } catch (Exception ex) {
                    Timber.e(ex.getMessage());
                }
            }

            // On the first data ever received, builds the adapter and attaches the scroll and
            // click listeners.
            if (newsAdapter == null) {
                loadingView.setVisibility(View.GONE);

                newsAdapter = new NewsAdapter(getActivity(), R.layout.template_news, news);
                newsListView.setOnScrollListener(new MoreArticlesScrollListener());
                // Tapping an article broadcasts a ShowPage message carrying Page.NewsDetails and
                // that article's id.
                newsListView.setOnItemClickListener((parent, view, position, id) -> {
                    NewsInfoModel n = newsAdapter.getItem(position);
                    Tuple data = new Tuple<>(Page.NewsDetails, n.getId());
                    EventBroker.broadcastMessage(EventBroker.Message.ShowPage, data);
                });
                newsListView.setAdapter(newsAdapter);
            }

            // An adapter with no items, as after a category switch, takes this page as its first
            // items, and the listeners and adapter are set again.
            if (newsAdapter.getCount() == 0) {
                loadingView.setVisibility(View.GONE);

                newsAdapter.addItems(news);
                newsListView.setOnScrollListener(new MoreArticlesScrollListener());
                newsListView.setOnItemClickListener((parent, view, position, id) -> {
                    NewsInfoModel n = newsAdapter.getItem(position);
                    Tuple data = new Tuple<>(Page.NewsDetails, n.getId());
                    EventBroker.broadcastMessage(EventBroker.Message.ShowPage, data);
                });
                newsListView.setAdapter(newsAdapter);
            } else if (isLoadingMore) {
                newsAdapter.addItems(news);
                isLoadingMore = false;
                loadingMoreView.setVisibility(View.GONE);

                currentPage++;
            }
        }

        @Override
        public void onFailure(Call<List<News>> call, Throwable t) {
            Timber.e(t.getMessage());

            if (getActivity() == null)
                return;

            // Same split as for an error response: next-page failures end paging quietly,
            // first-page failures show the error view.
            if (isLoadingMore) {
                canLoadMore = false;
                isLoadingMore = false;
                loadingMoreView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }
}
