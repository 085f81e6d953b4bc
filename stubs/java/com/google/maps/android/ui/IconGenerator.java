// Stand-in for android-maps-utils' IconGenerator (built against Play services maps, not served here): draws its
// content view on its background into a bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {

    private final FrameLayout container;
    private View contentView;

    public IconGenerator(Context context) {
        container = new FrameLayout(context);
    }

    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView);
        this.contentView = contentView;
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    /**
     * Measures the background with the content view at their own sizes, lays them out and draws them.
     */
    public Bitmap makeIcon() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(unspecified, unspecified);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Puts the text in the content view when it is a TextView, then draws as makeIcon().
     */
    public Bitmap makeIcon(CharSequence text) {
        if (contentView instanceof TextView)
            ((TextView) contentView).setText(text);
        return makeIcon();
    }
}
