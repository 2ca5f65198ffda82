/*
 * Shows the images passed in the "images" intent extra as a full-screen, swipeable gallery with a
 * dot indicator, and a tap on any image closes the screen. onCreate copies the non-blank entries
 * of the extra into a final list. An anonymous PagerAdapter reads that list for its page count and
 * its pages. Each page inflates a PhotoDraweeView, points it at a web address or a local file URI,
 * and is removed again in destroyItem. The indicator is bound to the pager last, once the adapter
 * is in place.
 */
package com.quanovex.androidframework.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quanovex.androidframework.R;
import com.quanovex.androidframework.widget.photodraweeview.OnPhotoTapListener;
import com.quanovex.androidframework.widget.photodraweeview.PhotoDraweeView;
import com.quanovex.androidframework.widget.viewpager.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 全屏浏览图片，extra "images"为图片地址列表，点击图片关闭
 */
public class ImageGalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag hides the status bar before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quanovex_image_picker_imageview);
        // The layout is shared with an editable image view, so the read-only gallery hides its
        // delete button.
        findViewById(R.id.imageDelBtn).setVisibility(View.GONE);
        final List<String> images = new ArrayList<String>();
        // This is an unchecked cast. A missing extra leaves the list empty, which gives a pager
        // with zero pages. StringUtils.isNotBlank also drops null entries.
        List<String> extra = (List<String>) getIntent().getSerializableExtra("images");
        if (extra != null) {
            for (String image : extra) {
                if (StringUtils.isNotBlank(image)) {
                    images.add(image);
                }
            }
        }
        ViewPager pager = (ViewPager) findViewById(R.id.gallery);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page object is the view itself, as instantiateItem returns it.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                String path = images.get(position);
                PhotoDraweeView photoDraweeView = (PhotoDraweeView) LayoutInflater.from(ImageGalleryActivity.this).inflate(R.layout.quanovex_image_gallery_image, null);
                photoDraweeView.setImageURI(Uri.parse(path.startsWith("http://") || path.startsWith("https://") ? path : "file://" + path));
                photoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();
                    }
                });
                // The page has to be added to the container here, because the pager only keeps the
                // returned object. destroyItem removes it by the same reference.
                container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoDraweeView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        ((CirclePageIndicator) findViewById(R.id.circleIndicator)).setViewPager(pager);
    }
}
