package com.lorvimex.libraryview;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.core.view.GestureDetectorCompat;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.object.Media;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Shows a content's images full screen, one at a time, starting at EXTRAIMAGEPOS. A horizontal
 * swipe shows the next or the previous image, wrapping round at either end. The image shown is
 * the flipper's displayed child.
 */
public class SlideshowActivity extends BaseActivity {

    private ViewFlipper slideshowFlipper;
    private GestureDetectorCompat detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_slideshow);

        slideshowFlipper = (ViewFlipper) findViewById(R.id.slideshow_flipper);

        // The list of image medias with a URL, as DetailFragment puts it.
        ArrayList<Media> images = (ArrayList<Media>) getIntent().getSerializableExtra(DetailFragment.EXTRA_IMAGES);
        int position = getIntent().getIntExtra(DetailFragment.EXTRA_IMAGE_POS, 0);

        RequestOptions options;
        // The offline setting defaults to true. When it is off, images bypass both the disk and
        // memory caches and are fetched again each time.
        if (getSharedPreferences("settingsPreferences", Context.MODE_PRIVATE).getBoolean("enableOfflineMode", true)) {
            options = new RequestOptions()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        } else {
            options = new RequestOptions()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
        }

        for (Media m : images) {
            ImageView image = new ImageView(this);
            slideshowFlipper.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Glide.with(this)
                    .load(m.get_url())
                    .apply(options)
                    .into(image);
        }

        slideshowFlipper.setDisplayedChild(position);

        detector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // A horizontal travel of more than 120 px is needed. Left-to-right shows the
                // previous image and right-to-left shows the next.
                if (e1.getX() < e2.getX() && e2.getX() - e1.getX() > 120) {
                    slideshowFlipper.setInAnimation(SlideshowActivity.this, R.anim.in_left);
                    slideshowFlipper.setOutAnimation(SlideshowActivity.this, R.anim.out_right);
                    slideshowFlipper.showPrevious();
                    return true;
                } else if (e2.getX() < e1.getX() && e1.getX() - e2.getX() > 120) {
                    slideshowFlipper.setInAnimation(SlideshowActivity.this, R.anim.in_right);
                    slideshowFlipper.setOutAnimation(SlideshowActivity.this, R.anim.out_left);
                    slideshowFlipper.showNext();
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    /**
     * The images take no touches, so every touch of the screen arrives here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
