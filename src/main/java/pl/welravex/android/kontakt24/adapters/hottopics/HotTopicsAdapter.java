/*
 * Feeds a vertical list of hot topics whose first row, when promoted topics exist, is a single
 * horizontal strip driven by UrgentHotTopicsAdapter, followed by one row per open topic. The
 * constructor converts the raw HotTopicsList into HotTopicInfoModel lists, and addItems appends
 * later pages. getView reuses a recycled row only when its holder's section id matches the section
 * of the position. Before that check it runs unbindDataFromView on the recycled row, which cancels
 * the pending image load and saves the strip's scroll position so bindDataToView can restore it.
 * Taps on strip items and add buttons go out as ShowPage messages through EventBroker.
 */
package pl.welravex.android.kontakt24.adapters.hottopics;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.adapters.ViewHolderBase;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.controls.TextView;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.models.HotTopicInfoModel;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.proxydata.HotTopic;
import pl.welravex.android.kontakt24.proxydata.HotTopicsList;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.utils.DateTimeUtils;
import pl.welravex.android.kontakt24.utils.Utils;

import timber.log.Timber;

public class HotTopicsAdapter extends BaseAdapter {
    /**
     * Null when the list had no promoted topics; getCount, getItem and getSectionId all treat null
     * as having no strip row.
     */
    private ArrayList<HotTopicInfoModel> urgentHotTopics;
    /**
     * Stays null until a non-empty opened list or a call to addItems supplies topics.
     */
    private ArrayList<HotTopicInfoModel> hotTopics;
    private LayoutInflater inflater;
    private UrgentHotTopicsAdapter urgentHotTopicsAdapter;
    private Context context;
    /**
     * Index of the first visible strip item, saved when the strip row is recycled and used to
     * scroll the next strip back to the same place.
     */
    private int urgentHotTopicsPosition = 0;

    public HotTopicsAdapter(Context context, HotTopicsList hotTopicsList) {
        // A raw topic whose conversion throws is logged and dropped, so the model lists can be
        // shorter than the input.
        if (hotTopicsList.promoted != null && hotTopicsList.promoted.size() > 0) {
            this.urgentHotTopics = new ArrayList<>(hotTopicsList.promoted.size());
            for (HotTopic item : hotTopicsList.promoted) {
                try {
                    this.urgentHotTopics.add(new HotTopicInfoModel(item));
                } catch (Exception ex) {
                    Timber.e(ex.getMessage());
                }
            }
            // The strip adapter is given this same list object, so both adapters read the same
            // models.
            this.urgentHotTopicsAdapter = new UrgentHotTopicsAdapter(context, this.urgentHotTopics);
        }
        if (hotTopicsList.opened != null && hotTopicsList.opened.size() > 0) {
            this.hotTopics = new ArrayList<>(hotTopicsList.opened.size());
            for (HotTopic item : hotTopicsList.opened) {
                try {
                    this.hotTopics.add(new HotTopicInfoModel(item));
                } catch (Exception ex) {
                    Timber.e(ex.getMessage());
                }
            }
        }
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends further open topics, creating the list if the constructor left it null; items whose
     * conversion throws are logged and skipped.
     */
    public void addItems(List<HotTopic> hotTopics) {
        if (this.hotTopics == null) {
            this.hotTopics = new ArrayList<>();
        }
        for (HotTopic item : hotTopics) {
            try {
                this.hotTopics.add(new HotTopicInfoModel(item));
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
            }
        }
        // Makes the list query getCount again and rebind its visible rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The whole urgent list takes one row, so with 2 promoted and 5 open topics the count is 1
        // + 5 = 6.
        int count = this.urgentHotTopics != null ? 1 : 0;
        if (this.hotTopics != null) {
            count += this.hotTopics.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 holds the whole list of urgent topics when there are any
        Object result = this.urgentHotTopics;
        // Without a strip row, list positions map directly to indexes of the open topics.
        if (this.urgentHotTopics == null && this.hotTopics != null) {
            result = this.hotTopics.get(position);
        } else if (position != 0) {
            // With a strip row, position p maps to index p - 1, so p is valid only while it is at
            // most the size; 5 open topics cover positions 1 to 5.
            if (this.hotTopics != null && this.hotTopics.size() >= position) {
                result = this.hotTopics.get(position - 1);
            } else {
                result = null;
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View resultView;
        if (convertView == null) {
            resultView = createViewWithViewHolder(position, parent);
        } else {
            // The recycled view is unbound even when it is then thrown away, so its image request
            // is cancelled and the strip's scroll position recorded in every case.
            int sectionId = ((ViewHolderBase) (convertView.getTag())).getSectionId();
            unbindDataFromView(convertView);
            // A row of the other section has a different layout and holder type, so it cannot
            // stand in for this position.
            if (sectionId == getSectionId(position)) {
                resultView = convertView;
            } else {
                resultView = createViewWithViewHolder(position, parent);
            }
        }
        bindDataToView(resultView, position);
        return resultView;
    }

    // 0 - horizontal list of urgent topics, 1 - regular topic row
    private int getSectionId(int position) {
        if (position == 0 && this.urgentHotTopics != null) {
            return 0;
        }
        return 1;
    }

    private View createViewWithViewHolder(int position, ViewGroup parent) {
        int sectionId = getSectionId(position);
        View view = null;

        // Section 0 inflates the row holding the horizontal strip; section 1 inflates a row for
        // one topic.
        switch (sectionId) {
            case 0: {
                view = this.inflater.inflate(R.layout.template_urgent_hot_topics_container, parent, false);
                UrgentHotTopicsViewHolder viewHolder = new UrgentHotTopicsViewHolder();
                viewHolder.horizontalList = view.findViewById(R.id.horizontalList);
                view.setTag(viewHolder);
                break;
            }
            case 1: {
                view = this.inflater.inflate(R.layout.template_hot_topic, parent, false);
                HotTopicViewHolder viewHolder = new HotTopicViewHolder();
                viewHolder.image = view.findViewById(R.id.image);
                viewHolder.title = view.findViewById(R.id.title);
                viewHolder.timeLeft = view.findViewById(R.id.timeLeft);
                viewHolder.timeLeftLabel = view.findViewById(R.id.timeLeftLabel);
                viewHolder.addButton = view.findViewById(R.id.addButton);
                viewHolder.timeLeftContainer = view.findViewById(R.id.timeLeftContainer);
                viewHolder.reportersAndMediaContainer = view.findViewById(R.id.reportersAndMediaContainer);
                // Regular rows hide the reporter and media counts, while strip items hide the
                // time-left block instead.
                viewHolder.reportersAndMediaContainer.setVisibility(View.GONE);
                view.setTag(viewHolder);
                break;
            }
        }
        return view;
    }

    private void bindDataToView(View view, int position) {
        ViewHolderBase viewHolder = (ViewHolderBase) view.getTag();
        int sectionId = viewHolder.getSectionId();
        switch (sectionId) {
            case 0: {
                UrgentHotTopicsViewHolder holder = (UrgentHotTopicsViewHolder) viewHolder;
                // The adapter and click listener are set on every bind because the strip row may
                // have just been inflated.
                holder.horizontalList.setAdapter(this.urgentHotTopicsAdapter);
                holder.horizontalList.setOnItemClickListener((adapterView, view1, idx, l) -> {
                    // idx is a position within the strip, so the model is looked up in the strip
                    // adapter, not in this one.
                    Object data = urgentHotTopicsAdapter.getItem(idx);
                    if (data instanceof HotTopicInfoModel) {
                        HotTopicInfoModel model = (HotTopicInfoModel) data;
                        Tuple<Page, Integer> message = new Tuple<>(Page.HotTopicDetail, model.getId());
                        EventBroker.broadcastMessage(EventBroker.Message.ShowPage, message);
                    }
                });

                Resources r = this.context.getResources();
                // The scroll distance is the saved item index times the fixed item width; index 3
                // with a 120 px width scrolls by 360 px.
                float pixels = r.getDimension(R.dimen.template_hot_topic_fixed_width);
                int itemWidth = (int) pixels;
                holder.horizontalList.forceSmoothScrollBy(urgentHotTopicsPosition * itemWidth, 0, false);
                break;
            }
            case 1: {
                HotTopicViewHolder holder = (HotTopicViewHolder) viewHolder;
                // In section 1 getItem returns a HotTopicInfoModel, because the strip row is the
                // only position that yields the urgent list.
                HotTopicInfoModel model = (HotTopicInfoModel) this.getItem(position);
                holder.addButton.setOnClickListener(new AddContentClickListener(model.getId(), model.getTitle()));
                holder.title.setText(model.getTitle());
                // An empty time-left text shows the topic as open and hides the time-left label.
                String timeLeft = DateTimeUtils.getTimeLeftText(model.getTimeLeft());
                if (Utils.isNullOrEmpty(timeLeft)) {
                    holder.timeLeftLabel.setVisibility(View.GONE);
                    holder.timeLeft.setText(R.string.hot_topic_is_open);
                } else {
                    holder.timeLeftLabel.setVisibility(View.VISIBLE);
                    holder.timeLeft.setText(timeLeft);
                }

                // A photo loads only when a URL is present; otherwise a reused row's image is cleared.
                if (!Utils.isNullOrEmpty(model.getPhotoUrl())) {
                    Picasso.get().load(model.getPhotoUrl()).into(holder.image);
                } else {
                    holder.image.setImageDrawable(null);
                }
                break;
            }
        }
    }

    private void unbindDataFromView(View view) {
        ViewHolderBase viewHolder = (ViewHolderBase) view.getTag();
        int sectionId = viewHolder.getSectionId();
        switch (sectionId) {
            case 1: {
                HotTopicViewHolder holder = (HotTopicViewHolder) viewHolder;
                // Cancelling stops a slow load for the previous topic from landing in this reused
                // image.
                Picasso.get().cancelRequest(holder.image);
            }
            break;
            case 0: {
                UrgentHotTopicsViewHolder holder = (UrgentHotTopicsViewHolder) viewHolder;
                // Saved before the strip row is rebound or replaced, so the next bind can scroll
                // back to it.
                urgentHotTopicsPosition = holder.horizontalList.getFirstVisiblePosition();
            }
            break;
        }
    }

    /**
     * Its section id 1 must match getSectionId, since getView and bindDataToView choose the layout
     * and the holder cast by this value.
     */
    private class HotTopicViewHolder extends ViewHolderBase {
        public ImageView image;
        public TextView title;
        public TextView timeLeft;
        public TextView timeLeftLabel;
        public View timeLeftContainer;
        public View reportersAndMediaContainer;
        public ImageWithTextButton addButton;

        @Override
        public int getSectionId() {
            return 1;
        }
    }

    /**
     * Section id 0 marks the strip row, matching getSectionId for position 0 when urgent topics
     * exist.
     */
    private class UrgentHotTopicsViewHolder extends ViewHolderBase {
        public HListView horizontalList;

        @Override
        public int getSectionId() {
            return 0;
        }
    }

    /**
     * Puts the topic id under "hotTopicId" and the title under "hotTopicTitle" in a Bundle, then
     * broadcasts a ShowPage message for the content-type choice page.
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
