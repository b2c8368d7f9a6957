/*
 * Wraps a narrow ViewPager so its neighbour pages stay visible and can be swiped. findPager finds
 * the pager among the inflated children, or creates and adds one, and does this lazily.
 * onSizeChanged keeps the container's centre. onTouchEvent replays touches the pager did not take
 * by shifting them onto it, using the ACTION_DOWN point stored in initialTouch for the whole
 * gesture.
 */
package ada.Carousel.core;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a ViewPager that is narrower than this container, so the pages next to the current one
 * show on both sides. Clipping is off for that reason, and touches that land beside the pager
 * are handed to it, shifted as if they had started at its centre, so the whole strip can be
 * swiped.
 *
 * The pager is the ViewPager child given in the layout; without one, a pager filling the
 * container is created.
 */
public class PagerContainer extends FrameLayout {

    private ViewPager pager;

    private final Point center = new Point();
    private final Point initialTouch = new Point();

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Neighbouring pages are drawn outside the pager's bounds.
        setClipChildren(false);
        // Both the container and the pager must have clipping off; findPager turns off the
        // pager's.
        setClipToPadding(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation, when the children from the layout exist.
        findPager();
    }

    private void findPager() {
        // Does its work once, after which later calls return at once, so getViewPager stays cheap
        // on every touch.
        if (pager != null)
            return;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewPager) {
                pager = (ViewPager) child;
                // The first ViewPager child wins, and any later one is left as an ordinary child.
                break;
            }
        }

        if (pager == null) {
            pager = new ViewPager(getContext());
            // The created pager is centred and fills the container.
            addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        pager.setClipChildren(false);
    }

    public ViewPager getViewPager() {
        findPager();
        return pager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer halves, so a 1081 px wide container has its centre at x 540.
        center.x = w / 2;
        center.y = h / 2;
    }

    /**
     * Reached only for touches the pager did not take, i.e. those beside it. The gesture is moved
     * so that its first point lies on the pager's centre and every later point keeps its distance
     * from that first point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewPager vp = getViewPager();

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Stored only on ACTION_DOWN, so every later event of the gesture gets the same offset
            // until the next down.
            initialTouch.x = (int) ev.getX();
            initialTouch.y = (int) ev.getY();
        }

        // Coordinates are relative to the pager, which sits at (left, top) inside this view.
        ev.offsetLocation(center.x - initialTouch.x - vp.getLeft(), center.y - initialTouch.y - vp.getTop());
        // Example: container width 1080 (centre 540) and a 600 px pager at left 240. A down at x
        // 100 gets offset 540 − 100 − 240 = 200 and lands at 300, the pager's middle. A move to x
        // 160 then lands at 360. The pager's answer tells the framework whether to keep sending
        // this gesture here.
        return vp.dispatchTouchEvent(ev);
    }
}
