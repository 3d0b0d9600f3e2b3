/*
 * Names the screens the app can switch to; NewsFragment sends NewsDetails with an article id to
 * open one story.
 */
package pl.welravex.android.kontakt24.fragments;

public enum Page {
    AddContent_ContentTypeChoice,
    AddContent_Photos,
    AddContent_Video,
    AddContent_Opinion,
    AddContent_ContentDescription,
    AddContent_User,
    AddContent_AnonymousForm,
    AddContent_Upload,
    Home,
    HotTopicDetail,
    HotTopicDetail_Material,
    HotTopics,
    MyProfile_MySubmissions,
    MyProfile_Material,
    News,
    NewsDetails
}
