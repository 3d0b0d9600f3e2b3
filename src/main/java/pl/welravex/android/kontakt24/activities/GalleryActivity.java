/*
 * Pages through image URLs one per screen. onCreate either takes the URLs from the intent or asks
 * the content server for them. Only once the images field holds a list does showImages attach the
 * pager adapter, which reads that same field for every page and for the count. Until then the
 * pager has no adapter, so nothing is drawn while the download runs.
 */
package pl.welravex.android.kontakt24.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.fragments.GalleryFragment;
import pl.welravex.android.kontakt24.proxydata.DestinationObject;
import pl.welravex.android.kontakt24.proxydata.Photo;
import pl.welravex.android.kontakt24.services.ServerDataProxy;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a gallery opened from an article through ArticleJavaScriptHandler, one GalleryFragment
 * page per image, swiped. A user gallery brings its images ("images" extra); a newsroom gallery
 * ("fromUser" "false") brings only its "id", and its photos are fetched from the content server.
 * A gallery that has neither, or whose fetch fails, closes.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Null until the intent or the download supplies it; showImages must not run before then,
     * because the adapter's getCount reads its size.
     */
    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        images = getIntent().getStringArrayListExtra("images");
        if (images != null) {
            showImages();
        } else if ("false".equals(getIntent().getStringExtra("fromUser"))) {
            // The id extra goes into the request path as a string. ServerDataProxy posts the
            // answer to the main thread, so the listener may touch views and fragments directly.
            ServerDataProxy.getGallery(new GalleryDownloadListener(), getIntent().getStringExtra("id"));
        } else {
            finish();
        }
    }

    private void showImages() {
        ViewPager pager = findViewById(R.id.galleryPager);
        pager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager()));
    }

    private class GalleryDownloadListener implements Callback<DestinationObject> {

        @Override
        public void onResponse(Call<DestinationObject> call, Response<DestinationObject> response) {
            // The answer can arrive after the user has left. A destroyed activity must not build
            // fragments or show a toast, so it returns here.
            if (isDestroyed()) return;
            if (response.isSuccessful() && response.body() != null && response.body().photos != null) {
                images = new ArrayList<>();
                for (Photo photo : response.body().photos) {
                    images.add(photo.url);
                }
                showImages();
            } else {
                // A refused response, an empty body or a body without photos is handled like a
                // failed request; t is null here, and onFailure never reads it.
                onFailure(call, null);
            }
        }

        @Override
        public void onFailure(Call<DestinationObject> call, Throwable t) {
            if (isDestroyed()) return;
            Toast.makeText(GalleryActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        GalleryPagerAdapter(FragmentManager fragmentManager) {
            // Only the visible page is resumed, and neighbours built for swiping stay merely
            // started. A state pager adapter drops fragments far from the current page and keeps
            // only their state, so a long gallery does not keep every page alive.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Called whenever the pager needs a page, with position from 0 to getCount() - 1, so a
            // new fragment is built each time for the URL at that index.
            return GalleryFragment.newInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }
}
