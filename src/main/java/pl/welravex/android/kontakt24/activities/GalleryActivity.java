package pl.welravex.android.kontakt24.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.fragments.GalleryFragment;

/**
 * Shows the images an article's gallery sent through ArticleJavaScriptHandler ("images" extra),
 * one GalleryFragment page each, swiped. A gallery opened without images has nothing to show and
 * closes.
 */
public class GalleryActivity extends AppCompatActivity {

    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        images = getIntent().getStringArrayListExtra("images");
        if (images == null) {
            finish();
            return;
        }

        ViewPager pager = findViewById(R.id.galleryPager);
        pager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager()));
    }

    private class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        GalleryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return GalleryFragment.newInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }
}
