/*
 * The first add-content screen: the user picks photos, video or, for a hot topic only, an opinion.
 * Each button replaces App.UploadData with a new UploadModel of the chosen type, tagged with the
 * hot topic id. It then broadcasts ShowPage with the matching page and a capture or choose mode.
 * The hot topic reaches the fragment through arguments set by the two-argument factory. onCreate
 * reads them before onCreateView decides whether the opinion button and the topic title are shown.
 */
package pl.welravex.android.kontakt24.fragments.addcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.OpenMode;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.controls.ImageWithTextButton;
import pl.welravex.android.kontakt24.controls.TextView;
import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.fragments.PageFragment;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.models.UploadModel;
import pl.welravex.android.kontakt24.models.UploadModel.ContentType;
import pl.welravex.android.kontakt24.services.EventBroker;
import pl.welravex.android.kontakt24.services.EventBroker.Message;

public class ContentTypeChoiceFragment extends PageFragment {

	private View rootView;
	ImageWithTextButton capturePhotoButton;
	ImageWithTextButton choosePhotoButton;
	ImageWithTextButton captureVideoButton;
	ImageWithTextButton chooseVideoButton;
	ImageWithTextButton opinionButton;
	
	/**
	 * This stays null when the fragment has no arguments. Being a boxed Integer lets null mean "no
	 * hot topic", distinct from any numeric id.
	 */
	private Integer hotTopicId = null;
	private String hotTopicTitle = null;

	/**
	 * For an id of zero or less, the factory returns null instead of a fragment, so callers must
	 * check for null. A valid id, say 7, goes into the arguments with the title. Arguments are
	 * kept by the framework when it recreates the fragment.
	 */
	public static final ContentTypeChoiceFragment newInstance(int hotTopicId, String hotTopicTitle) {
		if (hotTopicId <= 0)
			return null;
		
		ContentTypeChoiceFragment f = new ContentTypeChoiceFragment();
		Bundle bdl = new Bundle();
		bdl.putInt("hotTopicId", hotTopicId);
		bdl.putString("hotTopicTitle", hotTopicTitle);
		f.setArguments(bdl);
		return f;
	}
	
	public static final ContentTypeChoiceFragment newInstance() {
		return new ContentTypeChoiceFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any arguments bundle makes hotTopicId non-null. Bundle.getInt yields 0 when the key is
		// missing, but the factory always stores a positive id.
		Bundle params = getArguments();
		if (params != null) {
			this.hotTopicId = params.getInt("hotTopicId");
			this.hotTopicTitle = params.getString("hotTopicTitle");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// On reuse, the visibility setup below is skipped. The hot topic is fixed in onCreate, so
		// the kept view already matches it.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
			return rootView;
		} else {
			rootView = inflater.inflate(R.layout.fragment_add_content_content_type_choice, container, false);
		}
		
		capturePhotoButton = rootView.findViewById(R.id.capturePhotoButton);
		choosePhotoButton = rootView.findViewById(R.id.choosePhotoButton);
		captureVideoButton = rootView.findViewById(R.id.captureVideoButton);
		chooseVideoButton = rootView.findViewById(R.id.chooseVideoButton);
		opinionButton = rootView.findViewById(R.id.opinionButton);
		View hotTopicTitleContainer = rootView.findViewById(R.id.hotTopicTitleContainer);
		TextView hotTopicTitleView = rootView.findViewById(R.id.hotTopicTitle);
		
		// Without a hot topic, the opinion button and the topic title are hidden, so the opinion
		// path can only be reached with a topic.
		if (hotTopicId == null) {
			opinionButton.setVisibility(View.GONE);
			hotTopicTitleContainer.setVisibility(View.GONE);
		} else {			
			hotTopicTitleView.setText(hotTopicTitle);
			hotTopicTitleContainer.setVisibility(View.VISIBLE);
		}
		
		ButtonClickListener listener = new ButtonClickListener(); 
		capturePhotoButton.setOnClickListener(listener);
		choosePhotoButton.setOnClickListener(listener);
		captureVideoButton.setOnClickListener(listener);
		chooseVideoButton.setOnClickListener(listener);
		opinionButton.setOnClickListener(listener);
		
		return rootView;
	}
	
	private class ButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Each branch discards any earlier UploadModel. For example, abandoning photos, coming
			// back and choosing video starts from a fresh model typed VIDEO.
			if (v == capturePhotoButton) {
				App.UploadData = new UploadModel(ContentType.PHOTOS, hotTopicId);
				// The OpenMode tells the photos page whether to open the camera (CAPTURE) or pick
				// an existing file (CHOOSE). The video branches below do the same.
				Tuple<Page, OpenMode> photosPage = new Tuple<Page, OpenMode>(Page.AddContent_Photos, OpenMode.CAPTURE);
				EventBroker.broadcastMessage(Message.ShowPage, photosPage);
			} else if (v == choosePhotoButton) {
				App.UploadData = new UploadModel(ContentType.PHOTOS, hotTopicId);
				Tuple<Page, OpenMode> photosPage = new Tuple<Page, OpenMode>(Page.AddContent_Photos, OpenMode.CHOOSE);
				EventBroker.broadcastMessage(Message.ShowPage, photosPage);	
			} else if (v == captureVideoButton) {
				App.UploadData = new UploadModel(ContentType.VIDEO, hotTopicId);
				Tuple<Page, OpenMode> videoPage = new Tuple<Page, OpenMode>(Page.AddContent_Video, OpenMode.CAPTURE);
				EventBroker.broadcastMessage(Message.ShowPage, videoPage);
			} else if (v == chooseVideoButton) {
				App.UploadData = new UploadModel(ContentType.VIDEO, hotTopicId);
				Tuple<Page, OpenMode> videoPage = new Tuple<Page, OpenMode>(Page.AddContent_Video, OpenMode.CHOOSE);
				EventBroker.broadcastMessage(Message.ShowPage, videoPage);	
			} else if (v == opinionButton) {
				App.UploadData = new UploadModel(ContentType.OPINION, hotTopicId);
				// The opinion page is opened without an OpenMode.
				Tuple<Page, OpenMode> opinionPage = new Tuple<Page, OpenMode>(Page.AddContent_Opinion, null);
				EventBroker.broadcastMessage(Message.ShowPage, opinionPage);	
			}
		}
	}
	
}
