/*
 * Supplies the items of the horizontal strip of promoted hot topics that HotTopicsAdapter shows as
 * its first row. It reads the list handed in by that adapter, so both see the same models. Each
 * item shows the title, reporter and media counts and the photo, and its add button opens the
 * add-content page through EventBroker.
 */
package pl.welravex.android.kontakt24.adapters.hottopics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.controls.TextView;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.models.HotTopicInfoModel;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.utils.Utils;

public class UrgentHotTopicsAdapter extends BaseAdapter {
    /**
     * The list given to the constructor; getCount, getItem and getView read it directly.
     */
    private List<HotTopicInfoModel> items;
    private LayoutInflater inflater;
    private Context context;

    public UrgentHotTopicsAdapter(Context context, List<HotTopicInfoModel> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // There is no null check, so the list must be non-null; HotTopicsAdapter builds this
        // adapter only after creating one.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The model is read first so the same one fills a newly inflated or a recycled item.
        final HotTopicInfoModel model = this.items.get(position);
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.template_urgent_hot_topic, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            holder.title = convertView.findViewById(R.id.title);
            holder.timeLeft = convertView.findViewById(R.id.timeLeft);
            holder.reporters = convertView.findViewById(R.id.reporters);
            holder.media = convertView.findViewById(R.id.media);
            holder.addButton = convertView.findViewById(R.id.addButton);
            holder.timeLeftContainer = convertView.findViewById(R.id.timeLeftContainer);
            holder.reportersAndMediaContainer = convertView.findViewById(R.id.reportersAndMediaContainer);
            // Strip items hide the time-left block, which the vertical rows show.
            holder.timeLeftContainer.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Cancels any photo still loading into this recycled image, so an older topic's photo
            // cannot overwrite the new one.
            Picasso.get().cancelRequest(holder.image);
        }

        // A new listener is set on each bind so the button carries the id and title of the topic
        // now shown.
        holder.addButton.setOnClickListener(new AddContentClickListener(model.getId(), model.getTitle()));
        holder.title.setText(model.getTitle());
        holder.reporters.setText(Integer.toString(model.getReportersCount()));
        holder.media.setText(Integer.toString(model.getMediaCount()));
        // The loader refuses an empty URL, so a topic without a photo clears the image instead.
        if (!Utils.isNullOrEmpty(model.getPhotoUrl()))
            Picasso.get().load(model.getPhotoUrl()).into(holder.image);
        else
            holder.image.setImageDrawable(null);
        return convertView;
    }

    /**
     * Keeps the looked-up child views on the item's tag, so a recycled item skips the findViewById
     * calls.
     */
    private class ViewHolder {
        ImageView image;
        TextView title;
        TextView timeLeft;
        TextView reporters;
        TextView media;
        View timeLeftContainer;
        View reportersAndMediaContainer;
        ImageWithTextButton addButton;
    }

    /**
     * Puts the topic id under "hotTopicId" and the title under "hotTopicTitle" in a Bundle and
     * broadcasts a ShowPage message for the content-type choice page, the same message the
     * vertical rows send.
     */
    private class AddContentClickListener implements View.OnClickListener {
        private int hotTopicId;
        private String hotTopicTitle;

        public AddContentClickListener(int hotTopicId, String hotTopicTitle) {
            this.hotTopicId = hotTopicId;
            this.hotTopicTitle = hotTopicTitle;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("hotTopicId", this.hotTopicId);
            bundle.putString("hotTopicTitle", this.hotTopicTitle);
            Tuple<Page, Bundle> data = new Tuple<>(Page.AddContent_ContentTypeChoice, bundle);
            EventBroker.broadcastMessage(EventBroker.Message.ShowPage, data);
        }
    }
}
