/*
 * Shows one article in a WebView and lets ArticleDetailsPresenter drive it through the
 * IArticleDetails methods below. The presenter is given this fragment and the article id, and its
 * load() is called when the view is created and again from the error button. The id travels in the
 * arguments Bundle set by newInstance and is read back in onCreate, before onCreateView needs it.
 * The presenter is released in onDestroy.
 */
package pl.welravex.android.kontakt24.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.presenters.ArticleDetailsPresenter;
import pl.welravex.android.kontakt24.utils.ArticleJavaScriptHandler;
import pl.welravex.android.kontakt24.views.IArticleDetails;

public class NewsDetailsFragment extends PageFragment implements IArticleDetails {
    private int newsId;
    private View rootView, loadingView, errorView;
    private WebView webView;
    private ImageWithTextButton errorButton;
    private ArticleDetailsPresenter presenter;

    // Factory method
    public static NewsDetailsFragment newInstance(int id) {
        final NewsDetailsFragment fragment = new NewsDetailsFragment();
        final Bundle b = new Bundle();
        // The same "newsId" key is read in onCreate, and arguments are kept when the system
        // recreates the fragment.
        b.putInt("newsId", id);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get parameter
        final Bundle b = getArguments();
        // Without arguments newsId keeps its default 0; the page impression below is counted once
        // per fragment creation, not once per view.
        if (b != null)
            newsId = b.getInt("newsId");

        // track
        App.trackPageImpression();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // reuse the view only while it is still attached; otherwise inflate again
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            // Returning the reused view also skips creating a second presenter and a second load.
            return rootView;
        }

        // create view
        rootView = inflater.inflate(R.layout.fragment_news_details, container, false);
        webView = rootView.findViewById(R.id.articleWebView);
        loadingView = rootView.findViewById(R.id.loading);
        errorView = rootView.findViewById(R.id.errorContainer);
        errorButton = rootView.findViewById(R.id.errorButton);

        // on button click listener
        errorButton.setOnClickListener(new ButtonClickListener());

        // enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts in the shown page can call the handler's annotated methods through a global
        // object named external; the handler gets the activity, which is null if the fragment is
        // not attached.
        webView.addJavascriptInterface(new ArticleJavaScriptHandler(getActivity()), "external");

        // create presenter
        presenter = new ArticleDetailsPresenter(this, newsId);
        // Called only after the views are found, since the presenter reports back through the
        // methods below, which use them.
        presenter.load();

        return rootView;
    }

    /***
     * Destroy presenter
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if no view was ever created.
        if (presenter != null)
            presenter.destroy();
    }

    /***
     * Display article in WebView
     */
    @Override
    public void showArticle(String content) {
        webView.setVisibility(View.VISIBLE);
        // The base URL lets relative references in the article's HTML resolve to files in the
        // app's assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
    }

    /***
     * Show loading indicator
     */
    @Override
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        // The WebView stays hidden while loading and is shown again only by showArticle.
        webView.setVisibility(View.GONE);
    }

    /***
     * Hide loading indicator
     */
    @Override
    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /***
     * Show error page
     */
    @Override
    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    /***
     * Hide error page
     */
    @Override
    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    /***
     * Get context
     */
    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null once the fragment is detached.
        return getActivity();
    }

    /***
     * OnClickListener for error button
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == errorButton) {
                // Only asks the presenter to load again; unlike the retry buttons in the other
                // fragments, it changes no visibility itself.
                presenter.load();
            }
        }
    }
}
