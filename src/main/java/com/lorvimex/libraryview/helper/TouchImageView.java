package com.lorvimex.libraryview.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view whose image the user can pinch to zoom and drag with one or two fingers. A new image
 * is fitted whole and centred; zoom goes from that fit up to MAX_ZOOM times it, and the image is
 * kept over the view (centred along a side where it is smaller than the view).
 */
public class TouchImageView extends androidx.appcompat.widget.AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private Matrix drawMatrix;
    private ScaleGestureDetector scaleDetector;
    private float fitScale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        super(context);
        setup(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    /**
     * Matrix scale type is needed, or the image matrix is ignored.
     */
    private void setup(Context context) {
        drawMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                drawMatrix.getValues(values);
                float current = values[Matrix.MSCALE_X];
                float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, current * detector.getScaleFactor()));
                drawMatrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit the view whole and centres it. Nothing happens before the view has a
     * size (this also covers calls made by the super constructor) or for an image with no size.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (getWidth() == 0 || getHeight() == 0 || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;

        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        fitScale = Math.min(viewW / drawable.getIntrinsicWidth(), viewH / drawable.getIntrinsicHeight());

        drawMatrix.setScale(fitScale, fitScale);
        drawMatrix.postTranslate((viewW - drawable.getIntrinsicWidth() * fitScale) / 2,
                (viewH - drawable.getIntrinsicHeight() * fitScale) / 2);
        setImageMatrix(drawMatrix);
    }

    /**
     * Moves the image back so it covers the view where it is larger than the view and is centred
     * where it is smaller, then shows the matrix.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;

        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);

        float dx = 0;
        if (rect.width() <= viewW)
            dx = (viewW - rect.width()) / 2 - rect.left;
        else if (rect.left > 0)
            dx = -rect.left;
        else if (rect.right < viewW)
            dx = viewW - rect.right;

        float dy = 0;
        if (rect.height() <= viewH)
            dy = (viewH - rect.height()) / 2 - rect.top;
        else if (rect.top > 0)
            dy = -rect.top;
        else if (rect.bottom < viewH)
            dy = viewH - rect.bottom;

        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        // The drag follows the average point of the fingers down. When a finger goes down or up
        // the average is taken again, leaving out the finger going up, so the image does not jump.
        int action = event.getActionMasked();
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex)
                continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        float focusX = count > 0 ? sumX / count : lastX;
        float focusY = count > 0 ? sumY / count : lastY;

        if (action == MotionEvent.ACTION_MOVE) {
            drawMatrix.postTranslate(focusX - lastX, focusY - lastY);
            applyMatrix();
        }

        lastX = focusX;
        lastY = focusY;
        return true;
    }
}
