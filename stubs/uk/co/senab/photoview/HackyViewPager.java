// Stand-in for the PhotoView sample's HackyViewPager: a ViewPager that swallows the pointer-index IllegalArgumentException from onInterceptTouchEvent.
package uk.co.senab.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * With PhotoView pages, a pinch can make ViewPager.onInterceptTouchEvent throw
 * IllegalArgumentException ("pointerIndex out of range"); here that event is simply not intercepted.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
