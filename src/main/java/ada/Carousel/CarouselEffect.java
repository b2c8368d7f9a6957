/*
 * Turns each page's offset from the centre into a scale, a horizontal shift and a turn about the
 * vertical axis. The Builder collects four settings that default to 0, so an unset effect leaves
 * pages unchanged. apply reads the pager's screen density once and installs an immutable
 * transformer. Example: with rotationY 30, a page at -0.5 turns 15° and one at 1 turns -30°.
 */
package ada.Carousel;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer for a carousel-style ViewPager: pages shrink and may turn about their vertical
 * axis as they move away from the centre, and the gap between them is set by a share of the page
 * width plus a fixed distance. Configured through {@link Builder}.
 */
public class CarouselEffect implements ViewPager.PageTransformer {

    /** Pages never shrink below this share of their size, however far they are. */
    private static final float MIN_SCALE = 0.1f;

    private final float scale;
    private final float pagerMargin;
    private final float spaceSize;
    private final float rotationY;
    /**
     * Pixels per dp, fixed when apply ran, so spaceSize is turned into pixels without a lookup on
     * each frame.
     */
    private final float density;

    private CarouselEffect(float scale, float pagerMargin, float spaceSize, float rotationY, float density) {
        this.scale = scale;
        this.pagerMargin = pagerMargin;
        this.spaceSize = spaceSize;
        this.rotationY = rotationY;
        this.density = density;
    }

    /**
     * position is the page's offset from the current page in page widths: 0 in the centre, -1
     * one page to the left, 1 one page to the right, fractions while scrolling.
     */
    @Override
    public void transformPage(View page, float position) {
        // Example: page width 1000 px, density 3, pagerMargin 0.1 and spaceSize -20 give (0.1 ×
        // 1000 − 20 × 3) = 40 px per page step. The page at position 1 therefore moves 40 px
        // right, and at 0.5 it moves 20 px.
        float width = page.getWidth();
        // Only the distance matters for scale, so pages the same distance to the left and right
        // get the same size.
        float distance = Math.abs(position);

        // Example: scale 0.3 shows the neighbours at 70 % of their size.
        float pageScale = Math.max(MIN_SCALE, 1.0f - scale * distance);
        // The pivot sits at the page centre, so shrinking keeps the page centred instead of
        // pulling it toward its top-left corner.
        page.setPivotX(width / 2.0f);
        page.setPivotY(page.getHeight() / 2.0f);
        page.setScaleX(pageScale);
        // Scale, shift and turn are all set on every call, so a page that returns to position 0
        // gets scale 1, no shift and no turn again.
        page.setScaleY(pageScale);

        // Each step away from the centre adds pagerMargin of the page width and spaceSize dp to
        // the gap; a negative spaceSize pulls the pages closer together.
        page.setTranslationX(position * (pagerMargin * width + spaceSize * density));

        // Pages left of the centre turn one way, pages right of it the other.
        page.setRotationY(-position * rotationY);
    }

    /**
     * Setters may be called in any order, but with must come before apply, which reads the pager's
     * resources.
     */
    public static class Builder {

        private ViewPager viewPager;
        private float scale = 0.0f;
        private float pagerMargin = 0.0f;
        private float spaceSize = 0.0f;
        private float rotationY = 0.0f;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        /** Share of its size a page loses per page width away from the centre. */
        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        /** Extra gap between pages, as a share of the page width. */
        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        /** Extra gap between pages in dp; negative values bring them closer. */
        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        /** Turn about the vertical axis, in degrees per page width away from the centre. */
        public Builder rotationY(float rotationY) {
            this.rotationY = rotationY;
            return this;
        }

        /** Sets the configured transformer on the pager given to {@link #with}. */
        public void apply() {
            float density = viewPager.getResources().getDisplayMetrics().density;
            // reverseDrawingOrder false keeps pages drawn in their natural first-to-last order.
            viewPager.setPageTransformer(false, new CarouselEffect(scale, pagerMargin, spaceSize, rotationY, density));
        }
    }
}
