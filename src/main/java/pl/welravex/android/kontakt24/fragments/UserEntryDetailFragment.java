/*
 * Renders an entry model as HTML in a WebView. newInstance wraps a HotTopicMaterial in a
 * HotTopicUserEntryModel and stores it with a forUserPanel flag in the arguments, which
 * onCreateView reads back. Entries of type ARTICLE first fetch their article details and render
 * when they arrive, while other types render at once from the entry alone.
 */
package pl.welravex.android.kontakt24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.models.HotTopicUserEntryModel;
import pl.welravex.android.kontakt24.proxydata.ArticleEntryDetails;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterial;
import pl.welravex.android.kontakt24.services.ServerDataProxy;
import pl.welravex.android.kontakt24.utils.ArticleHtmlWrapper;
import pl.welravex.android.kontakt24.utils.ArticleJavaScriptHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserEntryDetailFragment extends PageFragment {
    private WebView webView;
    private HotTopicUserEntryModel userEntry;

    private View rootView;

    private LinearLayout linearLayout;

    public UserEntryDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view still attached to a parent is detached and reused, so the page is not loaded
        // again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_user_entry_detail, container, false);

        webView = rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts can call the ArticleJavaScriptHandler under the name "external", which
        // needs JavaScript enabled on the line above.
        webView.addJavascriptInterface(new ArticleJavaScriptHandler(getActivity()), "external");

        // Arguments must be set as in newInstance, under the keys "userEntry" and "forUserPanel".
        Bundle bundle = getArguments();
        userEntry = bundle.getParcelable("userEntry");
        boolean isForUserPanel = bundle.getBoolean("forUserPanel");

        if (userEntry.getType().equalsIgnoreCase("ARTICLE")) {
            ServerDataProxy.getArticleEntryDetails(new Callback<ArticleEntryDetails>() {
                @Override
                public void onResponse(Call<ArticleEntryDetails> call, Response<ArticleEntryDetails> response) {
                    // An unsuccessful or empty reply, like a failure, leaves the WebView empty.
                    if (!response.isSuccessful() || response.body() == null)
                        return;

                    String html = ArticleHtmlWrapper.getHtml(userEntry, response.body(), isForUserPanel);
                    // With the asset folder as base URL, relative references in the generated HTML
                    // resolve to files bundled with the app.
                    webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
                }

                @Override
                public void onFailure(Call<ArticleEntryDetails> call, Throwable t) {

                }
            }, userEntry.getId());
        } else {
            String html = ArticleHtmlWrapper.getHtml(userEntry, isForUserPanel);
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        }


        return rootView;
    }

    public static UserEntryDetailFragment newInstance(HotTopicMaterial material, boolean forUserPanel) {
        UserEntryDetailFragment instance = new UserEntryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userEntry", new HotTopicUserEntryModel(material, forUserPanel));
        bundle.putBoolean("forUserPanel", forUserPanel);
        instance.setArguments(bundle);

        return instance;
    }
}
