/*
 * Feeds a list-based home screen built from a HomePage payload: an optional urgent item, a
 * horizontal on-air video strip, a horizontal hot-topic strip and one row per news item. The
 * constructor converts payload data into models and records in the sections list which section ids
 * from 0 to 3 are present, in that order. getCount, getItem and getSectionId map list positions
 * onto those sections. getView recycles rows through unbindDataFromView, createViewWithViewHolder
 * and bindDataToView. Each row's tag holds a ViewHolderBase, whose section id decides whether a
 * recycled row can be reused.
 */
package pl.welravex.android.kontakt24.adapters.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.activities.VideoActivity;
import pl.welravex.android.kontakt24.adapters.ViewHolderBase;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.controls.TextView;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.models.HotTopicInfoModel;
import pl.welravex.android.kontakt24.models.NewsInfoModel;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.models.VideoModel;
import pl.welravex.android.kontakt24.proxydata.HomePage;
import pl.welravex.android.kontakt24.proxydata.HotTopicInfo;
import pl.welravex.android.kontakt24.proxydata.NewsInfo;
import pl.welravex.android.kontakt24.proxydata.Video;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.utils.DateTimeUtils;
import pl.welravex.android.kontakt24.utils.Utils;
import pl.welravex.android.kontakt24.utils.listeners.AddContentToHotTopicClickListener;

import timber.log.Timber;

public class HomePageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Present section ids in ascending order: 0 urgent, 1 on air, 2 hot topics, 3 news. For
	 * non-news sections, the index in this list is the row position.
	 */
	private ArrayList<Integer> sections;

	private NewsInfoModel urgentNews;
	private HotTopicInfoModel urgentHotTopic;
	private ArrayList<VideoModel> onAir;
	private ArrayList<HotTopicInfoModel> hotTopics;
	private ArrayList<NewsInfoModel> news;

	private OnAirAdapter onAirAdapter;
    private HotTopicsAdapter hotTopicsAdapter;
	/**
	 * First visible item of each horizontal strip, saved when its row is unbound and replayed as a
	 * scroll offset when the row is bound again.
	 */
	private int onAirPosition = 0;
    private int hotTopicsPosition = 0;

	public HomePageAdapter(Context context, HomePage homePage) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sections = new ArrayList<Integer>(4);

		// An urgent news item wins over an urgent hot topic, so at most one of urgentNews and
		// urgentHotTopic is set. A failed conversion is logged and leaves section 0 out.
		if (homePage.urgentItem != null && homePage.urgentItem.news != null) {
			try {
				urgentNews = new NewsInfoModel(homePage.urgentItem.news);
				sections.add(0);
			} catch (Exception e) {
				Timber.e(e.getMessage());
			}
		} else if (homePage.urgentItem != null && homePage.urgentItem.hotTopic != null) {
			try {
				urgentHotTopic = new HotTopicInfoModel(homePage.urgentItem.hotTopic);
				sections.add(0);
			} catch (Exception e) {
				Timber.e(e.getMessage());
			}
		}
		if (homePage.onAir != null && homePage.onAir.size() > 0) {
			onAir = new ArrayList<VideoModel>(homePage.onAir.size());

            // Items that fail to convert are logged and skipped. The section is still added even
            // if every item failed, which leaves an empty list.
            for (Video video : homePage.onAir) {
                try {
                    onAir.add(new VideoModel(video));
                } catch (Exception e) {
                    Timber.e(e.getMessage());
                }
            }

			onAirAdapter = new OnAirAdapter(context, onAir);
			sections.add(1);
		}
		if (homePage.hotTopics != null && homePage.hotTopics.size() > 0) {
			hotTopics = new ArrayList<HotTopicInfoModel>(homePage.hotTopics.size());

            for (HotTopicInfo hotTopic : homePage.hotTopics) {
                try {
                    hotTopics.add(new HotTopicInfoModel(hotTopic));
                } catch (Exception e) {
                    Timber.e(e.getMessage());
                }
            }

            hotTopicsAdapter = new HotTopicsAdapter(context, hotTopics);
			sections.add(2);
		}
		if (homePage.news != null && homePage.news.size() > 0) {
			news = new ArrayList<NewsInfoModel>(homePage.news.size());

			for (NewsInfo data : homePage.news) {
                try {
                    news.add(new NewsInfoModel(data));
                } catch (Exception e) {
                    Timber.e(e.getMessage());
                }
			}

			sections.add(3);
		}
	}

	/**
	 * Positions past the last section clamp to it, so every news row after the first resolves to
	 * section 3. With sections [1, 3], position 0 gives 1, and positions 1 and up give 3. When
	 * sections is empty, getCount is 0, so no position is asked for.
	 */
	public int getSectionId(int position) {
		if (position > sections.size() - 1)
			return sections.get(sections.size() - 1);
		else
			return sections.get(position);
	}

	/**
	 * Must agree with sections: one row per present non-news section plus one per news item.
	 * Urgent, on-air and hot topics give 3 rows, so with 5 news items the count is 8.
	 */
	@Override
	public int getCount() {
		int count = 0;

		if (urgentNews != null || urgentHotTopic != null)
			count++;
		if (onAir != null)
			count++;
		if (hotTopics != null)
			count++;
		if (news != null)
			count += news.size();

		return count;
	}

	@Override
	public Object getItem(int position) {
		switch (getSectionId(position)) {
		case 0:
			if (urgentHotTopic != null)
				return urgentHotTopic;
			else
				return urgentNews;

		case 1:
			return onAir;

		case 2:
			return hotTopics;

		case 3:
			// The news offset is the index of section 3, which equals the number of rows above it.
			// With sections [0, 1, 2, 3], position 5 maps to news item 2.
			return news.get(position - sections.indexOf(3));

		default:
			break;
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position itself serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null)
			view = createViewWithViewHolder(position, parent);
		else
		{
			// Unbinding happens before the section check, so a strip's scroll position is saved
			// and pending image loads are cancelled even when the row is then replaced.
			int currentSectionId = ((ViewHolderBase)view.getTag()).getSectionId();
			unbindDataFromView(view);

			// A recycled row from another section has the wrong layout and holder, so a new one is
			// inflated instead.
			if(currentSectionId != getSectionId(position))
				view = createViewWithViewHolder(position, parent);
		}

		bindDataToView(view, position);

		return view;
	}

	/**
	 * Inflates the layout for the position's section and stores a matching holder as the tag. The
	 * urgent layout is chosen by whether urgentNews is set, which matches the choice made in
	 * bindDataToView and unbindDataFromView.
	 */
	private View createViewWithViewHolder(final int position, ViewGroup parent) {
		View view = null;

		switch (getSectionId(position)) {
		case 0: // urgentNews lub urgentItemHotTopic
			if (urgentNews != null) {
				view = inflater.inflate(R.layout.template_home_urgent_news, parent, false);

				UrgentNewsViewHolder vh = new UrgentNewsViewHolder();

				vh.image = view.findViewById(R.id.image);
				vh.text = view.findViewById(R.id.text);

				view.setTag(vh);
			} else {
				view = inflater.inflate(R.layout.template_home_urgent_hot_topic, parent, false);

				UrgentHotTopicViewHolder vh = new UrgentHotTopicViewHolder();

				vh.image = view.findViewById(R.id.image);
				vh.title = view.findViewById(R.id.title);
				vh.timeLeft = view.findViewById(R.id.timeLeft);
				vh.timeLeftLabel = view.findViewById(R.id.timeLeftLabel);
				vh.reporters = view.findViewById(R.id.reporters);
				vh.media = view.findViewById(R.id.media);
				vh.addButton = view.findViewById(R.id.addButton);
				vh.timeLeftContainer = view.findViewById(R.id.timeLeftContainer);
				vh.reportersAndMediaContainer = view.findViewById(R.id.reportersAndMediaContainer);
				// Binding fills in the reporter and media counts, but this container stays hidden
				// for the urgent row.
				vh.reportersAndMediaContainer.setVisibility(View.GONE);

				view.setTag(vh);
			}
			break;

		case 1: // onAir
			view = inflater.inflate(R.layout.template_home_on_air_container, parent, false);

			OnAirViewHolder onAirVH = new OnAirViewHolder();

			onAirVH.horizontalList = view.findViewById(R.id.horizontalList);
			onAirVH.horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The click position here is the strip's own item position, not this adapter's
					// row position.
					VideoModel videoData = (VideoModel) onAirAdapter.getItem(position);

					String videoUrl = videoData.getVideoUrl();

					if (!Utils.isNullOrEmpty(videoUrl)) {
						// VideoActivity reads this static field in onCreate, so it must be set
						// before that activity starts.
						App.VideoUrl = videoData.getVideoUrl();
						App.trackPageImpression();

						Intent videoIntent = new Intent(context, VideoActivity.class);
						context.startActivity(videoIntent);
					}
				}
			});

			view.setTag(onAirVH);
			break;

		case 2: // hotTopics
			view = inflater.inflate(R.layout.template_home_hot_topics_container, parent, false);

			HotTopicsViewHolder hotTopicsVH = new HotTopicsViewHolder();

			hotTopicsVH.horizontalList = view.findViewById(R.id.horizontalList);
            hotTopicsVH.horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HotTopicInfoModel infoModel = (HotTopicInfoModel) hotTopicsAdapter.getItem(position);
                    // Requests the hot-topic detail page for the tapped topic's id through the
                    // app-wide event broker.
                    Tuple tuple = new Tuple<>(Page.HotTopicDetail, infoModel.getId());
                    EventBroker.broadcastMessage(EventBroker.Message.ShowPage, tuple);
                }
            });

            view.setTag(hotTopicsVH);
			break;

		case 3: // news
			view = inflater.inflate(R.layout.template_home_news, parent, false);

			NewsViewHolder newsVH = new NewsViewHolder();

			newsVH.image = view.findViewById(R.id.image);
			newsVH.text = view.findViewById(R.id.text);

			view.setTag(newsVH);
			break;

		default:
			break;
		}

		return view;
	}

	/**
	 * Fills a row from the model chosen by its holder's section. The strips get their own adapters
	 * plus the scroll offset saved at unbind.
	 */
	private void bindDataToView(View view, int position) {
		ViewHolderBase vh = (ViewHolderBase)view.getTag();

		switch (vh.getSectionId()) {
		case 0: // urgentNews lub urgentItemHotTopic
			if(urgentNews != null) {
				UrgentNewsViewHolder newsVH = (UrgentNewsViewHolder) vh;

				newsVH.text.setText(urgentNews.getTitle());
				Picasso.get().load(urgentNews.getPhotoUrl()).placeholder(R.drawable.placeholder).into(newsVH.image);
			} else if(urgentHotTopic != null) {
				UrgentHotTopicViewHolder hotTopicVH = (UrgentHotTopicViewHolder) vh;

				hotTopicVH.addButton.setOnClickListener(new AddContentToHotTopicClickListener(urgentHotTopic.getId(), urgentHotTopic.getTitle()));
				hotTopicVH.title.setText(urgentHotTopic.getTitle());

				// An empty time-left text means there is no deadline to show, so the label is
				// hidden and the row says the topic is open instead.
				String timeLeftText = DateTimeUtils.getTimeLeftText(urgentHotTopic.getTimeLeft());
				if (Utils.isNullOrEmpty(timeLeftText)) {
					hotTopicVH.timeLeftLabel.setVisibility(View.GONE);
					hotTopicVH.timeLeft.setText(R.string.hot_topic_is_open);
				} else
					hotTopicVH.timeLeft.setText(timeLeftText);

				hotTopicVH.reporters.setText(Integer.toString(urgentHotTopic.getReportersCount()));
				hotTopicVH.media.setText(Integer.toString(urgentHotTopic.getMediaCount()));

				Picasso.get().load(urgentHotTopic.getPhotoUrl()).placeholder(R.drawable.placeholder).into(hotTopicVH.image);
			}
			break;

		case 1: // onAir
			OnAirViewHolder onAirVH = (OnAirViewHolder) vh;
			onAirVH.horizontalList.setAdapter(onAirAdapter);

			// set last scroll position
			float onAirItemWidth = context.getResources().getDimension(R.dimen.template_home_on_air_width);
			// The cast binds to the width before the multiplication, so a 120.7 px width and saved
			// position 3 scroll by 120 × 3 = 360 px.
			onAirVH.horizontalList.forceSmoothScrollBy((int) onAirItemWidth * onAirPosition, 0, false);
			break;

		case 2: // hotTopics
			HotTopicsViewHolder hotTopicsVH = (HotTopicsViewHolder) vh;
            hotTopicsVH.horizontalList.setAdapter(hotTopicsAdapter);

            // set last scroll position
            float hotTopicItemWidth = context.getResources().getDimension(R.dimen.template_hot_topic_fixed_width);
            hotTopicsVH.horizontalList.forceSmoothScrollBy((int) hotTopicItemWidth * hotTopicsPosition, 0, false);
			break;

		case 3: // news
			NewsViewHolder newsVH = (NewsViewHolder) vh;
			NewsInfoModel data = (NewsInfoModel) getItem(position);

			newsVH.text.setText(data.getTitle());
			Picasso.get().load(data.getPhotoUrl()).placeholder(R.drawable.placeholder).into(newsVH.image);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on every recycled row before reuse. Image rows cancel their pending Picasso loads so a
	 * late image can't land in a reused view, and strip rows record their first visible item.
	 */
	private void unbindDataFromView(View view) {
		ViewHolderBase vh = (ViewHolderBase)view.getTag();

		switch (vh.getSectionId()) {
		case 0: // urgentNews lub urgentItemHotTopic
			if(urgentNews != null) {
				UrgentNewsViewHolder newsVH = (UrgentNewsViewHolder) vh;
				Picasso.get().cancelRequest(newsVH.image);
			} else {
				UrgentHotTopicViewHolder hotTopicVH = (UrgentHotTopicViewHolder) vh;
				Picasso.get().cancelRequest(hotTopicVH.image);
			}
			break;

		case 1: // onAir
			OnAirViewHolder onAirVH = (OnAirViewHolder) vh;
			onAirPosition = onAirVH.horizontalList.getFirstVisiblePosition();
			break;

		case 2: // hotTopics
            HotTopicsViewHolder hotTopicsVH = (HotTopicsViewHolder) vh;
            hotTopicsPosition = hotTopicsVH.horizontalList.getFirstVisiblePosition();
			break;

		case 3: // news
			NewsViewHolder newsVH = (NewsViewHolder) vh;
			Picasso.get().cancelRequest(newsVH.image);

			break;

		default:
			break;
		}
	}

	/**
	 * Holders report fixed section ids, and getView compares them with getSectionId to decide
	 * whether a row can be reused.
	 */
	private class UrgentNewsViewHolder extends ViewHolderBase {
		public ImageView image;
		public TextView text;

        @Override
        public int getSectionId() {
            return 0;
        }
    }

	private class UrgentHotTopicViewHolder extends ViewHolderBase {
		public ImageView image;
		public TextView title;
		public TextView timeLeft;
		public TextView timeLeftLabel;
		public TextView reporters;
		public TextView media;
		public ImageWithTextButton addButton;
		public View timeLeftContainer;
		public View reportersAndMediaContainer;

        @Override
        public int getSectionId() {
            return 0;
        }
    }

	private class OnAirViewHolder extends ViewHolderBase {
		public HListView horizontalList;

        @Override
        public int getSectionId() {
            return 1;
        }
    }

	private class HotTopicsViewHolder extends ViewHolderBase {
		public HListView horizontalList;

        @Override
        public int getSectionId() {
            return 2;
        }
    }

	private class NewsViewHolder extends ViewHolderBase {
		public ImageView image;
		public TextView text;

        @Override
        public int getSectionId() {
            return 3;
        }
    }
}
