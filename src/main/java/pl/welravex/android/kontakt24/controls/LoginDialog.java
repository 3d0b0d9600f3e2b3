/*
 * Full-screen dialog that runs a web login in a WebView and turns its result into a logged-in
 * user. When the page redirects to a URL that carries a code query parameter, the code is
 * exchanged for an access token, and the token is sent to the login call. On success the user is
 * stored in App.User, saved and announced with a Login broadcast, and the dialog is dismissed. Any
 * failure shows a toast and cancels the dialog, which broadcasts LoginCancelled through the cancel
 * listener. The dialog also offers a privacy policy link and a privacy settings screen from the
 * OneTrust SDK.
 */
package pl.welravex.android.kontakt24.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.models.UserModel;
import pl.welravex.android.kontakt24.proxydata.KontoResponse;
import pl.welravex.android.kontakt24.proxydata.PrivacyPolicy;
import pl.welravex.android.kontakt24.proxydata.UserLogin;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.ServerDataProxy;
import pl.welravex.android.kontakt24.utils.OneTrustConfig;
import pl.welravex.android.kontakt24.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class LoginDialog extends Dialog
{
	private Context fragmentContext;
	/**
	 * Static, so a URL fetched by one dialog stays available to later ones; it is null until the
	 * first successful fetch.
	 */
	private static String privacyPolicyUrl;
	private OTPublishersHeadlessSDK otPublishersHeadlessSDK = null;

	public LoginDialog(Context context)
	{
		super(context, R.style.Theme_Dialog);

		// Must be a FragmentActivity, because the OneTrust callback and the settings button both
		// cast it to one.
		fragmentContext = context;

		// Configure dialog for OneTrust
		otPublishersHeadlessSDK = new OTPublishersHeadlessSDK(fragmentContext);

		// Starts asynchronously; the UI is set up only in onSuccess, and a failure is ignored.
		otPublishersHeadlessSDK.startSDK(
				OneTrustConfig.CdnLocation,
				OneTrustConfig.getDomainIdentifier(),
				OneTrustConfig.LanguageCode,
				OneTrustConfig.getOTSdkParams(),
				new OTCallback()
				{
					@Override
					public void onSuccess(@NonNull OTResponse otResponse)
					{
						otPublishersHeadlessSDK.setupUI((FragmentActivity)fragmentContext, -1);
					}

					@Override
					public void onFailure(@NonNull OTResponse otResponse)
					{
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Called before setContentView, because a window feature must be requested before content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.control_login_dialog);
		// Set after the content view so the dialog fills the screen.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		// Notify that login dialog is cancelled
		setOnCancelListener(dialog -> EventBroker.broadcastMessage(EventBroker.Message.LoginCancelled, null));

		// Show login dialog in WebView
		final WebView loginWebView = findViewById(R.id.loginWebView);
		loginWebView.getSettings().setJavaScriptEnabled(true);

		loginWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url)
			{
				Uri uri = Uri.parse(url);
				// Log without the query, which can carry the authorization code
				Timber.d(uri.buildUpon().clearQuery().build().toString());

				// A code parameter marks the redirect back from the login page. For example, a URL
				// ending in ?code=abc calls getAccessToken("abc") and returns true, so the WebView
				// does not load the redirect target; other URLs return false and load normally.
				final String code = uri.getQueryParameter("code");
				if (code != null && !code.isEmpty())
				{
					getAccessToken(code);
					return true;
				}
				else
				{
					return false;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Runs after every page load; the first one swaps the progress indicator for the
				// WebView.
				findViewById(R.id.progress).setVisibility(View.GONE);
				loginWebView.setVisibility(View.VISIBLE);
			}
		});

		// Load login page
		final String url = String.format("%s/authorization?client_id=%s&scope=%s&response_type=code&redirect_uri=%s&version=2.2.0&config_hash=%s&open_view=login",
				"https://oauth.example", "YOUR_CLIENT_ID", "%2Fpub-api%2Fuser%2Fme", "https://redirect.example", "YOUR_CONFIG_HASH");
		Timber.d(url);
		loginWebView.loadUrl(url);

		// Privacy policy and privacy settings buttons
		final Button privacyPolicyButton = findViewById(R.id.privacy_policy_button);
		final Button privacySettingsButton = findViewById(R.id.privacy_settings_button);

		// Fetched while the page loads; if the fetch fails, the policy button does nothing.
		ServerDataProxy.getPrivacyPolicy(new Callback<PrivacyPolicy>()
		{
			@Override
			public void onResponse(@NonNull Call<PrivacyPolicy> call, @NonNull Response<PrivacyPolicy> response)
			{
				if (!response.isSuccessful() || response.body() == null)
				{
					return;
				}

				privacyPolicyUrl = response.body().privacyPolicy;
			}

			@Override
			public void onFailure(@NonNull Call<PrivacyPolicy> call, @NonNull Throwable t)
			{
			}
		});

		// Show web page with privacy policy
		privacyPolicyButton.setOnClickListener(view ->
		{
			// Opens the browser only for a non-null string that matches Patterns.WEB_URL.
			if (privacyPolicyUrl != null && Patterns.WEB_URL.matcher(privacyPolicyUrl).matches())
			{
				final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
				getContext().startActivity(browserIntent);
			}
		});

		// Show OneTrust dialog for privacy settings
		privacySettingsButton.setOnClickListener(v -> {
			otPublishersHeadlessSDK.showBannerUI((FragmentActivity)fragmentContext);
		});
	}

	private void clearSessionCookies()
	{
		// On API 21 and up, session cookies are cleared asynchronously and the result is logged;
		// older versions use the synchronous call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			CookieManager.getInstance().removeSessionCookies(success -> Timber.d("removeSessionCookies: " + success));
		}
		else
		{
			//noinspection deprecation
			CookieManager.getInstance().removeSessionCookie();
		}
	}

	private void getAccessToken(String code)
	{
		ServerDataProxy.getAccessToken(code, new Callback<KontoResponse>()
		{
			@Override
			public void onResponse(@NonNull Call<KontoResponse> call, @NonNull Response<KontoResponse> response)
			{
				// An HTTP error or an empty body ends the login through handleError.
				if (!response.isSuccessful() || response.body() == null)
				{
					handleError("getAccessToken", response.message());
				}
				else
				{
					authenticate(response.body().accessToken);
				}
			}

			@Override
			public void onFailure(@NonNull Call<KontoResponse> call, @NonNull Throwable t)
			{
				handleError("getAccessToken", t.getMessage());
			}
		});
	}

	private void authenticate(String accessToken)
	{
		ServerDataProxy.loginUserWithAccessToken(accessToken, new Callback<UserLogin>()
		{
			@Override
			public void onResponse(@NonNull Call<UserLogin> call, @NonNull Response<UserLogin> response)
			{
				if (!response.isSuccessful() || response.body() == null)
				{
					handleError("loginUserWithAccessToken", response.message());
				}
				else
				{
					final UserLogin userLogin = response.body();
					// A result of "failed", in any letter case, counts as a failure even when the
					// HTTP response succeeded; a null or empty result counts as success.
					if (!Utils.isNullOrEmpty(userLogin.result) && userLogin.result.equalsIgnoreCase("failed")) {
						handleError("loginUserWithAccessToken", userLogin.errorMessage);
					}
					else
					{
						// Login was successful, so save user and close this dialog.
						App.User = new UserModel(userLogin);
						UserModel.saveUser(App.User);

						EventBroker.broadcastMessage(EventBroker.Message.Login, null);
						dismiss();
					}
				}
			}

			@Override
			public void onFailure(@NonNull Call<UserLogin> call, @NonNull Throwable t)
			{
				handleError("loginUserWithAccessToken", t.getMessage());
			}
		});
	}

	/**
	 * Falls back to the login_error string when the message is null. cancel() fires the cancel
	 * listener set in onCreate, so listeners receive LoginCancelled.
	 */
	private void handleError(String source, String error)
	{
		makeToast(error == null ? getContext().getString(R.string.login_error) : error);
		cancel();
	}

	private void makeToast(String message)
	{
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}
}
