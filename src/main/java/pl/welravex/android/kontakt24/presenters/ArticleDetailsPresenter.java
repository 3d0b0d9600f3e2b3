/*
 * Drives an article details screen. load() hides any error view, shows loading and asks
 * ServerDataProxy for the news item by ID, and the inner Retrofit callback later turns the
 * response into HTML for the view. On success the callback also broadcasts SharingEnabled with the
 * unescaped title, lead and web URL, while destroy() drops the view reference and broadcasts
 * SharingDisabled. The callback checks the view and its context before touching it, so a response
 * that arrives after destroy() changes nothing on screen.
 */
package pl.welravex.android.kontakt24.presenters;

import android.os.Bundle;

import org.apache.commons.text.StringEscapeUtils;

import pl.welravex.android.kontakt24.proxydata.News;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.ServerDataProxy;
import pl.welravex.android.kontakt24.utils.ArticleHtmlWrapper;
import pl.welravex.android.kontakt24.utils.Utils;
import pl.welravex.android.kontakt24.views.IArticleDetails;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * ArticleDetails presenter
 */
public class ArticleDetailsPresenter {

    /**
     * Set to null by destroy(); each callback path checks it and its context before use.
     */
    private IArticleDetails view;
    private int newsID;

    //region Constructor
    public ArticleDetailsPresenter(IArticleDetails view, int newsID) {
        this.view = view;
        this.newsID = newsID;
    }
    //endregion

    //region Data load

    /**
     * Load article data from news ID
     */
    public void load() {
        view.hideErrorView();
        view.showLoadingView();
        // The result arrives asynchronously in ArticleDownloadCallBack, and the loading view stays
        // visible until that callback runs with a live view.
        ServerDataProxy.getNewsDetail(new ArticleDownloadCallBack(), newsID);
    }
    //endregion

    //region Destroy

    /**
     * Release resources
     */
    public void destroy() {
        view = null;
        EventBroker.broadcastMessage(
            EventBroker.Message.SharingDisabled, // disable sharing
            null
        );
    }
    //endregion

    //region Callbacks

    private class ArticleDownloadCallBack implements Callback<News> {
        @Override
        public void onResponse(Call<News> call, Response<News> response) {
            // A successful status with a null body falls into the error branch, the same as an
            // HTTP error status.
            if (response.isSuccessful() && response.body() != null) {
                if (view != null && view.getContext() != null) {
                    News news = response.body();
                    try {
                        // Any exception from here on is logged and shows the error view. Sharing is
                        // enabled only after the article has been shown.
                        String html = ArticleHtmlWrapper.getHtml(news);
                        view.hideLoadingView();
                        view.showArticle(html);

                        // send sharing enabled broadcast message
                        Bundle bundle = new Bundle();
                        bundle.putString("title", StringEscapeUtils.unescapeHtml4(news.title));
                        // A null or empty lead is sent as an empty string instead of being
                        // unescaped.
                        bundle.putString("lead", Utils.isNullOrEmpty(news.lead) ? "" : StringEscapeUtils.unescapeHtml4(news.lead));
                        bundle.putString("url",news.webURL);
                        EventBroker.broadcastMessage(
                            EventBroker.Message.SharingEnabled,
                            bundle
                        );
                    } catch (Exception e) {
                        Timber.e(e.getMessage());
                        view.hideLoadingView();
                        view.showErrorView();
                    }
                }
            } else {
                if (view != null && view.getContext() != null) {
                    view.hideLoadingView();
                    view.showErrorView();
                }
            }
        }

        @Override
        public void onFailure(Call<News> call, Throwable t) {
            // Covers network or conversion failures: the failure is logged, then the error view
            // replaces the loading view if the view is still attached.
            Timber.d("NewsDetail download fail");
            t.printStackTrace();
            if (view != null && view.getContext() != null) {
                view.hideLoadingView();
                view.showErrorView();
            }
        }
    }

    // endregion
}
