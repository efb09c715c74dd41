/*
 * Shows a swipeable gallery of remote images. onCreate reads the URL array and the start index
 * from the intent, builds one set of Universal Image Loader display options and gives a
 * GalleryAdapter to the ViewPager. The adapter creates one ImageView per page only when the pager
 * asks for it, and has the shared loader fill it. As a result, images load only for pages near the
 * screen, and the loader's memory and disk caches can serve a page that is built again.
 */
package com.brilelia.client.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilelia.client.R;

/**
 * Pages through the images of extra URLS (String[]), starting at extra POSITION.
 */
public class ImageGalleryActivity extends BaseActivity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private String[] imageUrls;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        // The adapter reads this array both for its page count and for each page's URL.
        imageUrls = getIntent().getStringArrayExtra("URLS");
        int position = getIntent().getIntExtra("POSITION", 0);
        // The banner placeholder shows while loading, for an empty URI and on failure, so a page
        // does not stay blank. RGB_565 stores two bytes per pixel instead of four, which halves
        // bitmap memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_default_banner)
                .showImageForEmptyUri(R.drawable.bg_default_banner)
                .showImageOnFail(R.drawable.bg_default_banner)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ViewPager mPager = (ViewPager) findViewById(R.id.image_gallery_pager);
        mPager.setAdapter(new GalleryAdapter());
        // This is called after the adapter is set, so the pager has pages to move to. For example,
        // POSITION 3 with five URLs opens on the fourth image.
        mPager.setCurrentItem(position);
    }

    class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page key is the ImageView itself, since instantiateItem returns the view it
            // added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageGalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setTag(imageUrls[position]);
            imageLoader.displayImage(imageUrls[position], imageView, options);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is dropped. Coming back to this page builds a new ImageView and asks
            // the loader again, which may answer from its caches.
            container.removeView((View) object);
        }
    }
}
