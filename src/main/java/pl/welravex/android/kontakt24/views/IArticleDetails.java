/*
 * Operations a screen offers for showing an article's text and its loading and error states.
 */
package pl.welravex.android.kontakt24.views;

import android.content.Context;

public interface IArticleDetails {
    void showArticle(String articleDetails);

    void showLoadingView();

    void hideLoadingView();

    void showErrorView();

    void hideErrorView();

    Context getContext();

}
