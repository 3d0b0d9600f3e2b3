/*
 * Backs the detail screen of one hot topic: a list of related materials shown as rows, plus a
 * separate description view built from the topic itself. Materials start empty and grow only
 * through addMaterials, which keeps each item's nested material when there is one; the caller then
 * refreshes the list. getView reuses only rows whose tag is a MaterialViewHolder. bindDataToView
 * resets and refills each field it handles, so a reused row does not keep the previous item's text
 * or visibility. getDescriptionView renders the topic's HTML in a WebView with JavaScript and a
 * native bridge, and fills the counters, the time-left line and an add-content button.
 */
package pl.welravex.android.kontakt24.adapters.hototopicdetail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.activities.VideoActivity;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.models.HotTopicDetailsModel;
import pl.welravex.android.kontakt24.proxydata.HotTopic;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterial;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterialsItem;
import pl.welravex.android.kontakt24.utils.ArticleHtmlWrapper;
import pl.welravex.android.kontakt24.utils.ArticleJavaScriptHandler;
import pl.welravex.android.kontakt24.utils.DateTimeUtils;
import pl.welravex.android.kontakt24.utils.Utils;
import pl.welravex.android.kontakt24.utils.listeners.AddContentToHotTopicClickListener;

import timber.log.Timber;

public class HotTopicDetailAdapter extends BaseAdapter {

    private final HotTopicDetailsModel hotTopicDetails;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Grows only by appending in addMaterials; the capacity of 12 is just a starting size.
     */
    private final ArrayList<HotTopicMaterial> materials;
    /**
     * Compared against HotTopicMaterial.type: the gallery icon check ignores case, while the image
     * branches compare exactly.
     */
    private final static String VIDEO = "ARTICLE_VIDEO";
    private final static String GALLERY = "ARTICLE_GALLERY";

    public HotTopicDetailAdapter(Context context, HotTopic hotTopic) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Wraps the topic once; getDescriptionView reads all of its values from this model.
        this.hotTopicDetails = new HotTopicDetailsModel(hotTopic);
        this.materials = new ArrayList<>(12);
    }

    /**
     * Adds the related materials of the given items to materials
     */
    public void addMaterials(List<HotTopicMaterialsItem> newMaterials) {
        // Null or empty input adds nothing. Items without a related material are skipped, so 5
        // items with 2 lacking one add only 3 rows.
        if (newMaterials != null && newMaterials.size() > 0) {
            for (HotTopicMaterialsItem hotTopicMaterialsItem : newMaterials) {
                if (hotTopicMaterialsItem.related != null
                        && hotTopicMaterialsItem.related.material != null)
                    this.materials.add(hotTopicMaterialsItem.related.material);
            }
        }
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public HotTopicMaterial getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Any view whose tag is not a MaterialViewHolder is replaced by a freshly inflated row, so
        // bindDataToView can always cast the tag.
        if (view == null || !(view.getTag() instanceof MaterialViewHolder)) {
            view = createViewWithViewHolder(position, viewGroup);
        }

        bindDataToView(view, position);

        return view;
    }

    public View getDescriptionView() {
        // Inflated without a parent, and built anew on every call; the caller is responsible for
        // placing the returned view.
        View view = inflater.inflate(R.layout.template_hot_topic_detail_description, null, false);

        String html = ArticleHtmlWrapper.getHtml(hotTopicDetails);

        WebView descWebView = view.findViewById(R.id.content);
        // JavaScript is enabled so the wrapped HTML can call the handler registered below under
        // the name "external".
        descWebView.getSettings().setJavaScriptEnabled(true);
        descWebView.setWebChromeClient(new WebChromeClient());
        ArticleJavaScriptHandler jsHandler = new ArticleJavaScriptHandler(context);
        descWebView.addJavascriptInterface(jsHandler, "external");
        // Asks the parents not to intercept touches, so the web view keeps its own scrolling and
        // taps.
        descWebView.requestDisallowInterceptTouchEvent(true);
        // The asset base URL makes relative references in the HTML resolve to files in the app's
        // assets folder.
        descWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

        TextView reportersNumber = view.findViewById(R.id.reportersNumber);
        TextView materialsQuantity = view.findViewById(R.id.materialsQuantity);
        TextView timeLeftLabel = view.findViewById(R.id.timeLeftLabel);
        TextView timeLeftValue = view.findViewById(R.id.timeLeft);
        ImageWithTextButton addContentBtn = view.findViewById(R.id.addButton);

        // When the label is shown, the value is the formatted remaining time; otherwise the label
        // is hidden and the value slot shows the open-topic text instead.
        if (hotTopicDetails.getShowTimeLeftLabel()) {
            timeLeftLabel.setVisibility(View.VISIBLE);
            timeLeftValue.setText(DateTimeUtils.getTimeLeftText(hotTopicDetails.getTimeLeft()));
        }
        else {
            timeLeftLabel.setVisibility(View.GONE);
            timeLeftValue.setText(R.string.hot_topic_is_open);
        }

        reportersNumber.setText(Integer.toString(hotTopicDetails.getReportersCount()));
        materialsQuantity.setText(String.valueOf(hotTopicDetails.getMediaCount()));

        // If building the listener throws, the error is only logged and the button is left without
        // a click handler.
        try {
            addContentBtn.setOnClickListener(new AddContentToHotTopicClickListener(
                    hotTopicDetails.getId(),
                    hotTopicDetails.getTitle()));
        } catch (Exception exc) {
            Timber.e(exc.getMessage());
        }

        return view;
    }

    /**
     * Binds the item at the given position to the viewHolder of the provided view
     *
     * @param view     holding the viewHolder as its tag
     * @param position of the item
     */
    private void bindDataToView(View view, final int position) {
        // The cast holds because getView only passes views built by createViewWithViewHolder.
        MaterialViewHolder holder = (MaterialViewHolder) view.getTag();
        HotTopicMaterial item = getItem(position);

        // Visibility is set in both directions on every bind, so a recycled row never keeps a
        // stale gallery icon.
        holder.galleryIcon.setVisibility((item != null
                && !Utils.isNullOrEmpty(item.type)
                && item.type.equalsIgnoreCase(GALLERY)) ? View.VISIBLE : View.GONE);
        // A reused row may still show the previous material's title and author.
        holder.title.setText("");
        holder.username.setText("");

        if (item != null && !Utils.isNullOrEmpty(item.title)) {
            // Title and content are HTML-unescaped before comparing and display, so "&amp;"
            // becomes "&".
            String title = StringEscapeUtils.unescapeHtml4(item.title);
            String content = Utils.isNullOrEmpty(item.content) ? "" :
                    StringEscapeUtils.unescapeHtml4(item.content);
            // When the content begins with the title, the content is shown in place of the title,
            // shortened; otherwise the title is shown unchanged.
            if (content.startsWith(title)) {
                // content repeats the title: show the content cut at the first space after 80 characters
                int characters = 0;
                int index = 0;
                boolean dots = false;
                StringBuilder cut = new StringBuilder();
                // characters equals index + 1, so the first space at index 79 or later ends the
                // copy, and the space itself is dropped. For example, 200 characters whose first
                // such space is at index 85 give the first 85 characters plus "...". A space in
                // the last two positions does not count. With no qualifying space, the whole
                // content is copied and no dots are added.
                while (index < content.length()) {
                    characters++;
                    if (characters >= 80 && content.charAt(index) == ' ' && characters < content.length() - 1) {
                        dots = true;
                        break;
                    }
                    cut.append(content.charAt(index));
                    index++;
                }
                if (dots) cut.append("...");
                title = cut.toString();
            }
            holder.title.setText(title);
        }
        // A related user takes precedence over the author fields. When neither applies, setAvatar
        // is skipped and the username stays cleared, while the avatar image keeps whatever the
        // recycled row last loaded.
        if (item != null && item.related != null && item.related.user != null) {
            setAvatar(holder,
                    item.related.user.nick,
                    item.related.user.avatar);
        }
        else if (item != null && !Utils.isNullOrEmpty(item.authorNick)) {
            setAvatar(holder,
                    item.authorNick,
                    item.authorAvatar);
        }
        // The lead is shown only when non-empty, and hidden otherwise.
        if (item != null && item.lead != null && !Utils.isNullOrEmpty(item.lead)) {
            holder.lead.setText(StringEscapeUtils.unescapeHtml4(item.lead));
            holder.lead.setVisibility(View.VISIBLE);
        } else
            holder.lead.setVisibility(View.GONE);
        // The play button starts hidden. It is shown only for a VIDEO material that has an image
        // and a non-empty first attachment URL.
        holder.playButton.setVisibility(View.GONE);
        if (item != null && !Utils.isNullOrEmpty(item.urlImage)) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            Picasso.get().load(item.urlImage).into(holder.topImage);
            String playBtnUrl = "";
            if (!Utils.isNullOrEmpty(item.type) && item.type.equals(VIDEO)
                    && item.attachments != null && item.attachments.size() > 0
                    && !Utils.isNullOrEmpty(item.attachments.get(0).url)) {
                Picasso.get().load(R.drawable.play).into(holder.playButton);
                holder.playButton.setVisibility(View.VISIBLE);
                playBtnUrl = item.attachments.get(0).url;
            }

            // The listener is attached whenever the image branch runs; for a non-video item the
            // button stays hidden and the URL is empty.
            final String attachmentUrl = playBtnUrl;
            holder.playButton.setOnClickListener(v -> {
                // The URL reaches VideoActivity through a static field on App rather than through
                // the intent, so the latest click decides what plays.
                App.VideoUrl = attachmentUrl;
                Intent intent = new Intent(App.getContext(), VideoActivity.class);

                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                App.getContext().startActivity(intent);
            });
        } else if (item != null && item.type != null
                && item.type.equals(GALLERY)
                && item.attachments != null && item.attachments.size() > 0
                && !Utils.isNullOrEmpty(item.attachments.get(0).url)) {
            // A gallery material without its own image uses its first attachment's URL as the top
            // image.
            holder.imageContainer.setVisibility(View.VISIBLE);
            Picasso.get().load(item.attachments.get(0).url).into(holder.topImage);
        } else {
            // Only the container is hidden; topImage itself is not cleared.
            holder.imageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets username and avatar to provided viewHolder
     *
     * @param holder viewHolder contains user details elements
     * @param nick   username of user
     * @param url    of avatar photo
     */
    private void setAvatar(MaterialViewHolder holder, String nick, String url) {
        // An empty nick leaves username as it was and does not change its visibility; an empty url
        // leaves the avatar image untouched.
        if (!Utils.isNullOrEmpty(nick)) {
            holder.username.setText(StringEscapeUtils.unescapeHtml4(nick));
            holder.username.setVisibility(View.VISIBLE);
        }
        if (!Utils.isNullOrEmpty(url))
            Picasso.get().load(url).into(holder.userAvatar);
    }

    /**
     * Create view template and viewHolder for provided position type
     *
     * @param position   of item in adapter
     * @param viewGroup  parent view for inflater
     * @return view with holder
     */
    private View createViewWithViewHolder(int position, ViewGroup viewGroup) {
        // Every row comes from the same submission layout. The parent is passed only for layout
        // params, and the row is not attached to it.
        View view = inflater.inflate(R.layout.template_hot_topic_detail_user_submission, viewGroup, false);
        MaterialViewHolder holder = new MaterialViewHolder();
        holder.title = view.findViewById(R.id.materialTitle);
        holder.userAvatar = view.findViewById(R.id.userAvatar);
        holder.username = view.findViewById(R.id.username);
        holder.lead = view.findViewById(R.id.leadMaterial);
        holder.playButton = view.findViewById(R.id.playbutton);
        holder.topImage = view.findViewById(R.id.topImage);
        holder.galleryIcon = view.findViewById(R.id.galleryIcon);
        holder.imageContainer = view.findViewById(R.id.imageContainer);
        view.setTag(holder);
        return view;
    }

    /**
     * Child views of one material row, looked up once in createViewWithViewHolder and reused on
     * every bind.
     */
    private class MaterialViewHolder {
        ImageView userAvatar;
        ImageView topImage;
        TextView username;
        TextView title;
        TextView lead;
        ImageView playButton;
        ImageView galleryIcon;
        View imageContainer;
    }
}
