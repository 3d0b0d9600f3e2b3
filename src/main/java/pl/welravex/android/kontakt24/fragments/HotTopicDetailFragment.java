/*
 * Hot topic detail screen that downloads the topic and shows its description as the list header.
 * Its materials are then paged in as the user nears the end of the list. The detail response sets
 * pagesTotal from the material counter and creates the adapter; each material page is appended to
 * it while currentPage counts the pages received. isLoadingMore separates the first page, which
 * attaches the adapter and hides the full-screen spinner, from scroll-triggered pages, which hide
 * the small spinner at the bottom. The detail also enables sharing with its title, lead and web
 * url, and destroying the fragment disables it.
 */
package pl.welravex.android.kontakt24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.adapters.hototopicdetail.HotTopicDetailAdapter;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.proxydata.HotTopic;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterial;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterialsItem;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.ServerDataProxy;
import pl.welravex.android.kontakt24.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class HotTopicDetailFragment extends PageFragment {

    private View rootView;
    private ListView listView;
    private HotTopicDetailAdapter hotTopicDetailAdapter;
    private View loadingView;
    private View loadingMoreView;
    private View errorView;
    private ImageWithTextButton errorButton;

    /**
     * Read from the "id" argument each time a fresh view is built; 0 until then.
     */
    private int hotTopicId = 0;
    private boolean isLoadingMore = false;
    /**
     * Number of material pages received so far; the next request asks for currentPage + 1, so
     * pages start at 1.
     */
    private int currentPage = 0;
    /**
     * Used only to derive pagesTotal from the material counter; the requests shown do not send it.
     */
    private final int limit = 8;
    /**
     * Stays 1 until the detail arrives, then holds the real page count, which may be 0.
     */
    private int pagesTotal = 1;

    public static HotTopicDetailFragment newInstance(int id) {
        HotTopicDetailFragment fragment = new HotTopicDetailFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    public HotTopicDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.trackPageImpression();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view still attached elsewhere is reused without downloading again. A view that is new
        // or detached is inflated again and the detail and materials requested again from page 1.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_hot_topic_detail, null);
            loadingView = rootView.findViewById(R.id.loading);
            loadingMoreView = rootView.findViewById(R.id.loadingMore);
            errorView = rootView.findViewById(R.id.errorContainer);
            errorButton = rootView.findViewById(R.id.errorButton);
            listView = rootView.findViewById(R.id.hottopicDetailListView);
            listView.setOnScrollListener(new MoreMaterialsScrollListener());
            errorButton.setOnClickListener(new ButtonClickListener());

            // getArguments() must be non-null here, as it is for fragments from newInstance.
            hotTopicId = getArguments().getInt("id");
            currentPage = 0;
            // The page number sent with the detail request is currentPage + 1, which is 1 after
            // the reset above.
            ServerDataProxy.getHotTopicDetail(new HotTopicDownloadListener(), hotTopicId, currentPage + 1);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // hide menu options related with current article
        EventBroker.broadcastMessage(EventBroker.Message.SharingDisabled, null);
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View clickedView) {
            if (clickedView == errorButton) {
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                // After a failed detail request currentPage is still 0, so the retry asks again
                // with page 1.
                ServerDataProxy.getHotTopicDetail(new HotTopicDownloadListener(), hotTopicId, currentPage + 1);
            }
        }
    }

    private class HotTopicDownloadListener implements Callback<HotTopic> {

        @Override
        public void onResponse(Call<HotTopic> call, Response<HotTopic> response) {
            if (response.isSuccessful() && response.body()!=null) {
                // The fragment may have left its activity by the time the callback runs; the
                // response is then dropped.
                if (getActivity() == null) return;
                HotTopic hotTopic = response.body();
                if (hotTopic == null) {
                    Toast.makeText(getActivity(), "Wystąpił błąd - brak artykułu", Toast.LENGTH_LONG).show();
                    getFragmentManager().popBackStack();
                    return;
                }

                int count = Integer.parseInt(hotTopic.materialCounter);
                // Example: 17 materials give 17 / 8 = 2 full pages plus 1 for the remainder, so
                // pagesTotal is 3; 16 give exactly 2, and 0 give 0.
                pagesTotal = count / limit + (count % limit > 0 ? 1 : 0);
                hotTopicDetailAdapter = new HotTopicDetailAdapter(getActivity(), hotTopic);
                // The header is added before the first setAdapter call, made either below or in
                // the materials callback.
                listView.addHeaderView(hotTopicDetailAdapter.getDescriptionView());
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // position 0 is the description header
                    if (position != 0) {
                        Tuple<Page, HotTopicMaterial> pageHotTopicMaterialTuple = new Tuple<Page, HotTopicMaterial>(Page.HotTopicDetail_Material, hotTopicDetailAdapter.getItem(position - 1));
                        EventBroker.broadcastMessage(EventBroker.Message.ShowPage, pageHotTopicMaterialTuple);
                    }
                });
                // With no materials the adapter is attached at once and no page is requested;
                // pagesTotal is then 0, equal to currentPage, so scrolling never asks for one.
                if (Integer.parseInt(hotTopic.materialCounter) == 0) {
                    listView.setAdapter(hotTopicDetailAdapter);
                    loadingView.setVisibility(View.GONE);
                } else {
                    // currentPage is still 0 here. The first materials page raises it to 1.
                    ServerDataProxy.getHotTopicMaterials(new MaterialsDownloadListener(), hotTopicId, 1);
                }

                // Sharing gets the title and lead with HTML entities decoded; a null or empty lead
                // becomes an empty string.
                Bundle args = new Bundle();
                args.putString("title", StringEscapeUtils.unescapeHtml4(hotTopic.title));
                args.putString("lead", Utils.isNullOrEmpty(hotTopic.lead) ? "" : StringEscapeUtils.unescapeHtml4(hotTopic.lead));
                args.putString("url", hotTopic.webURL);

                // show menu options related with current article
                EventBroker.broadcastMessage(EventBroker.Message.SharingEnabled, args);
            } else {
                if (getActivity() == null) return;
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Call<HotTopic> call, Throwable t) {
            Timber.e(t.getMessage());
            if (getActivity() == null) return;
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }

    }

    public class MoreMaterialsScrollListener implements AbsListView.OnScrollListener {

        /**
         * How many rows short of the end of the list the next page is requested.
         */
        private int _visibleThreshold = 2;

        public MoreMaterialsScrollListener() {
        }

        public MoreMaterialsScrollListener(int visibleThreshold) {
            _visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // These all-zero counts come while the list has no rows, and they must not trigger a
            // load.
            if (firstVisibleItem == 0 && visibleItemCount == 0 && totalItemCount == 0) {
                return; // Empty list
            }

            // Example with threshold 2: 12 rows in total, 6 visible and the first visible at 4
            // gives 12 - 6 = 6 <= 4 + 2, so the next page is requested; the totals include the
            // header row.
            if (!isLoadingMore && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + _visibleThreshold))) {
                // Every page has been received, so no request goes out.
                if (currentPage == pagesTotal) {
                    return;
                }
                // This flag allows only one page request at a time. It is cleared when a
                // non-empty page arrives or the request fails, so the next scroll asks again.
                isLoadingMore = true;
                loadingMoreView.setVisibility(View.VISIBLE);
                ServerDataProxy.getHotTopicMaterials(new MaterialsDownloadListener(), hotTopicId, currentPage + 1);
            }
        }
    }

    private class MaterialsDownloadListener implements Callback<List<HotTopicMaterialsItem>> {

        @Override
        public void onResponse(Call<List<HotTopicMaterialsItem>> call, Response<List<HotTopicMaterialsItem>> response) {
            if (response.isSuccessful() && response.body()!=null) {
                if (getActivity() == null) return;

                List<HotTopicMaterialsItem> materials = response.body();

                // An empty page still counts as loaded, so its spinner goes and paging moves on.
                if (materials == null) return;

                // Example: with pagesTotal 3, the third page arriving makes currentPage 3, and the
                // scroll listener stops asking.
                currentPage++;
                hotTopicDetailAdapter.addMaterials(materials);
                // A scroll-triggered page finds the adapter already attached and only refreshes
                // it, while the first page attaches it and hides the full-screen spinner.
                if (isLoadingMore) {
                    hotTopicDetailAdapter.notifyDataSetChanged();
                    loadingMoreView.setVisibility(View.GONE);
                    isLoadingMore = false;
                } else {
                    // Setting the adapter here also makes the header added by the detail callback
                    // appear.
                    listView.setAdapter(hotTopicDetailAdapter);
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                if (getActivity() == null) return;
                // A failed materials request shows a toast instead of the retry view. A failed
                // first page still attaches the adapter, so the description shows and a scroll asks
                // for the page again.
                if (!isLoadingMore) {
                    listView.setAdapter(hotTopicDetailAdapter);
                    loadingView.setVisibility(View.GONE);
                }
                loadingMoreView.setVisibility(View.GONE);
                isLoadingMore = false;
                // Both failure paths leave currentPage unchanged, so the next scroll near the end
                // asks for the same page.
                Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<List<HotTopicMaterialsItem>> call, Throwable t) {
            if (getActivity() == null) return;
            if (!isLoadingMore) {
                listView.setAdapter(hotTopicDetailAdapter);
                loadingView.setVisibility(View.GONE);
            }
            loadingMoreView.setVisibility(View.GONE);
            isLoadingMore = false;
            Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
        }
    }
}
