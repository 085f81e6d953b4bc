package com.lorvimex.libraryview.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Image view that scales the image so its width fills the view and crops the height from the top.
 */
public class CropImageView extends androidx.appcompat.widget.AppCompatImageView {
    float mWidthPercent = 0, mHeightPercent = 0;


    public CropImageView(Context context) {
        super(context);
        setup();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Set the crop offsets
     * @param x value between 0 and 1
     * @param y value between 0 and 1
     */
    public void setOffset(float x, float y)
    {
        mWidthPercent = x;
        mHeightPercent = y;
    }

    /**
     * Matrix scale type is needed, or the image matrix set in setFrame is ignored.
     */
    private void setup()
    {
        setScaleType(androidx.appcompat.widget.AppCompatImageView.ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b)
    {
        // The matrix is rebuilt on every frame change, so the crop follows size changes.
        Matrix matrix = getImageMatrix();

        float boundX = getMeasuredWidth()  - getPaddingLeft() - getPaddingRight();
        float boundY = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        float cropX = boundX, cropY = boundY, dx = 0, dy = 0, imagewidth = 0, imageheight = 0;

        if(getDrawable() != null) {
            imagewidth = getDrawable().getIntrinsicWidth();
            imageheight = getDrawable().getIntrinsicHeight();
        }

        // Fits the image bounds maintaining aspect ratio
        float ratio = boundX/imagewidth;
        cropX = boundX/ratio;
        cropY = boundY/ratio;

        // Crop area is anchored at the top left of the image
        float offsetX = (imagewidth - cropX) * 0;
        float offsetY = (imageheight - cropY) * 0;

        // Show crop area into image bounds
        RectF src = new RectF(offsetX, offsetY, offsetX + cropX, offsetY + cropY);
        RectF dst = new RectF(dx, dy, boundX, boundY);

        // Translate/scale/rotate to fill dst bounds with src bounds
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);

        // Matrix is set before super.setFrame, so the new frame is drawn with the updated crop.
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }
}
