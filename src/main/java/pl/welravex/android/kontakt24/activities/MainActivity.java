package pl.welravex.android.kontakt24.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.OpenMode;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.controls.AppBarAddButton;
import pl.welravex.android.kontakt24.controls.AppBarToggleButton;
import pl.welravex.android.kontakt24.controls.LoginDialog;
import pl.welravex.android.kontakt24.fragments.HomeFragment;
import pl.welravex.android.kontakt24.fragments.HotTopicDetailFragment;
import pl.welravex.android.kontakt24.fragments.HotTopicsFragment;
import pl.welravex.android.kontakt24.fragments.MySubmissionsFragment;
import pl.welravex.android.kontakt24.fragments.NewsDetailsFragment;
import pl.welravex.android.kontakt24.fragments.NewsFragment;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.fragments.UserEntryDetailFragment;
import pl.welravex.android.kontakt24.fragments.addcontent.AnonymousFormFragment;
import pl.welravex.android.kontakt24.fragments.addcontent.ContentDescriptionFragment;
import pl.welravex.android.kontakt24.fragments.addcontent.ContentTypeChoiceFragment;
import pl.welravex.android.kontakt24.fragments.addcontent.OpinionFragment;
import pl.welravex.android.kontakt24.fragments.addcontent.PhotosFragment;
import pl.welravex.android.kontakt24.fragments.addcontent.UploadFragment;
import pl.welravex.android.kontakt24.fragments.addcontent.UserFragment;
import pl.welravex.android.kontakt24.fragments.addcontent.VideoFragment;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.models.UserModel;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterial;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.ui.IHandleBackKeyPress;
import pl.welravex.android.kontakt24.utils.Utils;

/**
 * Holds the pages and the app bar. Pages ask for the next page with the ShowPage message; the app
 * bar opens the four main pages and the add-content flow, shares the current article and logs out.
 */
public class MainActivity extends AppCompatActivity implements EventBroker.ISubscriber {

    private AppBarToggleButton homeButton;
    private AppBarToggleButton newsButton;
    private AppBarToggleButton hotTopicsButton;
    private AppBarToggleButton myProfileButton;
    private AppBarAddButton addButton;
    private View shareButton;
    private View logoutButton;

    /**
     * Title, lead and url of the page that enabled sharing; null while sharing is disabled.
     */
    private Bundle sharingData;

    /**
     * Set while the login dialog opened by My profile is shown, so that Login then opens My
     * submissions. A login started elsewhere (the upload flow) leaves the page as it is.
     */
    private boolean myProfileAfterLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        homeButton = findViewById(R.id.appBarHome);
        newsButton = findViewById(R.id.appBarNews);
        hotTopicsButton = findViewById(R.id.appBarHotTopics);
        myProfileButton = findViewById(R.id.appBarMyProfile);
        addButton = findViewById(R.id.appBarAdd);
        shareButton = findViewById(R.id.appBarShare);
        logoutButton = findViewById(R.id.appBarLogout);

        AppBarClickListener listener = new AppBarClickListener();
        homeButton.setOnClickListener(listener);
        newsButton.setOnClickListener(listener);
        hotTopicsButton.setOnClickListener(listener);
        myProfileButton.setOnClickListener(listener);
        addButton.setOnClickListener(listener);
        shareButton.setOnClickListener(listener);
        logoutButton.setOnClickListener(listener);

        EventBroker.subscribe(this,
                EventBroker.Message.ShowPage,
                EventBroker.Message.Login,
                EventBroker.Message.Logout,
                EventBroker.Message.LoginCancelled,
                EventBroker.Message.UploadCompleted,
                EventBroker.Message.SharingEnabled,
                EventBroker.Message.SharingDisabled);

        updateLogoutButton();

        // A recreated activity gets its pages back from the fragment manager.
        if (savedInstanceState == null) {
            showPage(Page.Home, null);
        }
    }

    @Override
    protected void onDestroy() {
        EventBroker.unsubscribe(this);
        super.onDestroy();
    }

    @Override
    public void onBroadcastReceived(EventBroker.Message message, Object data) {
        switch (message) {
            case ShowPage:
                Tuple<Page, Object> page = (Tuple<Page, Object>) data;
                showPage(page.getValue1(), page.getValue2());
                break;
            case Login:
                updateLogoutButton();
                if (myProfileAfterLogin) {
                    myProfileAfterLogin = false;
                    showPage(Page.MyProfile_MySubmissions, null);
                }
                break;
            case LoginCancelled:
                myProfileAfterLogin = false;
                break;
            case Logout:
                updateLogoutButton();
                // My profile has no content without a user.
                if (myProfileButton.isSelected()) {
                    showPage(Page.Home, null);
                }
                break;
            case UploadCompleted:
                // True when the material was sent by the logged-in user, who then sees it among
                // their submissions.
                showPage((Boolean) data ? Page.MyProfile_MySubmissions : Page.Home, null);
                break;
            case SharingEnabled:
                sharingData = (Bundle) data;
                shareButton.setVisibility(View.VISIBLE);
                break;
            case SharingDisabled:
                sharingData = null;
                shareButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The app bar's pages (Home, News, Hot topics, My profile) clear the back stack, replace the
     * current page and select their toggle. Every other page goes on the back stack.
     */
    private void showPage(Page page, Object data) {
        Fragment fragment;
        AppBarToggleButton toggle = null;

        switch (page) {
            case Home:
                fragment = new HomeFragment();
                toggle = homeButton;
                break;
            case News:
                fragment = new NewsFragment();
                toggle = newsButton;
                break;
            case HotTopics:
                fragment = new HotTopicsFragment();
                toggle = hotTopicsButton;
                break;
            case MyProfile_MySubmissions:
                if (App.User == null) {
                    myProfileAfterLogin = true;
                    new LoginDialog(this).show();
                    return;
                }
                fragment = new MySubmissionsFragment();
                toggle = myProfileButton;
                break;
            case NewsDetails:
                fragment = NewsDetailsFragment.newInstance((Integer) data);
                break;
            case HotTopicDetail:
                fragment = HotTopicDetailFragment.newInstance((Integer) data);
                break;
            case HotTopicDetail_Material:
                fragment = UserEntryDetailFragment.newInstance((HotTopicMaterial) data, false);
                break;
            case MyProfile_Material:
                fragment = UserEntryDetailFragment.newInstance((HotTopicMaterial) data, true);
                break;
            case AddContent_ContentTypeChoice:
                // A hot topic's add button sends its id and title; the app bar sends nothing. The
                // hot-topic factory returns null for an id that is not above zero.
                Bundle hotTopic = (Bundle) data;
                fragment = hotTopic == null ? null : ContentTypeChoiceFragment.newInstance(hotTopic.getInt("hotTopicId"), hotTopic.getString("hotTopicTitle"));
                if (fragment == null) {
                    fragment = ContentTypeChoiceFragment.newInstance();
                }
                break;
            case AddContent_Photos:
                fragment = PhotosFragment.newInstance((OpenMode) data);
                break;
            case AddContent_Video:
                fragment = VideoFragment.newInstance((OpenMode) data);
                break;
            case AddContent_Opinion:
                fragment = OpinionFragment.newInstance();
                break;
            case AddContent_ContentDescription:
                fragment = ContentDescriptionFragment.newInstance();
                break;
            case AddContent_User:
                fragment = UserFragment.newInstance();
                break;
            case AddContent_AnonymousForm:
                fragment = AnonymousFormFragment.newInstance();
                break;
            case AddContent_Upload:
                fragment = UploadFragment.newInstance();
                break;
            default:
                return;
        }

        // Reordering lets the back stack be dropped and the new page shown in one step, so the
        // pages in between are not created again (My submissions would need the logged-out user).
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (toggle != null) {
            // Not immediate: a page popped now could unsubscribe from the message being delivered.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().setReorderingAllowed(true).replace(R.id.pageContainer, fragment).commit();
            selectToggle(toggle);
        } else {
            // The page below stays as it is, hidden, so Back shows it again without reloading it.
            FragmentTransaction transaction = fragmentManager.beginTransaction().setReorderingAllowed(true);
            Fragment currentPage = fragmentManager.findFragmentById(R.id.pageContainer);
            if (currentPage != null) {
                transaction.hide(currentPage);
            }
            transaction.add(R.id.pageContainer, fragment).addToBackStack(null).commit();
        }
    }

    private void selectToggle(AppBarToggleButton toggle) {
        homeButton.setSelected(toggle == homeButton);
        newsButton.setSelected(toggle == newsButton);
        hotTopicsButton.setSelected(toggle == hotTopicsButton);
        myProfileButton.setSelected(toggle == myProfileButton);
    }

    private void updateLogoutButton() {
        logoutButton.setVisibility(App.User != null ? View.VISIBLE : View.GONE);
    }

    private void share() {
        String title = sharingData.getString("title");
        String lead = sharingData.getString("lead");
        String url = sharingData.getString("url");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + (Utils.isNullOrEmpty(lead) ? "" : lead + "\n") + url);
        startActivity(Intent.createChooser(intent, getString(R.string.appbar_share)));
    }

    private void logout() {
        UserModel.clearSavedUser();
        App.User = null;
        EventBroker.broadcastMessage(EventBroker.Message.Logout, null);
    }

    /**
     * Back goes to the current page first (the upload page keeps it while it sends), then to the
     * back stack, then to the default, which closes the app.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentPage = fragmentManager.findFragmentById(R.id.pageContainer);

        if (currentPage instanceof IHandleBackKeyPress && ((IHandleBackKeyPress) currentPage).handleBackKeyPress()) {
            return;
        }

        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private class AppBarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == homeButton) {
                showPage(Page.Home, null);
            } else if (view == newsButton) {
                showPage(Page.News, null);
            } else if (view == hotTopicsButton) {
                showPage(Page.HotTopics, null);
            } else if (view == myProfileButton) {
                showPage(Page.MyProfile_MySubmissions, null);
            } else if (view == addButton) {
                showPage(Page.AddContent_ContentTypeChoice, null);
            } else if (view == shareButton) {
                share();
            } else if (view == logoutButton) {
                logout();
            }
        }
    }
}
