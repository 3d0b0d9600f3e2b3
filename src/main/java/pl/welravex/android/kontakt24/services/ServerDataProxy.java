/*
 * Wraps one lazily built Retrofit client. On first use, api() builds it from the server_url
 * string, a Jackson mapper with the Joda module that ignores unknown fields, and an executor that
 * posts callbacks to the main looper; every later call reuses it. Each get or async method builds
 * its call and enqueues it, so onResponse or onFailure runs later on the main thread. The image
 * and video uploads instead block in execute. Each upload has two forms: a logged-in form with
 * user id and token, and an anonymous form with nick, email and phone.
 */
package pl.welravex.android.kontakt24.services;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.proxydata.ArticleEntryDetails;
import pl.welravex.android.kontakt24.proxydata.ContentUploadResponse;
import pl.welravex.android.kontakt24.proxydata.DestinationObject;
import pl.welravex.android.kontakt24.proxydata.HomePage;
import pl.welravex.android.kontakt24.proxydata.HotTopic;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterialsItem;
import pl.welravex.android.kontakt24.proxydata.HotTopicsList;
import pl.welravex.android.kontakt24.proxydata.Identifier;
import pl.welravex.android.kontakt24.proxydata.KontoResponse;
import pl.welravex.android.kontakt24.proxydata.News;
import pl.welravex.android.kontakt24.proxydata.PrivacyPolicy;
import pl.welravex.android.kontakt24.proxydata.Profile;
import pl.welravex.android.kontakt24.proxydata.UserLogin;
import pl.welravex.android.kontakt24.utils.joda.JodaModule;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import timber.log.Timber;

/**
 * Every request the screens make to the content server, its sign-in and its submissions. The
 * asynchronous calls answer on the main thread; the blocking uploads run on the caller's thread
 * and throw when the server refuses the submission. The server address is the server_url setting.
 */
public class ServerDataProxy {

    /**
     * Paths are relative and resolve against the server_url base, which must end in a slash, or
     * Retrofit.Builder.baseUrl throws.
     */
    interface Api {
        @GET("api/homepage")
        Call<HomePage> homepage();

        @GET("api/categories")
        Call<List<Identifier>> newsCategories();

        @GET("api/news")
        Call<List<News>> newsList(@Query("categoryId") Integer categoryId, @Query("page") int page, @Query("limit") int limit);

        @GET("api/news/{id}")
        Call<News> newsDetail(@Path("id") int newsId);

        /**
         * The gallery id is a String here while the other ids are ints; Retrofit URL-encodes it
         * into the path.
         */
        @GET("api/galleries/{id}")
        Call<DestinationObject> gallery(@Path("id") String galleryId);

        @GET("api/hottopics")
        Call<HotTopicsList> hotTopics(@Query("page") int page);

        @GET("api/hottopics/{id}")
        Call<HotTopic> hotTopicDetail(@Path("id") int hotTopicId, @Query("page") int page);

        @GET("api/hottopics/{id}/materials")
        Call<List<HotTopicMaterialsItem>> hotTopicMaterials(@Path("id") int hotTopicId, @Query("page") int page);

        @GET("api/materials/{id}")
        Call<ArticleEntryDetails> articleEntryDetails(@Path("id") int materialId);

        @GET("api/users/{id}/profile")
        Call<Profile> profile(@Path("id") int userId, @Query("token") String token);

        @GET("api/privacypolicy")
        Call<PrivacyPolicy> privacyPolicy();

        /**
         * Sends the authorization code as a form field. The sign-in server answers with a
         * KontoResponse whose accessToken is the value the login call below sends.
         */
        @FormUrlEncoded
        @POST("api/login/token")
        Call<KontoResponse> accessToken(@Field("code") String code);

        @FormUrlEncoded
        @POST("api/login")
        Call<UserLogin> login(@Field("accessToken") String accessToken);

        // A submission carries either userId and token or, anonymously, nick, email and phone.
        @FormUrlEncoded
        @POST("api/opinions")
        Call<ResponseBody> opinion(@Field("content") String content, @Field("userId") Integer userId, @Field("token") String token,
                                   @Field("nick") String nick, @Field("email") String email, @Field("phone") String phone,
                                   @Field("hotTopicId") Integer hotTopicId);

        /**
         * A List field is sent once per element, so three photos give three fileIds entries.
         * Retrofit leaves null fields out of the form, so each call sends only the sender fields
         * of its own form.
         */
        @FormUrlEncoded
        @POST("api/images")
        Call<ContentUploadResponse> images(@Field("fileIds") List<Long> fileIds, @Field("title") String title, @Field("content") String content,
                                           @Field("userId") Integer userId, @Field("token") String token,
                                           @Field("nick") String nick, @Field("email") String email, @Field("phone") String phone,
                                           @Field("hotTopicId") Integer hotTopicId);

        /**
         * The video takes a single fileId, a String, unlike the Long list of images.
         */
        @FormUrlEncoded
        @POST("api/videos")
        Call<ContentUploadResponse> video(@Field("fileId") String fileId, @Field("title") String title, @Field("content") String content,
                                          @Field("userId") Integer userId, @Field("token") String token,
                                          @Field("nick") String nick, @Field("email") String email, @Field("phone") String phone,
                                          @Field("hotTopicId") Integer hotTopicId);
    }

    /**
     * Static, so the one client lives as long as the process and every screen shares it.
     */
    private static Api api;

    /**
     * Synchronized so that two threads making their first request at once cannot build two
     * clients.
     */
    private static synchronized Api api() {
        if (api == null) {
            // With FAIL_ON_UNKNOWN_PROPERTIES off, fields the server adds beyond the proxydata
            // classes are skipped instead of failing the whole response.
            ObjectMapper mapper = new ObjectMapper()
                    .registerModule(new JodaModule())
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // App.getContext() is set in App.onCreate, so the first request must come after the
            // application has been created.
            api = new Retrofit.Builder()
                    .baseUrl(App.getContext().getString(R.string.server_url))
                    .addConverterFactory(JacksonConverterFactory.create(mapper))
                    // answers go to the main thread, as the screens expect
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    public static void getHomepage(Callback<HomePage> callback) {
        api().homepage().enqueue(callback);
    }

    public static void getNewsCategories(Callback<List<Identifier>> callback) {
        api().newsCategories().enqueue(callback);
    }

    /**
     * Passes a null category, so Retrofit leaves categoryId out of the query and the list is not
     * filtered.
     */
    public static void getAllNewsList(int page, int limit, Callback<List<News>> callback) {
        api().newsList(null, page, limit).enqueue(callback);
    }

    public static void getNewsListByCategory(int categoryId, int page, int limit, Callback<List<News>> callback) {
        api().newsList(categoryId, page, limit).enqueue(callback);
    }

    public static void getNewsDetail(Callback<News> callback, int newsId) {
        api().newsDetail(newsId).enqueue(callback);
    }

    public static void getGallery(Callback<DestinationObject> callback, String galleryId) {
        api().gallery(galleryId).enqueue(callback);
    }

    public static void getHotTopicsList(Callback<HotTopicsList> callback, int page) {
        api().hotTopics(page).enqueue(callback);
    }

    public static void getHotTopicDetail(Callback<HotTopic> callback, int hotTopicId, int page) {
        api().hotTopicDetail(hotTopicId, page).enqueue(callback);
    }

    public static void getHotTopicMaterials(Callback<List<HotTopicMaterialsItem>> callback, int hotTopicId, int page) {
        api().hotTopicMaterials(hotTopicId, page).enqueue(callback);
    }

    public static void getArticleEntryDetails(Callback<ArticleEntryDetails> callback, int materialId) {
        api().articleEntryDetails(materialId).enqueue(callback);
    }

    /**
     * The token travels in the query string of this GET.
     */
    public static void getMyProfile(Callback<Profile> callback, int userId, String token) {
        api().profile(userId, token).enqueue(callback);
    }

    public static void getPrivacyPolicy(Callback<PrivacyPolicy> callback) {
        api().privacyPolicy().enqueue(callback);
    }

    public static void getAccessToken(String code, Callback<KontoResponse> callback) {
        api().accessToken(code).enqueue(callback);
    }

    public static void loginUserWithAccessToken(String accessToken, Callback<UserLogin> callback) {
        api().login(accessToken).enqueue(callback);
    }

    /**
     * Opinions come back as a raw ResponseBody and go through enqueue. The images and video
     * uploads instead block in execute, which turns a refused answer into an IOException.
     */
    public static void uploadOpinionAsync(String content, Integer userId, String token, Integer hotTopicId, Callback<ResponseBody> callback) {
        api().opinion(content, userId, token, null, null, null, hotTopicId).enqueue(callback);
    }

    /**
     * phone comes after the callback in this signature but is sent together with nick and email;
     * userId and token are null and so left out of the form.
     */
    public static void uploadOpinionAnonymousAsync(String content, String nick, String email, Integer hotTopicId, Callback<ResponseBody> callback, String phone) {
        api().opinion(content, null, null, nick, email, phone, hotTopicId).enqueue(callback);
    }

    /**
     * Blocks the calling thread, so it has to run off the main thread, where Android refuses
     * network I/O. The parameters are taken as userId, token, content and are put in the Api
     * method's order here.
     */
    public static void uploadImages(List<Long> fileIds, String title, Integer userId, String token, String content, Integer hotTopicId) throws IOException {
        execute(api().images(fileIds, title, content, userId, token, null, null, null, hotTopicId));
    }

    /**
     * Same as uploadImages with the anonymous sender fields; userId and token are null and
     * omitted.
     */
    public static void uploadImagesAnonymous(List<Long> fileIds, String title, String nick, String email, String content, String phone, Integer hotTopicId) throws IOException {
        execute(api().images(fileIds, title, content, null, null, nick, email, phone, hotTopicId));
    }

    /**
     * Blocks like uploadImages; the single fileId goes out as one form field.
     */
    public static void uploadVideo(String fileId, String title, Integer userId, String token, String content, Integer hotTopicId) throws IOException {
        execute(api().video(fileId, title, content, userId, token, null, null, null, hotTopicId));
    }

    public static void uploadVideoAnonymous(String fileId, String title, String nick, String email, String content, String phone, Integer hotTopicId) throws IOException {
        execute(api().video(fileId, title, content, null, null, nick, email, phone, hotTopicId));
    }

    /**
     * Throws IOException both when the connection fails inside execute and when the server answers
     * outside 200–299. In the second case the message carries the code and reason, e.g.
     * "Submission refused: 400 Bad Request".
     */
    private static void execute(Call<ContentUploadResponse> call) throws IOException {
        Response<ContentUploadResponse> response = call.execute();
        if (!response.isSuccessful()) {
            throw new IOException("Submission refused: " + response.code() + " " + response.message());
        }
        // The body is only logged. A null body logs 0, and the submission still counts as
        // accepted.
        Timber.d("Submission accepted: " + (response.body() != null ? response.body().taskId : 0));
    }
}
