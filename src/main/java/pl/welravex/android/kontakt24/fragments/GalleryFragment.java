/*
 * Shows one gallery page: a fragment that loads a single image, from the url in its arguments,
 * into its layout with Picasso.
 */
package pl.welravex.android.kontakt24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import pl.welravex.android.kontakt24.R;

public class GalleryFragment extends Fragment {

    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.template_gallery_activity_image_page, container, false);

        final ImageView galleryPage = rootView.findViewById(R.id.galleryPage);
        // The url is read from the arguments, not the field, so getArguments() must be non-null,
        // as it is for fragments made by newInstance.
        url = getArguments().getString("url");

        // Picasso loads asynchronously, so the view is returned before the image arrives.
        Picasso.get()
                .load(url)
                .into(galleryPage);

        return rootView;
    }

    /**
     * The url also goes into the arguments, so a page the system creates again still has it.
     */
    public static GalleryFragment newInstance(String url){
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setUrl(url);
        Bundle args = new Bundle();
        args.putString("url", url);
        galleryFragment.setArguments(args);
        return galleryFragment;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
