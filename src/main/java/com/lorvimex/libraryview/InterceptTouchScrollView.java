/*
 * A parallax scroll view that lets a single registered listener observe every touch event reaching
 * it before the normal dispatch. The listener returns nothing, so it cannot consume or change
 * events, and interception behaves exactly as in the parent class.
 */
package com.lorvimex.libraryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;

public class InterceptTouchScrollView extends ParallaxScrollView {

    private InterceptTouchScrollView.OnInterceptTouchEventListener mInterceptListener;

    public void setOnInterceptTouchEventListener(InterceptTouchScrollView.OnInterceptTouchEventListener listener) {
        mInterceptListener = listener;
    }

    public InterceptTouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // With no listener set, dispatch is plain; the result of the parent's dispatch is returned
        // unchanged either way.
        if (mInterceptListener != null)
            mInterceptListener.onIntercept(ev);
        return super.dispatchTouchEvent(ev);
    }

    public interface OnInterceptTouchEventListener {
        void onIntercept(MotionEvent ev);
    }
}
