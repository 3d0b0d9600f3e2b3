/*
 * Feeds a list view with one row per hot topic. getView inflates or reuses a row, caches its child
 * views in a ViewHolder stored as the row's tag, and fills the title, reporter and media counts.
 * It also starts a Picasso image load. Each row's add button gets a listener carrying that topic's
 * id and title. A click packs them into a Bundle and broadcasts a ShowPage message through
 * EventBroker for the content-type choice page. The list passed in is held by reference, so the
 * caller must call notifyDataSetChanged after changing it.
 */
package pl.welravex.android.kontakt24.adapters.home;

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

public class HotTopicsAdapter extends BaseAdapter {

    private List<HotTopicInfoModel> items;
    private Context context;
    private LayoutInflater inflater;

    public HotTopicsAdapter(Context context, List<HotTopicInfoModel> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final HotTopicInfoModel item = items.get(i);
        ViewHolder holder;
        // Only a fresh row is inflated and has its children looked up; a recycled row gets its
        // holder back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.template_home_hot_topic, viewGroup, false);
            holder = new ViewHolder();
            holder.image = view.findViewById(R.id.image);
            holder.title = view.findViewById(R.id.title);
            holder.timeLeft = view.findViewById(R.id.timeLeft);
            holder.reporters = view.findViewById(R.id.reporters);
            holder.media = view.findViewById(R.id.media);
            holder.addButton = view.findViewById(R.id.addButton);
            holder.timeLeftContainer = view.findViewById(R.id.timeLeftContainer);
            holder.reportersAndMediaContainer = view.findViewById(R.id.reportersAndMediaContainer);

            // the time left is not shown
            holder.timeLeftContainer.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A recycled image view may still have a load pending for the topic it showed before;
            // cancelling it keeps that old picture from arriving after the new request.
            Picasso.get().cancelRequest(holder.image);
        }

        // The listener is replaced on every bind because a reused row may now show a different
        // topic.
        holder.addButton.setOnClickListener(new AddContentClickListener(item.getId(), item.getTitle()));

        holder.title.setText(item.getTitle());
        // Counts are turned into text first; passing a raw int to setText would be read as a
        // string resource id.
        holder.reporters.setText(Integer.toString(item.getReportersCount()));
        holder.media.setText(Integer.toString(item.getMediaCount()));

        Picasso.get().load(item.getPhotoUrl()).into(holder.image);
        return view;
    }

    /**
     * Holds one topic's id and title from bind time, so a click sends the topic the row showed
     * when it was bound.
     */
    private class AddContentClickListener implements View.OnClickListener {

        private int hotTopicId;
        private String hotTopicTitle;

        public AddContentClickListener(int hotTopicId, String hotTopicTitle) {
            this.hotTopicId = hotTopicId;
            this.hotTopicTitle = hotTopicTitle;
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // These bundle keys, together with the AddContent_ContentTypeChoice page, form the
            // message that the ShowPage receiver gets.
            bundle.putInt("hotTopicId", hotTopicId);
            bundle.putString("hotTopicTitle", hotTopicTitle);
            Tuple<Page, Bundle> data = new Tuple<>(Page.AddContent_ContentTypeChoice, bundle);
            EventBroker.broadcastMessage(EventBroker.Message.ShowPage, data);
        }
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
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
}
