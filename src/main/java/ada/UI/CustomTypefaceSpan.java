/*
 * Measuring and drawing both hand the paint to apply, so the width the text is measured with
 * matches what is drawn. The family name given to TypefaceSpan is never applied, because neither
 * override calls super.
 */
package ada.UI;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span that draws its range with a given Typeface object instead of a family name, for fonts
 * loaded at run time.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint, typeface);
    }

    /**
     * Sets tf on the paint. A bold or italic style the text had but the face lacks is faked, so
     * the style of the surrounding text survives the face change. A null tf leaves the paint as it
     * is.
     */
    private static void apply(Paint paint, Typeface tf) {
        if (tf == null)
            return;

        Typeface old = paint.getTypeface();
        int oldStyle = (old == null) ? 0 : old.getStyle();
        // These are the style bits of the old face that tf lacks: an old BOLD style with a regular
        // tf gives BOLD, so bold is faked; with no old face nothing is faked.
        int missing = oldStyle & ~tf.getStyle();

        if ((missing & Typeface.BOLD) != 0)
            paint.setFakeBoldText(true);
        if ((missing & Typeface.ITALIC) != 0)
            paint.setTextSkewX(-0.25f);

        paint.setTypeface(tf);
    }
}
