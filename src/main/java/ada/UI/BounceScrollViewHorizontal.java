/*
 * Converts the dp limits to pixels once and then, on every scroll step HorizontalScrollView
 * reports, replaces the overscroll limit it was given with its own drag or fling room and damps
 * drags that push further past an end. All three constructors call init, so the pixel limits are
 * set whichever one layout inflation uses. Vertical values pass through untouched.
 */
package ada.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that lets its content be pulled past either end by a limited distance
 * and springs back when released or when a fling runs out. The spring-back itself is done by
 * HorizontalScrollView; this class only grants the overscroll room it needs.
 */
public class BounceScrollViewHorizontal extends HorizontalScrollView {

    /** Largest overscroll, in dp, for a drag and for a fling. */
    private static final float MAX_OVERSCROLL_DP = 60.0f;
    private static final float MAX_OVERFLING_DP = 30.0f;

    /**
     * Pixel limits set by init and truncated by the int cast: at density 1.5 the drag room is 90
     * px and the fling room 45 px.
     */
    private int maxOverscroll;
    private int maxOverfling;

    public BounceScrollViewHorizontal(Context context) {
        super(context);
        init(context);
    }

    public BounceScrollViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BounceScrollViewHorizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        maxOverscroll = (int) (MAX_OVERSCROLL_DP * density);
        maxOverfling = (int) (MAX_OVERFLING_DP * density);
    }

    /**
     * A drag gets maxOverscroll of room beyond the content. A fling (isTouchEvent false) gets the
     * shorter maxOverfling, then OverScroller springs it back.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        // The maxOverScrollX passed in is ignored; room takes its place in the call to super
        // below.
        int room = isTouchEvent ? maxOverscroll : maxOverfling;

        // Resistance grows with the distance already pulled past an end, so a long drag slows
        // down: half way out a move counts half.
        if (isTouchEvent && room > 0) {
            int past = 0;
            // Only a move that goes further out is damped; dragging back toward the content keeps
            // its full delta.
            if (scrollX < 0 && deltaX < 0)
                past = -scrollX;
            else if (scrollX > scrollRangeX && deltaX > 0)
                past = scrollX - scrollRangeX;
            // Example: room 120 px, already 60 px out and deltaX -10 give a factor of 0.5 and a
            // delta of -5; at 120 px or more the factor is 0 and the pull stops.
            if (past > 0)
                deltaX = (int) (deltaX * Math.max(0.0f, 1.0f - (float) past / room));
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                room, maxOverScrollY, isTouchEvent);
    }
}
