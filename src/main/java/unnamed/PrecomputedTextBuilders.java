/*
 * Starts a PrecomputedText.Params builder for the given paint; callers set further options before
 * build().
 */
package unnamed;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class PrecomputedTextBuilders {

    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

}
